/*
 * Shows shipments as rows with shipment number, shipper name, commodity and either a start time or
 * a start–end range. Times are formatted in the time zone of the active driver from MySingleton,
 * looked up again on every bind.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.textview.MaterialTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Shipment;

import utils.MySingleton;

/**
 * {@link RecyclerView.Adapter} that can display a {@link  Shipment}.
 */
public class VsLogShipmentsAdapter extends RecyclerView.Adapter<VsLogShipmentsAdapter.ViewHolder> {

    /**
     * 12-hour hours and minutes in the default locale; its time zone is set anew in every
     * onBindViewHolder call.
     */
    private final DateFormat dateFormat;
    private Context context;
    private List<Shipment> shipments;

    @SuppressLint("SimpleDateFormat")
    public VsLogShipmentsAdapter(List<Shipment> lst, Context context) {
        dateFormat = new SimpleDateFormat("hh:mm a");
        this.shipments = lst;
        this.context = context;
    }

    @SuppressLint({"ResourceAsColor", "RecyclerView"})
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Shipment item = shipments.get(position);
        // The active driver's zone is read on each bind, so rows follow a driver change once they
        // are rebound.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(MySingleton.getInstance().getActiveDriver().TimeZone()));
        dateFormat.setTimeZone(calendar.getTimeZone());
        // Timestamps are seconds and become milliseconds here.
        calendar.setTimeInMillis(item.getStartTimeStamp() * 1000L);
        String DateToStr = dateFormat.format(calendar.getTime());

        // An end timestamp of 0 or less means no end, so only the start is shown; otherwise the
        // text reads like 08:15 AM - 10:40 AM.
        if (item.getEndTimeStamp() > 0L) {
            calendar.setTimeInMillis(item.getEndTimeStamp() * 1000L);
            DateToStr += " - " + dateFormat.format(calendar.getTime());
        }

        holder.getMtvShipmentNumber().setText(item.getShipmentNumber());
        // The shipping-doc view shows the shipper name.
        holder.getMtvShippingDoc().setText(item.getShipperName());
        holder.getMtvCommodity().setText(item.getCommodity());
        holder.getMtvTime().setText(DateToStr);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_log_shipments, parent, false);
        return new VsLogShipmentsAdapter.ViewHolder(view);
    }


    /**
     * Returns the shipment at index; List.get throws for indices outside the list.
     */
    public Shipment getItem(int index) {
        return this.shipments.get(index);
    }

    @Override
    public int getItemCount() {
        return this.shipments.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Ids and view types equal the position, so every row has its own view type and holders are
     * not shared between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the views of one shipment row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final MaterialTextView mtvShipmentNumber;
        private final MaterialTextView mtvShippingDoc;
        private final MaterialTextView mtvCommodity;
        private final MaterialTextView mtvTime;

        @SuppressLint("CutPasteId")
        public ViewHolder(View view) {
            super(view);
            mtvShipmentNumber = view.findViewById(R.id.mtvShipmentNumber);
            mtvShippingDoc = view.findViewById(R.id.mtvShippingDoc);
            mtvCommodity = view.findViewById(R.id.mtvCommodity);
            mtvTime = view.findViewById(R.id.mtvTime);
        }

        public MaterialTextView getMtvCommodity() {
            return mtvCommodity;
        }

        public MaterialTextView getMtvShipmentNumber() {
            return mtvShipmentNumber;
        }

        public MaterialTextView getMtvShippingDoc() {
            return mtvShippingDoc;
        }

        public MaterialTextView getMtvTime() {
            return mtvTime;
        }
    }
}
