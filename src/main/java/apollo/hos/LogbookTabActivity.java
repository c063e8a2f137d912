/*
 * Displays the active driver's logbook for one selected day in two tabs, lets the user move
 * between days, and exports the records as an ELD data file or as a print/display file. Export
 * runs through a chain of dialogs: the menu, an optional confirmation, a destination picker, a
 * date range for data files, and a comment dialog. The comment dialog then starts
 * ELDDataFileCreatorTaskController. Its result comes back to onResponse(ELDDataFileResponse),
 * which opens the file, shows a message, or starts an FMCSAFileSenderTaskController upload
 * answered by the other onResponse. The dialogs and callbacks share lastDate, startDateExport,
 * endDateExport and fileComment, so each step depends on values the earlier step set.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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

import apollo.hos.adapters.LogbookViewPager;
import apollo.hos.fragments.LogBookNewFragment;
import apollo.hos.fragments.LogsFragment;

import bussinessLogic.DriverBL;
import bussinessLogic.FMCSAResponseBL;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.appbar.AppBarLayout;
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

/**
 * Acts as the listener for the date picker and for both background task controllers, so picked
 * dates and task results all arrive back in this activity.
 */
public class LogbookTabActivity extends MyActivity
        implements IDelegateDatePicker, IDelegateELDDataFileCreatorTaskControl, IDelegateFMCSAFileSenderTaskControl {
    /**
     * Built once in LoadingUI; it caches its two fragments, so getDrivenDistance and refreshData
     * reach the same instances the pager shows.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private LogbookViewPager mViewPager;
    /**
     * Read from MySingleton in onCreate; when it is null the activity goes to login before any UI
     * is built, so the other methods assume it is set.
     */
    private Driver activeDriver;
    private ImageButton previousButton, nextButton;
    private Button actualDateButton;
    private AppBarLayout appBarLayout;
    /**
     * Export option codes. The chosen code is passed to ELDDataFile and is also compared in the
     * dialogs to decide whether an email field is shown and which start date is used.
     */
    private final int ELD_DATA_FILE_EXPORT_LOCAL = 1, ELD_DATA_FILE_EXPORT_USB = 2, ELD_DATA_FILE_EXPORT_WS = 3;
    private final int PRINT_DISPLAY_LOGS = 4, ELD_DATA_FILE_EXPORT_EMAIL = 5, PRINT_DISPLAY_LOGS_EMAIL = 6;
    private final int ELD_DATA_FILE_EXPORT_EMAIL_AGENT = 7, PRINT_DISPLAY_EMAIL_AGENT = 8;
    /**
     * Charts from the layout, handed to ELDDataFile when a file is generated.
     */
    private LineChart graphDuties;
    private LineChart graphUnidentified;
    /**
     * Kept so onPause can cancel a running upload or file generation and drop the reference.
     */
    private FMCSAFileSenderTaskController fmcsaFileSenderTaskController;
    private ELDDataFileCreatorTaskController eldDataFileCreatorTaskController;
    /**
     * The driver's time zone, assigned in LoadingUI and reused for the export start calendar so
     * that day boundaries fall in the driver's zone.
     */
    private TimeZone timeZone;
    /**
     * Set when the comment dialog is confirmed, then read again in onResponse when a WS export is
     * forwarded to FMCSA. The upload therefore carries the same comment as the generated file.
     */
    private String fileComment = "";
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    private final String TAG = LogbookTabActivity.class.getSimpleName();
    /**
     * lastDate is the day shown in the tabs. startDateExport and endDateExport hold the range of
     * the next export and are reset by the setEndDate methods and ShowDatesForEldDataFile before
     * each export.
     */
    private GregorianCalendar lastDate = new GregorianCalendar(), startDateExport = new GregorianCalendar(),
            endDateExport = new GregorianCalendar();

    @SuppressLint("InflateParams")
    private void CreateFileCommentDialog(final int option) {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert layoutInflater != null;
            @SuppressLint("InflateParams") View customFileComment = layoutInflater.inflate(R.layout.custom_file_comment, null, false);
            final TextView tvFileComment = customFileComment.findViewById(R.id.tvFileComment);
            final TextView tvEmail = customFileComment.findViewById(R.id.tvEmail);
            TextView tvEmailLabel = customFileComment.findViewById(R.id.tvEmailLabel);
            // The four email options (5, 6, 7, 8) show the address field; local, USB, WS and plain
            // print/display hide it.
            if (option == ELD_DATA_FILE_EXPORT_EMAIL || option == PRINT_DISPLAY_LOGS_EMAIL
                    || option == ELD_DATA_FILE_EXPORT_EMAIL_AGENT
                    || option == PRINT_DISPLAY_EMAIL_AGENT){
                tvEmail.setVisibility(View.VISIBLE);
                tvEmailLabel.setVisibility(View.VISIBLE);
            } else {
                tvEmail.setVisibility(View.GONE);
                tvEmailLabel.setVisibility(View.GONE);
            }

            final AlertDialog exportDialog = new AlertDialog.Builder(this)
                    .setView(customFileComment)
                    .setPositiveButton(getString(R.string.export), null)
                    .setNegativeButton(getString(R.string.cancel), null).create();

            // The dialog must be shown before getButton returns its buttons. Replacing the
            // positive listener afterwards keeps the dialog open on a click, so validation errors
            // stay visible instead of the dialog closing.
            exportDialog.show();
            exportDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exportDialog.dismiss();
                }
            });
            exportDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String to = tvEmail.getText().toString();
                    fileComment = tvFileComment.getText().toString();
                    fileComment = Utils.cleanString(fileComment);
                    // Validation order: a missing address on an email option is reported first,
                    // then the comment length. An empty address on a non-email option is not
                    // checked.
                    if(to.length() == 0 && (option == ELD_DATA_FILE_EXPORT_EMAIL
                            || option == PRINT_DISPLAY_LOGS_EMAIL
                            || option == ELD_DATA_FILE_EXPORT_EMAIL_AGENT
                            || option == PRINT_DISPLAY_EMAIL_AGENT)){
                        tvEmail.setError(getString(R.string.field_required));
                    } else if (!(fileComment.trim().length() >= 4 && fileComment.trim().length() <= 60)) {
                        tvFileComment.setError(getString(R.string.field_between, 4, 60));
                    } else {
                        exportDialog.dismiss();
                        AlertDialogsUtils.ShowLoadingDialog(LogbookTabActivity.this, getString(R.string.generating_file), true);
                        eldDataFileCreatorTaskController = new ELDDataFileCreatorTaskController();
                        eldDataFileCreatorTaskController.setListener(LogbookTabActivity.this);

                        Date startDateTask;
                        Date selectedDate = lastDate.getTime();

                        // Print/display files cover the day shown in the tabs, from lastDate up to
                        // endDateExport (the next day, set by setEndDateForPrintDisplayFile). Data
                        // files start at the range chosen in ShowDatesForEldDataFile.
                        if (option == PRINT_DISPLAY_LOGS || option == PRINT_DISPLAY_LOGS_EMAIL
                                || option == PRINT_DISPLAY_EMAIL_AGENT) {
                            startDateTask = selectedDate;
                        } else {
                            startDateTask = startDateExport.getTime();
                        }

                        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                        // The unidentified-driver records for this client, driver and vehicle are
                        // looked up here so the generated file can include them alongside the
                        // active driver's.
                        Driver unidentifiedDriver = DriverBL.GetDriverUnidentified(hosAppClient,
                                activeDriver, vehicleProfile);
                        ELDDataFile eldDataFile = new ELDDataFile(option, hosAppClient,
                                activeDriver, unidentifiedDriver, fileComment, startDateTask, endDateExport.getTime(),
                                graphDuties, graphUnidentified, getDrivenDistance(), false, to);

                        // Runs in the background; the loading dialog shown above is hidden again
                        // in onResponse or onPause.
                        eldDataFileCreatorTaskController.execute(eldDataFile);
                    }
                }
            });

        } catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateFileCommentDialog: ", e.getMessage());
        }
    }

    /**
     * Wires day navigation. Every path changes lastDate and then calls refreshData, so the date
     * label and the visible tab always show the same day.
     */
    private void LoadingEvents() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Switching tabs also refreshes, because each fragment is brought up to date only
                // when it is the current item.
                refreshData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Calendar.add rolls over month and year boundaries, so stepping back from the 1st
                // of a month lands on the last day of the previous month. The time of day
                // (midnight from LoadingUI) is kept.
                lastDate.add(Calendar.DATE, -1);
                refreshData();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                lastDate.add(Calendar.DATE, 1);
                refreshData();
            }
        });

        actualDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The picker always opens on today rather than on lastDate; the chosen day comes
                // back through eventDatePicked.
                CustomDatePicker datePickerFragment = new CustomDatePicker();
                datePickerFragment.initValues(Calendar.getInstance());
                datePickerFragment.setObserver(LogbookTabActivity.this);
                datePickerFragment.show(getSupportFragmentManager(), "LogbookTabActivity");
            }
        });
    }

    /**
     * Finds the views and sets up the pager. It must run after setContentView and before
     * LoadingEvents, which attaches listeners to the views found here.
     */
    private void LoadingUI() {
        TextView tvDriverName = findViewById(R.id.tvDriver);
        if (activeDriver != null) {
            // lastDate is recreated in the driver's zone and cut to midnight there, so the initial
            // day is the driver's current calendar day even when the device zone differs.
            timeZone = TimeZone.getTimeZone(activeDriver.TimeZone());
            sdf1.setTimeZone(timeZone);
            lastDate = new GregorianCalendar(timeZone);
            // Gives endDateExport the driver's zone too, so setEndDateForEldDataFile sets 23:59:59
            // in that zone.
            endDateExport.setTimeZone(timeZone);

            Calendar myCalendar = Calendar.getInstance();
            lastDate.setTime(myCalendar.getTime());

            lastDate.set(Calendar.HOUR_OF_DAY, 0);
            lastDate.set(Calendar.MINUTE, 0);
            lastDate.set(Calendar.SECOND, 0);
            tvDriverName.setText(activeDriver.getLastName() + ", " + activeDriver.getFirstName() + " (" + activeDriver.getHosUserName() + ")");
        }
        actualDateButton = findViewById(R.id.bt_actual_date);
        actualDateButton.setText(sdf1.format(lastDate.getTime()));

        previousButton = findViewById(R.id.previuosDriverButton);
        nextButton = findViewById(R.id.nextDriverButton);
        appBarLayout = findViewById(R.id.appbar);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Tab titles come from SectionsPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);

        graphDuties = findViewById(R.id.chart_duties);
        graphUnidentified = findViewById(R.id.chart_unidentified);
    }

    @SuppressLint("InflateParams")
    private void ShowDatesForEldDataFile(final int option) {
        try{
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert layoutInflater != null;
            View customDateLogbook = layoutInflater.inflate(R.layout.custom_date_logbook, null, false);
            final TextView tvStartTime;
            ImageButton ibStartTimeStamp;

            tvStartTime = customDateLogbook.findViewById(R.id.tvStartTime);
            ibStartTimeStamp = customDateLogbook.findViewById(R.id.ibStartTimeStamp);

            setEndDateForEldDataFile();

            TextView tvEndTime = customDateLogbook.findViewById(R.id.tvEndTime);
            tvEndTime.setText(sdf1.format(endDateExport.getTime()));

            // Rule sets 5 and 6 export a 14-day range, the rest 7 days
            int daysBefore = 7;
            // Example: if endDateExport is day D at 23:59:59, rule set 5 or 6 gives a start of day
            // D−14 at 00:00:00. Any other rule set gives day D−7 at 00:00:00.
            if (activeDriver.getRuleSet() == 5 || activeDriver.getRuleSet() == 6) {
                daysBefore = 14;
            }

            // A new calendar is created on every call, so a start date chosen in an earlier dialog
            // is discarded and the default range is recomputed.
            startDateExport = new GregorianCalendar(timeZone);
            startDateExport.setTime(endDateExport.getTime());
            startDateExport.add(Calendar.DATE, -daysBefore);
            startDateExport.set(Calendar.HOUR_OF_DAY, 0);
            startDateExport.set(Calendar.MINUTE, 0);
            startDateExport.set(Calendar.SECOND, 0);

            tvStartTime.setText(sdf1.format(startDateExport.getTime()));

            ibStartTimeStamp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CreateDateDialog changes startDateExport in place and updates the label, so
                    // the change is seen when the comment dialog later reads it.
                    CreateDateDialog(startDateExport, tvStartTime).show();
                }
            });

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.choose_range_date));
            alertDialog.setView(customDateLogbook);
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The range dialog is closed before the comment dialog opens, so only one
                    // dialog is on screen at a time.
                    dialog.cancel();
                    CreateFileCommentDialog(option);
                }
            });
            AlertDialog dateRangeDialog = alertDialog.create();
            dateRangeDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shown when a Canadian rule set is used without a connected device and without engine
     * synchronization compliance. Confirming continues to the print/display picker for
     * PRINT_DISPLAY_LOGS, and to the data file picker for any other code.
     */
    private void ShowExportWithOutEcmMConfirmation(final int pathAction) {
        try {
            AlertDialog.Builder alertDialogConfirm = new AlertDialog.Builder(this);
            alertDialogConfirm.setTitle(getString(R.string.alert));
            alertDialogConfirm.setMessage(getString(R.string.confirm_export_without_ecm));
            alertDialogConfirm.setCancelable(false);

            alertDialogConfirm.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialogConfirm.setPositiveButton(getString(R.string.text_button_export), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(pathAction == PRINT_DISPLAY_LOGS){
                        ShowOptionsForPrintDisplayFile();
                    } else {
                        ShowOptionsForEldDataFile();
                    }
                }
            });

            alertDialogConfirm.show();
        } catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowExportWithOutEcmMConfirmation: ", e.getMessage());
        }
    }

    /**
     * Shows the data file destinations. Each button closes the picker, sets endDateExport to the
     * end of today, and opens the range dialog with its option code.
     */
    private void ShowOptionsForEldDataFile() {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert layoutInflater != null;
            @SuppressLint("InflateParams") View customExportFile = layoutInflater.inflate(R.layout.custom_export_file, null, false);
            builder.setView(customExportFile).setCancelable(true);
            final AlertDialog alertDialog = builder.create();
            // The transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

            ImageButton localButton = customExportFile.findViewById(R.id.btnExportLocal);
            ImageButton usbButton = customExportFile.findViewById(R.id.btnExportUSB);
            ImageButton wsButton = customExportFile.findViewById(R.id.btnExportWS);
            ImageButton emailButton = customExportFile.findViewById(R.id.btnExportEmail);
            ImageButton emailAgentButton =  customExportFile.findViewById(R.id.btnExportEmailAgent);
            // The agent button is visible only for a Canadian rule set when both the usage
            // permission and the flavor certification checks pass. The branch below hides it for
            // every non-Canadian rule set.
            if(Utils.isCanada(activeDriver.getRuleSet()) && (!Utils.isAllowToUseCanada() || !Utils.isFlavorCertifiedInCanada())){
                emailAgentButton.setVisibility(View.GONE);
            }

            // Canadian rule sets hide the USB and web service buttons, leaving local, email and,
            // if allowed, agent email.
            if(Utils.isCanada(activeDriver.getRuleSet())){
               usbButton.setVisibility(View.GONE);
               wsButton.setVisibility(View.GONE);
            } else {
                emailAgentButton.setVisibility(View.GONE);
            }

            localButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    setEndDateForEldDataFile();
                    ShowDatesForEldDataFile(ELD_DATA_FILE_EXPORT_LOCAL);
                }
            });

            usbButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The USB option continues only when an FMCSA USB directory is found.
                    // Otherwise a warning appears and the picker stays open so another destination
                    // can be chosen.
                    if (Utils.getFMCSAUSBDir().length() > 0) {
                        alertDialog.dismiss();
                        setEndDateForEldDataFile();
                        ShowDatesForEldDataFile(ELD_DATA_FILE_EXPORT_USB);
                    } else {
                        Utils.ShowDialog(LogbookTabActivity.this, getString(R.string.warning), getString(R.string.no_fmcsa_usb_detected));
                    }

                }
            });

            wsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    setEndDateForEldDataFile();
                    ShowDatesForEldDataFile(ELD_DATA_FILE_EXPORT_WS);
                }
            });

            emailButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    setEndDateForEldDataFile();
                    ShowDatesForEldDataFile(ELD_DATA_FILE_EXPORT_EMAIL);
                }
            });

            emailAgentButton.setOnClickListener(new View.OnClickListener() {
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
     * Shows the print/display destinations. Each button sets endDateExport to the day after
     * lastDate and goes straight to the comment dialog; there is no range dialog.
     */
    private void ShowOptionsForPrintDisplayFile() {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert layoutInflater != null;
            //Inflate the layout for the AlertDialog
            @SuppressLint("InflateParams") View customExportFile = layoutInflater.inflate(R.layout.custom_export_print_display_file, null, false);
            builder.setView(customExportFile).setCancelable(true);
            //instantiate an AlertDiaog and show it
            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

            ImageButton localButton = customExportFile.findViewById(R.id.btnExportLocal);
            ImageButton emailButton = customExportFile.findViewById(R.id.btnExportEmail);
            ImageButton btnEmailAgent = customExportFile.findViewById(R.id.btnEmailAgentPD);
            // The two checks together leave the agent button visible only for a Canadian rule set
            // with both checks passing, the same rule as for data files.
            if(Utils.isCanada(activeDriver.getRuleSet()) && (!Utils.isAllowToUseCanada() || !Utils.isFlavorCertifiedInCanada())){
                btnEmailAgent.setVisibility(View.GONE);
            }
            if(!Utils.isCanada(activeDriver.getRuleSet())){
                btnEmailAgent.setVisibility(View.GONE);
            }

            localButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    setEndDateForPrintDisplayFile();
                    CreateFileCommentDialog(PRINT_DISPLAY_LOGS);
                }
            });

            emailButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    setEndDateForPrintDisplayFile();
                    CreateFileCommentDialog(PRINT_DISPLAY_LOGS_EMAIL);
                }
            });

            btnEmailAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    setEndDateForPrintDisplayFile();
                    CreateFileCommentDialog(PRINT_DISPLAY_EMAIL_AGENT);
                }
            });
        } catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowOptionsForPrintDisplayFile: ", e.getMessage());
        }
    }

    /**
     * Reads the distance from the logbook tab's fragment; the adapter returns the cached instance,
     * so the value is the one that fragment currently holds.
     */
    private double getDrivenDistance(){
        return ((LogBookNewFragment) mSectionsPagerAdapter.getItem(0)).getDrivenDistance();
    }

    /**
     * Updates the date label, then refreshes only the visible tab. The other tab is refreshed when
     * it is selected, through onPageSelected.
     */
    private void refreshData() {
        actualDateButton.setText(sdf1.format(lastDate.getTime()));
        Fragment fragment = mSectionsPagerAdapter.getItem(mViewPager.getCurrentItem());

        if (fragment instanceof LogBookNewFragment) {
            LogBookNewFragment logbookFragment = (LogBookNewFragment) fragment;
            logbookFragment.refreshData();
        } else if (fragment instanceof LogsFragment) {
            LogsFragment logsFragment = (LogsFragment) fragment;
            // The logs tab is handed the shared lastDate object itself before refreshing. The
            // logbook tab gets no date here; getLastDate exposes the same calendar to other
            // callers.
            logsFragment.setLastDate(lastDate);
            logsFragment.refreshData();
        }
    }

    /**
     * Sets the end of the data file range to the last second of today in the driver's zone. It is
     * called from each destination button and again inside ShowDatesForEldDataFile.
     */
    private void setEndDateForEldDataFile(){
        Calendar myCalendar = Calendar.getInstance();
        endDateExport.setTime(myCalendar.getTime());

        endDateExport.set(Calendar.HOUR_OF_DAY, 23);
        endDateExport.set(Calendar.MINUTE, 59);
        endDateExport.set(Calendar.SECOND, 59);
    }

    /**
     * Example: with lastDate at day D 00:00, the end becomes day D+1 00:00, so the print/display
     * file covers exactly the selected day.
     */
    private void setEndDateForPrintDisplayFile(){
        endDateExport.setTime(lastDate.getTime());
        endDateExport.add(Calendar.DATE, 1);
    }

    /**
     * Builds a date picker preset to the calendar's date. Only year, month and day are overwritten
     * when the user picks, so the time of day stored in the calendar (for example, midnight on
     * startDateExport) is kept.
     */
    public Dialog CreateDateDialog(final GregorianCalendar calendar,
                                   final TextView textView) {
        return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                textView.setText(sdf1.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

    }

    @Override
    public void eventDatePicked(DatePicker view, int year, int monthOfYear, int dayOfMonth, String TAG) {
        lastDate.set(Calendar.YEAR, year);
        lastDate.set(Calendar.MONTH, monthOfYear);
        lastDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        refreshData();
    }

    @Override
    public void eventTimePicked(TimePicker view, int hour, int minute, String TAG) {
    }

    public Driver getActiveDriver() {
        return activeDriver;
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public GregorianCalendar getLastDate()
    {
        return lastDate;
    }

    public LogbookViewPager getmViewPager() {
        return mViewPager;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        try {
            super.onActivityResult(requestCode, resultCode, dataIntent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("Launcher_Widget")) {
            Intent goToActivity = new Intent(this, LoginActivity.class);
            startActivity(goToActivity);
        } else {
            super.onBackPressed();
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;

        refreshData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar's shadow is removed so it blends into the tab bar below it.
        getSupportActionBar().setElevation(0);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            Intent goLogin = new Intent(this, LoginActivity.class);
            // Clearing the task stops Back from returning to this screen without a driver.
            goLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(goLogin);
            finish();
        } else {
            setContentView(R.layout.activity_tab_logbook);
            setTitle(getString(R.string.logbook));

            LoadingUI();
            LoadingEvents();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_daily_logs, menu);
        return true;
    }

    /**
     * Both menu items run the same check first. With a Canadian rule set, no connected device and
     * no engine synchronization compliance, a confirmation is shown before the normal picker. A
     * null driver skips the check and goes straight to the picker.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.ExportMenu) {
                if(activeDriver != null && Utils.isCanada(activeDriver.getRuleSet()) &&
                        !ConnectionManager.getInstance().isDeviceConnected() && !Utils.isEngineSynchronizationCompliance()){
                    ShowExportWithOutEcmMConfirmation(ELD_DATA_FILE_EXPORT_LOCAL);
                } else {
                    ShowOptionsForEldDataFile();
                }
            } else if (item.getItemId() == R.id.DisplayMenu) {
                if(activeDriver != null && Utils.isCanada(activeDriver.getRuleSet()) &&
                        !ConnectionManager.getInstance().isDeviceConnected() && !Utils.isEngineSynchronizationCompliance()){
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

        AlertDialogsUtils.HideLoadingDialog(LogbookTabActivity.this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.DisplayMenu);
        int currentPage = mViewPager.getCurrentItem();

        if (currentPage == 0) {
            item.setVisible(true);
        } else if (currentPage == 1) {
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public void onResponse(ELDDataFileResponse eldDataFileResponse) {
        try {
            AlertDialogsUtils.HideLoadingDialog(LogbookTabActivity.this);
            if (eldDataFileResponse != null) {
                String title = "";
                String message = "";
                Intent openFileIntent;
                Uri fileUri;
                switch (eldDataFileResponse.getResponse()) {
                    case 1:
                    case 2:
                        openFileIntent = new Intent();
                        openFileIntent.setAction(Intent.ACTION_VIEW);
                        openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        int currentApiVersion = Build.VERSION.SDK_INT;
                        // Before Android N a file URI is used. From N on, a FileProvider content
                        // URI with a read grant is used, because passing raw file URIs to other
                        // apps is not allowed there.
                        if (currentApiVersion < Build.VERSION_CODES.N) {
                            fileUri = Uri.fromFile(eldDataFileResponse.getFilesRequestList().get(0));
                        } else {
                            fileUri = FileProvider.getUriForFile(LogbookTabActivity.this, "el.HoursOfService.fileprovider", eldDataFileResponse.getFilesRequestList().get(0));
                            openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        assert fileUri != null;
                        openFileIntent.setDataAndType(fileUri, "text/csv");
                        startActivity(openFileIntent);
                        return;
                    // Code 3 has the same number as ELD_DATA_FILE_EXPORT_WS. The generated file is
                    // uploaded together with the comment entered earlier, and the result arrives
                    // in the FMCSA onResponse.
                    case 3:
                        // Send File
                        AlertDialogsUtils.ShowLoadingDialog(LogbookTabActivity.this, getString(R.string.sending_eld_data_file_to_fmcsa), false);
                        fmcsaFileSenderTaskController = new FMCSAFileSenderTaskController();
                        fmcsaFileSenderTaskController.setListener(LogbookTabActivity.this);

                        FMCSAFileSenderRequest fmcsaFileSenderRequest = new FMCSAFileSenderRequest(eldDataFileResponse.getFilesRequestList().get(0), fileComment);
                        fmcsaFileSenderTaskController.execute(fmcsaFileSenderRequest);
                        return;
                    case 5:
                    case 6:
                        title = LogbookTabActivity.this.getString(R.string.alert);
                        message = LogbookTabActivity.this.getString(R.string.email_sent);
                        break;
                    case 7:
                    case 8:
                        title = LogbookTabActivity.this.getString(R.string.alert);
                        // Each message is put on its own line prefixed with an arrow. For example,
                        // two messages give "\n  --> first\n  --> second".
                        for (String m : eldDataFileResponse.getMessageList()) {
                            message = message + "\n" + "  --> " + m;
                        }
                        break;
                    case -1:
                        title = LogbookTabActivity.this.getString(R.string.warning);
                        message = LogbookTabActivity.this.getString(R.string.error_generating_file);
                        break;
                    case -2:
                        title = LogbookTabActivity.this.getString(R.string.warning);
                        message = LogbookTabActivity.this.getString(R.string.no_fmcsa_usb_detected);
                        break;
                    case -3:
                        title = LogbookTabActivity.this.getString(R.string.warning);
                        message = LogbookTabActivity.this.getString(R.string.fmcsa_usb_not_space);
                        break;
                    case -4:
                        title = LogbookTabActivity.this.getString(R.string.warning);
                        message = LogbookTabActivity.this.getString(R.string.error_copying_file);
                        break;
                    case 4:
                        openFileIntent = new Intent();
                        openFileIntent.setAction(Intent.ACTION_VIEW);
                        openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            fileUri = Uri.fromFile(eldDataFileResponse.getFilesRequestList().get(0));
                        } else {
                            fileUri = FileProvider.getUriForFile(this, "el.HoursOfService.fileprovider", eldDataFileResponse.getFilesRequestList().get(0));
                            openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        assert fileUri != null;
                        openFileIntent.setDataAndType(fileUri, "application/pdf");
                        startActivity(openFileIntent);
                        return;
                    case -5:
                        title = LogbookTabActivity.this.getString(R.string.warning);
                        message = LogbookTabActivity.this.getString(R.string.error_sending_email);
                        break;
                    // Unrecognised codes return early, so no empty dialog is shown.
                    default:
                        return;
                }
                Utils.ShowDialog(this, title, message);
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onResponse: ", e.getMessage());
        }
    }

    @Override
    public void onResponse(FMCSAFileSenderResponse fmcsaFileSenderResponse) {
        try {
            AlertDialogsUtils.HideLoadingDialog(LogbookTabActivity.this);
            if (fmcsaFileSenderResponse != null) {
                String title;
                String message;

                switch (fmcsaFileSenderResponse.getResponse()) {
                    case 3:
                        if (fmcsaFileSenderResponse.getFmcsaResponse() != null) {
                            FMCSAResponseBL.AddFMCSAResponseToTransfer(fmcsaFileSenderResponse.getFmcsaResponse(), activeDriver.getHosDriverId());

                            String submitionId = fmcsaFileSenderResponse.getFmcsaResponse().getSubmissionId();
                            String errors = "";
                            // Each validation error's detail is followed by a blank line. No
                            // errors leaves the list empty in the message.
                            for (ValidationError error : fmcsaFileSenderResponse.getFmcsaResponse().getErrors()) {
                                errors += error.getDetail() + "\n\n";
                            }
                            String status = fmcsaFileSenderResponse.getFmcsaResponse().getStatus();

                            title = LogbookTabActivity.this.getString(R.string.eld_data_file_response_title);
                            message = LogbookTabActivity.this.getString(R.string.eld_data_file_response, submitionId, status, errors);

                            Utils.ShowDialog(LogbookTabActivity.this, title, message);
                        }

                        return;
                    case -1:

                        title = LogbookTabActivity.this.getString(R.string.warning);
                        message = LogbookTabActivity.this.getString(R.string.error_generating_file);

                        Utils.ShowDialog(LogbookTabActivity.this, title, message);
                        return;
                    case -5:
                        title = LogbookTabActivity.this.getString(R.string.warning);
                        message = LogbookTabActivity.this.getString(R.string.error_sending_eld_data_file_to_fmcsa);

                        Utils.ShowDialog(LogbookTabActivity.this, title, message);
                        return;
                }
            }
        }catch (Exception ignored){}
    }

    public void setAppBarLayout(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
    }

    public void setmViewPager(LogbookViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }

    /**
     * Provides the two tabs. Each fragment is created on first request and then reused, so the
     * activity's direct getItem calls reach the same instances as the pager.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private LogBookNewFragment logBookFragment;
        private LogsFragment logsFragment;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (logBookFragment == null) {
                        logBookFragment = LogBookNewFragment.newInstance();
                    }
                    return logBookFragment;
                case 1:
                    if (logsFragment == null) {
                        logsFragment = LogsFragment.newInstance();
                    }
                    return logsFragment;
            }
            // Positions other than 0 and 1 give null. getCount limits the pager to those two
            // positions.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return LogbookTabActivity.this.getString(R.string.logbook);
                case 1:
                    return LogbookTabActivity.this.getString(R.string.logs);
            }
            return null;
        }
    }
}
