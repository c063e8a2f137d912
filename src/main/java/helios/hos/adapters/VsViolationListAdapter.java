/*
 * Backs a ListView of driver violations, one row per Violation, showing its text and the time it
 * occurred. Times are formatted in the driver's time zone with an English AM/PM marker, and rows
 * alternate between two ripple backgrounds by even and odd position.
 */
package helios.hos.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Violation;

public class VsViolationListAdapter extends BaseAdapter {
    private List<Violation> items;
    private AppCompatActivity context;
    /**
     * Locale.US keeps the AM/PM marker in English whatever the app language is, and the
     * constructor sets the driver's zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);

    public VsViolationListAdapter(AppCompatActivity context, List<Violation> items, Driver driver) {
        this.context = context;
        this.items = items;
        // The driver must be non-null, and only its time zone is used.
        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        // A new row is inflated only when no recycled row is offered; otherwise the old row is
        // filled again in place.
        if (convertView == null) {
            result = context.getLayoutInflater().inflate(R.layout.item_vs_list_violation, parent, false);
        } else {
            result = convertView;
        }

        //cambia el color de fondo de las filas--------------------------------------------------------------------
        if (position % 2 == 0) {
            result.setBackground(result.getResources().getDrawable(R.drawable.ripple));
        } else {
            result.setBackground(result.getResources().getDrawable(R.drawable.ripple_different_color));
        }

        //Data-----------------------------------------------------------------------------------------------------------
        Violation item = items.get(position);

        if (item != null) {
            TextView tvViolation = result.findViewById(R.id.tvViolation);
            TextView tvViolationTime = result.findViewById(R.id.tvViolationTime);

            long timestamp = item.getViolationTimestamp();
            // Converts seconds to milliseconds, e.g. 60 becomes 60000.
            String formattedTimestamp = dateFormat.format(new Date(timestamp * 1000));

            tvViolation.setText(item.getViolation());
            tvViolationTime.setText(formattedTimestamp);
        }

        return result;
    }
}
