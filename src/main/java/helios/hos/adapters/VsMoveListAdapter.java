/*
 * Fills list rows for unidentified movement events with status and start time, plus end and
 * elapsed time for intermediate logs. An intermediate log ends at the next item's timestamp, or at
 * the nextEvent given to the constructor for the last row. All times use the driver's time zone,
 * set once on the shared formatter.
 */
package helios.hos.adapters;

import android.graphics.Color;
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
import modelClasses.event.Header;

import utils.Utils;

/**
 * Adapter listing unidentified movement events.
 */
public class VsMoveListAdapter extends BaseAdapter {

    /**
     * Date, 12-hour time with seconds and the zone name in parentheses, in the US locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
    private List<Event> items;
    private AppCompatActivity context;
    /**
     * End point for the last row; when null, that row shows empty end and elapsed times.
     */
    private Event nextEvent;

    public VsMoveListAdapter(AppCompatActivity context, List<Event> items, Driver driver, Event nextEvent) {
        this.context = context;
        this.items = items;
        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
        this.nextEvent = nextEvent;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Event getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        String startTime = "";
        String endTime = "";
        String elapsedTime = "";
        if (row == null)
            row = context.getLayoutInflater().inflate(R.layout.item_vs_list_unidentified_mov, parent, false);
        // With no items, or a position past the end, the row is returned without binding any text.
        if (items != null) {
            if (position < this.items.size()) {
                Event item = getItem(position);

                startTime = dateFormat.format(new Date(item.getTimestamp() * 1000L));


                TextView tvStatus = row.findViewById(R.id.tvStatus);

                TextView tvStartTime = row.findViewById(R.id.tvStartTime);

                TextView tvEndTime = row.findViewById(R.id.tvEndTime);

                TextView tvElapsedTime = row.findViewById(R.id.tvElapsedTime);

                LinearLayout llBackgroundStatus = row.findViewById(R.id.llBackgroundStatus);

                LinearLayout llEndTime = row.findViewById(R.id.llEndTime);
                // Rows are recycled, so visibility is reset here before other events hide these
                // sections again.
                llEndTime.setVisibility(View.VISIBLE);
                LinearLayout llElapsedTime = row.findViewById(R.id.llElapsedTime);
                llElapsedTime.setVisibility(View.VISIBLE);

                // Every row gets the same background colour whatever its status.
                llBackgroundStatus.setBackgroundColor(Color.rgb(94, 180, 191));
                // Matches on the enum's ordinal. For intermediate logs, the end is the next item's
                // timestamp, or nextEvent for the last row.
                if (item.getEventType() == EventType.INTERMEDIATE_LOG.ordinal()) {

                    // Typed as Header so that either a list Event or nextEvent can fill it.
                    Header nextitem = null;

                    if (position == this.items.size() - 1)
                        nextitem = this.nextEvent;
                    else
                        nextitem = this.items.get(position + 1);

                    if (nextitem != null) {
                        endTime = dateFormat.format(new Date(nextitem.getTimestamp() * 1000L));

                        // Elapsed time is built by Utils.FormatDateToString from the next and
                        // current timestamps, with h and m as unit labels.
                        elapsedTime = Utils.FormatDateToString(nextitem.getTimestamp(), item.getTimestamp(), "h ", "m");
                    }

                } else {
                    // The end and elapsed rows are hidden for other events, which have no end time.
                    llEndTime.setVisibility(View.GONE);
                    llElapsedTime.setVisibility(View.GONE);
                }
                // Status text comes from EventBL.GetNewDutyStatus; the empty defaults keep end and
                // elapsed blank for events that are not intermediate logs.
                tvStatus.setText(EventBL.GetNewDutyStatus(item));
                tvStartTime.setText(startTime);
                tvEndTime.setText(endTime);
                tvElapsedTime.setText(elapsedTime);

                // Each bound row is set non-clickable.
                row.setClickable(false);
            }
        }
        return row;
    }

}
