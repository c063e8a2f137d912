/*
 * Feeds a ListView of unidentified driving records. Each row shows a status text from EventBL for
 * the driving event, start and end times, elapsed time, a selection checkbox and a nested list of
 * movement events. The start time comes from the record's driving event and the end time from its
 * on-duty event, formatted in the driver's time zone. Selection is stored on each UnidentifiedLog,
 * and both the checkbox and a tap on the row update it. The nested-list field points at the row
 * bound most recently, so getView assigns it just before fillMove fills it.
 */
package apollo.hos.adapters;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import modelClasses.UnidentifiedLog;
import modelClasses.event.Event;

import utils.Utils;

public class UnidentifiedListAdapter extends BaseAdapter {

    private static final String TAG = "UnidentifiedListAdapter";

    private AppCompatActivity context;
    private List<UnidentifiedLog> items;
    private MoveListAdapter adapter;
    /**
     * Uses a 12-hour clock with an AM/PM marker and the zone name; the constructor sets the zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
    private Driver driver;
    /**
     * Nested movement list of the row that getView bound last; fillMove writes into whichever row
     * this points at.
     */
    private ListView lvUnidentifiedLogsMov;

    public UnidentifiedListAdapter(AppCompatActivity context, List<UnidentifiedLog> items, Driver driver) {
        this.context = context;
        this.items = items;
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
        this.driver = driver;
    }

    @Override
    public UnidentifiedLog getItem(int position) {
        return items.get(position);
    }

    @SuppressLint("ResourceAsColor")
    public void fillMove(List<Event> moveEvents, Event event) {
        try {
            if (lvUnidentifiedLogsMov != null) {
                lvUnidentifiedLogsMov.setDivider(new ColorDrawable(context.getResources().getColor(R.color.listDivider)));
                lvUnidentifiedLogsMov.setDividerHeight(1);

                if (moveEvents.size() > 0) {
                    adapter = new MoveListAdapter(context, moveEvents, this.driver, event);
                    lvUnidentifiedLogsMov.setAdapter(adapter);
                } else {
                    lvUnidentifiedLogsMov.setAdapter(null);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".fillMove:", ex.getMessage());
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<UnidentifiedLog> getItems() {
        return items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(R.layout.list_item_unidentified, parent, false);
        }


        // Rows are recycled, so the alternating background is set on every call: even positions
        // get one ripple and odd positions the other.
        if (position % 2 == 0)
            row.setBackground(row.getResources().getDrawable(R.drawable.ripple));
        else
            row.setBackground(row.getResources().getDrawable(R.drawable.ripple_different_color));

        if (items != null && position < items.size()) {
            final UnidentifiedLog item = getItem(position);
            final CheckBox cbMark = (CheckBox) row.findViewById(R.id.cbRow);
            TextView tvStatus = (TextView) row.findViewById(R.id.tvStatus);
            TextView tvStartTime = (TextView) row.findViewById(R.id.tvStartTime);
            TextView tvEndTime = (TextView) row.findViewById(R.id.tvEndTime);
            TextView tvTimeElapsed = (TextView) row.findViewById(R.id.tvTimeElapsed);
            LinearLayout llBackgroundStatus = (LinearLayout) row.findViewById(R.id.llBackgroundStatus);
            // Has to be assigned before the fillMove call below, which reads this field.
            lvUnidentifiedLogsMov = (ListView) row.findViewById(R.id.lvUnidentifiedLogsMov);

            llBackgroundStatus.setBackgroundColor(Color.rgb(159, 221, 109));

            // Event timestamps are seconds. Multiplying by 1000L gives milliseconds in long
            // arithmetic, so 1,700 s becomes 1,700,000 ms.
            String startTime = dateFormat.format(new Date(item.getDrivingEvent().getTimestamp() * 1000L));
            String endTime = dateFormat.format(new Date(item.getOnDutyEvent().getTimestamp() * 1000L));
            // Passes the on-duty (end) timestamp first and the driving (start) timestamp second,
            // with "h " and "m" as the unit suffixes.
            String timeElapsed = Utils.FormatDateToString(item.getOnDutyEvent().getTimestamp(), item.getDrivingEvent().getTimestamp(), "h ", "m");

            fillMove(item.getMovementEvents(), item.getOnDutyEvent());

            tvStatus.setText(EventBL.GetNewDutyStatus(item.getDrivingEvent()));
            tvStartTime.setText(startTime);
            tvEndTime.setText(endTime);
            tvTimeElapsed.setText(timeElapsed);
            cbMark.setChecked(item.isSelect());
            // Listeners are set again on every bind, so a recycled row acts on its current item
            // and not on the one it showed before.
            cbMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // The checkbox has already flipped itself when onClick runs, so its new
                        // state is copied into the item.
                        item.setSelect(((CheckBox) view).isChecked());
                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".getView: ", ex.getMessage());
                    }
                }
            });

            row.setClickable(true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A tap elsewhere on the row flips the stored flag and then mirrors it in
                        // the checkbox.
                        item.setSelect(item.isSelect() ? false : true);
                        cbMark.setChecked(item.isSelect());
                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".getView:", ex.getMessage());
                    }
                }
            });
        }

        return row;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged; the caller has to call it for the
     * ListView to redraw.
     */
    public void setItems(List<UnidentifiedLog> items) {
        this.items = items;
    }
}
