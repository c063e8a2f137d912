/*
 * Shows the DVIR report history for the current tractor and lets the driver start a new inspection
 * or continue a pending one. Each onResume reloads the report list from ReportBL, binds the views,
 * then installs the click listeners and the list adapter, so the list is rebuilt whenever the
 * activity comes back to the foreground. The new-DVIR button asks ReportBL for a pending report.
 * If there is none, it opens the new-inspection dialog; if one is in progress, it reopens the
 * inspection activity with its templates restored; in any other case, it opens the review dialog.
 * The dialogs, the inspection activity and the adapter come from protected factory methods, which
 * subclasses may override.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.ReportBL;

import com.google.android.material.button.MaterialButton;

import helios.hos.adapters.VsReportServiceAdapter;
import helios.hos.ui.fragment.VsNewDVIRDialogFragment;
import helios.hos.ui.fragment.VsReviewDVIRDialogFragment;

import java.util.List;
import java.util.Objects;

import modelClasses.ReportService;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRProgress;

import utils.LocaleManager;
import utils.MySingleton;

public class VsDVIRReportsActivity extends AppCompatActivity {
    private MaterialButton mbNewDVIR;
    private RecyclerView rvReportServices;
    private List<ReportService> reportServices;
    private VsReportServiceAdapter vsReportServiceAdapter;
    private MaterialButton mbBack;
    /**
     * The four template fields are filled only by the new-DVIR click handler, from a pending
     * report's asset defect list. A slot stays null while the list has no entry at that position.
     */
    private CustomDVIRTemplate tractorTemplateSelected = null;
    private CustomDVIRTemplate trailer1TemplateSelected = null;
    private CustomDVIRTemplate trailer2TemplateSelected = null;
    private CustomDVIRTemplate trailer3TemplateSelected = null;

    private void InitUI() {
        // Loads every DVIR report for the tractor number in the vehicle profile. This must run
        // before LoadingEvent, which hands the list to the adapter.
        reportServices = ReportBL.GetDVIRAllReports(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
    }

    private void LoadingEvent() {
        mbNewDVIR.setOnClickListener(v -> {
            // A null result means there is no pending inspection.
            ReportService rs = ReportBL.ValidateNotExistPendingInspection();
            FragmentManager fragmentManager = getSupportFragmentManager();

            if (rs == null) {
                newDVIRDialog().show(fragmentManager, VsNewDVIRDialogFragment.TAG);
            } else {
                if (rs.getReportProgress().equals(DVIRProgress.IN_PROGRESS.getCode())) {

                    // Restore the templates of the pending inspection: tractor first, then up to three trailers
                    for (int i = 0; i < rs.getListAssetDVIRDefect().getAssetDVIRDefects().size(); i++) {
                        // Defect list positions map to slots: 0 is the tractor and 1 to 3 are
                        // trailers, and entries past index 3 are ignored. For example, a list of
                        // three entries fills the tractor, trailer 1 and trailer 2.
                        if (i == 0) {
                            this.tractorTemplateSelected = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(
                                    rs.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                        } else if (i == 1) {
                            this.trailer1TemplateSelected = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(
                                    rs.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                        } else if (i == 2) {
                            this.trailer2TemplateSelected = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(
                                    rs.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                        } else if (i == 3) {
                            this.trailer3TemplateSelected = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(
                                    rs.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                        }
                    }
                    // The form template is looked up by the name stored on the report. Its code is
                    // the fallback for any slot that has no custom template.
                    DVIRFormTemplate formTemplate = DVIRFormTemplate.getDDVIRFormTemplateByName(rs.getFormTemplate());
                    Intent intent = new Intent(this, inspectionActivity());
                    // If only the tractor template was found, for example with id 12, the tractor
                    // extra is 12 and all three trailer extras carry formTemplate's code.
                    intent.putExtra("TractorTemplateId", this.tractorTemplateSelected != null ? this.tractorTemplateSelected.getTemplateId() : formTemplate.getCode());
                    intent.putExtra("Trailer1TemplateId", this.trailer1TemplateSelected != null ? this.trailer1TemplateSelected.getTemplateId() : formTemplate.getCode());
                    intent.putExtra("Trailer2TemplateId", this.trailer2TemplateSelected != null ? this.trailer2TemplateSelected.getTemplateId() : formTemplate.getCode());
                    intent.putExtra("Trailer3TemplateId", this.trailer3TemplateSelected != null ? this.trailer3TemplateSelected.getTemplateId() : formTemplate.getCode());
                    intent.putExtra("TypeOfInspector", rs.getLastInspector());
                    intent.putExtra("TypeOfForm", rs.getReportType());
                    intent.putExtra("FormTemplateId", formTemplate.getCode());
                    intent.putExtra("DVIRReportId", rs.getLocalDVIRReportId());
                    // The progress passed on is always the certified-by-driver code, not the
                    // report's own in-progress code.
                    intent.putExtra("ReportProgress", DVIRProgress.CERTIFIED_BY_DRIVER.getCode());
                    startActivity(intent);
                    this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                } else {
                    // A pending report whose progress is not in-progress is reviewed in a dialog
                    // rather than reopened.
                    reviewDVIRDialog(rs).show(fragmentManager, VsReviewDVIRDialogFragment.TAG);
                }
            }
        });

        mbBack.setOnClickListener(v -> onBackPressed());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // so it can skip a full layout pass.
        rvReportServices.setHasFixedSize(true);
        rvReportServices.setLayoutManager(linearLayoutManager);
        rvReportServices.setAdapter(reportsAdapter(reportServices));
    }

    /** The parts of the Vs UI; the classic DashboardDVIRActivity and ReportsActivity use their own. */
    protected DialogFragment newDVIRDialog() {
        return new VsNewDVIRDialogFragment(this);
    }

    protected DialogFragment reviewDVIRDialog(ReportService rs) {
        return new VsReviewDVIRDialogFragment(this, rs);
    }

    protected Class<?> inspectionActivity() {
        return VsDVIRInspectionActivity.class;
    }

    protected RecyclerView.Adapter<?> reportsAdapter(List<ReportService> reportServices) {
        // The adapter is also stored in the field, so the instance used by the list stays
        // reachable from the activity.
        return vsReportServiceAdapter = new VsReportServiceAdapter(reportServices, this);
    }

    private void LoadingUI() {
        mbNewDVIR = findViewById(R.id.mbNewDVIR);
        rvReportServices = findViewById(R.id.rvReportServices);
        mbBack = findViewById(R.id.mbBack);
    }

    /**
     * Linear search that returns the first template whose id equals templateId, or null when none
     * matches or the list is empty.
     */
    public CustomDVIRTemplate GetCustomDVIRTemplateById(List<CustomDVIRTemplate> customDVIRTemplates, int templateId) {

        for (CustomDVIRTemplate customDVIRTemplate : customDVIRTemplates) {
            if (customDVIRTemplate.getTemplateId() == templateId) {
                return customDVIRTemplate;
            }
        }

        return null;
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context with the app's chosen locale before any resources are resolved.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onBackPressed() {
        finish();
        // Plays the slide in the opposite direction from the one used when opening the inspection
        // activity.
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_reports);
        // requireNonNull throws if the theme supplies no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        this.setTitle(R.string.dvir_history);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter releases its reference to the report list and this activity.
        if (rvReportServices != null)
            rvReportServices.setAdapter(null);

        // Clears the shared start-activity flag that onPause and onResume set to true.
        MySingleton.getInstance().setFlagStartActivity(false);

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause sets the same shared state as onResume, so this activity stays recorded as the
        // foreground one while paused.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        // The order matters: the reports must be loaded and the views found before LoadingEvent
        // attaches listeners and the adapter to them.
        InitUI();
        LoadingUI();
        LoadingEvent();
    }
}
