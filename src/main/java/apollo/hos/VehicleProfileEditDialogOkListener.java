/*
 * Handles the OK button of the vehicle profile edit dialog. It reads the asset number, VIN, plate,
 * fuel type, registration state, subtype and form template from the dialog's views, then either
 * saves them through the owning activity or shows why it cannot. A tractor (owner.type equal to
 * the ASSET_TRACTOR ordinal) or a trailer is first looked up among the carrier's assets, and a
 * match leads to a confirmation dialog instead of validation. Otherwise the fields are validated,
 * with errors marked on the views and in the activity's shared error flag. A valid form is saved
 * with CreateTractorSelected or a CreateTrailerSelected method, and the activity's odometer dialog
 * is then dismissed.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import modelClasses.AssetSubtype;
import modelClasses.dvir.CustomDVIRTemplate;

import utils.Core;
import utils.KeyValue;
import utils.Utils;

class VehicleProfileEditDialogOkListener implements View.OnClickListener {
    /**
     * The views come from the edit dialog, but the VIN field is read from owner.activity, so both
     * must belong to the same screen when the button is pressed.
     */
    public VehicleProfileEditDialogOkListener(VehicleProfileEditDialog editDialog, EditText etTractorNumber, EditText etTractorPlate, Spinner spFuelType, Spinner spTractorState, Spinner spAssetSubtype, Spinner spFormTemplate, TextView tvMessage) {
        this.owner = editDialog;
        this.etTractorNumber = etTractorNumber;
        this.etTractorPlate = etTractorPlate;
        this.spFuelType = spFuelType;
        this.spTractorState = spTractorState;
        this.spAssetSubtype = spAssetSubtype;
        this.spFormTemplate = spFormTemplate;
        this.tvMessage = tvMessage;
    }

    @Override
    public void onClick(View view) {
        // Any exception thrown while reading, validating or saving ends in the catch below, which
        // shows the same not-saved message as a failed validation.
        try {
            String tractorNumber = etTractorNumber.getText().toString().trim();
            // Uppercases the VIN and removes dashes and spaces before any check. For example,
            // "ab-12 cd" becomes "AB12CD", which then fails the 17-character tractor rule.
            String tractorVIN = this.owner.activity.etTractorVIN.getText().toString().toUpperCase().replace("-", "").replace(" ", "").trim();
            String tractorPlate = etTractorPlate.getText().toString().trim();
            int fuelTypeId = ((KeyValue) spFuelType.getSelectedItem()).getId();
            String tractorRegState = ((KeyValue) spTractorState.getSelectedItem()).getValue();
            // With no subtype or template selected, 0 is passed on as the id.
            int subtypeId = 0;
            if (spAssetSubtype.getSelectedItem() != null)
                subtypeId = ((AssetSubtype) spAssetSubtype.getSelectedItem()).getSubtypeId();
            int templateId = 0;
            if (spFormTemplate.getSelectedItem() != null)
                templateId = ((CustomDVIRTemplate) spFormTemplate.getSelectedItem()).getTemplateId();
            // Copies the confirmation dialogs below can use.
            final int selectedSubtypeId = subtypeId, selectedTemplateId = templateId;

            // The error flag lives in the activity and is cleared on every click, so a failure
            // from an earlier click does not block this one; old field errors and the message are
            // cleared too.
            this.owner.activity.error = false;
            this.owner.activity.tvConfirmation.setText("");
            etTractorNumber.setError(null);
            this.owner.activity.etTractorVIN.setError(null);
            etTractorPlate.setError(null);
            tvMessage.setText("");

            if (this.owner.type == Core.AssetType.ASSET_TRACTOR.ordinal()) {
                // The match is kept in activity.assetNew. The Continue button below reads
                // assetNew's asset id when it is pressed, not when the dialog is built.
                this.owner.activity.assetNew = this.owner.activity.findToValidateTractor(tractorNumber, tractorVIN, tractorPlate);
                if (this.owner.activity.assetNew != null) {
                    // Only a number or VIN match offers the carrier's tractor. The stored VIN is
                    // compared without dashes, since the typed VIN has none by now.
                    if (this.owner.activity.assetNew.getNumber().equals(tractorNumber) ||
                            this.owner.activity.assetNew.getVin().replace("-", "").equals(tractorVIN.replace("-", ""))) {
                        this.owner.activity.assetNew.setByCarrier(true);
                        this.owner.activity.assetNew.setSelected(true);

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.owner.activity);
                        alertDialog.setCancelable(true).setTitle("").setMessage(this.owner.activity.getString(apollo.hos.R.string.text_tractor_by_carrier))
                                .setPositiveButton(this.owner.activity.getString(apollo.hos.R.string.continue_tag), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.dismiss();
                                        // Continues with the carrier's tractor: one with the same
                                        // number is reused, otherwise it is added under the
                                        // carrier tractor's id.
                                        owner.activity.CreateTractorSelected(tractorNumber, tractorVIN, tractorPlate, fuelTypeId, tractorRegState, selectedSubtypeId, selectedTemplateId, owner.activity.assetNew.getAssetId());
                                        if (owner.activity.alertDialogOdometer.isShowing()) {
                                            owner.activity.alertDialogOdometer.dismiss();
                                        }
                                    }
                                })
                                .setNegativeButton(this.owner.activity.getString(apollo.hos.R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.create().show();
                        return;
                    }

                    // A match on neither number nor VIN ends the click without saving. The plate
                    // field is flagged only if the plate is what matched.
                    if (tractorPlate.equals(this.owner.activity.assetNew.getPlate())) {
                        etTractorPlate.setError(this.owner.activity.getString(apollo.hos.R.string.text_plate_error));
                    }
                    return;
                }

                // These checks do not return early, so every invalid field is flagged on the same
                // click before the message is shown.
                if (tractorNumber.length() == 0 || tractorNumber.length() > 10) {
                    etTractorNumber.setError(this.owner.activity.getString(apollo.hos.R.string.field_between, 1, 10));
                    this.owner.activity.error = true;
                }

                if (tractorVIN.length() != 17) {
                    this.owner.activity.etTractorVIN.setError(this.owner.activity.getString(apollo.hos.R.string.vin_length_required));
                    this.owner.activity.error = true;
                }

                // Fuel type is required only when owner.type is 0, while state and subtype are
                // required for every tractor.
                if (this.owner.type == 0) {
                    if (((KeyValue) spFuelType.getSelectedItem()).getId() == 0) {
                        ((TextView) spFuelType.getSelectedView()).setError(this.owner.activity.getString(apollo.hos.R.string.field_required));
                        this.owner.activity.error = true;
                    }
                }

                if (((KeyValue) spTractorState.getSelectedItem()).getId() == 0) {
                    ((TextView) spTractorState.getSelectedView()).setError(this.owner.activity.getString(apollo.hos.R.string.field_required));
                    this.owner.activity.error = true;
                }

                // A subtype id of -1 counts as no subtype chosen.
                if (((AssetSubtype) spAssetSubtype.getSelectedItem()).getSubtypeId() == -1) {
                    ((TextView) spAssetSubtype.getSelectedView()).setError(this.owner.activity.getString(apollo.hos.R.string.field_required));
                    this.owner.activity.error = true;
                }

                // The VIN check runs only once every field rule has passed. Its warning cannot be
                // dismissed by tapping outside, and Continue saves the VIN as typed.
                if(!Utils.validateVin(tractorVIN) && !this.owner.activity.error) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.owner.activity);
                    alertDialog.setCancelable(false).setTitle("").setMessage(this.owner.activity.getString(apollo.hos.R.string.invalid_vin))
                            .setPositiveButton(this.owner.activity.getString(apollo.hos.R.string.continue_tag), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    // Saved as in the valid case below.
                                    int driverID = owner.asset != null ? owner.asset.getAssetId() : -1;
                                    owner.activity.CreateTractorSelected(tractorNumber, tractorVIN, tractorPlate, fuelTypeId, tractorRegState, selectedSubtypeId, selectedTemplateId, driverID);
                                    if (owner.activity.alertDialogOdometer.isShowing()) {
                                        owner.activity.alertDialogOdometer.dismiss();
                                    }
                                }
                            })
                            .setNegativeButton(this.owner.activity.getString(apollo.hos.R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.dismiss();
                                    }
                                });
                    alertDialog.create().show();
                    return;
                }

                if (!this.owner.activity.error) {
                    // The last argument is the dialog's asset id when owner.asset is set,
                    // otherwise -1.
                    int driverID = this.owner.asset != null ? this.owner.asset.getAssetId() : -1;
                    this.owner.activity.CreateTractorSelected(tractorNumber, tractorVIN, tractorPlate, fuelTypeId, tractorRegState, subtypeId, templateId, driverID);

                    // The odometer dialog is closed only after a save has been started, never when
                    // validation fails.
                    if (this.owner.activity.alertDialogOdometer.isShowing()) {
                        this.owner.activity.alertDialogOdometer.dismiss();
                    }
                } else {
                    tvMessage.setText(apollo.hos.R.string.vehicle_profile_not_saved_info);
                    tvMessage.setTextColor(Color.RED);
                }
            } else {
                // Trailers are looked up by number, VIN, plate and registration state. Any match
                // is offered as the carrier's trailer, with no second comparison like the tractor
                // one.
                this.owner.activity.assetNew = this.owner.activity.findTrailer(tractorNumber, tractorVIN, tractorPlate, tractorRegState);
                if (this.owner.activity.assetNew != null) {
                    this.owner.activity.assetNew.setByCarrier(true);
                    this.owner.activity.assetNew.setSelected(true);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.owner.activity);
                    alertDialog.setCancelable(true).setTitle("").setMessage(this.owner.activity.getString(apollo.hos.R.string.text_trailer_by_carrier))
                            .setPositiveButton(this.owner.activity.getString(apollo.hos.R.string.continue_tag), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    // The carrier's trailer takes the slot the valid case below
                                    // would give.
                                    int edit = owner.asset != null ? 1 : 0;
                                    // The slot is chosen by the selected trailer count or
                                    // owner.path. For example, two selected trailers with path 0
                                    // give slot 2, while a null list with path 0 falls through to
                                    // slot 3.
                                    if ((owner.activity.trailerListSelected != null && owner.activity.trailerListSelected.size() == 1) || owner.path == 1)
                                        owner.activity.CreateTrailerSelected1(tractorNumber, tractorVIN, tractorPlate, tractorRegState, selectedSubtypeId, selectedTemplateId, edit);
                                    else if ((owner.activity.trailerListSelected != null && owner.activity.trailerListSelected.size() == 2) || owner.path == 2)
                                        owner.activity.CreateTrailerSelected2(tractorNumber, tractorVIN, tractorPlate, tractorRegState, selectedSubtypeId, selectedTemplateId, edit);
                                    else owner.activity.CreateTrailerSelected3(tractorNumber, tractorVIN, tractorPlate, tractorRegState, selectedSubtypeId, selectedTemplateId, edit);
                                    if (owner.activity.alertDialogOdometer.isShowing()) {
                                        owner.activity.alertDialogOdometer.dismiss();
                                    }
                                }
                            })
                            .setNegativeButton(this.owner.activity.getString(apollo.hos.R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.dismiss();
                                    }
                                });
                    alertDialog.create().show();
                    return;
                }

                // Trailers allow numbers of up to 32 characters. Their VIN may be empty, but it
                // may not exceed 17 characters, and it is not checked with validateVin.
                if ((tractorNumber.length()) == 0 || (tractorNumber.length() > 32)) {
                    etTractorNumber.setError(this.owner.activity.getString(apollo.hos.R.string.field_between, 1, 32));
                    this.owner.activity.error = true;
                }

                if ((tractorVIN.length() > 17)) {
                    this.owner.activity.etTractorVIN.setError(this.owner.activity.getString(apollo.hos.R.string.field_up_to, 17));
                    this.owner.activity.error = true;
                }

                if (!this.owner.activity.error) {
                    // The last argument is 1 when the dialog holds an asset and 0 for a new
                    // trailer. The slot rule is the same as in the confirmation above.
                    if (this.owner.asset != null) {
                        if ((this.owner.activity.trailerListSelected != null && this.owner.activity.trailerListSelected.size() == 1) || this.owner.path == 1)
                            this.owner.activity.CreateTrailerSelected1(tractorNumber, tractorVIN, tractorPlate, tractorRegState, subtypeId, templateId,1);
                        else if ((this.owner.activity.trailerListSelected != null && this.owner.activity.trailerListSelected.size() == 2) || this.owner.path == 2)
                            this.owner.activity.CreateTrailerSelected2(tractorNumber, tractorVIN, tractorPlate, tractorRegState, subtypeId, templateId,1);
                        else this.owner.activity.CreateTrailerSelected3(tractorNumber, tractorVIN, tractorPlate, tractorRegState, subtypeId, templateId,1);
                    } else {
                        if ((this.owner.activity.trailerListSelected != null && this.owner.activity.trailerListSelected.size() == 1) || this.owner.path == 1)
                            this.owner.activity.CreateTrailerSelected1(tractorNumber, tractorVIN, tractorPlate, tractorRegState, subtypeId, templateId,0);
                        else if ((this.owner.activity.trailerListSelected != null && this.owner.activity.trailerListSelected.size() == 2) || this.owner.path == 2)
                            this.owner.activity.CreateTrailerSelected2(tractorNumber, tractorVIN, tractorPlate, tractorRegState, subtypeId, templateId,0);
                        else this.owner.activity.CreateTrailerSelected3(tractorNumber, tractorVIN, tractorPlate, tractorRegState, subtypeId, templateId,0);
                    }

                    if (this.owner.activity.alertDialogOdometer.isShowing()) {
                        this.owner.activity.alertDialogOdometer.dismiss();
                    }
                } else {
                    tvMessage.setText(apollo.hos.R.string.vehicle_profile_not_saved_info);
                    tvMessage.setTextColor(Color.RED);
                }
            }
        } catch (Exception ex) {
            tvMessage.setText(apollo.hos.R.string.vehicle_profile_not_saved_info);
            tvMessage.setTextColor(Color.RED);
        }
    }

    /**
     * The dialog whose type, asset and path choose the branch and arguments, and whose activity
     * holds the shared error flag, the VIN field, the found asset and the save methods.
     */
    final VehicleProfileEditDialog owner;
    final EditText etTractorNumber;
    final EditText etTractorPlate;
    final Spinner spFuelType;
    final Spinner spTractorState;
    final Spinner spAssetSubtype;
    final Spinner spFormTemplate;
    final TextView tvMessage;
}
