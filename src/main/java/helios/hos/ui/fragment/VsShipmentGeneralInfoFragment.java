/*
 * Edits the general details of the shipment held in the static VsShipmentDetailsActivity.shipment
 * field. Start and end date-times are set through a date picker followed by a time picker, and
 * shipper, document number, commodity and comments through text fields whose every change is
 * written straight back to that shipment. onCreateView inflates the layout and prepares a calendar
 * and formatter in the active driver's time zone, and each onResume reloads the fields from the
 * shipment and rewires their listeners. Timestamps are stored in seconds and turned into
 * milliseconds for display. Shipments whose end lies more than 48 hours in the past are shown
 * read-only.
 */
package helios.hos.ui.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import apollo.hos.R;

import com.google.android.material.textfield.TextInputLayout;

import helios.hos.ui.activity.VsShipmentDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import utils.MySingleton;
import utils.Utils;

public class VsShipmentGeneralInfoFragment extends Fragment {

    private View root;

    private TextInputLayout tilStartDate;
    private TextInputLayout tilEndDate;
    private TextInputLayout tilShipper;
    private TextInputLayout tilDocNumber;
    private TextInputLayout tilCommodity;
    private TextInputLayout tilComments;

    /**
     * Shared by both date fields and both pickers; each click reseeds it from the chosen
     * timestamp, so the pickers edit a working copy of that value.
     */
    private Calendar calendar;
    private SimpleDateFormat dateFormat;
    private String strDate;
    private Date date;
    /**
     * Set when a date field is clicked and read later in the time callback to decide whether the
     * start or the end timestamp and field receive the picked value.
     */
    private boolean isStartDate;

    private TimePickerDialog.OnTimeSetListener mTimeSetListener;
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    private TextWatcher shipperWatcher, docNumberWatcher, commodityWatcher, commentsWatcher;


    public VsShipmentGeneralInfoFragment() { }

    public static VsShipmentGeneralInfoFragment newInstance() {
        return new VsShipmentGeneralInfoFragment();
    }

    private void Init()
    {
        // Uses the active driver's time zone, so the pickers and the formatter show shipment times
        // in that zone rather than the device's.
        calendar = new GregorianCalendar(TimeZone.getTimeZone(MySingleton.getInstance().getActiveDriver().TimeZone()));
        // US-locale pattern: month/day/year followed by a 12-hour time with an AM/PM marker.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        dateFormat.setTimeZone(calendar.getTimeZone());
    }

