/*
 * Shows a dialog where the user picks who reviews a DVIR report: the active driver, a mechanic or
 * another person. For a mechanic or other it checks the typed name. Then it works out the next
 * report progress and inspector type, looks up one custom template for each of the first four
 * asset defect entries, and starts InspectionActivity with all of these as extras. A fragment
 * built with the no-argument constructor reloads its report in onAttach by the id kept in its
 * arguments. onCreateDialog and onCreateView inflate the same layout and hand it to
 * configureDialogView, which wires every listener.
 */
package apollo.hos.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import apollo.hos.InspectionActivity;
import apollo.hos.R;

import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.ReportBL;

import java.util.ArrayList;

import modelClasses.Driver;
import modelClasses.ReportService;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;

import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.MySingleton;
import utils.Utils;

public class ReviewDVIRDialogFragment extends DialogFragment {

    public static final String TAG = "ReviewDVIRDialogFragment";

    private Context context;

    private ReportService reportService;

    /**
     * Filled by position in the report's asset defect list when Continue is pressed (0 tractor, 1
     * to 3 trailers). A field still null falls back to the form template's code in the intent.
     */
    private CustomDVIRTemplate tractorTemplateSelected = null;
    private CustomDVIRTemplate trailer1TemplateSelected = null;
    private CustomDVIRTemplate trailer2TemplateSelected = null;
    private CustomDVIRTemplate trailer3TemplateSelected = null;

    /**
     * Used on first creation, when the caller already holds the report and a context.
     */
    public ReviewDVIRDialogFragment(Context context, ReportService reportService) {
        this.context = context;
        this.reportService = reportService;
        // The report's id is kept so a recreated fragment can read the report again.
        Bundle args = new Bundle();
        args.putInt("DVIRReportId", reportService.getLocalDVIRReportId());
        setArguments(args);
    }

    public ReviewDVIRDialogFragment() {
    }

    @Override
    public void onAttach(@NonNull Context c) {
        super.onAttach(c);
        // context is null only when the no-argument constructor built the fragment, so the report
        // must be read again from ReportBL by the saved id.
        if (this.context == null) {
            this.context = c;
            this.reportService = ReportBL.GeDVIRReportById(requireArguments().getInt("DVIRReportId"));
        }
    }

    private View configureDialogView(View dialogView) {
        final Spinner spInspector = dialogView.findViewById(R.id.spInspector);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        EditText etNameInspector = dialogView.findViewById(R.id.etNameInspector);
        LinearLayout llNameInspector = dialogView.findViewById(R.id.llNameInspector);
        final Button btnContinue = dialogView.findViewById(R.id.btnContinue);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);

        // The name row stays hidden until a mechanic or other reviewer is chosen.
        llNameInspector.setVisibility(View.GONE);

        tvTitle.setText(
                getString(R.string.text_review_the_report,
                        MySingleton.getInstance().getVehicleProfile().getTractorNumber())
        );

        Driver driver = MySingleton.getInstance().getActiveDriver();

        ArrayList<KeyValue> reviewers = new ArrayList<>();

        // With no active driver the list holds only mechanic and other, and the posted selection
        // below finds no driver entry.
        if (driver != null) {
            reviewers.add(new KeyValue(DVIReviewer.DRIVER.getCode(), driver.getFirstName() + " " + driver.getLastName()));
        }
        reviewers.add(new KeyValue(DVIReviewer.MECHANIC.getCode(), DVIReviewer.MECHANIC.getValue()));
        reviewers.add(new KeyValue(DVIReviewer.OTHER.getCode(), DVIReviewer.OTHER.getValue()));

        spInspector.setAdapter(new KeyValueSpinner(context, reviewers));

