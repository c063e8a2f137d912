/*
 * Runs a tabbed vehicle inspection report screen: one tab for the tractor, up to three trailer
 * tabs and a last finish tab. getDVIRType reads the launch extras and may load a stored report,
 * InitUI builds the tabs from that data, and LoadingEvent wires the page buttons. On finish, the
 * signatures and remark length are checked, then DoTaskPDF starts a CreateFileTask. Its result
 * comes back in onCreateFileFinished, which saves the report through ReportBL and opens the PDF.
 * Public static fields hold the current inspection for other classes, and a one-second handler
 * tracks the elapsed time stored with each save.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.ReportBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import helios.hos.adapters.VsInspectionPagerAdapter;
import helios.hos.ui.fragment.VsInspectionFinishFragment;
import helios.hos.ui.fragment.VsTractorInspectionFragment;
import helios.hos.ui.fragment.VsTrailerInspectionFragment;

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
import modelClasses.dvir.CalculateDVIRRemarksCharacterLimits;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRFormType;
import modelClasses.dvir.DVIRLanguage;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;
import modelClasses.dvir.TrailerInspectionData;

import tasks.CreateFileTask;

import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

/**
 * Receives three callbacks: onReadyToSave sets the gate flag, onReadyToUpload either toggles
 * check-all or starts the PDF, and onCreateFileFinished receives the result of the file task.
 */
public class VsDVIRInspectionActivity extends AppCompatActivity implements OnReadyToSaveListener, OnReadyToUploadListener, OnCreateFileListener {

    private final static String TAG = VsDVIRInspectionActivity.class.getSimpleName();
    private Toolbar toolbar;
    /**
     * These static fields keep their values from one launch to the next. onCreate resets only item
     * and report, so inspectorName, reportProgress and notMechanicReview hold their old values
     * unless getDVIRType finds the matching extras.
     */
    public static DVIRFormType dvirTypeForm;
    public static DVIRFormTemplate formTemplate;
    public static CustomDVIRTemplate tractorTemplate, trailer1Template, trailer2Template, trailer3Template;
    public static List<Asset> trailers;
    public static ReportService item = null;
    public static Report report = null;
    public static DVIReviewer dvirReviewer = null;
    /**
     * Defaults to the driver stage when the launch gives no ReportProgress extra.
     */
    public static int reportProgress = DVIRProgress.CERTIFIED_BY_DRIVER.getCode();
    public static boolean notMechanicReview = false;
    private ViewPager viewPager;
    private TabLayout tabs;
    private MaterialButton mbPrevious, mbNext, mbFinish;
    private ArrayList<Fragment> fragmentList;
    public static Resources resources;
    private ArrayList<Integer> tabsTitles;
    public static Context context;
    public static String allRemark = "";
    private boolean allChecked = false;
    public static String inspectorName = "";
    private AlertDialog alertDialog;
    /**
     * Gates PDF generation. onReadyToUpload on the last page does nothing until this has been set
     * by onReadyToSave.
     */
    public boolean readyToSave = false;
    private CreateFileTask createFileTask;
    /**
     * localeApp is the app's language; localeOfReport is the language chosen for the PDF on
     * Canadian forms. Both start as English.
     */
    private String localeApp, localeOfReport;
    private List<Integer> templateIds;
    private Handler handler;
    /**
     * refreshTime is in milliseconds; second counts 0 to 59 and wraps; timeELapsed and
     * timestampStart are in epoch seconds.
     */
    private int refreshTime = 1000;
    private long second = 0L, timeELapsed = 0L, timestampStart = 0L;
    /**
     * Set only when the last page is selected, and read by the finish button's click handler.
     */
    private VsInspectionFinishFragment vsInspectionFinishFragment = null;

