/*
 * Shows a list of shipments, one row each, and opens a shipment's detail screen when its row is
 * tapped. The hosting ShipmentListActivity supplies the shipment list and the driver, and the
 * driver's time zone is fixed on the shared date formatter once, in the constructor. getView then
 * reuses or inflates a row, sets its alternating background, fills in the shipment's fields, and
 * sets a click handler that starts ShipmentActivity for a result.
 */
package apollo.hos.adapters;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apollo.hos.R;
import apollo.hos.ShipmentActivity;
import apollo.hos.ShipmentListActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Shipment;

public class ShipmentListAdapter extends BaseAdapter {
    /**
     * Uses a 12-hour clock with an AM/PM marker and the zone name. The time zone is replaced in
     * the constructor, so every row uses the driver's zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
    private List<Shipment> items;
    /**
     * Kept as the list activity so that getView can use its layout inflater and start the detail
     * screen for a result.
     */
    private ShipmentListActivity context;

    public ShipmentListAdapter(ShipmentListActivity context, List<Shipment> items, Driver driver) {
        this.context = context;
        this.items = items;
        // TimeZone.getTimeZone falls back to GMT when the ID is not recognised, so an unknown
        // driver zone gives GMT times rather than an error.
        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns the same list object the adapter reads from, so changes to it show up after the next
     * data-set refresh.
     */
    public List<Shipment> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = context.getLayoutInflater().inflate(
                    R.layout.list_item_shipment, parent, false);
        }
        // The background is set on every call because recycled rows keep whatever their previous
        // position had. Even positions get the ripple drawable and odd positions get the alternate
        // colour.
        if (position % 2 == 0)
            rowView.setBackground(rowView.getResources().getDrawable(R.drawable.ripple));
        else rowView.setBackground(rowView.getResources().getDrawable(R.drawable.ripple_different_color));


        final Shipment shipment = items.get(position);
        if (shipment != null) {
            TextView tvStartTime = (TextView) rowView.findViewById(R.id.tvStartTime);
            TextView tvEndTime = (TextView) rowView.findViewById(R.id.tvEndTime);
            TextView tvShipper = (TextView) rowView.findViewById(R.id.tvShipper);
            TextView tvNumber = (TextView) rowView.findViewById(R.id.tvNumber);
            TextView tvComodity = (TextView) rowView.findViewById(R.id.tvComodity);
            TextView tvPickupTime = (TextView) rowView.findViewById(R.id.tvPickupTime);
            TextView tvDeliveryTime = (TextView) rowView.findViewById(R.id.tvDeliveryTime);
            // The timestamps are treated as seconds and multiplied into milliseconds for Date:
            // 1,700,000,000 becomes 1,700,000,000,000 ms. The long literal keeps the product in
            // long arithmetic.
            tvStartTime.setText(dateFormat.format(new Date(shipment.getStartTimeStamp() * 1000L)));
            tvEndTime.setText(dateFormat.format(new Date(shipment.getEndTimeStamp() * 1000L)));
            tvShipper.setText(shipment.getShipperName());
            tvNumber.setText(shipment.getShipmentNumber());
            tvComodity.setText(shipment.getCommodity());

            // A missing pickup, or a timestamp of zero or less, clears the field so a recycled row
            // does not keep another shipment's time.
            if ((shipment.getPickup() != null) && (shipment.getPickup().getTimestamp() > 0)) {
                tvPickupTime.setText(dateFormat.format(new Date(shipment.getPickup().getTimestamp() * 1000L)));
            } else
                tvPickupTime.setText("");
            if ((shipment.getDelivery() != null) && (shipment.getDelivery().getTimestamp() > 0)) {
                tvDeliveryTime.setText(dateFormat.format(new Date(shipment.getDelivery().getTimestamp() * 1000L)));

            } else
                tvDeliveryTime.setText("");
            rowView.setClickable(true);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShipmentActivity.class);
                    // The shipment is looked up again when the row is tapped and passed as a
                    // Serializable extra. ShipmentListActivity receives the outcome under request
                    // code 1.
                    intent.putExtra("shipment", (Serializable) items.get(position));
                    context.startActivityForResult(intent, 1);
                }
            });
        }
        return rowView;
    }

}
