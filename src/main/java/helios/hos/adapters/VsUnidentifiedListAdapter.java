/*
 * Backs a ListView of unidentified driving logs, one row per log. getView fills each row from the
 * log's driving event (status and start time), its on-duty event (end time) and the span between
 * the two. It then points the shared field lvUnidentifiedLogsMov at that row's nested list and
 * calls fillMove, which fills it with the log's movement events through a VsMoveListAdapter. Taps
 * on the row and on its checkbox both write the selection into the UnidentifiedLog itself, so
 * getItems hands back the same list with the marks applied.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import utils.LocaleManager;
import utils.Utils;

public class VsUnidentifiedListAdapter extends BaseAdapter {

    private List<UnidentifiedLog> items;
    private AppCompatActivity context;
    /**
     * Uses a 12-hour clock with an AM/PM marker and the zone name, in the locale of the app
     * language. The constructor sets its zone to the driver's.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", new Locale(LocaleManager.getLanguage()));

    /**
     * Nested list of the row bound most recently. getView sets it before each fillMove call, and
     * fillMove does nothing while it is null.
     */
    private ListView lvUnidentifiedLogsMov;
    private Driver driver;
    /**
     * Adapter of the nested list filled last, replaced on each bind that has movements.
     */
    private VsMoveListAdapter adapter;

    public VsUnidentifiedListAdapter(AppCompatActivity context, List<UnidentifiedLog> items, Driver driver) {
        this.context = context;
        this.items = items;
        // The driver must be non-null here, and all start and end times are shown in the driver's
        // zone rather than the device's.
        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
        this.driver = driver;
    }

    /**
     * Fills the nested list of the row bound last, and getView passes the log's on-duty event as
     * offDuty. Any exception, including one from a null movements list, is reported to Crashlytics
     * and not rethrown.
     */
    @SuppressLint("ResourceAsColor")
    public void fillMove(List<Event> movements, Event offDuty) {
        try {
            if (lvUnidentifiedLogsMov != null) {
                lvUnidentifiedLogsMov.setDivider(new ColorDrawable(context.getResources().getColor(R.color.listDivider)));
                lvUnidentifiedLogsMov.setDividerHeight(1);
                // An empty movements list clears the nested list, so a recycled row shows no other
                // log's movements.
                if (movements.size() > 0) {
                    adapter = new VsMoveListAdapter(context, movements, driver, offDuty);

                    lvUnidentifiedLogsMov.setAdapter(adapter);
                } else {
                    lvUnidentifiedLogsMov.setAdapter(null);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsUnidentifiedListAdapter.fillMove: ", e.getMessage());
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public UnidentifiedLog getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        // A recycled row is reused when one is given, so every view below must be set again for
        // the new position.
        if (convertView == null) {
            result = context.getLayoutInflater().inflate(R.layout.item_vs_list_unidentified, parent, false);
        } else {
            result = convertView;
        }

        //cambia el color de fondo de las filas--------------------------------------------------------------------
        if (position % 2 == 0) {
            result.setBackground(result.getResources().getDrawable(R.drawable.ripple));
        } else {
            result.setBackground(result.getResources().getDrawable(R.drawable.ripple_different_color));
        }

        // If the list has shrunk, the bounds check leaves the row unbound and it is returned with
        // only its background set.
        if (items != null && position < items.size()) {
            UnidentifiedLog item = getItem(position);

            //Data-1------------------------------------------------------------------------------------------------
            CheckBox cbMark = result.findViewById(R.id.cbRow);

            TextView tvStatus = result.findViewById(R.id.tvStatus);

            TextView tvStartTime = result.findViewById(R.id.tvStartTime);

            TextView tvEndTime = result.findViewById(R.id.tvEndTime);

            TextView tvTimeElapsed = result.findViewById(R.id.tvTimeElapsed);

            LinearLayout llBackgroundStatus = result.findViewById(R.id.llBackgroundStatus);
            // Must be assigned before fillMove, which reads this field rather than taking the list
            // as a parameter.
            lvUnidentifiedLogsMov = result.findViewById(R.id.lvUnidentifiedLogsMov);

            llBackgroundStatus.setBackgroundColor(Color.rgb(159, 221, 109));

            long startTimestamp = item.getDrivingEvent().getTimestamp();
            long endTimestamp = item.getOnDutyEvent().getTimestamp();
            // Timestamps are in seconds, and multiplying by 1000 gives the milliseconds Date
            // expects, e.g. 90 becomes 90000.
            String formattedStartTime = dateFormat.format(new Date(startTimestamp * 1000));
            String formattedEndTime = dateFormat.format(new Date(endTimestamp * 1000));


            // End is passed before start, with "h " and "m" as the unit labels.
            String sElapsedTime = (Utils.FormatDateToString(endTimestamp, startTimestamp, "h ", "m"));

            //INFO de MOVIMIENTOS (unidentified)
            fillMove(item.getMovementEvents(), item.getOnDutyEvent());

            tvStatus.setText(EventBL.GetNewDutyStatus(item.getDrivingEvent()));

            tvStartTime.setText(formattedStartTime);

            tvEndTime.setText(formattedEndTime);

            tvTimeElapsed.setText(sElapsedTime);

            cbMark.setChecked(item.isSelect());
            // A new listener is set on every bind, so a recycled checkbox writes to the current
            // item rather than the one it showed before.
            cbMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        item.setSelect(((CheckBox) v).isChecked());
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("VsUnidentifiedListAdapter.getView: ", e.getMessage());
                    }
                }
            });

            result.setClickable(true);
            result.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A tap anywhere on the row toggles the stored flag and then copies it
                        // into the checkbox, keeping the two in step.
                        item.setSelect(!item.isSelect());

                        cbMark.setChecked(item.isSelect());
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("VsUnidentifiedListAdapter.getView: ", e.getMessage());
                    }
                }
            });
        }

        return result;
    }

    /**
     * Returns the adapter's own list, not a copy, so the caller sees the selection flags set by
     * the rows.
     */
    public List<UnidentifiedLog> getItems() {
        return items;
    }
}
