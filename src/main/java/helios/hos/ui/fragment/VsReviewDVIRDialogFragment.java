/*
 * Shows a dialog where someone reviewing an existing DVIR report picks who is reviewing it: the
 * active driver, a mechanic or another person, and for the last two a typed name. On accept, it
 * works out the report's next certification step and the inspector type from the report's current
 * progress. It looks up one custom template for each asset defect entry, opens
 * VsDVIRInspectionActivity with all of these as intent extras, then closes itself. The report and
 * context come from the two-argument constructor, or, after the fragment is recreated through the
 * empty constructor, from onAttach using the id stored in the arguments. The view is built in
 * onCreateDialog when the fragment is shown as a dialog, and in onCreateView otherwise.
 */
package helios.hos.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import apollo.hos.R;

import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.ReportBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.ui.activity.VsDVIRInspectionActivity;

import java.util.ArrayList;

import modelClasses.Driver;
import modelClasses.ReportService;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;

import utils.KeyValue;
import utils.MySingleton;

public class VsReviewDVIRDialogFragment extends DialogFragment {

    public static final String TAG = VsReviewDVIRDialogFragment.class.getSimpleName();

    private Context context;

    private Driver activeDriver;
    private ArrayList<KeyValue> inspectors;

    /**
     * Set only by picking an entry in the drop-down; it stays null when the user types a name
     * without picking, and the accept handler then treats the typed text as the inspector name.
     */
    private KeyValue inspectorTypeSelected = null;
    /**
     * Filled by position from the report's asset defect list: index 0 is the tractor and 1 to 3
     * the trailers. A null field makes the intent fall back to the form template's code.
     */
    private CustomDVIRTemplate tractorTemplateSelected = null;
    private CustomDVIRTemplate trailer1TemplateSelected = null;
    private CustomDVIRTemplate trailer2TemplateSelected = null;
    private CustomDVIRTemplate trailer3TemplateSelected = null;
    private ReportService reportService;

    public VsReviewDVIRDialogFragment(final Context context, final ReportService reportService) {
        this.context = context;
        this.reportService = reportService;
        // The report's id is kept so a recreated fragment can read the report again.
        Bundle args = new Bundle();
        args.putInt("DVIRReportId", reportService.getLocalDVIRReportId());
        setArguments(args);
    }

    /**
     * Lets the framework recreate the fragment; context and report then stay null until onAttach
     * restores them, which happens before onCreateDialog uses them.
     */
    public VsReviewDVIRDialogFragment() {
    }

    @Override
    public void onAttach(@NonNull Context c) {
        super.onAttach(c);
        // Only a fragment built through the empty constructor reaches this branch; it reloads the
        // report from the id that the other constructor stored.
        if (this.context == null) {
            this.context = c;
            this.reportService = ReportBL.GeDVIRReportById(requireArguments().getInt("DVIRReportId"));
        }
    }

