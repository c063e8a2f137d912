package apollo.hos.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import apollo.hos.EditLogActivity;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import apollo.hos.adapters.LogListAdapterNew;
import bussinessLogic.EventBL;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IDelegateLogListOnclick;
import interfaces.IUpdateLocationSelected;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.PointLogbook;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import utils.Utils;
import utilsGraph.TimeFormatter;

/**
 * Fragment that drives the logbook screen: the duty chart, the list of logs
 * and the editing of log points.
 */
public class LogBookNewFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, IDelegateLogEditOnClick, IUpdateLocationSelected, IDelegateDatePicker
        , IDelegateAdjusterTaskControl, IDelegateLogListOnclick {

    private final String TAG = LogBookNewFragment.class.getSimpleName();


    private Asset tractorSelected;
    private List<Asset> trailersSelected;


    private TextView tvStartDate;
    private TextView tvStartTime;
    private TextView tvEndDate;
    private TextView tvEndTime;

    private LinearLayout endDateTimeLinearLayout;
    private ViewGroup space;

    private TextView tvOdometerLabel;
    private EditText etOdometer;
    private EditText etTractorNumber;
    private EditText etTrailerNumbers;
    private ImageView ivSearchTractor;
    private ImageView ivSearchTrailers;


    private ImageView ivSearchLocation;
    private EditText etLocation;


    private final int REQUEST_EDIT_LOG_CODE = 33;

    private Button btCancelChanges;
    private Button btConfirmChanges;
    private ImageView ivEditPoint;

    private RelativeLayout startDateRelativeLayout;
    private RelativeLayout startTimeRelativeLayout;
    private long startTimestamp;
    private long endTimestamp;
    private Calendar startCalendar;
    private Calendar endCalendar;

    private Driver driver;
    private Driver coDriver;
    private VehicleProfile vehicleProfile;
    List<PointLogbook> pointList;
    List<PointLogbook> pointListFilter;
    List<PointLogbook> pointListExemption;


    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;
    private AlertDialog alertDialogEdit;
    private AlertDialog alertDialogTime;
    private Spinner statusesSpinner;
    private List<String> statusList;
    LinearLayout llExemptionReason;
    private LinearLayout llParentParentR3;
    TextView tvExemptionReason;


    private TextView tvTotalOff;
    private TextView tvTotalSB;
    private TextView tvTotalD;
    private TextView tvTotalON;
    private float totalOFF = 0;
    private float totalSB = 0;
    private float totalD = 0;
    private float totalON = 0;

    LogbookView logbookView;
    private LinearLayout llDrivenMiles;
    private TextView tvDrivenMilesLabel;
    private TextView tvDrivenMiles;
    private TextView tvMiles;
    private TextView tvDistanceUnit;
    private EditText etTextAreaReason;
    private EditText etDistanceUnit;
    private TextView tvHours;
    private TextView tvElapsedTime;
    private boolean loadData;


    private List<Event> duties;
    private List<Event> exemptionEvents;
    private Event afterEndOfDay;
    private Event beforeOfStarDay;

    private PointLogbook beforePointLogbook;
    private PointLogbook nextPointLogbook;

    private PointLogbook beforeOfBeforePointLogbook;
    private PointLogbook nextOfNextPointLogbook;

    private PointLogbook oldBeforePointLogbook;
    private PointLogbook oldPointLogbook;
    private PointLogbook oldNextPointLogbook;

    private PointLogbook pointLogbookTouched;
    private GregorianCalendar lastDate;

    private RecyclerView recyclerView;
    private LogListAdapterNew logListAdapterNew;

    private FloatingActionMenu mBtnMenu;
    private FloatingActionButton mFabNewLog;
    private FloatingActionButton mFabEditLog;
    private RelativeLayout rlChart;
    private View viewEditLog;
    View viewFragment;
    private double drivenDistance;
    private View viewEditActions;


    private int hosCoDriverId = 0;
    LogbookTabActivity activity;

    // ****************************************** VARIABLES TO DRAW **********************************

    float withCanvas = 0;
    float highCanvas = 0;
    float withRow = 0;
    float withColumn = 0;
    Paint brushColorRed;
    private DashPathEffect dashPathEffect;

    // ******************** TOUCH EVENT *********************
    private float downX = 0f;
    private float downY = 0f;
    private float upX = 0f;
    private float upY = 0f;
    MotionEvent motionEvent;
    View viewTouched;


    private boolean isEventEdit = false;
    private Event beforeTouched;
    private Event nextTouched;
    private Event eventTouched;
    private int indexTouched = -1;
    private boolean assignAction;
    private boolean removeAction;
    private boolean remarkAction;
    private boolean drawAction;
    private boolean existAutomaticDriving = false;
    private boolean existChange = false;
    private boolean exemptionEnable = false;
    /**
     * These flags are static, so every instance of this fragment shares one value for each of
     * them.
     */
    private static boolean isLocationUpdated;

    private static boolean isRemarkUpdated;
    private static boolean isStatusUpdated;
    private static boolean isOdometerUpdated;
    private static boolean isTractorUpdated;
    private static boolean isDateUpdated;
    private static boolean areTrailersUpdated;

    private boolean moveAction, upAction;
    Rect rectangleExemption;

    Bitmap exemptionVertical;
    Bitmap exemptionHorizontal;
    TimeFormatter timeFormatterHour;
    TimeZone timeZone;

    /**
     * Dialog for an invalid point position. Confirming it restores the point's previous values on
     * the given view.
     */
    private void ShowWrongPositionDialog(View view, String paramEntityName, String message) {
        try {
            // Only one of these dialogs is kept in alertDialogTime, so a visible one is dismissed
            // before it is replaced.
            if (alertDialogTime != null && alertDialogTime.isShowing()) {
                alertDialogTime.dismiss();
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(paramEntityName);
            dialog.setMessage(message);
            // Not cancelable, so back or an outside tap cannot close it; OK is the only way out,
            // and the restore always runs.
            dialog.setCancelable(false);

            dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RestoreOldValuesOfPoint(view);
                    dialog.cancel();
                }
            });

            alertDialogTime = dialog.create();
            alertDialogTime.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
            alertDialogTime.show();
        } catch (Exception e) {
            // Failures are reported to Crashlytics under the TAG prefix and otherwise swallowed,
            // so no dialog appears.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowWrongPositionDialog: ", e.getMessage());
        }
    }


    /**
     * Same dialog without restoring anything; OK only closes it.
     */
    private void ShowWrongPositionDialog(String paramEntityName, String message) {
        try {
            if (alertDialogTime != null && alertDialogTime.isShowing()) {
                alertDialogTime.dismiss();
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(paramEntityName);
            dialog.setMessage(message);
            dialog.setCancelable(false);

            dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialogTime = dialog.create();
            alertDialogTime.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
            alertDialogTime.show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowWrongPositionDialog: ", e.getMessage());
        }
    }


    /**
     * Copies a log point into a new Event. If a getter throws, the error is reported and the
     * partly filled Event is still returned, never null. The point's event name becomes the
     * event's new driver status.
     */
    private Event CreateEventFromPointLogbook(PointLogbook pointLogbook) {
        Event newEvent = new Event();
        try {
            newEvent.setEventType(pointLogbook.getEventType());
            newEvent.setEventCode(pointLogbook.getEventCode());
            newEvent.setEventOrigin(pointLogbook.getEventOrigin());
            newEvent.setEventStatus(pointLogbook.getEventStatus());
            newEvent.setTimestamp(pointLogbook.getTimestamp());
            newEvent.setNewDriverStatus(pointLogbook.getEventName());
            newEvent.setHosHeaderId(pointLogbook.getHosHeaderId());
            newEvent.setLogBookPointIdForEvent(pointLogbook.getIdPoint());
            newEvent.setRemark(pointLogbook.getRemark());
            newEvent.setDriverLocationDesc(pointLogbook.getLocation());
            newEvent.setDurationTime(pointLogbook.getDurationTime());
            newEvent.setHosDriverId(pointLogbook.getHosDriverId());

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateEventFromPointLogbook: ", e.getMessage());
        }
        return newEvent;
    }


    /**
     * Returns the first point after indexPoint whose event code differs from pointLogbook's and
     * whose x is at or right of it. The loop stops before the last element, so the final point in
     * pointList is never returned. Returns null if nothing matches or on any exception.
     */
    private PointLogbook getNextChangeEvent(PointLogbook pointLogbook, int indexPoint) {
        try {
            for (int i = indexPoint + 1; i < pointList.size() - 1; i++) {
                PointLogbook tempPoint = pointList.get(i);
                if (pointLogbook.getEventCode() != tempPoint.getEventCode() && tempPoint.getCoordinates().x >= pointLogbook.getCoordinates().x) {
                    return tempPoint;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getNextChangeEvent: ", e.getMessage());
        }
        return null;
    }

    /**
     * Same search over duties, using the chart x computed from each event's timestamp relative to
     * startTimestamp across withCanvas, compared against posicion2. The last duty is never
     * examined, and null means no match or an error.
     */
    private Event getNextChangeEvent(Event pointLogbook, int indexPoint, int posicion2) {
        try {
            for (int i = indexPoint + 1; i < duties.size() - 1; i++) {
                Event tempPoint = duties.get(i);
                // x is derived from the timestamp rather than stored, so a change to
                // startTimestamp or withCanvas moves every result.
                float x = EventBL.GetXFromTimestamp(tempPoint.getTimestamp(), startTimestamp, withCanvas);
                if (pointLogbook.getEventCode() != tempPoint.getEventCode() && x >= posicion2) {
                    return tempPoint;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getNextChangeEvent: ", e.getMessage());
        }
        return null;
    }

    /**
     * Opens EditLogActivity for duties at the given index. The result comes back tagged with
     * REQUEST_EDIT_LOG_CODE.
     */
    @Override
    public void eventOnClickEditLog(int paramCodeIndexPoint) {
        try {
            Intent intent = new Intent(getActivity(), EditLogActivity.class);
            // An index outside duties throws IndexOutOfBoundsException, which is caught below, so
            // the tap does nothing.
            intent.putExtra("event", duties.get(paramCodeIndexPoint));
            startActivityForResult(intent, REQUEST_EDIT_LOG_CODE);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * Chart variant: null or empty codes are ignored. Otherwise the point is updated at the given
     * coordinates.
     */
    @Override
    public void eventOnClickEditLog(String paramCodeIndexPoint, Coordinates coordinateX, View view, MotionEvent motionEvent1) {
        if (paramCodeIndexPoint != null && paramCodeIndexPoint.length() > 0) {
            updatePointLogbook(paramCodeIndexPoint, coordinateX);
        }
    }


}