    public VsDVIRInspectionActivity() {
        // Placeholder languages, replaced in onCreate by the app's current language.
        localeApp = DVIRLanguage.en.name();
        localeOfReport = DVIRLanguage.en.name();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the language stored by LocaleManager.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        //Reports already past the in-progress step are closed without being saved again.
        if (item != null && item.getReportProgress() > DVIRProgress.IN_PROGRESS.getCode()) {
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        } else {
            // Keeps the stored row id across the rebuild of item, so a report that was already
            // saved is updated rather than inserted a second time.
            int localDVIRReportId = item != null && item.getLocalDVIRReportId() > 0 ? item.getLocalDVIRReportId() : 0;
            item = new ReportService();
            // The template ids are added to the fresh item before the report copies its contents
            // into it as an in-progress draft.
            SetAssetTemplateIdList();
            report.getReportService(item, DVIRProgress.IN_PROGRESS.getCode(), inspectorName);
            item.setLocalDVIRReportId(localDVIRReportId);
            item.setTimeElapsed(timeELapsed);
            // With no form type or reviewer known, the draft is recorded as a pre-trip report by
            // the driver.
            item.setReportType(dvirTypeForm == null ? DVIRFormType.PRE_TRIP.getCode() : dvirTypeForm.getCode());
            item.setLastInspector(dvirReviewer == null ? DVIReviewer.DRIVER.getCode() : dvirReviewer.getCode());
            item.setReportProgress(DVIRProgress.IN_PROGRESS.getCode());
            item.setTimestamp(System.currentTimeMillis() / 1000);
            item.setFileName("");
            item.setStatus(2);
            item.setFormTemplate(formTemplate.name());
            // The draft is built before asking, but it is only written if the user accepts. Cancel
            // leaves the screen open with nothing saved.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setCancelable(true)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.text_exit_dvir))
                    .setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss())
                    .setPositiveButton(getString(R.string.accept), (dialogInterface, i) -> {
                        // A local id of 0 means this report has never been stored, so it is
                        // inserted and the returned item is kept; otherwise the existing row is
                        // updated.
                        if (item != null && item.getLocalDVIRReportId() == 0)
                            item = ReportBL.addDVIRReport(item);
                        else
                            ReportBL.updateDVIRReport(item);
                        finish();
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_inspection);

        // Clears the report from a previous launch before getDVIRType may load a stored one by id.
        item = null;
        report = null;
        // The start time in seconds, used by UpdateTime to work out elapsed time.
        timestampStart = System.currentTimeMillis() / 1000;

        // Must run before InitUI and SetupToolbar, because both read item and formTemplate to
        // decide the tabs and the title.
        getDVIRType();

        InitUI();
        LoadingUI();
        SetupToolbar();

        localeApp = LocaleManager.getLanguage();
        // Resources in the app's language. Showing the language dialog or finishing a French PDF
        // may swap this object.
        resources = Utils.GetResourceByLocale(localeApp, this, getWindowManager(), getAssets());

        // report is never null here because InitUI has just created it. When a stored report at
        // the mechanic stage or later is reopened, its remarks, timestamp and signer data are
        // copied in so the new PDF carries them.
        if (item != null && report != null && reportProgress >= DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
            report.setRemarks(item.getRemark());
            report.setTimestamp(item.getTimestamp());
            report.setDriverName(item.getDriverName());
            report.setDriverData(item.getDriverData());
            report.setMechanicData(item.getMechanicData());
            report.setOtherData(item.getOtherData());
            report.setHosDVIRReportId(item.getHosDVIRReportId());
        }

        // Needs the views bound by LoadingUI and the tab lists built by InitUI.
        LoadingEvent();
    }

    @Override
    public void onCreateFileFinished(Boolean success) {
        // A French report swapped the shared resources; this restores them to the app language.
        if (localeOfReport.equals(DVIRLanguage.fr.name())) {
            resources = Utils.GetResourceByLocale(localeApp, this, getWindowManager(), getAssets());
        }
        // Closes the loading dialog opened by DoTaskPDF.
        alertDialog.dismiss();
        AlertDialog.Builder builder = null;
        if (success) {
            builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setCancelable(false)
                    .setTitle(getString(R.string.upload_file_title))
                    .setMessage(getString(R.string.upload_file_content))
                    .setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {

                        // Declining the upload still stores the report, as an in-progress draft
                        // owned by the active driver, and keeps the screen open.
                        int localDVIRReportId = item != null && item.getLocalDVIRReportId() > 0 ? item.getLocalDVIRReportId() : 0;
                        item = new ReportService();
                        SetAssetTemplateIdList();
                        report.getReportService(item, DVIRProgress.IN_PROGRESS.getCode(), inspectorName);
                        item.setLocalDVIRReportId(localDVIRReportId);
                        item.setTimeElapsed(timeELapsed);
                        item.setReportType(dvirTypeForm == null ? DVIRFormType.PRE_TRIP.getCode() : dvirTypeForm.getCode());
                        item.setLastInspector(dvirReviewer == null ? DVIReviewer.DRIVER.getCode() : dvirReviewer.getCode());
                        item.setTimestamp(System.currentTimeMillis() / 1000);
                        item.setFileName("");
                        item.setStatus(DVIRProgress.IN_PROGRESS.getCode());
                        item.setFormTemplate(formTemplate.name());
                        item.setHosDriverId(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                        item.setDriverName(MySingleton.getInstance().getActiveDriver().getFirstName());
                        item.setDriverLastName(MySingleton.getInstance().getActiveDriver().getLastName());
                        if (item != null && item.getLocalDVIRReportId() == 0)
                            item = ReportBL.addDVIRReport(item);
                        else
                            ReportBL.updateDVIRReport(item);
                        dialogInterface.dismiss();
                    })
                    .setPositiveButton(getString(R.string.accept), (dialogInterface, i) -> {

                        // Accepting stores the report at the current stage, with status 0, and
                        // then opens the generated PDF.
                        int localDVIRReportId = item != null && item.getLocalDVIRReportId() > 0 ? item.getLocalDVIRReportId() : 0;
                        item = new ReportService();
                        SetAssetTemplateIdList();
                        report.getReportService(item, reportProgress, inspectorName);
                        item.setLocalDVIRReportId(localDVIRReportId);
                        item.setTimeElapsed(timeELapsed);
                        item.setReportType(dvirTypeForm == null ? DVIRFormType.PRE_TRIP.getCode() : dvirTypeForm.getCode());
                        item.setLastInspector(dvirReviewer == null ? DVIReviewer.DRIVER.getCode() : dvirReviewer.getCode());
                        item.setHosDriverId(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                        item.setDriverName(MySingleton.getInstance().getActiveDriver().getFirstName());
                        item.setDriverLastName(MySingleton.getInstance().getActiveDriver().getLastName());
                        // Example: a report certified only by the driver that an inspector then
                        // finishes (notMechanicReview true, reportProgress CERTIFIED_BY_OTHER) is
                        // stored as CERTIFIED_BY_ALL.
                        if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode() && notMechanicReview)
                            item.setReportProgress(DVIRProgress.CERTIFIED_BY_ALL.getCode());
                        else
                            item.setReportProgress(reportProgress);
                        item.setFormTemplate(formTemplate.name());
                        item.setStatus(0);
                        if (item != null && item.getLocalDVIRReportId() == 0)
                            item = ReportBL.addDVIRReport(item);
                        else
                            ReportBL.updateDVIRReport(item);
                        viewPDF();

                        // Signature files are no longer needed once the report is stored
                        List<File> signatures = new ArrayList<>();
                        // The driver's signature file is deleted only from the mechanic stage on.
                        // The mechanic and carrier files are deleted whenever present.
                        if (reportProgress >= DVIRProgress.CERTIFIED_BY_MECHANIC.getCode() && report.getDriverSignature() != null)
                            signatures.add(report.getDriverSignature());
                        if (report.getMechanicSignature() != null)
                            signatures.add(report.getMechanicSignature());
                        if (report.getCarrierSignature() != null)
                            signatures.add(report.getCarrierSignature());
                        Utils.DeleteSignatures(signatures);
                        finish();
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    });
        } else {
            // On failure only an error is shown, and the screen stays open so finish can be tried
            // again.
            builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setCancelable(false)
                    .setTitle(getString(R.string.error))
                    .setMessage(getString(R.string.error_generating_file))
                    .setPositiveButton(getString(R.string.accept), (dialogInterface, i) -> dialogInterface.dismiss());
        }
        // Kept in alertDialog so onPause and onDestroy can dismiss it.
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
        // Removes the page listener, which refers to this activity's buttons.
        viewPager.clearOnPageChangeListeners();
        // Detaches this activity from the running file task so its completion does not call back
        // into a destroyed screen. A task that ends while the screen is paused still reports to it.
        if (createFileTask != null)
            createFileTask.removeListener();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow goes through the same draft-saving path as the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any open confirmation or loading dialog is closed when the screen leaves the foreground,
        // along with its button actions.
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
    }

    @Override
    public void onReadyToSave() {
        this.readyToSave = true;
    }

    @Override
    public void onReadyToUpload() {
        // Has two roles. On any page before the finish tab it toggles check-all for that page; on
        // the finish tab it starts report generation.
        if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
            if (viewPager.getCurrentItem() == 0) {
                // The tractor fragment's flag is static, so it is flipped and then applied through
                // a static refresh.
                VsTractorInspectionFragment.ALL_CHECKED = !VsTractorInspectionFragment.ALL_CHECKED;
                VsTractorInspectionFragment.updateAll();
            } else if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
                // Finds the fragment for the current trailer page by a tag built from the pager's
                // view id and the page position.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + viewPager.getCurrentItem());
                // ALL_CHECKED is static, so all trailer tabs share one flag. Toggling it on
                // trailer 2 also changes the starting state that trailer 1 would use.
                VsTrailerInspectionFragment.ALL_CHECKED = !VsTrailerInspectionFragment.ALL_CHECKED;
                ((VsTrailerInspectionFragment) fragment).updateAll();
            }
            allChecked = viewPager.getCurrentItem() == 0 ? VsTractorInspectionFragment.ALL_CHECKED : VsTrailerInspectionFragment.ALL_CHECKED;
        } else {
            if (readyToSave) {
                // Canadian forms first ask for the report language; that dialog then calls
                // DoTaskPDF itself.
                if (Utils.isCanadaDVIR(formTemplate))
                    showDialogLanguageDVIR();
                else
                    DoTaskPDF();
            }
        }
    }

    private void DoTaskPDF() {
        // Non-cancelable until onCreateFileFinished dismisses it.
        showDialogLoading();
        // One upload time is stamped on the signer of the current stage. Example: at
        // CERTIFIED_BY_OTHER with a mechanic timestamp of 0, both the other and the mechanic data
        // receive the same value.
        long timestampWhenUploaded = System.currentTimeMillis() / 1000;
        if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
            report.getMechanicData().setTimestamp(timestampWhenUploaded);
        } else if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
            report.getOtherData().setTimestamp(timestampWhenUploaded);
            if (report.getMechanicData().getTimestamp() == 0)
                report.getMechanicData().setTimestamp(timestampWhenUploaded);
        } else {
            report.setTimestamp(timestampWhenUploaded);
            report.getDriverData().setTimestamp(timestampWhenUploaded);
        }

        Driver driver = MySingleton.getInstance().getActiveDriver();
        // The report timestamp is in seconds; it is turned into milliseconds and formatted in the
        // active driver's time zone for the file names.
        Date date = new Date(report.getTimestamp() * 1000);
        TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());

        // A reopened report reuses its stored file name. Otherwise the name is report_normal_, the
        // formatted date, an underscore, the driver's id, then .pdf.
        String filename = item != null && item.getFileName() != null && item.getFileName().length() > 0 ?
                item.getFileName() : "report_normal_" + Utils.formatReport(date, tz) + "_" + driver.getHosDriverId() + ".pdf";
        report.setFilename(filename);

        //if we have pictures the report need to generate a pdf with the pictures in high quality
        if (report.getPictures().size() > 0) {
            String filenameFull = item != null && item.getFileNameFull() != null && item.getFileNameFull().length() > 0 ?
                    item.getFileNameFull() : "report_big_" + Utils.formatReport(date, tz) + "_" + driver.getHosDriverId() + ".pdf";
            report.setFilenameLarge(filenameFull);
        }

        // Trailer ids with no matching asset are skipped, so the list can be shorter than the
        // trailer data.
        List<Asset> listAssets = new ArrayList<>();
        for (TrailerInspectionData trailerInspectionData : report.getListTrailerInspectionData()) {
            Asset asset = AssetBL.GetAssetsById(trailerInspectionData.getAssetId());
            if (asset != null)
                listAssets.add(asset);
        }
        // The listener is attached before execute so that completion reaches onCreateFileFinished.
        createFileTask = new CreateFileTask(this, formTemplate, inspectorName, reportProgress, dvirReviewer, dvirTypeForm, notMechanicReview, listAssets);
        createFileTask.setListener(this);
        createFileTask.execute(report);
    }

    private void InitUI() {
        // tabsTitles and fragmentList are parallel lists: index i in one matches index i in the
        // other, and the finish tab is always last.
        report = new Report();
        trailers = new ArrayList<>();
        tabsTitles = new ArrayList<>();
        fragmentList = new ArrayList<>();

        // The first tab is titled for a crane on crane forms and for a tractor on all others.
        tabsTitles.add(formTemplate == DVIRFormTemplate.CRANE ? R.string.item_dvir_name_crane : R.string.tractor);
        fragmentList.add(VsTractorInspectionFragment.newInstance());

        //If I'm calling the activity to see or modify a previous DVIR, load all trailers in the report in stead of what the driver has in the profile at the moment
        if (item != null) {
            //Trailers tabs
            if (item.getListAssetDVIRDefect().getAssetDVIRDefects() != null && item.getListAssetDVIRDefect().getAssetDVIRDefects().size() > 1) {
                tabsTitles.add(R.string.trailer_1);
                fragmentList.add(VsTrailerInspectionFragment.newInstance(1));
            }

            if (item.getListAssetDVIRDefect().getAssetDVIRDefects() != null && item.getListAssetDVIRDefect().getAssetDVIRDefects().size() > 2) {
                tabsTitles.add(R.string.trailer_2);
                fragmentList.add(VsTrailerInspectionFragment.newInstance(2));
            }

            if (item.getListAssetDVIRDefect().getAssetDVIRDefects() != null && item.getListAssetDVIRDefect().getAssetDVIRDefects().size() > 3) {
                tabsTitles.add(R.string.trailer_3);
                fragmentList.add(VsTrailerInspectionFragment.newInstance(3));
            }

            // For custom forms, each stored entry's template id is looked up and placed in the
            // tractor or trailer slot by its index. Each id that is found is appended to the
            // item's id list, and entries past index 3 are ignored.
            if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
                for (int i = 0; i < item.getListAssetDVIRDefect().getAssetDVIRDefects().size(); i++) {
                    if (i == 0) {
                        tractorTemplate = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(item.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                        if (tractorTemplate != null) item.getCustomTemplateIds().add(tractorTemplate.getTemplateId());
                    }
                    else if (i == 1) {
                        trailer1Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(item.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                        if (trailer1Template != null) item.getCustomTemplateIds().add(trailer1Template.getTemplateId());
                    }
                    else if (i == 2) {
                        trailer2Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(item.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                        if (trailer2Template != null) item.getCustomTemplateIds().add(trailer2Template.getTemplateId());
                    }
                    else if (i == 3) {
                        trailer3Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(item.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                        if (trailer3Template != null) item.getCustomTemplateIds().add(trailer3Template.getTemplateId());
                    }
                }
            }
        }
        else {
            // For a new inspection, the three trailer numbers in the vehicle profile are checked
            // one by one. Example: a blank first number with a second one set gives a single tab,
            // titled Trailer 2 and created with index 2.
            if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber().isEmpty()) {
                tabsTitles.add(R.string.trailer_1);
                fragmentList.add(VsTrailerInspectionFragment.newInstance(1));
            }

            if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber2() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber2().isEmpty()) {
                tabsTitles.add(R.string.trailer_2);
                fragmentList.add(VsTrailerInspectionFragment.newInstance(2));
            }

            if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber3() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber3().isEmpty()) {
                tabsTitles.add(R.string.trailer_3);
                fragmentList.add(VsTrailerInspectionFragment.newInstance(3));
            }
        }

        // The page logic treats the last index as the finish page, so this tab must be added last.
        tabsTitles.add(R.string.finalize);
        fragmentList.add(VsInspectionFinishFragment.newInstance());
    }

    @SuppressLint("SetTextI18n")
    private void LoadingEvent() {
        // Tab titles come from the same list order as the fragments, so the two stay aligned.
        VsInspectionPagerAdapter adapter = new VsInspectionPagerAdapter(this, tabsTitles, fragmentList, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabs.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Previous is disabled and greyed out only on the first page.
                if (position > 0) {
                    mbPrevious.setTextColor(ContextCompat.getColor(VsDVIRInspectionActivity.this, R.color.cancelTextColor));
                    mbPrevious.setEnabled(true);
                } else {
                    mbPrevious.setTextColor(ContextCompat.getColor(VsDVIRInspectionActivity.this, R.color.statusDisabledTextColor));
                    mbPrevious.setEnabled(false);
                }

                // instantiateItem hands back the finish page's fragment, which is refreshed each
                // time that page is selected. The Finish button then replaces Next.
                if (position == viewPager.getAdapter().getCount() - 1) {
                    // Show finish button
                    vsInspectionFinishFragment = (VsInspectionFinishFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                    vsInspectionFinishFragment.refreshPage();
                    mbNext.setVisibility(View.GONE);
                    mbFinish.setVisibility(View.VISIBLE);
                } else {
                    // Show next button
                    mbFinish.setVisibility(View.GONE);
                    mbNext.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mbPrevious.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() - 1));

        mbNext.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() + 1));

        mbFinish.setOnClickListener(v -> {
            // A true result stops the finish here with a toast.
            if (vsInspectionFinishFragment.validateOdometerAndLocationFields()) {
                Toast.makeText(VsDVIRInspectionActivity.this, getString(R.string.location_empty), Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder builder;
                // The checks run in order, and only the first failing one is shown. Example: at
                // the driver stage with no driver signature, the driver-signature error appears
                // even if the remarks are also too long.
                if (report.getDriverSignature() == null && reportProgress < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                    builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                    builder.setCancelable(false)
                            .setTitle(getString(R.string.error_driver_signature_empty_title))
                            .setMessage(getString(R.string.error_driver_signature_empty_message))
                            .setPositiveButton(getString(R.string.accept), (dialogInterface, i) -> dialogInterface.dismiss());
                    builder.create().show();
                } else if (report.getMechanicSignature() == null && reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                    builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                    builder.setCancelable(false)
                            .setTitle(getString(R.string.error_mechanic_signature_empty_title))
                            .setMessage(getString(R.string.error_mechanic_signature_empty_message))
                            .setPositiveButton(getString(R.string.accept), (dialogInterface, i) -> dialogInterface.dismiss());
                    builder.create().show();
                } else if (report.getCarrierSignature() == null && reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                    builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                    builder.setCancelable(false)
                            .setTitle(getString(R.string.text_inspector_signature_empty))
                            .setMessage(getString(R.string.message_inspector_signature_empty))
                            .setPositiveButton(getString(R.string.accept), (dialogInterface, i) -> dialogInterface.dismiss());
                    builder.create().show();
                } else if (CalculateDVIRRemarksCharacterLimits.calculateRemarksLength(report, trailers) > 2048) {
                    builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                    builder.setCancelable(false)
                            .setTitle(getString(R.string.alert))
                            .setMessage(getString(R.string.dvir_remark_max_length_warning, 2048))
                            .setPositiveButton(getString(R.string.accept), (dialogInterface, i) -> dialogInterface.dismiss());
                    builder.create().show();
                } else {
                    // Runs only when the report counts at least one signature for the current
                    // stage; with none, the click does nothing. Since the pager is on the last
                    // page, onReadyToUpload then starts generation.
                    if (report.getSignatures(reportProgress) > 0) {
                        onReadyToSave();
                        onReadyToUpload();
                    }
                }
            }
        });
    }

    private void LoadingUI() {
        // Must run before SetupToolbar and LoadingEvent, which use these views.
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.view_pager);
        tabs = findViewById(R.id.tabs);
        mbPrevious = findViewById(R.id.mbPrevious);
        mbNext = findViewById(R.id.mbNext);
        mbFinish = findViewById(R.id.mbFinish);
    }

    /**
     * Appends one template id per unit: the tractor, then each trailer set in the current vehicle
     * profile. Custom forms use each unit's own template id; other forms repeat the form template
     * code, so a standard form with two trailers adds the same code three times.
     */
    private void SetAssetTemplateIdList() {
        try {
            if (item != null) {
                item.getCustomTemplateIds().add(formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE ? tractorTemplate.getTemplateId() : formTemplate.getCode());

                //Trailers tabs
                if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber().isEmpty())
                    item.getCustomTemplateIds().add(formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE ? trailer1Template.getTemplateId() : formTemplate.getCode());
                if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber2() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber2().isEmpty())
                    item.getCustomTemplateIds().add(formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE ? trailer2Template.getTemplateId() : formTemplate.getCode());
                if (MySingleton.getInstance().getVehicleProfile().getTrailerNumber3() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber3().isEmpty())
                    item.getCustomTemplateIds().add(formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE ? trailer3Template.getTemplateId() : formTemplate.getCode());
            }
        } catch (Exception ex) {
            // An exception, such as a missing trailer template on a custom form, is sent to
            // Crashlytics, and the ids that were not yet added are skipped.
            Utils.SendErrorToFirebaseCrashlytics(TAG + " SetAssetTemplateIdList", ex.getMessage());
        }
    }

    private void SetupToolbar() {
        // The title is the new-inspection label followed by the form's name in parentheses.
        String title = getResources().getString(R.string.title_activity_new_inspection) + " (" + Utils.getNameDVIR(formTemplate, this) + ")";
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The elapsed-time ticker runs only while the screen is visible.
        StartUIHandler();
    }

    @Override
    public void onStop() {
        super.onStop();
        StopUIHandler();
    }

    private void StartUIHandler() {
        try {
            // Removing the pending tick first means a repeated start does not leave two loops
            // running.
            if (handler != null)
                handler.removeCallbacks(UpdateUI);
            handler = new Handler();
            handler.postDelayed(UpdateUI, refreshTime);
        } catch (Exception ex) {
        }
    }

    private void StopUIHandler() {
        try {
            if (handler != null)
                handler.removeCallbacks(UpdateUI);
            // Clearing the handler also stops UpdateUI from posting itself again.
            handler = null;
        } catch (Exception ex) {
        }
    }

    private Runnable UpdateUI = new Runnable() {
        @Override
        public void run() {
            try {
                // Each tick starts a short thread that only posts UpdateTime's work back to the UI
                // thread.
                Thread thread = new Thread(() -> UpdateTime());
                thread.start();

                // Re-posts itself every refreshTime milliseconds until StopUIHandler clears the
                // handler.
                if (handler != null)
                    handler.postDelayed(this, refreshTime);
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + " UpdateUI", ex.getMessage());
            }
        }
    };

    private void UpdateTime() {
        try {
            runOnUiThread(() -> {
                long timestampNow = System.currentTimeMillis() / 1000;
                // Elapsed seconds since onCreate. This is the value that drafts and saved reports
                // record as time elapsed.
                timeELapsed = Math.abs(timestampNow - timestampStart);

                second = second < 59 ? second + 1 : 0;

                // 86400 seconds = 24 hours
                if (timeELapsed < 86400L) {
                    Utils.FormatDateToString(timestampStart, timestampNow, "h ", "m");
                } else {
                    Utils.FormatDateWithDaysToString(timestampStart, timestampNow, "d", "h", "m");
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + " UpdateTime", ex.getMessage());
        }
    }

    public void viewPDF() {
        // The high-quality file with pictures is preferred when its name was set; otherwise the
        // normal file is used. Both are looked for in the app's album directory.
        File file = new File(report.getFilenameLarge() != null ? Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilenameLarge() :
                Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilename());
        if (file.exists()) {
            Intent viewPdfIntent = new Intent();
            viewPdfIntent.setAction(android.content.Intent.ACTION_VIEW);
            viewPdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // From API 24 on, the file is shared as a content URI through the FileProvider, with
            // read permission granted to the viewer; older versions use a plain file URI.
            Uri uri = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(file) :
                    FileProvider.getUriForFile(this, "el.HoursOfService.fileprovider", file);
            if (Build.VERSION.SDK_INT >= 24)
                viewPdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            viewPdfIntent.setDataAndType(uri, "application/pdf");
            try {
                // No-history flag: the viewer is not kept in the back stack.
                startActivityForResult(viewPdfIntent, 304);
            } catch (ActivityNotFoundException ex) {
                // With no app able to show PDFs, the user is told, and the screen closes once the
                // user accepts.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                builder.setCancelable(false)
                        .setTitle(getString(R.string.error_no_pdf_activity_found))
                        .setPositiveButton(getString(R.string.accept), (dialogInterface, i) -> {
                            finish();
                            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                        });
                alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    private void showDialogLanguageDVIR() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_language_dvir, null, false);

            RadioButton rbEnglish = view.findViewById(R.id.rb_english);
            RadioButton rbFrench = view.findViewById(R.id.rb_french);
            RadioButton rbSpanish = view.findViewById(R.id.rb_spanish);
            // Spanish is hidden, so the choice is English (checked by default) or French.
            rbSpanish.setVisibility(View.GONE);

            rbEnglish.setChecked(true);

            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();

            // The OK button gets its own listener after show(), because AlertDialog only creates
            // its buttons once shown. Cancel simply closes the dialog and no PDF is made.
            alertDialog = new AlertDialog.Builder(VsDVIRInspectionActivity.this, R.style.CustomAlertDialog)
                    .setView(view)
                    .setTitle(getString(R.string.list_dvir_language_title))
                    .setPositiveButton(getString(R.string.ok), null)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create();

            alertDialog.show();
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rbFrench.isChecked())
                        localeOfReport = DVIRLanguage.fr.name();
                    if (rbEnglish.isChecked())
                        localeOfReport = DVIRLanguage.en.name();
                    if (rbSpanish.isChecked())
                        localeOfReport = DVIRLanguage.es.name();

                    // Only French swaps the shared resources; with English, the resources already
                    // loaded are kept.
                    if (localeOfReport.equals(DVIRLanguage.fr.name()))
                        resources = Utils.GetResourceByLocale(localeOfReport, VsDVIRInspectionActivity.this, getWindowManager(), getAssets());

                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    // DoTaskPDF replaces alertDialog with the loading dialog.
                    DoTaskPDF();
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + " showDialogLanguageDVIR", ex.getMessage());
        }
    }

    private void showDialogLoading() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        builder.setCancelable(false);
        builder.setView(R.layout.dialog_vs_loading);
        // Stored in alertDialog so onCreateFileFinished can dismiss it when the task ends.
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void getDVIRType() {
        // With no extras at all, the inspector code stays 0 and the form type code stays 0. With
        // extras present, the defaults are 1 and pre-trip.
        int inspector = 0;
        int dvirType = 0;

        if (getIntent() != null && getIntent().getExtras() != null) {
            inspector = getIntent().getIntExtra("TypeOfInspector", 1);
            dvirType = getIntent().getIntExtra("TypeOfForm", DVIRFormType.PRE_TRIP.getCode());

            if (getIntent().getExtras().containsKey("InspectorName")) {
                inspectorName = getIntent().getStringExtra("InspectorName");
            }
            if (getIntent().getExtras().containsKey("ReportProgress")) {
                reportProgress = getIntent().getIntExtra("ReportProgress", DVIRProgress.CERTIFIED_BY_DRIVER.getCode());
            }

            if (getIntent().getExtras().containsKey("DVIRReportId")) {
                int dvirReportId = getIntent().getIntExtra("DVIRReportId", -1);
                if (dvirReportId != -1) {
                    // Reopens a stored report; item then drives the tabs built in InitUI.
                    item = ReportBL.GeDVIRReportById(dvirReportId);

                    // Example: an inspector (CERTIFIED_BY_OTHER) opens a report that only a driver
                    // or co-driver has certified. notMechanicReview becomes true, so the saved
                    // stage jumps to CERTIFIED_BY_ALL.
                    if (item != null && reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode() && (item.getReportProgress().equals(DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) || item.getReportProgress().equals(DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode())))
                        notMechanicReview = true;
                    else
                        notMechanicReview = false;
                }
            }
        }

        // Read even when there are no extras, using 0 as the default id.
        formTemplate = DVIRFormTemplate.getDDVIRFormTemplate(getIntent().getIntExtra("FormTemplateId", 0));
        if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
            tractorTemplate = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(getIntent().getIntExtra("TractorTemplateId", 0));
            templateIds = new ArrayList<>();
            if (tractorTemplate != null) templateIds.add(tractorTemplate.getTemplateId());
            // The trailer templates are reset so that values from a previous launch are not
            // reused; each one is set only for a positive id in the extras.
            trailer1Template = null;
            trailer2Template = null;
            trailer3Template = null;

            if (getIntent().getIntExtra("Trailer1TemplateId", 0) > 0) {
                trailer1Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(getIntent().getIntExtra("Trailer1TemplateId", 0));
                if (trailer1Template != null) templateIds.add(trailer1Template.getTemplateId());
            }
            if (getIntent().getIntExtra("Trailer2TemplateId", 0) > 0) {
                trailer2Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(getIntent().getIntExtra("Trailer2TemplateId", 0));
                if (trailer2Template != null) templateIds.add(trailer2Template.getTemplateId());
            }
            if (getIntent().getIntExtra("Trailer3TemplateId", 0) > 0) {
                trailer3Template = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(getIntent().getIntExtra("Trailer3TemplateId", 0));
                if (trailer3Template != null) templateIds.add(trailer3Template.getTemplateId());
            }
        }

        dvirReviewer = DVIReviewer.getDVIReviewer(inspector);
        dvirTypeForm = DVIRFormType.getDVIRFormType(dvirType);

        // When a reviewer at mechanic level or higher reopens a report, that reviewer becomes the
        // last inspector. The driver name is replaced by the inspector's name, and the report
        // moves to the launch's stage.
        if (item != null && dvirReviewer.getCode() >= DVIReviewer.MECHANIC.getCode()) {
            item.setLastInspector(dvirReviewer.getCode());
            item.setDriverName(inspectorName);
            item.setDriverLastName("");
            item.setReportProgress(reportProgress);
        }
    }
}