        // Posted to the spinner's queue so it runs after the adapter set here. The -1 check leaves
        // the default selection when no driver entry exists.
        spInspector.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int index = ((KeyValueSpinner) spInspector.getAdapter()).getIndexById(DVIReviewer.DRIVER.getCode());
                    if (index != -1) {
                        spInspector.setSelection(index);
                    }
                } catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".showDialogReviewDVIR: ", ex.getMessage());
                }
            }
        });

        spInspector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A driver needs no typed name because the spinner value already holds the full
                // name. Mechanic and other reveal the name row.
                if (id == DVIReviewer.MECHANIC.getCode() || id == DVIReviewer.OTHER.getCode()) {
                    llNameInspector.setVisibility(View.VISIBLE);
                } else {
                    llNameInspector.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnCancel.setOnClickListener(view -> dismiss());

        btnContinue.setOnClickListener(view -> {
            KeyValue selectedItem = (KeyValue) spInspector.getSelectedItem();
            String selectedItemValue = "";
            boolean errors = false;

            if (selectedItem != null) {
                if (selectedItem.getId() == DVIReviewer.MECHANIC.getCode() || selectedItem.getId() == DVIReviewer.OTHER.getCode()) {
                    selectedItemValue = etNameInspector.getText().toString().trim();
                    // The trimmed name must be 1 to 20 characters. For example "  Bob " becomes
                    // "Bob" and passes, while a 21-character name sets the error and keeps the
                    // dialog open.
                    if (selectedItemValue.length() == 0 || selectedItemValue.length() > 20) {
                        errors = true;
                        etNameInspector.setError(getString(R.string.field_required));
                    }
                } else {
                    selectedItemValue = selectedItem.getValue();
                }
            }

            if (!errors) {

                // Advances the progress one step: driver or co-driver certified becomes mechanic,
                // and mechanic becomes other. Any other value is left as it is.
                int reportProgress = reportService.getReportProgress();

                if (reportProgress == DVIRProgress.CERTIFIED_BY_DRIVER.getCode() ||
                        reportProgress == DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode()) {
                    reportProgress = DVIRProgress.CERTIFIED_BY_MECHANIC.getCode();
                } else if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                    reportProgress = DVIRProgress.CERTIFIED_BY_OTHER.getCode();
                }

                // The inspector defaults to mechanic and is other only when the advanced progress
                // is CERTIFIED_BY_OTHER. For example, a mechanic-certified report gives OTHER
                // progress and an OTHER inspector, whichever reviewer was picked.
                int TypeOfInspector = DVIReviewer.MECHANIC.getCode();
                if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                    TypeOfInspector = DVIReviewer.OTHER.getCode();
                }


                // Re-reads the stored progress rather than the local value. On a driver-certified
                // report, choosing Other skips the mechanic step: CERTIFIED_BY_DRIVER plus Other
                // gives CERTIFIED_BY_OTHER and an OTHER inspector instead of MECHANIC.
                if (reportService.getReportProgress().equals(DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) ||
                        reportService.getReportProgress().equals(DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode())) {
                    if (selectedItem.getId() == DVIReviewer.OTHER.getCode()) {
                        reportProgress = DVIRProgress.CERTIFIED_BY_OTHER.getCode();
                        TypeOfInspector = DVIReviewer.OTHER.getCode();
                    }
                }

                // Entries past the fourth are ignored. Fields the loop does not reach keep their
                // current value.
                for (int i = 0; i < reportService.getListAssetDVIRDefect().getAssetDVIRDefects().size(); i++) {
                    if (i == 0) {
                        tractorTemplateSelected = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                    } else if (i == 1) {
                        trailer1TemplateSelected = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                    } else if (i == 2) {
                        trailer2TemplateSelected = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                    } else if (i == 3) {
                        trailer3TemplateSelected = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                    }
                }

                DVIRFormTemplate ddvirTemplate = DVIRFormTemplate.getDDVIRFormTemplateByName(reportService.getFormTemplate());

                Intent intent = new Intent(context, InspectionActivity.class);
                // Each missing custom template falls back to the code of the report's form
                // template.
                intent.putExtra("TractorTemplateId", tractorTemplateSelected != null ? tractorTemplateSelected.getTemplateId() : ddvirTemplate.getCode().intValue());
                intent.putExtra("Trailer1TemplateId", trailer1TemplateSelected != null ? trailer1TemplateSelected.getTemplateId() : ddvirTemplate.getCode().intValue());
                intent.putExtra("Trailer2TemplateId", trailer2TemplateSelected != null ? trailer2TemplateSelected.getTemplateId() : ddvirTemplate.getCode().intValue());
                intent.putExtra("Trailer3TemplateId", trailer3TemplateSelected != null ? trailer3TemplateSelected.getTemplateId() : ddvirTemplate.getCode().intValue());
                intent.putExtra("TypeOfInspector", TypeOfInspector);
                intent.putExtra("TypeOfForm", reportService.getReportType());
                intent.putExtra("FormTemplateId", ddvirTemplate.getCode());
                intent.putExtra("DVIRReportId", reportService.getLocalDVIRReportId());
                intent.putExtra("InspectorName", selectedItemValue);
                // Sends the computed next progress, not the value stored on the report.
                intent.putExtra("ReportProgress", reportProgress);
                startActivity(intent);
                dismiss();
            }
        });

        return dialogView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog builder = super.onCreateDialog(savedInstanceState);

        // The context must be an Activity here, either the one passed to the constructor or the
        // one stored in onAttach.
        final View dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_dvir_review, null);

        configureDialogView(dialogView);

        // Android requires window features to be requested before setContentView.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialogView);


        return builder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When shown as a dialog, the view already comes from onCreateDialog, so the default is
        // returned to avoid inflating and wiring it twice. Embedded use inflates and configures
        // the view here instead.
        if (getShowsDialog()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        final View dialogView = inflater.inflate(R.layout.custom_dvir_review, null);

        return configureDialogView(dialogView);
    }
}
