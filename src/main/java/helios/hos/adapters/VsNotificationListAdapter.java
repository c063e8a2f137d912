/*
 * Binds a list of notifications to ListView rows that show subject, body and occurrence time, with
 * times formatted in the active driver's time zone when one is set. Rows are reused through
 * convertView and get one of two ripple backgrounds by the parity of their position.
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
import modelClasses.Notification;

import utils.MySingleton;

/**
 * ListView adapter listing the stored notifications with subject, body and the time each occurred.
 */
public class VsNotificationListAdapter extends BaseAdapter {
    private List<Notification> items;
    private AppCompatActivity context;
    /**
     * 12-hour clock with an AM/PM marker and the zone name in parentheses, so hour 13 prints as 01
     * with PM; the formatter uses the device's default zone unless the constructor replaces it.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);

    public VsNotificationListAdapter(AppCompatActivity context, List<Notification> items) {
        this.context = context;
        this.items = items;
        // Times are shown in the active driver's time zone.
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // With no active driver the device's zone stays; an unrecognised zone id makes
        // TimeZone.getTimeZone fall back to GMT.
        if (driver != null)
            dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        // Inflation happens only when no recycled row is offered; a recycled row keeps its old
        // background and texts until they are set below.
        if (result == null) {
            result = context.getLayoutInflater().inflate(R.layout.item_vs_list_notification, parent, false);
        }

        // Rows stripe by parity: positions 0, 2 and 4 share one ripple, and 1, 3 and 5 share the
        // other.
        if (position % 2 == 0) {
            result.setBackground(result.getResources().getDrawable(R.drawable.ripple));
        } else {
            result.setBackground(result.getResources().getDrawable(R.drawable.ripple_different_color));
        }

        Notification item = items.get(position);
        // For a null entry the row's texts are left as they were.
        if (item != null) {
            TextView tvSubject = result.findViewById(R.id.tvNotificationSubject);
            TextView tvBody = result.findViewById(R.id.tvNotificationBody);
            TextView tvTime = result.findViewById(R.id.tvNotificationTime);

            tvSubject.setText(item.getSubject());
            tvBody.setText(item.getBody());
            // Seconds to milliseconds.
            tvTime.setText(dateFormat.format(new Date(item.getOccurrenceTime() * 1000L)));
        }

        return result;
    }
}
