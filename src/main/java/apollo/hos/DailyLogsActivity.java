/*
 * Shows a driver's daily hours-of-service logs in two pager tabs and runs the export of those logs
 * as data files, printable documents, emails or web-service submissions. onCreate loads the active
 * driver from MySingleton, then LoadingUI builds the views and LoadingEvents wires day navigation;
 * the shared lastDate calendar is pushed into the visible tab by refreshData. An export passes
 * through a chain of dialogs: menu item, optional confirmation, destination picker, a date range
 * for data files, then a comment dialog that builds an ELDDataFile and runs
 * ELDDataFileCreatorTaskController. Its result arrives in onResponse, which opens the file, shows
 * a message, or for code 3 starts FMCSAFileSenderTaskController, whose result comes back through
 * the second onResponse. onPause cancels both tasks.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import apollo.hos.fragments.LogBookFragment;
import apollo.hos.fragments.LogsFragment;

import bussinessLogic.DriverBL;
import bussinessLogic.FMCSAResponseBL;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;

import ecm.connection.ConnectionManager;

import interfaces.IDelegateDatePicker;
import interfaces.IDelegateELDDataFileCreatorTaskControl;
import interfaces.IDelegateFMCSAFileSenderTaskControl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.csv.ELDDataFileResponse;
import modelClasses.fmcsa.FMCSAFileSenderRequest;
import modelClasses.fmcsa.FMCSAFileSenderResponse;
import modelClasses.fmcsa.ValidationError;

import tasks.ELDDataFileCreatorTaskController;
import tasks.FMCSAFileSenderTaskController;

import utils.AlertDialogsUtils;
import utils.CustomDatePicker;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

public class DailyLogsActivity extends MyActivity implements IDelegateDatePicker, IDelegateELDDataFileCreatorTaskControl,
        IDelegateFMCSAFileSenderTaskControl {
    /**
     * Prefixes the method name in each error this class reports to Firebase Crashlytics.
     */
    private static final String TAG = "DailyLogsActivity";
    /**
     * Export option codes passed into ELDDataFile and compared throughout the dialogs. Codes 1, 2,
     * 3, 5 and 7 go through the date range dialog, while 4, 6 and 8 use only the viewed day. Codes
     * 5 to 8 also require an email address.
     */
    private final int ELD_DATA_FILE_EXPORT_LOCAL = 1;
    private final int ELD_DATA_FILE_EXPORT_USB = 2;
    private final int ELD_DATA_FILE_EXPORT_WS = 3;
    private final int PRINT_DISPLAY_LOGS = 4;
    private final int ELD_DATA_FILE_EXPORT_EMAIL = 5;
    private final int PRINT_DISPLAY_LOGS_EMAIL = 6;
    private final int ELD_DATA_FILE_EXPORT_EMAIL_AGENT = 7;
    private final int PRINT_DISPLAY_EMAIL_AGENT = 8;

    /**
     * Created in LoadingUI; its cached fragments are the only way this class reaches the two tabs.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Read from MySingleton in onCreate; when it is null the activity goes to LoginActivity and
     * none of the UI setup runs.
     */
    private Driver activeDriver;
    /**
     * The driver's zone, set in LoadingUI and used to build startDateExport for each data file
     * export.
     */
    private TimeZone timeZone;

    ///BUTTONS
    private Button actualDateButton;
    private ImageButton previousButton, nextButton;
    /**
     * Chart view handed to every ELDDataFile as the unidentified-driving graph.
     */
    private LineChart graphUnidentified;


    /**
     * The day being viewed, with hour, minute and second zeroed in the driver's zone. LoadingUI
     * replaces this default instance. Navigation and the date picker change this object in place,
     * and LogsFragment receives this same object rather than a copy.
     */
    private GregorianCalendar lastDate = new GregorianCalendar();

    /**
     * Cleaned comment from the comment dialog. It is kept in a field because result code 3 in
     * onResponse reuses it for the FMCSA submission.
     */
    private String fileComment = "";
    /**
     * Kept so onPause can cancel the running task; replaced each time an export starts.
     */
    private ELDDataFileCreatorTaskController eldDataFileCreatorTaskController;
    private FMCSAFileSenderTaskController fmcsaFileSenderTaskController;

    /**
     * Export range. ShowDatesForEldDataFile recomputes the start, and setEndDateForEldDataFile or
     * setEndDateForPrintDisplayFile sets the end before the comment dialog opens.
     */
    private GregorianCalendar startDateExport = new GregorianCalendar();
    private GregorianCalendar endDateExport = new GregorianCalendar();
    /**
     * Formats every date label. LoadingUI switches its zone to the driver's so the labels match
     * the day arithmetic.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);


    /**
     * Handles the file creator result. The loading dialog is hidden first so it closes whatever
     * the outcome. Negative codes map to warnings; 1, 2 and 4 open the first generated file in a
     * viewer app; 5 to 8 show a confirmation; 3 starts the FMCSA upload. A null result or an
     * unknown code shows nothing.
     */
    @Override
    public void onResponse(ELDDataFileResponse result) {
        try {
            AlertDialogsUtils.HideLoadingDialog(this);
            String title = "";
            String message = "";
            if (result != null) {
                switch (result.getResponse()) {
                    case -1:
                        title = getString(R.string.warning);
                        message = getString(R.string.error_generating_file);
                        break;
                    case -2:
                        title = getString(R.string.warning);
                        message = getString(R.string.no_fmcsa_usb_detected);
                        break;
                    case -3:
                        title = getString(R.string.warning);
                        message = getString(R.string.fmcsa_usb_not_space);
                        break;
                    case -4:
                        title = getString(R.string.warning);
                        message = getString(R.string.error_copying_file);
                        break;
                    case -5:
                        title = getString(R.string.warning);
                        message = getString(R.string.error_sending_email);
                        break;
                    // Opens the first file as CSV. Below API 24 a file Uri is used. From 24 on,
                    // exposing a file Uri to another app throws FileUriExposedException, so a
                    // FileProvider content Uri with a temporary read grant is used instead.
                    // NO_HISTORY keeps the viewer out of the back stack, and the return skips the
                    // summary dialog.
                    case 1:
                    case 2: {
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        Uri uri;
                        if (Build.VERSION.SDK_INT < 24) {
                            uri = Uri.fromFile(result.getFilesRequestList().get(0));
                        } else {
                            uri = FileProvider.getUriForFile(this, "el.HoursOfService.fileprovider", result.getFilesRequestList().get(0));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intent.setDataAndType(uri, "text/csv");
                        startActivity(intent);
                        return;
                    }
                    // Same viewer path as codes 1 and 2, but with the PDF type.
                    case 4: {
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        Uri uri;
                        if (Build.VERSION.SDK_INT < 24) {
                            uri = Uri.fromFile(result.getFilesRequestList().get(0));
                        } else {
                            uri = FileProvider.getUriForFile(this, "el.HoursOfService.fileprovider", result.getFilesRequestList().get(0));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        intent.setDataAndType(uri, "application/pdf");
                        startActivity(intent);
                        return;
                    }
                    case 5:
                    case 6:
                        title = getString(R.string.alert);
                        message = getString(R.string.email_sent);
                        break;
                    // Each message gets a newline in front, so ["a", "b"] becomes "\na\nb" and the
                    // dialog body starts on a new line.
                    case 7:
                    case 8:
                        title = getString(R.string.alert);
                        for (String mess : result.getMessageList()) {
                            message += "\n" + mess;
                        }
                        break;
                    // Chains the upload. The loading dialog is shown again and the first generated
                    // file is sent with the same fileComment. The result comes back through
                    // onResponse(FMCSAFileSenderResponse), and returning here avoids the summary
                    // dialog.
                    case 3:
                        AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.sending_eld_data_file_to_fmcsa), false);

                        fmcsaFileSenderTaskController = new FMCSAFileSenderTaskController();
                        fmcsaFileSenderTaskController.setListener(this);
                        fmcsaFileSenderTaskController.execute(new FMCSAFileSenderRequest(result.getFilesRequestList().get(0), fileComment));
                        return;
                    default:
                        return;
                }
                // Reached only through a break, which means codes -1 to -5 and 5 to 8; the chosen
                // title and message appear in one dialog.
                Utils.ShowDialog(this, title, message);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onResponse: ", e.getMessage());
        }


    }

    /**
     * Handles the FMCSA upload result. For code 3 with a response body, the response is first
     * stored through FMCSAResponseBL under the driver's HOS id. The submission id, status and
     * every validation error detail are then shown together. Codes -5 and -1 show warnings; a null
     * result or any other code shows nothing.
     */
    @Override
    public void onResponse(FMCSAFileSenderResponse result) {
        try {
            AlertDialogsUtils.HideLoadingDialog(this);
            if (result != null) {
                switch (result.getResponse()) {
                    case 3:
                        if (result.getFmcsaResponse() != null) {
                            FMCSAResponseBL.AddFMCSAResponseToTransfer(result.getFmcsaResponse(), activeDriver.getHosDriverId());
                            final String submissionId = result.getFmcsaResponse().getSubmissionId();
                            String errorValidation = "";
                            // Each detail is followed by two newlines, so details "A" and "B"
                            // become "A\n\nB\n\n" inside the formatted message.
                            for (ValidationError error : result.getFmcsaResponse().getErrors()) {
                                errorValidation += error.getDetail() + "\n\n";
                            }

                            final String status = result.getFmcsaResponse().getStatus();
                            Utils.ShowDialog(this, getString(R.string.eld_data_file_response_title), getString(R.string.eld_data_file_response, submissionId, status, errorValidation));
                        }
                        break;
                    case -5:
                        Utils.ShowDialog(this, getString(R.string.warning), getString(R.string.error_sending_eld_data_file_to_fmcsa));
                        break;
                    case -1:
                        Utils.ShowDialog(this, getString(R.string.warning), getString(R.string.error_generating_file));
                        break;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Final export dialog: it collects the comment and, for email options, an address, then starts
     * file creation for the option. Print/display options start at lastDate and all others at
     * startDateExport. The end is always endDateExport, so callers must set these fields before
     * calling.
     */
    @SuppressLint("InflateParams")
    private void CreateFileCommentDialog(final int option) {
        try {
            final LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            @SuppressLint("InflateParams")
            View fileCommentView = li.inflate(R.layout.custom_file_comment, null, false);

            final TextView tvFileComment = (TextView) fileCommentView.findViewById(R.id.tvFileComment);
            final TextView tvEmail = (TextView) fileCommentView.findViewById(R.id.tvEmail);
            final TextView tvEmailLabel = (TextView) fileCommentView.findViewById(R.id.tvEmailLabel);

            // The email field and its label appear only for options 5 to 8.
            if (option == ELD_DATA_FILE_EXPORT_EMAIL || option == PRINT_DISPLAY_LOGS_EMAIL || option == ELD_DATA_FILE_EXPORT_EMAIL_AGENT || option == PRINT_DISPLAY_EMAIL_AGENT) {
                tvEmail.setVisibility(View.VISIBLE);
                tvEmailLabel.setVisibility(View.VISIBLE);
            } else {
                tvEmail.setVisibility(View.GONE);
                tvEmailLabel.setVisibility(View.GONE);
            }

            final AlertDialog.Builder exportDialogBuilder = new AlertDialog.Builder(this).setView(fileCommentView)
                    .setPositiveButton(getString(R.string.export), null).setNegativeButton(getString(R.string.cancel), null);
            final AlertDialog exportDialog = exportDialogBuilder.create();

            // The buttons exist only after show(). Listeners attached this way replace the
            // builder's default, which always dismisses the dialog, so the Export button can keep
            // the dialog open when validation fails.
            exportDialog.show();

            Button exportButton = exportDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            exportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exportDialog.dismiss();
                }
            });
            exportButton = exportDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            exportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String email = tvEmail.getText().toString();
                    fileComment = tvFileComment.getText().toString();
                    fileComment = Utils.cleanString(fileComment);
                    // For options 5 to 8 an empty address stops the export with a field error; any
                    // non-empty text is accepted.
                    if (email.length() == 0 && (option == ELD_DATA_FILE_EXPORT_EMAIL || option == PRINT_DISPLAY_LOGS_EMAIL || option == ELD_DATA_FILE_EXPORT_EMAIL_AGENT || option == PRINT_DISPLAY_EMAIL_AGENT)) {
                        tvEmail.setError(getString(R.string.field_required));
                        return;
                    }
                    // The cleaned comment, once trimmed, must be 4 to 60 characters long: "abc" is
                    // rejected, "abcd" passes, and 61 characters fail.
                    if (fileComment.trim().length() < 4 || fileComment.trim().length() > 60) {
                        tvFileComment.setError(getString(R.string.field_between, 4, 60));
                        return;
                    }
                    exportDialog.dismiss();
                    AlertDialogsUtils.ShowLoadingDialog(DailyLogsActivity.this, getString(R.string.generating_file), true);
                    eldDataFileCreatorTaskController = new ELDDataFileCreatorTaskController();
                    // The task reports back to this activity, so its result arrives in
                    // onResponse(ELDDataFileResponse).
                    eldDataFileCreatorTaskController.setListener(DailyLogsActivity.this);

                    // Despite its name, today holds the viewed day from lastDate. For
                    // print/display the range runs from lastDate to the next day, as set by
                    // setEndDateForPrintDisplayFile.
                    Date today = lastDate.getTime();
                    Date startDate = option == PRINT_DISPLAY_LOGS || option == PRINT_DISPLAY_LOGS_EMAIL || option == PRINT_DISPLAY_EMAIL_AGENT ? today : startDateExport.getTime();


                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    VehicleProfile currentVehicleProfile = MySingleton.getInstance().getVehicleProfile();

                    // Bundles the option, client, driver, unidentified driving data from DriverBL,
                    // comment, range, both charts and the log book tab's driven distance into one
                    // request.
                    ELDDataFile eldDataFile = new ELDDataFile(option,
                            hosClient, activeDriver,
                            DriverBL.GetDriverUnidentified(hosClient, activeDriver, currentVehicleProfile), fileComment,
                            startDate, endDateExport.getTime(), getChart(), graphUnidentified, getDrivenDistance(), true, email);
                    eldDataFileCreatorTaskController.execute(eldDataFile); //Create ELD Data File Request
                }
            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateFileCommentDialog: ", e.getMessage());
        }
    }

    /**
     * Wires navigation. Switching tabs refreshes the newly shown page. Previous and next shift
     * lastDate by one day and then refresh, so midnight of day D becomes midnight of D−1 or D+1.
     * This must run after LoadingUI, which looks up these views.
     */
    private void LoadingEvents() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                refreshData();
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastDate.add(GregorianCalendar.DATE, -1);
                refreshData();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastDate.add(GregorianCalendar.DATE, +1);
                refreshData();
            }
        });

        // The picker is seeded with the current time from Calendar.getInstance(). Its selection
        // comes back through eventDatePicked because this activity is the observer.
        actualDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDatePicker dialog = new CustomDatePicker();
                dialog.initValues(Calendar.getInstance());
                dialog.setObserver(DailyLogsActivity.this);
                dialog.show(getSupportFragmentManager(), "DailyLogsActivity");
            }
        });
    }


    /**
     * Finds views and sets up starting state. With a driver present, the formatter, lastDate and
     * endDateExport take the driver's time zone, and lastDate becomes today in that zone with
     * hour, minute and second zeroed. The pager gets a new SectionsPagerAdapter, and the tab
     * layout mirrors its two pages.
     */
    private void LoadingUI() {
        TextView tvDriver = (TextView) findViewById(R.id.tvDriver);
        if(activeDriver != null) {
            timeZone = TimeZone.getTimeZone(activeDriver.TimeZone());
            dateFormat.setTimeZone(timeZone);
            lastDate = new GregorianCalendar(timeZone);
            endDateExport.setTimeZone(timeZone);

            lastDate.setTime(Calendar.getInstance().getTime());
            lastDate.set(Calendar.HOUR_OF_DAY, 0);
            lastDate.set(Calendar.MINUTE, 0);
            lastDate.set(Calendar.SECOND, 0);
            tvDriver.setText(activeDriver.getLastName() + ", " + activeDriver.getFirstName() + " (" + activeDriver.getHosUserName() + ")");
        }
        actualDateButton = (Button) findViewById(R.id.bt_actual_date);
        // Sets the label here so the date shows before any refresh runs.
        actualDateButton.setText(dateFormat.format(lastDate.getTime()));

        previousButton = (ImageButton) findViewById(R.id.previuosDriverButton);
        nextButton = (ImageButton) findViewById(R.id.nextDriverButton);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        graphUnidentified = (LineChart) findViewById(R.id.chart);
    }

    /**
     * Date range dialog for a data file export, followed by the comment dialog for the option. The
     * end is fixed at today 23:59:59. The start defaults to a fixed number of days earlier at
     * 00:00:00 and can be changed through CreateDateDialog.
     */
    @SuppressLint("InflateParams")
    private void ShowDatesForEldDataFile(final int option) {
        try {

            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            @SuppressLint("InflateParams")
            View datesExportView = li.inflate(R.layout.custom_date_logbook, null, false);

            ImageButton ibStartTimeStamp = (ImageButton) datesExportView.findViewById(R.id.ibStartTimeStamp);

            setEndDateForEldDataFile();
            final TextView tvEndTime = (TextView) datesExportView.findViewById(R.id.tvEndTime);
            tvEndTime.setText(dateFormat.format(endDateExport.getTime()));
            // Rule sets 5 and 6 look back 14 days and all others 7. With an end of day D at
            // 23:59:59 and 7 days, the start is D−7 at 00:00:00, which covers eight calendar days.
            int daysEcm = activeDriver.getRuleSet() == 5 || activeDriver.getRuleSet() == 6 ? 14 : 7;
            // A new calendar in the driver's zone on each call, so a start date picked in an
            // earlier dialog does not carry over.
            startDateExport = new GregorianCalendar(timeZone);
            startDateExport.setTime(endDateExport.getTime());
            startDateExport.add(GregorianCalendar.DATE, -daysEcm);
            startDateExport.set(Calendar.HOUR_OF_DAY, 0);
            startDateExport.set(Calendar.MINUTE, 0);
            startDateExport.set(Calendar.SECOND, 0);

            final TextView tvStartTime = (TextView) datesExportView.findViewById(R.id.tvStartTime);
            tvStartTime.setText(dateFormat.format(startDateExport.getTime()));

            ibStartTimeStamp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreateDateDialog(startDateExport, tvStartTime)
                            .show();
                }
            });

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle(getString(R.string.choose_range_date))
                    .setView(datesExportView)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            CreateFileCommentDialog(option);
                        }
                    });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        } catch (Exception e) {

        }
    }

    /**
     * Asks for confirmation before exporting when onOptionsItemSelected finds the device
     * disconnected. pathAction picks the next dialog: PRINT_DISPLAY_LOGS leads to the
     * print/display options and any other value to the data file options. Cancel ends the flow.
     */
    private void ShowExportWithOutEcmMConfirmation(final int pathAction) {
        try {
            new AlertDialog.Builder(this).setTitle(getString(R.string.alert))
                    .setMessage(getString(R.string.confirm_export_without_ecm)).setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(getString(R.string.text_button_export),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (pathAction == PRINT_DISPLAY_LOGS) {
                                        ShowOptionsForPrintDisplayFile();
                                    } else {
                                        ShowOptionsForEldDataFile();
                                    }
                                }
                            }).show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowExportWithOutEcmMConfirmation: ", e.getMessage());

        }
    }

    /**
     * Data file destination picker. Each button dismisses it, sets the end date and opens the date
     * range dialog with its own option code.
     */
    private void ShowOptionsForEldDataFile() {
        try {
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View eldDataFileView = null;
            eldDataFileView = li.inflate(R.layout.custom_export_file, null, false);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder
                    .setView(eldDataFileView)
                    .setCancelable(true);

            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

            ImageButton btnExportLocal = (ImageButton) eldDataFileView.findViewById(R.id.btnExportLocal);
            ImageButton btnExportUSB = (ImageButton) eldDataFileView.findViewById(R.id.btnExportUSB);
            ImageButton btnExportWS = (ImageButton) eldDataFileView.findViewById(R.id.btnExportWS);
            ImageButton btnExportEmail = (ImageButton) eldDataFileView.findViewById(R.id.btnExportEmail);
            ImageButton btnExportEmailAgent = (ImageButton) eldDataFileView.findViewById(R.id.btnExportEmailAgent);

            // Visibility depends on the driver's rule set. When Utils.isCanada is true, USB and
            // web service are hidden, and the email agent button stays only if isAllowToUseCanada
            // and isFlavorCertifiedInCanada both hold. Otherwise only the email agent button is
            // hidden. Local and email are always shown.
            if(Utils.isCanada(activeDriver.getRuleSet()) && (!Utils.isAllowToUseCanada() || !Utils.isFlavorCertifiedInCanada())) {
                btnExportEmailAgent.setVisibility(View.GONE);
            }
            if(Utils.isCanada(activeDriver.getRuleSet())) {
                btnExportUSB.setVisibility(View.GONE);
                btnExportWS.setVisibility(View.GONE);
            }
            else{
                btnExportEmailAgent.setVisibility(View.GONE);
            }
            btnExportLocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    setEndDateForEldDataFile();
                    ShowDatesForEldDataFile(ELD_DATA_FILE_EXPORT_LOCAL);
                }
            });
            btnExportUSB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty FMCSA USB directory path blocks this route: a warning appears and
                    // the picker stays open.
                    if (Utils.getFMCSAUSBDir().length() > 0) {
                        alertDialog.dismiss();
                        setEndDateForEldDataFile();
                        ShowDatesForEldDataFile(ELD_DATA_FILE_EXPORT_USB);
                    } else {
                        Utils.ShowDialog(DailyLogsActivity.this, getString(R.string.warning), getString(R.string.no_fmcsa_usb_detected));
                    }
                }
            });
            btnExportWS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    setEndDateForEldDataFile();
                    ShowDatesForEldDataFile(ELD_DATA_FILE_EXPORT_WS);
                }
            });
            btnExportEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    setEndDateForEldDataFile();
                    ShowDatesForEldDataFile(ELD_DATA_FILE_EXPORT_EMAIL);
                }
            });
            btnExportEmailAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    setEndDateForEldDataFile();
                    ShowDatesForEldDataFile(ELD_DATA_FILE_EXPORT_EMAIL_AGENT);
                }
            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowOptionsForEldDataFile: ", e.getMessage());
        }

    }

    /**
     * Print/display destination picker. Each button sets endDateExport to the day after lastDate
     * and goes straight to the comment dialog, skipping the date range.
     */
    private void ShowOptionsForPrintDisplayFile() {
        try {

            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            @SuppressLint("InflateParams")
            View printDisplayFileView = li.inflate(R.layout.custom_export_print_display_file, null, false);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder
                    .setView(printDisplayFileView)
                    .setCancelable(true);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

            ImageButton btnExportLocal = (ImageButton) printDisplayFileView.findViewById(R.id.btnExportLocal);
            ImageButton btnExportEmail = (ImageButton) printDisplayFileView.findViewById(R.id.btnExportEmail);
            ImageButton btnEmailAgentPD = (ImageButton) printDisplayFileView.findViewById(R.id.btnEmailAgentPD);


            // Together with the next check, this keeps the email agent button only when
            // Utils.isCanada is true and both isAllowToUseCanada and isFlavorCertifiedInCanada
            // hold.
            if(Utils.isCanada(activeDriver.getRuleSet()) && (!Utils.isAllowToUseCanada() || !Utils.isFlavorCertifiedInCanada())){
                btnEmailAgentPD.setVisibility(View.GONE);
            }
            if(!Utils.isCanada(activeDriver.getRuleSet())){
                btnEmailAgentPD.setVisibility(View.GONE);
            }

            btnExportLocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    setEndDateForPrintDisplayFile();
                    CreateFileCommentDialog(PRINT_DISPLAY_LOGS);
                }
            });
            btnExportEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    setEndDateForPrintDisplayFile();
                    CreateFileCommentDialog(PRINT_DISPLAY_LOGS_EMAIL);
                }
            });
            btnEmailAgentPD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    setEndDateForPrintDisplayFile();
                    CreateFileCommentDialog(PRINT_DISPLAY_EMAIL_AGENT);
                }
            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowOptionsForPrintDisplayFile: ", e.getMessage());
        }

    }

    /**
     * getItem(0) always returns the cached LogBookFragment, so the cast holds. The chart and
     * distance come from the log book tab even while the other tab is showing.
     */
    private LineChart getChart() {
        return ((LogBookFragment) mSectionsPagerAdapter.getItem(0)).getGraph();
    }

    private double getDrivenDistance() {
        return ((LogBookFragment) mSectionsPagerAdapter.getItem(0)).getDrivenDistance();
    }

    /**
     * Updates the date label and refreshes only the visible tab; the hidden tab refreshes when the
     * page change listener fires. LogsFragment receives the lastDate object before refreshing,
     * while LogBookFragment gets no date from here.
     */
    private void refreshData() {
        actualDateButton.setText(dateFormat.format(lastDate.getTime()));

        final Fragment fragment = mSectionsPagerAdapter.getItem(mViewPager.getCurrentItem());

        if (fragment instanceof LogBookFragment) {
            ((LogBookFragment) fragment).refreshData();
        } else if (fragment instanceof LogsFragment) {
            ((LogsFragment) fragment).setLastDate(lastDate);
            ((LogsFragment) fragment).refreshData();
        }
    }

    /**
     * Sets the end to today at 23:59:59 in endDateExport's zone, whatever day is being viewed.
     */
    private void setEndDateForEldDataFile() {
        endDateExport.setTime(Calendar.getInstance().getTime());
        endDateExport.set(Calendar.HOUR_OF_DAY, 23);
        endDateExport.set(Calendar.MINUTE, 59);
        endDateExport.set(Calendar.SECOND, 59);
    }

    /**
     * Sets the end to lastDate plus one day. With lastDate at midnight of day D, the end is
     * midnight of D+1, covering exactly the viewed day.
     */
    private void setEndDateForPrintDisplayFile() {
        endDateExport.setTime(lastDate.getTime());
        endDateExport.add(GregorianCalendar.DATE, 1);
    }

    /**
     * Date picker that writes the chosen year, month and day into the calendar in place and
     * updates tvDate. Hour, minute and second are kept, so startDateExport stays at 00:00:00.
     * Calendar and DatePicker both count months from zero, so values pass through without
     * conversion.
     */
    public Dialog CreateDateDialog(final GregorianCalendar calendar, final TextView tvDate) {
        return new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        tvDate.setText(dateFormat.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Receives the CustomDatePicker selection. Only the date fields change, so lastDate keeps its
     * zeroed time. The month is applied as given and must follow Calendar's zero-based numbering.
     */
    @Override
    public void eventDatePicked(DatePicker view, int year, int month, int day, String tag) {
        lastDate.set(GregorianCalendar.YEAR, year);
        lastDate.set(GregorianCalendar.MONTH, month);
        lastDate.set(GregorianCalendar.DAY_OF_MONTH, day);
        refreshData();
    }

    /**
     * Required by IDelegateDatePicker; no time picker is opened from this screen.
     */
    @Override
    public void eventTimePicked(TimePicker view, int hour, int minute, String tag) {

    }

    /**
     * Returns the live objects, so changes made by callers affect this activity directly.
     * LoadingUI replaces lastDate, so a reference taken before that points at the old calendar.
     */
    public Driver getActiveDriver() {
        return activeDriver;
    }

    public GregorianCalendar getLastDate() {
        return lastDate;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    /**
     * When started with the Launcher_Widget extra set to true, Back opens LoginActivity instead of
     * the normal back navigation. The activity finishes in both cases.
     */
    @Override
    public void onBackPressed() {
        Intent i = getIntent();
        boolean fromWidget = false;
        if (i != null && i.getExtras() != null)
            fromWidget = i.getExtras().getBoolean("Launcher_Widget");

        if (fromWidget) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            super.onBackPressed();
        }
        finish();
    }

    /**
     * Without an active driver, the activity clears the task, opens LoginActivity and finishes
     * without setting a layout. Otherwise LoadingUI must run before LoadingEvents because the
     * listeners attach to views that LoadingUI finds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setElevation(0);

        activeDriver = MySingleton.getInstance().getActiveDriver();

        if (activeDriver == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_daily_logs);
            setTitle(getString(R.string.logbook));
            LoadingUI();
            LoadingEvents();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_daily_logs, menu);
        return true;
    }

    /**
     * Both items show the confirmation first only when a driver exists, Utils.isCanada holds for
     * its rule set, the ConnectionManager device is disconnected and
     * isEngineSynchronizationCompliance is false; otherwise the options open directly.
     * ELD_DATA_FILE_EXPORT_LOCAL only selects the data file path in the confirmation. The menu
     * event is always reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.ExportMenu) {
                if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet()) && !ConnectionManager.getInstance().isDeviceConnected()
                        && !Utils.isEngineSynchronizationCompliance()) {
                    ShowExportWithOutEcmMConfirmation(ELD_DATA_FILE_EXPORT_LOCAL);
                } else {
                    ShowOptionsForEldDataFile();
                }
            } else if (item.getItemId() == R.id.DisplayMenu) {
                if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet()) && !ConnectionManager.getInstance().isDeviceConnected()
                 && !Utils.isEngineSynchronizationCompliance() ) {
                    ShowExportWithOutEcmMConfirmation(PRINT_DISPLAY_LOGS);
                } else {
                    ShowOptionsForPrintDisplayFile();
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onOptionsItemSelected: ", e.getMessage());
        }
        return true;
    }

    /**
     * Cancels both tasks and clears their references, then hides any loading dialog left on
     * screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (fmcsaFileSenderTaskController != null) {
            fmcsaFileSenderTaskController.cancel();
            fmcsaFileSenderTaskController = null;
        }
        if (eldDataFileCreatorTaskController != null) {
            eldDataFileCreatorTaskController.cancel();
            eldDataFileCreatorTaskController = null;
        }
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    /**
     * The DisplayMenu item shows on the log book tab (0) and is hidden on the logs tab (1).
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem miExportMenu = menu.findItem(R.id.DisplayMenu);
        switch (mViewPager.getCurrentItem()) {
            case 0:
                miExportMenu.setVisible(true);
                break;
            case 1:
                miExportMenu.setVisible(false);
                break;
        }
        return true;
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * One instance per tab, created on the first getItem call and reused afterwards. This is
         * how getChart, getDrivenDistance and refreshData reach the same fragment objects that
         * were given to the pager.
         */
        private LogBookFragment logBookFragment;
        private LogsFragment logsFragment;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns null for any position other than 0 and 1; getCount keeps the pager to those two.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (logBookFragment == null)
                        logBookFragment = LogBookFragment.newInstance();
                    fragment = logBookFragment;
                    break;
                case 1:
                    if (logsFragment == null)
                        logsFragment = LogsFragment.newInstance();
                    fragment = logsFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        /**
         * Tab labels for TabLayout, in the same order as getItem.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.logbook);
                    break;
                case 1:
                    title = getString(R.string.logs);
                    break;
            }
            return title;
        }
    }
}
