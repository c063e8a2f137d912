/*
 * Builds and shows the add or edit dialog for a tractor or trailer on top of
 * VehicleProfileActivity. run() inflates the form, prefills it from the asset, and fills the fuel,
 * state and subtype spinners, each with a "Select" entry at index 0. Their preselection is posted
 * to run after the adapters are attached. Picking a subtype rebuilds the template spinner and
 * shows or hides its row. The VIN field and the dialog are stored on the activity, where
 * VehicleProfileEditDialogOkListener and the save methods read them. The listener is attached to
 * the OK button after show().
 */
package apollo.hos;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bussinessLogic.AssetSubtypeBL;
import bussinessLogic.CustomDVIRTemplateBL;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.fuelReceipt.FuelType;

import utils.Core;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.LocaleManager;
import utils.Utils;

/**
 * Builds and shows the edit dialog for a tractor (type 0) or a trailer. A null asset means a new
 * entry with empty fields.
 */
class VehicleProfileEditDialog implements Runnable {
    /**
     * type is compared with the ordinal of ASSET_TRACTOR to choose tractor or trailer handling.
     * path is kept for the OK listener, which uses it to pick a trailer slot.
     */
    public VehicleProfileEditDialog(VehicleProfileActivity vehicleProfileActivity, Asset asset, int type, int path) {
        this.activity = vehicleProfileActivity;
        this.asset = asset;
        this.type = type;
        this.path = path;
    }

    @Override
    public void run() {
        final List<AssetSubtype> assetSubTypeList;
        List subtypes;
        Context appContext = activity;
        LayoutInflater inflater;
        inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent because setView on the dialog attaches it.
        View dialogView = inflater.inflate(R.layout.custom_edit_tractor, null, false);
        ImageView ivAssetImage = (ImageView) dialogView.findViewById(R.id.ivNumberLogo);

        TextView assetNumberLabel = (TextView) dialogView.findViewById(R.id.tvLabelTractorNumber);
        final EditText etTractorNumber = (EditText) dialogView.findViewById(R.id.etTractorNumber);

        TextView assetVINLabel = (TextView) dialogView.findViewById(R.id.tvTractorVIN);
        // The VIN field is stored on the activity because the OK handler reads it from there.
        activity.etTractorVIN = (EditText) dialogView.findViewById(R.id.etTractorVIN);

        TextView assetPlateLabel = (TextView) dialogView.findViewById(R.id.tvTractorPlate);
        final EditText etTractorPlate = (EditText) dialogView.findViewById(R.id.etTractorPlate);

        TextView assetStateLabel = (TextView) dialogView.findViewById(R.id.tvTractorState);
        final Spinner spTractorState = ((Spinner) dialogView.findViewById(R.id.spTractorState));

        TextView subTypeLabel = (TextView) dialogView.findViewById(R.id.tvAssetSubtype);
        final Spinner spAssetSubtype = ((Spinner) dialogView.findViewById(R.id.spAssetSubtype));

        final LinearLayout llFormTemplate = (LinearLayout) dialogView.findViewById(R.id.llFormTemplate);
        TextView tvFormTemplate = (TextView) dialogView.findViewById(R.id.tvFormTemplate);
        final Spinner spFormTemplate = ((Spinner) dialogView.findViewById(R.id.spFormTemplate));

        final TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);

        LinearLayout llFuelType = (LinearLayout) dialogView.findViewById(R.id.llFuelType);
        TextView tvFuelType = (TextView) dialogView.findViewById(R.id.tvFuelType);
        final Spinner spFuelType = ((Spinner) dialogView.findViewById(R.id.spFuelType));

        // Only the text fields are filled here; the spinner choices for an existing asset are set
        // in the posted blocks below.
        if (asset != null){
            etTractorNumber.setText(asset.getNumber());
            // Dashes are stripped so the prefilled VIN matches the normalized form that gets
            // validated.
            activity.etTractorVIN.setText(asset.getVin().replace("-", ""));
            etTractorPlate.setText(asset.getPlate());
        }

        // The fuel row is shown only for an existing asset of type 0, so new assets never show it.
        llFuelType.setVisibility(asset != null && asset.getType() == Core.AssetType.ASSET_TRACTOR.ordinal() ? View.VISIBLE : View.GONE);

        // Typing in the number or VIN field clears the message shown by an earlier OK; the plate
        // field has no such watcher.
        etTractorNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tvMessage.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        activity.etTractorVIN.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tvMessage.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // setFilters replaces any filters already on the field with the activity's filter.
        activity.etTractorVIN.setFilters(new InputFilter[]{activity.filter});

        // Each entry's id is the FuelType ordinal, so list index and id match; the preselection
        // loop compares ids with the asset's stored fuel type.
        final ArrayList<KeyValue> fuelList = new ArrayList<KeyValue>();