    private void LoadingUI()
    {
        // DateTimes
        tilStartDate = root.findViewById(R.id.tilStartDate);
        tilEndDate = root.findViewById(R.id.tilEndDate);

        // Timestamps are seconds since the epoch; multiplying by 1000 gives the milliseconds that
        // Date expects.
        date = new Date(VsShipmentDetailsActivity.shipment.getStartTimeStamp() * 1000);
        strDate = dateFormat.format(date);
        tilStartDate.getEditText().setText(strDate);

        date = new Date(VsShipmentDetailsActivity.shipment.getEndTimeStamp() * 1000);
        strDate = dateFormat.format(date);
        tilEndDate.getEditText().setText(strDate);

        // LabelValues
        tilShipper = root.findViewById(R.id.tilShipper);
        tilDocNumber = root.findViewById(R.id.tilDocNumber);
        tilCommodity = root.findViewById(R.id.tilCommodity);
        tilComments = root.findViewById(R.id.tilComments);

        // LISTENERS
        mTimeSetListener = (timePicker, hourOfDay, minute) -> {
            // Only hour and minute are replaced; the seconds from the seeded timestamp are kept,
            // and dividing by 1000 drops the milliseconds before storing.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);

            date = calendar.getTime();
            strDate = dateFormat.format(date);

            // The end field is the default target; isStartDate redirects the value to the start
            // timestamp and field.
            TextInputLayout til = tilEndDate;
            if (isStartDate)
            {
                VsShipmentDetailsActivity.shipment.setStartTimeStamp(calendar.getTimeInMillis() / 1000L);
                til = tilStartDate;
            }
            else
                VsShipmentDetailsActivity.shipment.setEndTimeStamp(calendar.getTimeInMillis() / 1000L);

            til.getEditText().setText(strDate);
        };

        mDateSetListener = (datePicker, year, month, day) -> {
            // The date is set first and the time picker opens at the calendar's current hour and
            // minute; the shipment changes only when the time is set, so cancelling the time
            // picker leaves it untouched.
            calendar.set(year, month, day);
            new TimePickerDialog(getContext(), mTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
        };

        // setOnClickListener replaces any earlier listener, so running this on every resume does
        // not stack handlers.
        tilStartDate.getEditText().setOnClickListener(v -> {
            isStartDate = true;
            calendar.setTimeInMillis(VsShipmentDetailsActivity.shipment.getStartTimeStamp() * 1000L);

            new DatePickerDialog(getContext(), mDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        tilEndDate.getEditText().setOnClickListener(v -> {
            isStartDate = false;
            calendar.setTimeInMillis(VsShipmentDetailsActivity.shipment.getEndTimeStamp() * 1000L);

            new DatePickerDialog(getContext(), mDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });
    }

    private void LoadingEvent()
    {
        // The old watcher is removed before setText, so the reload does not write the value back
        // through it and repeated resumes do not leave two watchers attached.
        tilShipper.getEditText().removeTextChangedListener(shipperWatcher);
        tilShipper.getEditText().setText(VsShipmentDetailsActivity.shipment.getShipperName());
        tilShipper.getEditText().addTextChangedListener(shipperWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change writes the whole current text to the shared shipment; this fragment
                // has no separate save step.
                VsShipmentDetailsActivity.shipment.setShipperName(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        tilDocNumber.getEditText().removeTextChangedListener(docNumberWatcher);
        tilDocNumber.getEditText().setText(VsShipmentDetailsActivity.shipment.getShipmentNumber());
        tilDocNumber.getEditText().addTextChangedListener(docNumberWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                VsShipmentDetailsActivity.shipment.setShipmentNumber(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        tilCommodity.getEditText().removeTextChangedListener(commodityWatcher);
        tilCommodity.getEditText().setText(VsShipmentDetailsActivity.shipment.getCommodity());
        tilCommodity.getEditText().addTextChangedListener(commodityWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                VsShipmentDetailsActivity.shipment.setCommodity(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The field is labelled as a route under a Mexico rule set and as comments otherwise;
        // either way its text goes into the shipment description.
        tilComments.getEditText().setHint(Utils.isMexico(MySingleton.getInstance().getActiveDriver().getRuleSet()) ? getString(R.string.route) : getString(R.string.comments));
        tilComments.getEditText().removeTextChangedListener(commentsWatcher);
        tilComments.getEditText().setText(VsShipmentDetailsActivity.shipment.getDescription());
        tilComments.getEditText().addTextChangedListener(commentsWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                VsShipmentDetailsActivity.shipment.setDescription(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // If the shipment way before 48 hours; edition not allowed
        if (VsShipmentDetailsActivity.shipment.getEndTimeStamp() < (System.currentTimeMillis() / 1000L) - 172800L) {
            // 172800 seconds is 48 hours, and only the end timestamp is checked: a shipment that
            // ended 49 hours ago is locked, while one that ended 47 hours ago stays editable.
            tilStartDate.getEditText().setEnabled(false);
            tilEndDate.getEditText().setEnabled(false);
            tilShipper.getEditText().setEnabled(false);
            tilDocNumber.getEditText().setEnabled(false);
            tilCommodity.getEditText().setEnabled(false);
            tilComments.getEditText().setEnabled(false);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_vs_shipment_general_info, container, false);

        // Must run before onResume, since LoadingUI formats dates with the formatter this creates.
        Init();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the fields are refreshed from the shared shipment each time;
        // LoadingUI comes first because it finds the views that LoadingEvent fills.
        LoadingUI();
        LoadingEvent();
    }

} // end class
