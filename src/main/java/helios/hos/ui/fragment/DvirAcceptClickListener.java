/*
 * Click listener that captures the new DVIR dialog's input layouts, drop-downs and three trailer
 * assets when built and, on each click, passes them with the clicked view to the fragment's static
 * validateAndStartInspection. It keeps no state apart from these references, so the views are read
 * in whatever state they are in at click time, while the assets stay as they were when the
 * listener was made.
 */
package helios.hos.ui.fragment;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

import modelClasses.Asset;

/**
 * Accept button of the new DVIR dialog: hands the dialog's fields to
 * VsNewDVIRDialogFragment.validateAndStartInspection.
 */
class DvirAcceptClickListener implements View.OnClickListener {
    /**
     * Passed as the first argument so the static method can act on this fragment.
     */
    private final VsNewDVIRDialogFragment fragment;
    /**
     * One layout per dialog field, handed over so the static method gets every field's layout
     * along with the drop-downs.
     */
    private final TextInputLayout tilInspector, tilTypeForm, tilCustomTemplateVehicle, tilCustomTemplateTrailer1,
            tilCustomTemplateTrailer2, tilCustomTemplateTrailer3;
    /**
     * Only references are held; the text inside each drop-down is whatever it shows when the
     * button is clicked.
     */
    private final AutoCompleteTextView actvTypeForm, actvTemplateForm, actvCustomTemplateVehicle, actvCustomTemplateTrailer1,
            actvCustomTemplateTrailer2, actvCustomTemplateTrailer3;
    /**
     * Fixed at construction; a trailer chosen after the listener is built is not seen here.
     */
    private final Asset trailerAsset1, trailerAsset2, trailerAsset3;

    /**
     * Each trailer asset comes just before its own drop-down here; many parameters share a type,
     * so a swapped pair would compile without error.
     */
    DvirAcceptClickListener(VsNewDVIRDialogFragment fragment, TextInputLayout tilInspector, TextInputLayout tilTypeForm,
                            TextInputLayout tilCustomTemplateVehicle, TextInputLayout tilCustomTemplateTrailer1, TextInputLayout tilCustomTemplateTrailer2,
                            TextInputLayout tilCustomTemplateTrailer3, AutoCompleteTextView actvTypeForm, AutoCompleteTextView actvTemplateForm,
                            AutoCompleteTextView actvCustomTemplateVehicle, Asset trailerAsset1, AutoCompleteTextView actvCustomTemplateTrailer1,
                            Asset trailerAsset2, AutoCompleteTextView actvCustomTemplateTrailer2, Asset trailerAsset3,
                            AutoCompleteTextView actvCustomTemplateTrailer3) {
        this.fragment = fragment;
        this.tilInspector = tilInspector;
        this.tilTypeForm = tilTypeForm;
        this.tilCustomTemplateVehicle = tilCustomTemplateVehicle;
        this.tilCustomTemplateTrailer1 = tilCustomTemplateTrailer1;
        this.tilCustomTemplateTrailer2 = tilCustomTemplateTrailer2;
        this.tilCustomTemplateTrailer3 = tilCustomTemplateTrailer3;
        this.actvTypeForm = actvTypeForm;
        this.actvTemplateForm = actvTemplateForm;
        this.actvCustomTemplateVehicle = actvCustomTemplateVehicle;
        this.trailerAsset1 = trailerAsset1;
        this.actvCustomTemplateTrailer1 = actvCustomTemplateTrailer1;
        this.trailerAsset2 = trailerAsset2;
        this.actvCustomTemplateTrailer2 = actvCustomTemplateTrailer2;
        this.trailerAsset3 = trailerAsset3;
        this.actvCustomTemplateTrailer3 = actvCustomTemplateTrailer3;
    }

    @Override
    public void onClick(View v) {
        // Arguments follow the constructor's order, with the clicked view added last.
        VsNewDVIRDialogFragment.validateAndStartInspection(fragment, tilInspector, tilTypeForm, tilCustomTemplateVehicle,
                tilCustomTemplateTrailer1, tilCustomTemplateTrailer2, tilCustomTemplateTrailer3, actvTypeForm, actvTemplateForm,
                actvCustomTemplateVehicle, trailerAsset1, actvCustomTemplateTrailer1, trailerAsset2, actvCustomTemplateTrailer2,
                trailerAsset3, actvCustomTemplateTrailer3, v);
    }
}