        // add all fuel types
        for(FuelType val : FuelType.values()) {
            // Ordinal 0 is shown as "Select", so id 0 in this list means no choice. The OK handler
            // rejects that value.
            if (val.ordinal() == 0){
                fuelList.add(new KeyValue(val.ordinal(), activity.getString(R.string.text_select)));
            }else{
                fuelList.add(new KeyValue(val.ordinal(), activity.getString(val.getResourceId())));
            }
        }

        KeyValueSpinner adapterFuelType = new KeyValueSpinner(activity, fuelList);
        spFuelType.setAdapter(adapterFuelType);
        // Preselection is posted so it runs after the adapter is attached.
        spFuelType.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An existing asset keeps its fuel type; a new one starts on "Select".
                    int selection = 0;
                    // Starts at 1 to skip the placeholder, and the asset != null test ends the
                    // loop at once for a new entry. For example, an asset with fuel type 3 selects
                    // index 3; an id with no match leaves "Select", which the OK handler rejects
                    // for type 0.
                    for (int i = 1; asset != null && i < fuelList.size(); i++) {
                        if (fuelList.get(i).getId() == asset.getFuelType()) {
                            selection = i;
                            break;
                        }
                    }
                    spFuelType.setSelection(selection);
                } catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics(VehicleProfileActivity.TAG + ".ShowEditTractorView: ", ex.getMessage());
                }
            }
        });

        // Ids are the RegistrationStateCode ordinals and values are the enum names. The
        // placeholder's value is the localized "Select" text.
        final ArrayList<KeyValue> registrationStateList = new ArrayList<KeyValue>();
        // add all REGISTRATION_STATE_CODE
        for(Core.RegistrationStateCode val : Core.RegistrationStateCode.values()) {
            if (val.ordinal() == 0){
                registrationStateList.add(new KeyValue(val.ordinal(), activity.getString(R.string.text_select)));
            }else{
                registrationStateList.add(new KeyValue(val.ordinal(), val.name()));
            }
        }

        KeyValueSpinner adapterTractorState = new KeyValueSpinner(activity, registrationStateList);
        spTractorState.setAdapter(adapterTractorState);
        spTractorState.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An existing asset keeps its registration state; a new one starts on "Select".
                    int selection = 0;
                    // Matched by value, so the asset's stored state must equal an enum name
                    // exactly; any other value leaves the "Select" entry.
                    for (int i = 1; asset != null && i < spTractorState.getCount(); i++) {
                        if (((KeyValue) spTractorState.getItemAtPosition(i)).getValue().equals(asset.getRegistrationState())) {
                            selection = i;
                            break;
                        }
                    }
                    spTractorState.setSelection(selection);
                } catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics(VehicleProfileActivity.TAG + ".ShowEditTractorView: ", ex.getMessage());
                }
            }
        });

        // The placeholder subtype uses id -1 at index 0, a value the OK handler treats as not
        // selected.
        AssetSubtype newSubTypeSelect = new AssetSubtype();
        // Index 0 is this placeholder.
        newSubTypeSelect.setSubtypeId(-1);
        newSubTypeSelect.setSubtypeText(activity.getString(R.string.text_select));

        assetSubTypeList = new ArrayList<AssetSubtype>();
        assetSubTypeList.add(newSubTypeSelect);
        // Subtypes are loaded for this asset type in the current language.
        subtypes = AssetSubtypeBL.GetAllSubtypesByAssetTypeAndLang(type, LocaleManager.getLangId());
        assetSubTypeList.addAll(subtypes);

        ArrayAdapter<AssetSubtype> adapterAssetSubtype = new ArrayAdapter<AssetSubtype>(activity,
                android.R.layout.simple_spinner_dropdown_item, (List) assetSubTypeList);

        spAssetSubtype.setAdapter(adapterAssetSubtype);
        // Runs after the item-selected listener below is registered, so a selection made here also
        // rebuilds the template spinner for the asset's subtype.
        spAssetSubtype.post(() -> {
            try {
                if (asset != null) {
                    // The loop starts at 1 to skip the placeholder. If nothing matches, the
                    // selection stays at 0 and the template row keeps its layout visibility.
                    for(int i =1; i < assetSubTypeList.size();i++){
                        if (assetSubTypeList.get(i).getSubtypeId().equals(asset.getSubtypeId())) {
                            spAssetSubtype.setSelection(i);
                            llFormTemplate.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                } else {
                    spAssetSubtype.setSelection(0);
                    llFormTemplate.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // A failure here is reported but does not stop the dialog from opening.
                Utils.SendErrorToFirebaseCrashlytics(VehicleProfileActivity.TAG + ".ShowEditTractorView: ", e.getMessage());
            }
        });

        spAssetSubtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // The placeholder at index 0 has id -1, so choosing it always hides the template
                // row.
                AssetSubtype selectedSubtype = (AssetSubtype) parent.getItemAtPosition(i);
                // The template row is shown only for a real subtype that has templates of this
                // asset type besides the placeholder.
                if (selectedSubtype.getSubtypeId() != -1 && CustomDVIRTemplateBL.GetLastCustomDVIRTemplate() != null) {
                    CustomDVIRTemplate selectTemplate = new CustomDVIRTemplate();
                    selectTemplate.setTemplateId(-1);
                    selectTemplate.setTemplateName(activity.getString(R.string.text_select));

                    final List<CustomDVIRTemplate> listTemplate = new ArrayList<>();
                    listTemplate.add(selectTemplate);
                    // Index 0 again holds a placeholder, with template id -1.
                    listTemplate.addAll(CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(type, selectedSubtype.getSubtypeId(), LocaleManager.getLangId()));

                    // A size of 1 means the query added nothing. For example, two matching
                    // templates give a size of 3 and show the row.
                    if (listTemplate.size() != 1) {
                        spFormTemplate.setAdapter(new ArrayAdapter<CustomDVIRTemplate>(activity, android.R.layout.simple_spinner_dropdown_item, listTemplate));
                        spFormTemplate.post(() -> {
                            try {
                                // An existing asset keeps its default template.
                                int selection = 0;
                                // A new entry, or a default id not in the list, stays on the
                                // placeholder, and the OK handler then reads -1 as the template
                                // id.
                                for (int t = 1; asset != null && t < listTemplate.size(); t++) {
                                    if (listTemplate.get(t).getTemplateId() == asset.getDefaultCustomDVIRTemplateId()) {
                                        selection = t;
                                        break;
                                    }
                                }
                                spFormTemplate.setSelection(selection);
                            } catch (Exception ex) {
                                Utils.SendErrorToFirebaseCrashlytics(VehicleProfileActivity.TAG + ".ShowEditTractorView: ", ex.getMessage());
                            }
                        });
                        llFormTemplate.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // Clearing the adapter leaves the spinner with no selected item, so the OK handler
                // passes 0 as the template id.
                llFormTemplate.setVisibility(View.GONE);
                spFormTemplate.setAdapter(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only the image and field labels depend on the type; the layout is the same for both.
        if(type == Core.AssetType.ASSET_TRACTOR.ordinal()){
            ivAssetImage.setImageResource(R.drawable.baseline_local_shipping_black);
            assetNumberLabel.setText(activity.getString(R.string.tractor_number) + ":");
            assetVINLabel.setText(activity.getString(R.string.tractor_vin) + ":");
            assetPlateLabel.setText(activity.getString(R.string.tct_info_tractor_license_plate) + ":");
            assetStateLabel.setText(activity.getString(R.string.tct_info_tractor_registration) + ":");
        }else{
            ivAssetImage.setImageResource(R.drawable.trailer_image_2);
            assetNumberLabel.setText(activity.getString(R.string.trailer_number) + ":");
            assetVINLabel.setText(activity.getString(R.string.tct_info_trailer_vin) + ":");
            assetPlateLabel.setText(activity.getString(R.string.tct_info_trailer_license_plate) + ":");
            assetStateLabel.setText(activity.getString(R.string.tct_info_trailer_registration) + ":");
        }

        // These labels are set the same way for tractors and trailers.
        tvFuelType.setText(activity.getString(R.string.text_fuel_type) + ":");
        subTypeLabel.setText(activity.getString(R.string.subtype) + ":");
        tvFormTemplate.setText(activity.getString(R.string.template_form) + ":");

        // Create dialog odometer
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(activity)
                        .setView(dialogView);

        // Both buttons are created with null listeners. The OK listener is replaced after show()
        // so that a failed validation does not dismiss the dialog.
        activity.alertDialogOdometer =
                alertDialogBuilder
                        .setTitle(type == Core.AssetType.ASSET_TRACTOR.ordinal() ? activity.getString(R.string.tractor_info) : activity.getString(R.string.trailer_info))
                        .setCancelable(true)
                        .setPositiveButton(activity.getString(R.string.ok), null)
                        .setNegativeButton(activity.getString(R.string.cancel), null)
                        .create();
        // show() must come first because getButton returns null before the dialog is shown.
        activity.alertDialogOdometer.show();
        // The views are passed to the listener directly, except the VIN field, which the listener
        // reads through the activity.
        activity.alertDialogOdometer.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new VehicleProfileEditDialogOkListener(this, etTractorNumber, etTractorPlate, spFuelType, spTractorState, spAssetSubtype, spFormTemplate, tvMessage));

    }

    /**
     * Null for a new entry. The OK listener uses it to choose between passing the asset's id and
     * -1 for a tractor, or between edit flags 1 and 0 for a trailer.
     */
    final Asset asset;
    final int type;
    /**
     * Read only by the OK listener, where 1 or 2 selects trailer slot 1 or 2 when the
     * selected-trailer count does not decide.
     */
    final int path;
    /**
     * Holds the fields this dialog writes (the VIN field and the dialog) and the save methods the
     * OK listener calls.
     */
    final VehicleProfileActivity activity;
}
