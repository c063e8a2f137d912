/*
 * Item-click listener for the template drop-down of the new DVIR dialog. It captures the dialog's
 * custom-template layouts and drop-downs, the tractor asset and three trailer assets when built,
 * and on each pick hands them, together with the adapter's parent, view, position and id, to the
 * fragment's static onTemplateItemSelected. Only references are kept, so views are read as they
 * are at pick time while the assets stay fixed.
 */
package helios.hos.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

import modelClasses.Asset;

/**
 * Template pick of the new DVIR dialog: hands the pick and the dialog's fields to
 * VsNewDVIRDialogFragment.onTemplateItemSelected.
 */
class DvirDialogItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Passed first so the static handler can act on this fragment.
     */
    private final VsNewDVIRDialogFragment fragment;
    /**
     * Here the vehicle layout comes after the three trailer layouts, unlike in the accept
     * listener's argument list.
     */
    private final TextInputLayout tilCustomTemplateTrailer1, tilCustomTemplateTrailer2, tilCustomTemplateTrailer3, tilCustomTemplateVehicle;
    /**
     * The tractor asset is captured here as well as the trailers.
     */
    private final Asset tractorAsset, trailerAsset1, trailerAsset2, trailerAsset3;
    private final AutoCompleteTextView actvCustomTemplateVehicle, actvCustomTemplateTrailer1, actvCustomTemplateTrailer2,
            actvCustomTemplateTrailer3, actvTemplateForm;

    /**
     * Many parameters share a type, so a swapped pair of layouts or drop-downs would compile
     * without error; keep this order matched with the call below.
     */
    DvirDialogItemClickListener(VsNewDVIRDialogFragment fragment, TextInputLayout tilCustomTemplateTrailer1, TextInputLayout tilCustomTemplateTrailer2,
                                TextInputLayout tilCustomTemplateTrailer3, TextInputLayout tilCustomTemplateVehicle, Asset tractorAsset,
                                AutoCompleteTextView actvCustomTemplateVehicle, Asset trailerAsset1, AutoCompleteTextView actvCustomTemplateTrailer1,
                                Asset trailerAsset2, AutoCompleteTextView actvCustomTemplateTrailer2, Asset trailerAsset3,
                                AutoCompleteTextView actvCustomTemplateTrailer3, AutoCompleteTextView actvTemplateForm) {
        this.fragment = fragment;
        this.tilCustomTemplateTrailer1 = tilCustomTemplateTrailer1;
        this.tilCustomTemplateTrailer2 = tilCustomTemplateTrailer2;
        this.tilCustomTemplateTrailer3 = tilCustomTemplateTrailer3;
        this.tilCustomTemplateVehicle = tilCustomTemplateVehicle;
        this.tractorAsset = tractorAsset;
        this.actvCustomTemplateVehicle = actvCustomTemplateVehicle;
        this.trailerAsset1 = trailerAsset1;
        this.actvCustomTemplateTrailer1 = actvCustomTemplateTrailer1;
        this.trailerAsset2 = trailerAsset2;
        this.actvCustomTemplateTrailer2 = actvCustomTemplateTrailer2;
        this.trailerAsset3 = trailerAsset3;
        this.actvCustomTemplateTrailer3 = actvCustomTemplateTrailer3;
        this.actvTemplateForm = actvTemplateForm;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's own arguments are appended last, so the handler receives the pick's
        // position and id together with the dialog's fields.
        VsNewDVIRDialogFragment.onTemplateItemSelected(fragment, tilCustomTemplateTrailer1, tilCustomTemplateTrailer2, tilCustomTemplateTrailer3,
                tilCustomTemplateVehicle, tractorAsset, actvCustomTemplateVehicle, trailerAsset1, actvCustomTemplateTrailer1, trailerAsset2,
                actvCustomTemplateTrailer2, trailerAsset3, actvCustomTemplateTrailer3, actvTemplateForm, parent, view, position, id);
    }
}
