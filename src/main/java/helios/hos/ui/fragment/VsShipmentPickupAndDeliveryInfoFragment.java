/*
 * Displays the pickup and delivery details of the shipment held in
 * VsShipmentDetailsActivity.shipment as text fields. onCreateView inflates the layout, and Init
 * builds a calendar and a formatter in the active driver's time zone. onResume then binds the
 * eight input layouts with LoadingUI and fills them with LoadingEvent. The formatter must exist
 * before LoadingEvent runs, and the fragment lifecycle guarantees this because onCreateView
 * precedes onResume. Fields are refilled from the shared shipment object on every resume.
 */
package helios.hos.ui.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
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

import utils.LocaleManager;
import utils.MySingleton;

public class VsShipmentPickupAndDeliveryInfoFragment extends Fragment
{
    private TextInputLayout tilPicScheduledTime;
    private TextInputLayout tilPicBayAssignment;
    private TextInputLayout tilPicParking;
    private TextInputLayout tilPicNotes;
    private TextInputLayout tilDevScheduledTime;
    private TextInputLayout tilDevBayAssignment;
    private TextInputLayout tilDevParking;
    private TextInputLayout tilDevNotes;
    private View root;
    /**
     * Formats scheduled times as month/day/year on a 12-hour clock with an AM/PM marker, in the
     * driver's zone and the app language. Init sets it.
     */
    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    private TimePickerDialog.OnTimeSetListener mTimeSetListener;
    /**
     * Holds the last timestamp converted in LoadingEvent, so when both branches run it ends up as
     * the delivery time.
     */
    private Date date;
    private String strDate;
    private boolean isPicDate;

    /**
     * The calendar mainly carries the driver's time zone. The formatter copies that zone, so
     * formatted times show the driver's local clock rather than the device's.
     */
    private void Init()
    {
        calendar = new GregorianCalendar(TimeZone.getTimeZone(MySingleton.getInstance().getActiveDriver().TimeZone()));
        dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", new Locale(LocaleManager.getLanguage()));
        dateFormat.setTimeZone(calendar.getTimeZone());
    }

    /**
     * Copies shipment values into fields only when they are present. A timestamp of 0 or less, or
     * a null or empty string, leaves that field untouched, so any text it already had stays.
     */
    private void LoadingEvent()
    {

        if (VsShipmentDetailsActivity.shipment.getPickup().getTimestamp() > 0)
        {
            // Timestamps are in seconds. Multiplying by 1000L converts them to milliseconds in
            // long arithmetic, so 1,500 seconds becomes a Date at 1,500,000 ms with no int
            // overflow.
            Date date = this.date = new Date(VsShipmentDetailsActivity.shipment.getPickup().getTimestamp() * 1000L);
            strDate = dateFormat.format(date);
            this.tilPicScheduledTime.getEditText().setText(strDate);
        }
        if (VsShipmentDetailsActivity.shipment.getDelivery().getTimestamp()> 0)
        {
            // The delivery branch overwrites the date field and strDate set by the pickup branch.
            Date date = this.date = new Date(VsShipmentDetailsActivity.shipment.getDelivery().getTimestamp() * 1000L);
            strDate = dateFormat.format(date);
            this.tilDevScheduledTime.getEditText().setText(strDate);
        }


        if (VsShipmentDetailsActivity.shipment.getPickup().getBayAssignment() != null && !VsShipmentDetailsActivity.shipment.getPickup().getBayAssignment().isEmpty())
        {
            tilPicBayAssignment.getEditText().setText(VsShipmentDetailsActivity.shipment.getPickup().getBayAssignment());
        }

        if (VsShipmentDetailsActivity.shipment.getPickup().getRecommendedParking() != null && !VsShipmentDetailsActivity.shipment.getPickup().getRecommendedParking().isEmpty())
        {
            tilPicParking.getEditText().setText(VsShipmentDetailsActivity.shipment.getPickup().getRecommendedParking());
        }

        if (VsShipmentDetailsActivity.shipment.getPickup().getNotes() != null && !VsShipmentDetailsActivity.shipment.getPickup().getNotes().isEmpty())
        {
            tilPicNotes.getEditText().setText(VsShipmentDetailsActivity.shipment.getPickup().getNotes());
        }

        if (VsShipmentDetailsActivity.shipment.getDelivery().getBayAssignment() != null && !VsShipmentDetailsActivity.shipment.getDelivery().getBayAssignment().isEmpty())
        {
            tilDevBayAssignment.getEditText().setText(VsShipmentDetailsActivity.shipment.getDelivery().getBayAssignment());
        }

        if (VsShipmentDetailsActivity.shipment.getDelivery().getRecommendedParking() != null && !VsShipmentDetailsActivity.shipment.getDelivery().getRecommendedParking().isEmpty())
        {
            tilDevParking.getEditText().setText(VsShipmentDetailsActivity.shipment.getDelivery().getRecommendedParking());
        }

        if (VsShipmentDetailsActivity.shipment.getDelivery().getNotes() != null && !VsShipmentDetailsActivity.shipment.getDelivery().getNotes().isEmpty())
        {
            tilDevNotes.getEditText().setText(VsShipmentDetailsActivity.shipment.getDelivery().getNotes());
        }

    }

    /**
     * Must run before LoadingEvent, because these fields are null until assigned here. It repeats
     * on every resume and looks the views up again in the same root.
     */
    private void LoadingUI()
    {
        this.tilPicScheduledTime=root.findViewById(R.id.tilPicScheduledTime);
        this.tilPicBayAssignment=root.findViewById(R.id.tilPicBayAssignment);
        this.tilPicParking=root.findViewById(R.id.tilPicParking);
        this.tilPicNotes=root.findViewById(R.id.tilPicNotes);
        this.tilDevScheduledTime=root.findViewById(R.id.tilDevScheduledTime);
        this.tilDevBayAssignment=root.findViewById(R.id.tilDevBayAssignment);
        this.tilDevParking=root.findViewById(R.id.tilDevParking);
        this.tilDevNotes=root.findViewById(R.id.tilDevNotes);
    }

    /**
     * Sets no arguments; the fragment reads all of its data from the static shipment.
     */
    public static VsShipmentPickupAndDeliveryInfoFragment newInstance()
    {
        VsShipmentPickupAndDeliveryInfoFragment fragment= new VsShipmentPickupAndDeliveryInfoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing attachToRoot as false lets the fragment manager add the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.fragment_vs_shipment_pickup_delivery_info, container, false);
        // Runs here so that the formatter is ready before onResume fills the fields.
        Init();
        return root;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        // Binding and filling happen on every resume, so changes made to the shared shipment while
        // the fragment was paused show when it returns.
        super.onResume();
        LoadingUI();
        LoadingEvent();
    }
}
