/*
 * Runs one vehicle inspection report as a series of pages shown one at a time: a tractor (or
 * crane) page, up to three trailer pages and a remarks page. onCreate reads the intent extras into
 * public static fields, builds the page list and shows the first page. The Next and Back buttons
 * then move `step`, and loadFragment turns `step` into a header layout and a fragment transaction.
 * When the pages report back through onReadyToSave and onReadyToUpload, DoTaskPDF stamps the
 * report and starts CreateFileTask. The task answers in onCreateFileFinished, which saves the
 * report through ReportBL, opens the PDF and closes the screen. A timer running between onStart
 * and onStop shows the elapsed inspection time, and pressing back can save the report as an
 * in-progress draft.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import apollo.hos.fragments.InspectionRemarksFragment;
import apollo.hos.fragments.InspectionTractorFragment;
import apollo.hos.fragments.InspectionTrailerFragment;

import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.ReportBL;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import interfaces.OnCreateFileListener;
import interfaces.OnReadyToSaveListener;
import interfaces.OnReadyToUploadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.Report;
import modelClasses.ReportService;
import modelClasses.VehicleProfile;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRFormType;
import modelClasses.dvir.DVIRLanguage;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;

import tasks.CreateFileTask;

import utils.AlertDialogsUtils;
import utils.DialogHandler;
import utils.LocaleManager;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

public class InspectionActivity extends MyActivity implements OnReadyToSaveListener, OnReadyToUploadListener, OnCreateFileListener {

    /**
     * Form type from the "TypeOfForm" extra, set in getDVIRType. These statics outlive any one
     * activity instance, so each onCreate overwrites them before use.
     */
    public static DVIRFormType dvirTypeForm;
    /**
     * Reviewer from the "TypeOfInspector" extra. The code is 0 when the intent has no extras and 1
     * when the extras lack that key. A code of MECHANIC or above makes getDVIRType rewrite the
     * loaded item's inspector fields.
     */
    public static DVIReviewer dvirReviewer;
    /**
     * Custom templates are loaded only when formTemplate is CUSTOM_TEMPLATE. They come first from
     * the intent's template ids in getDVIRType, and initList may reload them from a stored
     * report's defect list. A failed lookup leaves the field null.
     */
    public static CustomDVIRTemplate tractorTemplate;
    public static CustomDVIRTemplate trailer1Template;
    public static CustomDVIRTemplate trailer2Template;
    public static CustomDVIRTemplate trailer3Template;
    /**
     * Replaced by a new Report in each initList. DoTaskPDF stamps it and hands it to
     * CreateFileTask, and onBackPressed and onCreateFileFinished copy it into a ReportService for
     * storage.
     */
    public static Report report;
    public static Context context;
    public static String allRemark = "";
    /**
     * Written only when the "InspectorName" extra is present, so without it the value from an
     * earlier inspection remains.
     */
    public static String inspectorName = "";
    /**
     * Overwritten only when the "ReportProgress" extra is present. It decides which signer's
     * timestamp DoTaskPDF stamps and which progress is saved.
     */
    public static int reportProgress = DVIRProgress.CERTIFIED_BY_DRIVER.getCode();
    public static List<Asset> trailers;
    /**
     * Holds the stored report being continued or reviewed, and is null for a new inspection.
     * onCreate clears it, and it is later replaced by the ReportService that gets saved.
     */
    public static ReportService item;
    public static DVIRFormTemplate formTemplate;
    /**
     * True when the screen was opened as CERTIFIED_BY_OTHER on a report last certified by the
     * driver or co-driver. In that case the saved progress becomes CERTIFIED_BY_ALL rather than
     * CERTIFIED_BY_OTHER.
     */
    public static boolean notMechanicReview = false;
    private static final String TAG = InspectionActivity.class.getSimpleName();
    private final static int PERMISSION_REQUEST_CODE = 1;
    public static Resources resources;
    /**
     * Index of the current page in fragmentList. With crane forms or two-page lists, Next jumps it
     * straight to 2, which loadFragment treats as the remarks page.
     */
    private int step = 0;
    private boolean allChecked = false;
    private TextView mSubtitle, mButtonNext, mButtonBack, mSubtitle3;
    private TextView tvTime;
    private FloatingActionButton fab;
    /**
     * Set once by onReadyToSave. Until then, reaching the last page in onReadyToUpload does not
     * build the PDF.
     */
    public boolean readyToSave = false;
    private List<Fragment> fragmentList;
    private List<Integer> templateIds;
    private AlertDialog alertDialog;
    /**
     * Language of the app, read in onCreate. onCreateFileFinished uses it to restore the shared
     * resources after a French report.
     */
    private String localeApp = DVIRLanguage.en.name();
    /**
     * Language chosen for a Canadian report in showDialogLanguageDVIR. It stays English unless
     * French is picked.
     */
    private String localeOfReport = DVIRLanguage.en.name();
    private CreateFileTask task;
    /**
     * Start of the inspection in epoch seconds, set in onCreate and used by UpdateTime.
     */
    private long timestampStart = 0;
    /**
     * Timer tick interval in milliseconds.
     */
    private int refreshTime = 1000;
    private Handler handler;
    /**
     * Seconds shown by the timer. It cycles 0 to 59 by counting ticks rather than by reading the
     * clock.
     */
    private long second = 0;
    /**
     * Whole seconds since timestampStart as of the last tick. It is saved into the ReportService
     * on back press and after the PDF is built.
     */
    private long timeELapsed = 0;

    /**
     * Shows a loading dialog, greys the fab and stamps the current time on the signer that matches
     * reportProgress. It then picks the PDF file names and starts CreateFileTask in the
     * background. The result arrives in onCreateFileFinished, because this activity is registered
     * as the task's listener.
     */
    private void DoTaskPDF() {
        AlertDialogsUtils.ShowLoadingDialog(InspectionActivity.this, getString(R.string.loading), false);
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
        // Epoch seconds, the unit every timestamp in the report uses.
        long currentTimestamp = System.currentTimeMillis() / 1000;

        if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
            report.getMechanicData().setTimestamp(currentTimestamp);
        } else if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
            report.getOtherData().setTimestamp(currentTimestamp);
            // A report certified by another reviewer without a mechanic step still has a mechanic
            // timestamp of 0. Here that timestamp gets the same time as the other reviewer's.
            if (report.getMechanicData().getTimestamp() == 0)
                report.getMechanicData().setTimestamp(currentTimestamp);
        } else {
            // Only the driver pass moves the report's own timestamp. For mechanic and other
            // reviews it stays the value onCreate copied from the stored report, so the file name
            // date below keeps the original inspection time.
            report.setTimestamp(currentTimestamp);
            report.getDriverData().setTimestamp(currentTimestamp);
        }
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // Converts seconds to the milliseconds Date expects: for example, 90 s becomes 90,000 ms.
        Date date = new Date(report.getTimestamp() * 1000);
        TimeZone timezone = TimeZone.getTimeZone(driver.TimeZone());
        // Reuses the stored report's file name when it has a non-empty one, so a review writes to
        // the same file. Otherwise it builds "report_normal_" plus the report time, formatted in
        // the driver's time zone, plus the driver id and ".pdf".
        String filename = item != null && item.getFileName() != null && item.getFileName().length() > 0 ? item.getFileName() : "report_normal_" + Utils.formatReport(date, timezone) + "_"
                + driver.getHosDriverId() + ".pdf";
        report.setFilename(filename);
        // A second, larger file name is set only when the report has pictures. viewPDF opens that
        // larger file in preference to the normal one.
        if (report.getPictures().size() > 0) {
            String filenamePhoto = item != null && item.getFileNameFull() != null && item.getFileNameFull().length() > 0 ? item.getFileNameFull() : "report_big_" + Utils.formatReport(date, timezone) + "_"
                    + driver.getHosDriverId() + ".pdf";
            report.setFilenameLarge(filenamePhoto);
        }
        // The task gets the current static settings as constructor arguments. `task` is kept so
        // onDestroy can detach this listener.
        task = new CreateFileTask(InspectionActivity.this, formTemplate, inspectorName, reportProgress, dvirReviewer, dvirTypeForm, notMechanicReview, trailers);
        task.setListener(this);
        task.execute(report);

    }

    /**
     * Appends one template id to item's custom template list for the tractor, then one for each
     * trailer number 1 to 3 that is non-empty in the vehicle profile. Custom forms add each
     * asset's own template id; other forms add the form template code once per asset. For example,
     * a standard form with two trailers gets the same code three times. It must run after item is
     * replaced by a new ReportService, because it appends to that item's list. Any exception, such
     * as a null profile or a missing trailer template, is reported to Crashlytics, and ids added
     * before it remain.
     */
    private void SetAssetTemplateIdList() {
        try {
            if (item != null) {
                if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
                    item.getCustomTemplateIds().add(tractorTemplate.getTemplateId());
                } else {
                    item.getCustomTemplateIds().add(formTemplate.getCode());
                }
                if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber().isEmpty()) {
                    if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
                        item.getCustomTemplateIds().add(trailer1Template.getTemplateId());
                    } else {
                        item.getCustomTemplateIds().add(formTemplate.getCode());
                    }
                }
                if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber2() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber2().isEmpty()) {
                    if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
                        item.getCustomTemplateIds().add(trailer2Template.getTemplateId());
                    } else {
                        item.getCustomTemplateIds().add(formTemplate.getCode());
                    }
                }
                if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber3() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber3().isEmpty()) {
                    if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
                        item.getCustomTemplateIds().add(trailer3Template.getTemplateId());
                    } else {
                        item.getCustomTemplateIds().add(formTemplate.getCode());
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".SetAssetTemplateIdList: ", ex.getMessage());
        }
    }

    /**
     * Removes ticks still queued on the old handler before making a new one, so repeated onStart
     * calls do not run two timers. The first tick comes one refreshTime after the call.
     */
    private void StartUIHandler() {
        try {
            if (handler != null)
                handler.removeCallbacks(UpdateUI);
            handler = new Handler();
            handler.postDelayed(UpdateUI, refreshTime);
        } catch (Exception ignored) {

        }
    }

    /**
     * Clearing `handler` also stops the tick from rescheduling itself, because UpdateUI reposts
     * only while `handler` is non-null.
     */
    private void StopUIHandler() {
        try {
            if (handler != null)
                handler.removeCallbacks(UpdateUI);
            handler = null;
        } catch (Exception ignored) {

        }
    }

    /**
     * Each tick hands UpdateTime to a short-lived background thread, which posts the label update
     * back to the UI thread. The tick then queues itself again after refreshTime.
     */
    private Runnable UpdateUI = new Runnable() {
        @Override
        public void run() {
            try {
                new Thread(new Runnable() {
                    public void run() {
                        UpdateTime();
                    }
                }).start();
                if (handler != null) {
                    handler.postDelayed(this, refreshTime);
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateUI.run: ", ex.getMessage());
            }
        }
    };

    /**
     * Computes the whole seconds since timestampStart and formats them with hours and minutes, or
     * with days once a day (86,400 s) has passed. For example, 3,720 s is under 86,400, so the
     * hours-and-minutes format is used. Math.abs keeps the value non-negative if the device clock
     * moves back before the start.
     */
    private void UpdateTime() {
        try {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    long current = System.currentTimeMillis() / 1000;
                    timeELapsed = Math.abs(current - timestampStart);
                    // Advances the counter and wraps it: 58 becomes 59, and 59 becomes 0.
                    second = second < 59 ? ++second : 0;
                    String formatElapsedTime;
                    if (timeELapsed < 86400)
                        formatElapsedTime = Utils.FormatDateToString(timestampStart, current, "h ", "m");
                    else
                        formatElapsedTime = Utils.FormatDateWithDaysToString(timestampStart, current, "d", "h", "m");
                    tvTime.setText(formatElapsedTime + " " + second + "s");

                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateTime: ", ex.getMessage());
        }
    }

    /**
     * Reads the intent extras into the static inspection settings and, when a "DVIRReportId" is
     * given, loads the stored report into item. It must run before setupToolbar and initList,
     * which read formTemplate, item and the templates.
     */
    private void getDVIRType() {
        int type = 0;
        int typeForm = 0;
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // These defaults apply only when the intent has extras; otherwise type and typeForm
            // stay 0.
            type = intent.getIntExtra("TypeOfInspector", 1);
            typeForm = intent.getIntExtra("TypeOfForm", DVIRFormType.PRE_TRIP.getCode());
            if (intent.getExtras().containsKey("InspectorName")) {
                inspectorName = intent.getStringExtra("InspectorName");
            }

            if (intent.getExtras().containsKey("ReportProgress")) {
                reportProgress = intent.getIntExtra("ReportProgress", DVIRProgress.CERTIFIED_BY_DRIVER.getCode());
            }
            if (intent.getExtras().containsKey("DVIRReportId")) {
                int reportId = intent.getIntExtra("DVIRReportId", -1);
                // -1 marks an absent report id. With -1, item keeps the null that onCreate set.
                if (reportId != -1) {
                    item = ReportBL.GeDVIRReportById(reportId);
                    if (item != null && reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode() && (item.getReportProgress().equals(DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) || item.getReportProgress().equals(DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode())))
                        notMechanicReview = true;
                    else
                        notMechanicReview = false;
                }
            }
        }
        // An intent without "FormTemplateId" gives id 0, and DVIRFormTemplate.getDDVIRFormTemplate
        // maps that id.
        formTemplate = DVIRFormTemplate.getDDVIRFormTemplate(intent.getIntExtra("FormTemplateId", 0));
        if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
            // The tractor template id is always tried. Each trailer template is looked up only
            // when its id is positive, and templateIds lists the loaded ids in tractor, trailer 1,
            // 2, 3 order.
            tractorTemplate = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(getIntent().getIntExtra("TractorTemplateId", 0));
            templateIds = new ArrayList<>();
            if (tractorTemplate != null)
                templateIds.add(tractorTemplate.getTemplateId());
            // Cleared first so a trailer without an id in this intent does not keep a template
            // from an earlier inspection.
            trailer1Template = null;
            trailer2Template = null;
            trailer3Template = null;

            if (getIntent().getIntExtra("Trailer1TemplateId", 0) > 0) {
                trailer1Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(getIntent().getIntExtra("Trailer1TemplateId", 0));
                if (trailer1Template != null)
                    templateIds.add(trailer1Template.getTemplateId());
            }

            if (getIntent().getIntExtra("Trailer2TemplateId", 0) > 0) {
                trailer2Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(getIntent().getIntExtra("Trailer2TemplateId", 0));
                if (trailer2Template != null)
                    templateIds.add(trailer2Template.getTemplateId());
            }

            if (getIntent().getIntExtra("Trailer3TemplateId", 0) > 0) {
                trailer3Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(getIntent().getIntExtra("Trailer3TemplateId", 0));
                if (trailer3Template != null)
                    templateIds.add(trailer3Template.getTemplateId());
            }
        }

        dvirReviewer = DVIReviewer.getDVIReviewer(type);
        dvirTypeForm = DVIRFormType.getDVIRFormType(typeForm);
        // Mechanic and higher reviewers take over the loaded report. Their name replaces the
        // driver name, the last name is emptied, and the requested progress is recorded.
        if (item != null && dvirReviewer.getCode() >= DVIReviewer.MECHANIC.getCode()) {
            item.setLastInspector(dvirReviewer.getCode());
            item.setDriverName(inspectorName);
            item.setDriverLastName("");
            item.setReportProgress(reportProgress);
        }
    }

    /**
     * Builds the page list in display order: the tractor page first, the trailer pages next, and
     * the remarks page last. Trailer pages are added only for United States, custom and Canadian
     * templates, so any other template, such as the crane, gets exactly two pages. A new
     * inspection takes its trailers from the vehicle profile. A stored report takes them from its
     * defect list, where entry 0 is the tractor and entries 1 to 3 are trailers. For example, a
     * stored report with three entries gets tractor, trailer 1, trailer 2 and remarks pages.
     */
    private void initList() {
        report = new Report();
        trailers = new ArrayList<>();
        fragmentList = new ArrayList<>();
        fragmentList.add(InspectionTractorFragment.newInstance());
        VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();
        if (formTemplate == DVIRFormTemplate.UNITED_STATES || formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE || (Utils.isCanadaDVIR(formTemplate))) {

            // A new inspection, or a report id that is not in storage, has no stored report, so
            // its trailer pages come from the vehicle profile. Otherwise they come from the stored
            // report's defect list.
            if (item == null) {
                if (profile != null && profile.getTrailerNumber() != null && !profile.getTrailerNumber().isEmpty()) {
                    fragmentList.add(InspectionTrailerFragment.newInstance(1));
                }

                if (profile != null && profile.getTrailerNumber2() != null && !profile.getTrailerNumber2().isEmpty()) {
                    fragmentList.add(InspectionTrailerFragment.newInstance(2));
                }

                if (profile != null && profile.getTrailerNumber3() != null && !profile.getTrailerNumber3().isEmpty()) {
                    fragmentList.add(InspectionTrailerFragment.newInstance(3));
                }
                fragmentList.add(InspectionRemarksFragment.newInstance());
                // Returns early because the remarks page has already been added here.
                return;
            }
            // Reloads each asset's custom template from the stored defect entry at the same index
            // and appends its id to item's template list. A failed lookup skips the append but
            // leaves that template field null.
            if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE)
                for (int i = 0; i < item.getListAssetDVIRDefect().getAssetDVIRDefects().size(); i++) {
                    if (i == 0) {
                        tractorTemplate = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(item.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                        if (tractorTemplate == null)
                            continue;
                        item.getCustomTemplateIds().add(tractorTemplate.getTemplateId());
                    } else if (i == 1) {
                        trailer1Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(item.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                        if (trailer1Template == null)
                            continue;
                        item.getCustomTemplateIds().add(trailer1Template.getTemplateId());

                    } else if (i == 2) {
                        trailer2Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(item.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                        if (trailer2Template == null)
                            continue;
                        item.getCustomTemplateIds().add(trailer2Template.getTemplateId());
                    } else if (i == 3) {
                        trailer3Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(item.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                        if (trailer3Template == null)
                            continue;
                        item.getCustomTemplateIds().add(trailer3Template.getTemplateId());
                    }
                }


            // One trailer page is added for each defect entry after the first, up to three pages.
            if (item.getListAssetDVIRDefect().getAssetDVIRDefects() != null && item.getListAssetDVIRDefect().getAssetDVIRDefects().size() > 1) {
                fragmentList.add(InspectionTrailerFragment.newInstance(1));
            }
            if (item.getListAssetDVIRDefect().getAssetDVIRDefects() != null && item.getListAssetDVIRDefect().getAssetDVIRDefects().size() > 2) {
                fragmentList.add(InspectionTrailerFragment.newInstance(2));
            }
            if (item.getListAssetDVIRDefect().getAssetDVIRDefects() != null && item.getListAssetDVIRDefect().getAssetDVIRDefects().size() > 3) {
                fragmentList.add(InspectionTrailerFragment.newInstance(3));
            }
        }
        fragmentList.add(InspectionRemarksFragment.newInstance());
    }

    /**
     * Finds the header views and wires the fab and the navigation buttons. It must run before
     * loadFragment, which writes to these views. The button handlers read fragmentList only when
     * clicked, which is after initList has filled it.
     */
    private void initUI() {

        mSubtitle = findViewById(R.id.inspection_subtitle);
        if (Utils.isFlavorAllowToUseAllPermission()) {
            // The second title view exists only for some flavors. When it is absent, mSubtitle3
            // stays null, and loadFragment checks for that.
            mSubtitle3 = findViewById(R.id.tvTitle2);
        }
        tvTime = findViewById(R.id.tvTime);
        mButtonBack = findViewById(R.id.button_back);
        mButtonNext = findViewById(R.id.button_next);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On every page except the last (remarks), the fab toggles a check-all flag and
                // applies it to the current page. Step 0 uses the tractor page's static flag; any
                // other step uses the trailer page's flag on the trailer fragment at that index.
                if (step < fragmentList.size() - 1) {
                    if (step == 0) {
                        InspectionTractorFragment.ALL_CHECKED = !InspectionTractorFragment.ALL_CHECKED;
                        InspectionTractorFragment.updateAll();
                    } else {
                        Fragment fragment = step < fragmentList.size() ? fragmentList.get(step) : fragmentList.get(fragmentList.size() - 1);
                        InspectionTrailerFragment.ALL_CHECKED = !InspectionTrailerFragment.ALL_CHECKED;
                        ((InspectionTrailerFragment) fragment).updateAll();
                    }
                    allChecked = step == 0 ? InspectionTractorFragment.ALL_CHECKED : InspectionTrailerFragment.ALL_CHECKED;
                    // The blank-box icon appears once everything is checked, showing that the next
                    // press clears all checks.
                    fab.setImageResource(allChecked ? R.drawable.ic_check_box_outline_blank_white : R.drawable.ic_check_box_white);
                }
            }
        });
        mButtonBack.setVisibility(View.INVISIBLE);
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (step > 0) {
                    // crane forms and forms without trailers jump straight between tractor and remarks
                    if (formTemplate.equals(DVIRFormTemplate.CRANE) || fragmentList.size() == 2)
                        step = 0;
                    else
                        --step;
                    // Going back pops the fragment back stack rather than building a new
                    // transaction. The page shown is therefore whatever the previous transaction
                    // replaced, and `step` has to move in step with it.
                    loadFragment(false);
                }
            }
        });
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two-page and crane forms jump `step` to 2. For a two-page list, index 2 is past
                // the end, so loadFragment falls back to the last fragment, which is remarks.
                if (step <= fragmentList.size()) {
                    if (formTemplate.equals(DVIRFormTemplate.CRANE) || fragmentList.size() == 2){
                        step = 2;
                    }
                    else
                        ++step;
                    loadFragment(true);
                }
            }
        });
    }

    /**
     * Sets the header text, button visibility and fab for the current step, then either pushes the
     * page for `step` or, when `next` is false, pops back to the previous one.
     */
    @SuppressLint("RestrictedApi")
    private void loadFragment(Boolean next) {
        VehicleProfile profile = MySingleton.getInstance().getVehicleProfile();
        // map the current step onto a screen layout: 0 - tractor, 1 - trailer, 2 - remarks
        int step2 = step;
        // Only lists with two or three trailers need mapping. Tracing five pages (tractor, three
        // trailers, remarks): steps 2 and 3 map to the trailer layout and step 4 to remarks. With
        // four pages, step 3 maps to remarks. With three pages, steps 0, 1 and 2 already match the
        // layouts.
        if (!formTemplate.equals(DVIRFormTemplate.CRANE) && fragmentList.size() >= 4) {
            if (step2 >= 2) {
                if (step2 == 2)
                    step2 = 1;
                else if (step2 == 3) {
                    if (fragmentList.size() != 4)
                        step2 = 1;
                    else
                        step2 = 2;
                } else if (step2 == 4)
                    step2 = 2;
            }
        }
        // Every case hides the fab, so the check-all toggle is reached through onReadyToUpload.
        switch (step2) {
            case 0:
                mSubtitle.setText(getString(formTemplate.equals(DVIRFormTemplate.CRANE) ? R.string.crane_information : R.string.tractor_information));
                if (mSubtitle3 != null)
                    mSubtitle3.setText(getString(formTemplate.equals(DVIRFormTemplate.CRANE) ? R.string.crane_information : R.string.tractor_information));
                mButtonBack.setVisibility(View.INVISIBLE);
                mButtonNext.setVisibility(View.VISIBLE);
                fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(InspectionActivity.this, R.color.colorAccent)));
                fab.setImageResource(R.drawable.ic_check_box_white);
                fab.setVisibility(View.GONE);
                break;
            case 1:
                String trailerTitle = getString(R.string.trailer_information);
                // A stored report titles the trailer page with the asset number of the defect
                // entry at index `step`; entry 0 is the tractor, so steps 1 to 3 line up with
                // trailers 1 to 3. A new inspection uses trailer number 1, 2 or 3 from the vehicle
                // profile for the same steps.
                if (item != null && item.getListAssetDVIRDefect() != null) {
                    List<AssetDVIRDefect> asset = item.getListAssetDVIRDefect().getAssetDVIRDefects();
                    if (asset != null && asset.size() > 0 && (step > 0) && step <= asset.size()) {
                        trailerTitle += " (" + asset.get(step).getAssetNumber() + ")";
                    }
                } else {
                    if (step == 1) {
                        if (profile != null && profile.getTrailerNumber() != null && profile.getTrailerNumber().length() > 0)
                            trailerTitle += " (" + profile.getTrailerNumber() + ")";
                    } else if (step == 2) {
                        if (profile != null && profile.getTrailerNumber2() != null && profile.getTrailerNumber2().length() > 0)
                            trailerTitle += " (" + profile.getTrailerNumber2() + ")";
                    } else if (step == 3) {
                        if (profile != null && profile.getTrailerNumber3() != null && profile.getTrailerNumber3().length() > 0)
                            trailerTitle += " (" + profile.getTrailerNumber3() + ")";
                    }
                }
                mSubtitle.setText(trailerTitle);
                if (mSubtitle3 != null)
                    mSubtitle3.setText(trailerTitle);
                mButtonBack.setVisibility(View.VISIBLE);
                mButtonNext.setVisibility(View.VISIBLE);
                fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(InspectionActivity.this, R.color.colorAccent)));
                fab.setImageResource(R.drawable.ic_check_box_white);
                fab.setVisibility(View.GONE);
                break;
            case 2:
                mSubtitle.setText(getString(R.string.remark));
                if (mSubtitle3 != null)
                    mSubtitle3.setText(getString(R.string.remark));
                mButtonBack.setVisibility(View.VISIBLE);
                // Next is hidden on remarks, so building the PDF is started only by
                // onReadyToUpload.
                mButtonNext.setVisibility(View.INVISIBLE);
                fab.setVisibility(View.GONE);
                break;

        }


        FragmentManager fragmentManager = getSupportFragmentManager();
        if (next) {
            if (step <= fragmentList.size()) {
                // Crane step 2 shows fragment 1, which is the remarks page. Otherwise the fragment
                // at `step` is shown, or the last one when `step` is past the end.
                Fragment pageFragment = formTemplate.equals(DVIRFormTemplate.CRANE) && step == 2 ? fragmentList.get(1) : step < fragmentList.size() ? fragmentList.get(step) : fragmentList.get(fragmentList.size() - 1);
                // Each page is added to the back stack so that popBackStack in the Back handler
                // can return to it.
                fragmentManager.beginTransaction().replace(R.id.fragment, pageFragment, null).addToBackStack(null).commit();
            }
        } else {
            fragmentManager.popBackStack();
        }
    }

    private void setupToolbar() {
        setTitle(getResources().getString(R.string.title_activity_new_inspection) + " (" + Utils.getNameDVIR(formTemplate, InspectionActivity.this) + ")");
    }

    /**
     * Lets the user choose the report language for Canadian forms, with English preselected and
     * Spanish hidden, then builds the PDF. The OK click handler is attached after show() because
     * AlertDialog.getButton returns null before the dialog is shown. Attaching it this way
     * replaces the automatic dismiss, so the handler dismisses the dialog itself.
     */
    private void showDialogLanguageDVIR() {
        try {
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") final View view = li.inflate(R.layout.custom_language_dvir, null, false);
            final RadioButton rbEnglish = view.findViewById(R.id.rb_english);
            final RadioButton rbFrench = view.findViewById(R.id.rb_french);
            final RadioButton rbSpanish = view.findViewById(R.id.rb_spanish);
            rbSpanish.setVisibility(View.GONE);
            rbEnglish.setChecked(true);
            // Dismisses any earlier dialog still showing, so only one is ever held in alertDialog.
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
            alertDialog = new AlertDialog.Builder(InspectionActivity.this)
                    .setView(view)
                    .setTitle(getString(R.string.list_dvir_language_title))
                    .setPositiveButton(InspectionActivity.this.getString(R.string.ok), null)
                    .setNegativeButton(this.getString(R.string.cancel), null)
                    .create();
            alertDialog.show();
            alertDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            );
            Button buttonOk = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rbFrench.isChecked()) {
                        localeOfReport = DVIRLanguage.fr.name();
                    }
                    if (rbEnglish.isChecked()) {
                        localeOfReport = DVIRLanguage.en.name();
                    }
                    if (rbSpanish.isChecked()) {
                        localeOfReport = DVIRLanguage.es.name();
                    }
                    // French swaps the shared static resources to French before the PDF is built.
                    // onCreateFileFinished switches them back to localeApp.
                    if (localeOfReport.equals(DVIRLanguage.fr.name())) {
                        resources = Utils.GetResourceByLocale(localeOfReport, InspectionActivity.this, getWindowManager(), InspectionActivity.this.getAssets());
                    }
                    if (alertDialog != null && alertDialog.isShowing())
                        alertDialog.dismiss();
                    DoTaskPDF();
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".showDialogLanguageDVIR: ", ex.getMessage());
        }
    }

    /**
     * A stored report already past IN_PROGRESS closes without saving. In every other case the
     * current answers are packed into a new in-progress ReportService, and the user is asked
     * whether to save it and leave. Confirming saves the draft and finishes; cancelling only
     * dismisses, but item stays replaced by the draft.
     */
    @Override
    public void onBackPressed() {
        if (item!=null && item.getReportProgress()>DVIRProgress.IN_PROGRESS.getCode())
            finish();
        else {
            // Keeps the stored local id so that confirming updates the existing draft row instead
            // of adding a second one.
            int localId = item != null && item.getLocalDVIRReportId() > 0 ? item.getLocalDVIRReportId() : 0;
            item = new ReportService();
            SetAssetTemplateIdList();
            report.getReportService(item, DVIRProgress.IN_PROGRESS.getCode(), inspectorName);
            item.setLocalDVIRReportId(localId);
            item.setTimeElapsed(timeELapsed);
            item.setReportType(dvirTypeForm == null ? DVIRFormType.PRE_TRIP.getCode() : dvirTypeForm.getCode());
            item.setLastInspector(dvirReviewer == null ? DVIReviewer.DRIVER.getCode() : dvirReviewer.getCode());
            item.setReportProgress(DVIRProgress.IN_PROGRESS.getCode());
            item.setTimestamp(System.currentTimeMillis() / 1000);
            item.setFileName("");
            item.setStatus(2);
            item.setFormTemplate(formTemplate.name());
            DialogHandler.showMessage(this, getString(R.string.warning), getString(R.string.text_exit_dvir), true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A local id of 0 means the report was never stored, so it is added.
                    // addDVIRReport's return value replaces item.
                    if (item != null && item.getLocalDVIRReportId() == 0) {
                        item = ReportBL.addDVIRReport(item);
                    } else {
                        ReportBL.updateDVIRReport(item);
                    }
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * The order matters. item is cleared before getDVIRType so a report from an earlier screen is
     * not reused, and getDVIRType fills the settings that setupToolbar and initList read. initUI
     * assigns the views that loadFragment writes to, and initList builds the pages that
     * loadFragment shows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection);
        item = null;
        timestampStart = System.currentTimeMillis() / 1000;
        getDVIRType();
        setupToolbar();
        initUI();
        initList();
        fab.bringToFront();
        loadFragment(true);
        localeApp = LocaleManager.getLanguage();
        context = this;
        // Loads resources for the app language into the shared static field, which
        // showDialogLanguageDVIR and onCreateFileFinished may later switch.
        resources = Utils.GetResourceByLocale(localeApp, this, getWindowManager(), this.getAssets());
        // Mechanic and later reviews start from a blank Report, so the stored driver, mechanic and
        // other signer data, remarks, timestamp and server id are copied in. DoTaskPDF then keeps
        // the original report time.
        if (item != null && report != null && reportProgress >= DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
            report.setRemarks(item.getRemark());
            report.setTimestamp(item.getTimestamp());
            report.setDriverName(item.getDriverName());
            report.setDriverData(item.getDriverData());
            report.setMechanicData(item.getMechanicData());
            report.setOtherData(item.getOtherData());
            report.setHosDVIRReportId(item.getHosDVIRReportId());
        }
    }

    /**
     * Receives CreateFileTask's result. On success it packs the report into a new ReportService
     * with the final progress and asks whether to continue. Confirming saves the report, deletes
     * its pictures, opens the PDF, deletes the signature files and closes the screen. On failure
     * it shows an error dialog with no handlers.
     */
    @Override
    public void onCreateFileFinished(Boolean result) {
        // Undoes the French switch made in showDialogLanguageDVIR so the rest of the screen uses
        // the app language again.
        if (localeOfReport.equals(DVIRLanguage.fr.name())) {
            resources = Utils.GetResourceByLocale(localeApp, InspectionActivity.this, getWindowManager(), InspectionActivity.this.getAssets());
        }
        boolean create = result;
        AlertDialogsUtils.HideLoadingDialog(InspectionActivity.this);
        String title, message;
        boolean twoChoices = false;
        DialogInterface.OnClickListener right = null;
        DialogInterface.OnClickListener left = null;
        if (create) {
            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(InspectionActivity.this, R.color.colorAccent)));
            title = getString(R.string.upload_file_title);
            message = getString(R.string.upload_file_content);
            twoChoices = true;

            // Keeps the stored local id so that a reviewed or draft report updates its existing
            // row.
            int localId = item != null && item.getLocalDVIRReportId() > 0 ? item.getLocalDVIRReportId() : 0;
            item = new ReportService();
            SetAssetTemplateIdList();
            report.getReportService(item, reportProgress, inspectorName);
            item.setLocalDVIRReportId(localId);
            item.setTimeElapsed(timeELapsed);
            item.setReportType(dvirTypeForm == null ? DVIRFormType.PRE_TRIP.getCode() : dvirTypeForm.getCode());
            item.setLastInspector(dvirReviewer == null ? DVIReviewer.DRIVER.getCode() : dvirReviewer.getCode());
            // A report certified by another reviewer with no mechanic step is saved as
            // CERTIFIED_BY_ALL. Every other progress is saved as requested.
            if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode() && notMechanicReview)
                item.setReportProgress(DVIRProgress.CERTIFIED_BY_ALL.getCode());
            else
                item.setReportProgress(reportProgress);
            item.setFormTemplate(formTemplate.name());

            right = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    item.setStatus(0);
                    if (item != null && item.getLocalDVIRReportId() == 0) {
                        item = ReportBL.addDVIRReport(item);
                    } else {
                        ReportBL.updateDVIRReport(item);
                    }
                    Utils.deletePictures(report.getPictures(),-1);
                    viewPDF();
                    List<File> files = new ArrayList<File>();
                    // The driver's signature file is deleted only for mechanic and later reviews.
                    // The mechanic's and carrier's signature files are deleted whenever they
                    // exist.
                    if (reportProgress >= DVIRProgress.CERTIFIED_BY_MECHANIC.getCode() && report.getDriverSignature() != null) {
                        files.add(report.getDriverSignature());
                    }
                    if (report.getMechanicSignature() != null)
                        files.add(report.getMechanicSignature());
                    if (report.getCarrierSignature() != null)
                        files.add(report.getCarrierSignature());
                    Utils.DeleteSignatures(files);
                    finish();
                }
            };

            // Dismissing leaves the built item in place without saving it.
            left = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

        } else {
            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(InspectionActivity.this, R.color.colorAccent)));
            title = getString(R.string.error);
            message = getString(R.string.error_generating_file);
        }
        DialogHandler.showMessage(InspectionActivity.this, title, message, twoChoices, right, left);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared context only if it still points to this instance, so a newer
        // instance's value is kept.
        if (context == this)
            context = null;
        // Detaches the activity so the running task does not call back into it once destroyed. A
        // task that ends while the screen is paused still reports to it.
        if (task != null)
            task.removeListener();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Closes the language dialog when the screen leaves the foreground, so a dialog is not left
     * attached to a paused window.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Called when the pages report that the inspection can be saved. It enables the fab, restores
     * its accent colour after the grey set by DoTaskPDF, and unlocks PDF creation.
     */
    @Override
    public void onReadyToSave() {
        fab.setEnabled(true);
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(InspectionActivity.this, R.color.colorAccent)));
        readyToSave = true;
    }

    /**
     * On any page before remarks, it toggles check-all exactly as the fab click does. On the last
     * page it builds the PDF once readyToSave is set, first asking for the report language when
     * the form is Canadian.
     */
    @Override
    public void onReadyToUpload() {
        if (step < fragmentList.size() - 1) {
            if (step == 0) {
                InspectionTractorFragment.ALL_CHECKED = !InspectionTractorFragment.ALL_CHECKED;
                InspectionTractorFragment.updateAll();
            } else {
                Fragment fragment = step < fragmentList.size() ? fragmentList.get(step) : fragmentList.get(fragmentList.size() - 1);
                InspectionTrailerFragment.ALL_CHECKED = !InspectionTrailerFragment.ALL_CHECKED;
                ((InspectionTrailerFragment) fragment).updateAll();
            }
            allChecked = step == 0 ? InspectionTractorFragment.ALL_CHECKED : InspectionTrailerFragment.ALL_CHECKED;
            fab.setImageResource(allChecked ? R.drawable.ic_check_box_outline_blank_white : R.drawable.ic_check_box_white);
        } else {
            if (readyToSave) {
                if (Utils.isCanadaDVIR(formTemplate)) {
                    showDialogLanguageDVIR();
                } else {
                    DoTaskPDF();
                }
            }
        }
    }

    /**
     * The elapsed-time timer runs only while the screen is visible, between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        StartUIHandler();
    }

    @Override
    public void onStop() {
        super.onStop();
        StopUIHandler();
    }

    /**
     * Opens the large PDF when the report has one, otherwise the normal one, in an external
     * viewer. Nothing happens if the file does not exist. If no app can view PDFs, an error dialog
     * closes the screen on OK.
     */
    public void viewPDF() {
        File file;
        if (report.getFilenameLarge() != null) {
            file = new File(Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilenameLarge());
        } else {
            file = new File(Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilename());
        }
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            Uri uri;
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(file);
            } else {
                uri = FileProvider.getUriForFile(this, "el.HoursOfService.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "application/pdf");
            try {
                // The activity result for this request code is not handled here.
                startActivityForResult(intent, 304);
            } catch (ActivityNotFoundException e) {
                DialogHandler.showMessage(this, getString(R.string.error), getString(R.string.error_no_pdf_activity_found), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null);
            }
        }
    }
}