    private View configureDialogView(final View root) {
        activeDriver = MySingleton.getInstance().getActiveDriver();

        final MaterialTextView mtvMessage = root.findViewById(R.id.mtvMessage);
        final AutoCompleteTextView actvInspectorType = root.findViewById(R.id.actvInspectorType);
        final TextInputLayout tilInspectorName = root.findViewById(R.id.tilInspectorName);
        final MaterialButton mbCancel = root.findViewById(R.id.mbCancel);
        final MaterialButton mbAccept = root.findViewById(R.id.mbAccept);

        mtvMessage.setText(getString(R.string.text_review_the_report, MySingleton.getInstance().getVehicleProfile().getTractorNumber()));

        inspectors = new ArrayList<>();
        // The driver entry is offered only when an active driver exists, and its value is the
        // driver's first and last name rather than a fixed label.
        if (activeDriver != null)
            inspectors.add(new KeyValue(DVIReviewer.DRIVER.getCode(), activeDriver.getFirstName() + " " + activeDriver.getLastName()));

        inspectors.add(new KeyValue(DVIReviewer.MECHANIC.getCode(), DVIReviewer.MECHANIC.getValue()));
        inspectors.add(new KeyValue(DVIReviewer.OTHER.getCode(), DVIReviewer.OTHER.getValue()));

        actvInspectorType.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, inspectors));
        actvInspectorType.setOnItemClickListener((parent, view, position, id) -> {
            inspectorTypeSelected = (KeyValue) parent.getItemAtPosition(position);
            // The name field is shown only for Mechanic or Other; picking the driver hides it,
            // because that entry's value already holds the driver's name.
            tilInspectorName.setVisibility(inspectorTypeSelected.getId() == DVIReviewer.MECHANIC.getCode() || inspectorTypeSelected.getId() == DVIReviewer.OTHER.getCode() ?
                    View.VISIBLE : View.GONE);
        });

        mbCancel.setOnClickListener(v -> dismiss());

        mbAccept.setOnClickListener(v -> {
            boolean hasEmptyFields = false;
            // Get Inspector Name
            String inspectorName = "";
            // With no type chosen, the typed name is taken, and an empty name field blocks the
            // accept.
            if (inspectorTypeSelected == null) {
                if (tilInspectorName.getEditText().getText().toString().trim().isEmpty()) {
                    Toast.makeText(context, getString(R.string.field_required), Toast.LENGTH_SHORT).show();
                    hasEmptyFields = true;
                } else
                    inspectorName = tilInspectorName.getEditText().getText().toString().trim();
            } else if (inspectorTypeSelected.getId() == DVIReviewer.MECHANIC.getCode() || inspectorTypeSelected.getId() == DVIReviewer.OTHER.getCode()) {
                if (tilInspectorName.getEditText().getText().toString().trim().isEmpty()) {
                    Toast.makeText(context, getString(R.string.field_required), Toast.LENGTH_SHORT).show();
                    hasEmptyFields = true;
                } else
                    inspectorName = tilInspectorName.getEditText().getText().toString().trim();
            } else
                inspectorName = inspectorTypeSelected.getValue();

            if (hasEmptyFields)
                return;

            // Get Report Progress
            int reportProgress = reportService.getReportProgress();
            // Advances the certification one step: driver or co-driver moves to mechanic, and
            // mechanic moves to other; any other progress value is passed on unchanged.
            if (reportProgress == DVIRProgress.CERTIFIED_BY_DRIVER.getCode() || reportProgress == DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode())
                reportProgress = DVIRProgress.CERTIFIED_BY_MECHANIC.getCode();
            else if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode())
                reportProgress = DVIRProgress.CERTIFIED_BY_OTHER.getCode();

            // The inspector type follows the new progress, not the drop-down; for example, a
            // report at CERTIFIED_BY_MECHANIC becomes CERTIFIED_BY_OTHER with type OTHER whatever
            // was picked.
            int typeOfInspector = DVIReviewer.MECHANIC.getCode();
            if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode())
                typeOfInspector = DVIReviewer.OTHER.getCode();

            // The stored progress is read again here because reportProgress was already advanced;
            // choosing Other on a driver-certified report skips the mechanic step, so it goes
            // straight to CERTIFIED_BY_OTHER with type OTHER.
            if (reportService.getReportProgress().equals(DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) || reportService.getReportProgress().equals(DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode()))// If the report has only been reviewed by the Driver
                if (inspectorTypeSelected != null && inspectorTypeSelected.getId() == DVIReviewer.OTHER.getCode()) {
                    reportProgress = DVIRProgress.CERTIFIED_BY_OTHER.getCode();
                    typeOfInspector = DVIReviewer.OTHER.getCode();
                }

            // Get the templates
            for (int i = 0; i < reportService.getListAssetDVIRDefect().getAssetDVIRDefects().size(); i++)
                if (i == 0)
                    tractorTemplateSelected = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                else if (i == 1)
                    trailer1TemplateSelected = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                else if (i == 2)
                    trailer2TemplateSelected = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());
                else if (i == 3)
                    trailer3TemplateSelected = CustomDVIRTemplateBL.GetCustomDVIRTemplateById(reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(i).getTemplateId());

            // Go to DVIR Screen
            DVIRFormTemplate dvirFormTemplate = DVIRFormTemplate.getDDVIRFormTemplateByName(reportService.getFormTemplate());

            // Each of the four template extras uses the custom template found for that position,
            // or else the code of the form template named by the report; defect entries past index
            // 3 are not used.
            Intent intent = new Intent(context, VsDVIRInspectionActivity.class);
            intent.putExtra("TractorTemplateId", tractorTemplateSelected != null ? tractorTemplateSelected.getTemplateId() : dvirFormTemplate.getCode());
            intent.putExtra("Trailer1TemplateId", trailer1TemplateSelected != null ? trailer1TemplateSelected.getTemplateId() : dvirFormTemplate.getCode());
            intent.putExtra("Trailer2TemplateId", trailer2TemplateSelected != null ? trailer2TemplateSelected.getTemplateId() : dvirFormTemplate.getCode());
            intent.putExtra("Trailer3TemplateId", trailer3TemplateSelected != null ? trailer3TemplateSelected.getTemplateId() : dvirFormTemplate.getCode());
            intent.putExtra("TypeOfForm", reportService.getReportType());
            intent.putExtra("TypeOfInspector", typeOfInspector);
            intent.putExtra("FormTemplateId", dvirFormTemplate.getCode());
            intent.putExtra("DVIRReportId", reportService.getLocalDVIRReportId());
            intent.putExtra("InspectorName", inspectorName);
            // Carries the advanced progress computed above, not the report's stored value.
            intent.putExtra("ReportProgress", reportProgress);
            startActivity(intent);
            // The dialog closes after the activity starts, and the slide transition is applied to
            // the host, so the context must be an Activity.
            dismiss();
            ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        });

        return root;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final @Nullable Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog, which builds the Dialog with it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomAlertDialog);
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Inflated with the activity's inflater and no parent because the dialog window supplies
        // the container; the cast needs an Activity context.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_vs_dvir_review, null);

        configureDialogView(view);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // As a dialog, the content was already set in onCreateDialog, so the default result is
        // returned; otherwise the same layout is inflated and wired as an embedded view.
        if (getShowsDialog())
            return super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_vs_dvir_review, null);
        return configureDialogView(view);
    }
}
