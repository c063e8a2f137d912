/*
 * Fills rows of the unidentified driving log list from a list of events, using a standard ListView
 * adapter. Each row shows the event's status and start time. Intermediate log rows also show an
 * end time and elapsed time, taken from the following item or, for the last row, from the event
 * passed in as the next event. Other event types hide the end and elapsed sections.
 */
package apollo.hos.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.R;

import bussinessLogic.EventBL;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.event.Event;
import modelClasses.event.EventType;

import utils.Utils;

/**
 * Adapter to create the unidentified driving log list.
 */
public class MoveListAdapter extends BaseAdapter {

    private AppCompatActivity context;
    private List<Event> items;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
    /**
     * Acts as the follower of the last item, since the list has no row after it. May be null.
     */
    private Event nextEvent;

    @Override
    public Event getItem(int position) {
        return items.get(position);
    }

    /**
     * Construct of <code>MoveListAdapter</code>.
     *
     * @param context Activity that is being used.
     * @param items   Duties items that will be used to list the duties.
     */
    public MoveListAdapter(AppCompatActivity context, List<Event> items, Driver driver, Event nextEvent) {
        super();
        this.context = context;
        this.items = items;
        this.dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
        this.nextEvent = nextEvent;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        // Validate that the row is not null and inflate the view
        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(R.layout.list_item_unidentified_mov,
                    parent, false);
        }

        // Positions beyond the list return the row without filling it.
        if (items == null || position >= items.size()) {
            return row;
        }

        Event item = getItem(position);

        // Elements
        TextView tvStatus = row.findViewById(R.id.tvStatus);
        TextView tvStartTime = row.findViewById(R.id.tvStartTime);
        TextView tvEndTime = row.findViewById(R.id.tvEndTime);
        TextView tvTimeElapsed = row.findViewById(R.id.tvTimeElapsed);

        LinearLayout llBackgroundStatus = (LinearLayout) row.findViewById(R.id.llBackgroundStatus);
        LinearLayout llEndTime = (LinearLayout) row.findViewById(R.id.llEndTime);
        llEndTime.setVisibility(View.VISIBLE);
        LinearLayout llElapseTime = (LinearLayout) row.findViewById(R.id.llElapseTime);
        llElapseTime.setVisibility(View.VISIBLE);
        // Every row gets the intermediate log colour, whatever its event type.
        llBackgroundStatus.setBackgroundColor(Color.rgb(94,180,191));// Intermediate log

        // Add the values to the elements
        String startTime = dateFormat.format(new Date(item.getTimestamp() * 1000L));

        String endTime = "";
        String elapsed = "";

        if (item.getEventType() == EventType.INTERMEDIATE_LOG.ordinal()) {
            Event firstEvent = null;

            // The last row takes its end from nextEvent. For example, with 3 items, position 2
            // uses nextEvent and position 1 uses item 2.
            if (position == (items.size() - 1)) {
                firstEvent = nextEvent;
            } else {
                firstEvent = items.get(position + 1);
            }

            // Without a following event, the end and elapsed texts stay empty.
            if (firstEvent != null) {
                endTime = dateFormat.format(new Date(firstEvent.getTimestamp() * 1000L));
                elapsed = Utils.FormatDateToString(firstEvent.getTimestamp(), item.getTimestamp(), "h ", "m");
            }

        } else {
            // The end and elapsed sections are hidden for other events, which have no end time.
            llEndTime.setVisibility(View.GONE);
            llElapseTime.setVisibility(View.GONE);
        }

        tvStatus.setText(EventBL.GetNewDutyStatus(item));
        tvStartTime.setText(startTime);
        tvEndTime.setText(endTime);
        tvTimeElapsed.setText(elapsed);
        // Rows are made non-clickable, so tapping a row does nothing.
        row.setClickable(false);

        return row;
    }

}
