/*
 * Lets a driver choose the inspection form (United States, the Canadian schedules, a Quebec list,
 * crane, or per-unit custom templates), the form type and the inspector, then starts
 * InspectionActivity with the chosen ids as extras. onCreateDialog, or onCreateView when the
 * fragment is not shown as a dialog, inflates the layout and hands it to configureDialogView,
 * which wires every listener. That method reads the current vehicle profile from MySingleton and
 * resolves the tractor and up to three trailers to Asset records. The custom-template listener
 * fills one spinner per unit and records its results in the four template fields and
 * missingTemplate, which the Continue handler then reads to validate the choice and build the
 * intent.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import apollo.hos.InspectionActivity;
import apollo.hos.R;
import apollo.hos.VehicleProfileActivity;

import bussinessLogic.AssetBL;
import bussinessLogic.CustomDVIRTemplateBL;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRFormType;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;

import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

/**
 * Dialog fragment whose whole UI is configured once per inflation by configureDialogView; its
 * state lives in the fields below and in the closures of the listeners that method installs.
 */
public class NewDVIRDialogFragment extends DialogFragment {
    public static final String TAG = NewDVIRDialogFragment.class.getSimpleName();
    /**
     * Used for adapters, toasts and intents, and cast to Activity for inflation and finishing, so
     * it must be an Activity and must be set before onCreateDialog runs.
     */
    private Context context;
    /**
     * The four template fields hold the current choice per unit: the placeholder (id -1) or the
     * unit's default after the custom radio is checked, then on Continue the spinner choice or
     * null, where null makes the intent fall back to the form template code.
     */
    private CustomDVIRTemplate tractorTemplateSelected = null;
    private CustomDVIRTemplate trailer1TemplateSelected = null;
    private CustomDVIRTemplate trailer2TemplateSelected = null;
    private CustomDVIRTemplate trailer3TemplateSelected = null;
    /**
     * True when the custom listener found a present unit with no usable template; while the custom
     * radio is checked it stops Continue from launching the inspection.
     */
    private boolean missingTemplate = false;

    /**
     * Keeps the caller's context, so onAttach will not replace it.
     */
    public NewDVIRDialogFragment(Context c) {
        this.context = c;
    }

    /**
     * No-argument form for when the fragment is built without a context; onAttach then supplies
     * one.
     */
    public NewDVIRDialogFragment() {
    }

    @Override
    public void onAttach(@NonNull Context c) {
        super.onAttach(c);
        // Only fills the context when no constructor value exists, so a context passed in
        // explicitly takes priority over the attached one.
        if (this.context == null) {
            this.context = c;
        }
    }

    /**
     * Linear scan that returns the index of the first entry whose template id equals the selected
     * one, or 0 when none match, which lands on the placeholder at index 0. Example: list
     * [Select(-1), A(5), B(9)] with selected id 9 gives 2. Callers only pass a non-null selection.
     */
    private int GetPositionOfTemplate(CustomDVIRTemplate templateSelected, List<CustomDVIRTemplate> templateData) {
        int spinnerPosition = 0;
        for (int i = 0; i < templateData.size(); i++) {
            if (templateData.get(i).getTemplateId() == templateSelected.getTemplateId()) {
                spinnerPosition = i;
                break;
            }
        }
        return spinnerPosition;
    }

    /**
     * Finds every view in the inflated layout, looks up the assets of the current vehicle profile,
     * installs the radio, spinner and button listeners, and returns the same view it was given.
     */
    private View configureDialogView(final View v) {
        final Spinner spInspector = (Spinner) v.findViewById(R.id.spInspector);
        final Spinner spTypeForm = (Spinner) v.findViewById(R.id.spTypeForm);
        final RadioButton rbDvirEu = (RadioButton) v.findViewById(R.id.rb_dvir_eu);
        final RadioButton rbDvirCanada1 = (RadioButton) v.findViewById(R.id.rb_dvir_canada1);
        final RadioButton rbCanadaS12 = (RadioButton) v.findViewById(R.id.rb_dvir_canada_without_ctpat);
        final RadioButton rbCanadaS2 = (RadioButton) v.findViewById(R.id.rb_dvir_canada_shcedule_2);
        final RadioButton rbCanadaS3 = (RadioButton) v.findViewById(R.id.rb_dvir_canada_shcedule_3);
        final RadioButton rbCanadaQuebec = (RadioButton) v.findViewById(R.id.rb_dvir_canada2);
        final RadioButton rbDvirCrane = (RadioButton) v.findViewById(R.id.rb_dvir_crane);
        final RadioButton rbCustom = (RadioButton) v.findViewById(R.id.rb_dvir_custom_template);
        final LinearLayout llQuebecOptions = (LinearLayout) v.findViewById(R.id.llQuebecOptions);
        final LinearLayout llCustomOptions = (LinearLayout) v.findViewById(R.id.llCustomOptions);
        final RadioButton rbCanadaQuebecList1 = (RadioButton) v.findViewById(R.id.rb_dvir_list_1);
        final RadioButton rbCanadaQuebecList2 = (RadioButton) v.findViewById(R.id.rb_dvir_list_2);
        final RadioButton rbCanadaQuebecList3 = (RadioButton) v.findViewById(R.id.rb_dvir_list_3);
        final LinearLayout llVehicleTemplate = (LinearLayout) v.findViewById(R.id.llVehicleTemplate);
        final LinearLayout llTrailer1Template = (LinearLayout) v.findViewById(R.id.llTrailer1Template);
        final LinearLayout llTrailer2Template = (LinearLayout) v.findViewById(R.id.llTrailer2Template);
        final LinearLayout llTrailer3Template = (LinearLayout) v.findViewById(R.id.llTrailer3Template);
        final Spinner spVehicleTemplate = (Spinner) v.findViewById(R.id.spVehicleTemplate);
        final Spinner spTrailer1Template = (Spinner) v.findViewById(R.id.spTrailer1Template);
        final Spinner spTrailer2Template = (Spinner) v.findViewById(R.id.spTrailer2Template);
        final Spinner spTrailer3Template = (Spinner) v.findViewById(R.id.spTrailer3Template);
        Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
        Button btnChangeProfile = (Button) v.findViewById(R.id.btnChangeProfile);
        Button btnContinue = (Button) v.findViewById(R.id.btnContinue);

        // A null asset means that unit is not part of the profile; its template row stays hidden
        // and its flag is not checked on Continue.
        Asset tractorSelected = null;
        Asset trailer1Selected = null;
        Asset trailer2Selected = null;
        Asset trailer3Selected = null;

        // The tractor is looked up by its asset id only when that id is positive.
        if(MySingleton.getInstance().getVehicleProfile().getHosAssetId() > 0){
            tractorSelected = AssetBL.GetAssetsById(MySingleton.getInstance().getVehicleProfile().getHosAssetId());
        }

        // Each trailer is looked up by home base, trailer number and VIN, and only when its number
        // is non-empty; the last two search fields are passed as empty strings.
        if(!MySingleton.getInstance().getVehicleProfile().getTrailerNumber().isEmpty()){
            trailer1Selected = AssetBL.GetAssetsByFields(MySingleton.getInstance().getVehicleProfile().getHosHomeBaseId(), MySingleton.getInstance().getVehicleProfile().getTrailerNumber(), MySingleton.getInstance().getVehicleProfile().getTrailerVin(), "", "");
        }

        if(!MySingleton.getInstance().getVehicleProfile().getTrailerNumber2().isEmpty()){
            trailer2Selected = AssetBL.GetAssetsByFields(MySingleton.getInstance().getVehicleProfile().getHosHomeBaseId(), MySingleton.getInstance().getVehicleProfile().getTrailerNumber2(), MySingleton.getInstance().getVehicleProfile().getTrailerVin2(), "", "");
        }

        if(!MySingleton.getInstance().getVehicleProfile().getTrailerNumber3().isEmpty()){
            trailer3Selected = AssetBL.GetAssetsByFields(MySingleton.getInstance().getVehicleProfile().getHosHomeBaseId(), MySingleton.getInstance().getVehicleProfile().getTrailerNumber3(), MySingleton.getInstance().getVehicleProfile().getTrailerVin3(), "", "");
        }

        // Final copies so the anonymous listeners below can capture the looked-up assets.
        final Asset finalTractorSelected = tractorSelected;
        final Asset finalTrailer1Selected = trailer1Selected;
        final Asset finalTrailer2Selected = trailer2Selected;
        final Asset finalTrailer3Selected = trailer3Selected;

        // Cleared on each configuration so a flag left from an earlier showing does not block
        // Continue before the custom radio is touched.
        missingTemplate = false;

        // Checking Quebec also checks list 1, so Continue always finds a Quebec list chosen;
        // unchecking just hides the list options.
        rbCanadaQuebec.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            rbCanadaQuebecList1.setChecked(true);
                            llQuebecOptions.setVisibility(View.VISIBLE);
                        } else {
                            llQuebecOptions.setVisibility(View.GONE);
                        }
                    }
                }
        );

        // Runs whenever the custom radio changes. On check it loads templates per unit by type (0
        // for the tractor, 1 for trailers), the asset's subtype and the current language, prepends
        // a placeholder, fills that unit's spinner and preselects the asset's default. It marks
        // each unit ok or not, and a present unit that is not ok hides all rows and sets
        // missingTemplate.
        final CompoundButton.OnCheckedChangeListener customListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                boolean tractorOk = false;
                boolean trailer1Ok = false;
                boolean trailer2Ok = false;
                boolean trailer3Ok = false;

                // Reset on every call so unchecking the radio and checking it again re-evaluates
                // from scratch.
                missingTemplate = false;

                if (!b) {
                    llCustomOptions.setVisibility(View.GONE);
                } else {
                    // This branch runs only while the radio is already checked, so the call leaves
                    // the state unchanged and does not fire the listener again.
                    rbCustom.setChecked(true);
                    llCustomOptions.setVisibility(View.VISIBLE);

                    // A single placeholder instance is shared at index 0 of every unit's list; its
                    // id of -1 never equals a positive default id, and position 0 is what Continue
                    // treats as "nothing chosen".
                    CustomDVIRTemplate selectOption = new CustomDVIRTemplate();
                    selectOption.setTemplateId(-1);
                    selectOption.setTemplateName(getString(R.string.select));

                    // With no tractor the list is empty, so tractorOk stays false and the custom
                    // option is reported as missing a tractor template.
                    List<CustomDVIRTemplate> customTractorTemplates = finalTractorSelected != null ? CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(0, finalTractorSelected.getSubtypeId(), LocaleManager.getLangId()) : new ArrayList<CustomDVIRTemplate>();
                    if (customTractorTemplates.size() > 0) {
                        customTractorTemplates.add(0, selectOption);
                        // Starts the field at the placeholder so it never keeps a template left
                        // from an earlier run.
                        tractorTemplateSelected = selectOption;

                        spVehicleTemplate.setAdapter(new ArrayAdapter<CustomDVIRTemplate>(context, android.R.layout.simple_spinner_dropdown_item, customTractorTemplates));

                        // A positive default id is looked up among active templates only; when the
                        // asset is restricted (flag 1) the spinner is locked so the driver cannot
                        // change the default.
                        if (finalTractorSelected.getDefaultCustomDVIRTemplateId() > 0) {
                            tractorTemplateSelected = GetCustomDVIRTemplateById(customTractorTemplates, finalTractorSelected.getDefaultCustomDVIRTemplateId());
                            if(finalTractorSelected.getIsCustomDVIRRestricted() == 1) {
                                spVehicleTemplate.setEnabled(false);
                            }else {
                                spVehicleTemplate.setEnabled(true);
                            }

                            // A default id that is absent from the list or inactive yields null,
                            // which counts as a missing template.
                            if (tractorTemplateSelected == null) {
                                tractorOk = false;
                            } else {
                                spVehicleTemplate.setSelection(GetPositionOfTemplate(tractorTemplateSelected, customTractorTemplates));
                                tractorOk = true;
                            }
                        } else {
                            //No default Template for tractor
                            tractorOk = true;
                        }

                        // The row is shown even when the unit is not ok; the check after the
                        // trailers hides every row in that case.
                        llVehicleTemplate.setVisibility(View.VISIBLE);
                    } else {
                        //There arent templates for tractor
                        llVehicleTemplate.setVisibility(View.GONE);
                        // No template exists for this subtype, so custom inspection cannot cover
                        // the tractor.
                        tractorOk = false;
                    }

                    // Trailer 1 follows the same steps as the tractor with type 1.
                    if (finalTrailer1Selected != null) {
                        List<CustomDVIRTemplate> customTrailerTemplates = CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(1, finalTrailer1Selected.getSubtypeId(), LocaleManager.getLangId());
                        if (customTrailerTemplates.size() > 0) {
                            customTrailerTemplates.add(0, selectOption);
                            trailer1TemplateSelected = selectOption;

                            spTrailer1Template.setAdapter(new ArrayAdapter<CustomDVIRTemplate>(context, android.R.layout.simple_spinner_dropdown_item, customTrailerTemplates));

                            if (finalTrailer1Selected.getDefaultCustomDVIRTemplateId() > 0) {
                                trailer1TemplateSelected = GetCustomDVIRTemplateById(customTrailerTemplates, finalTrailer1Selected.getDefaultCustomDVIRTemplateId());
                                if(finalTrailer1Selected.getIsCustomDVIRRestricted() == 1) {
                                    spTrailer1Template.setEnabled(false);
                                }else {
                                    spTrailer1Template.setEnabled(true);
                                }

                                if (trailer1TemplateSelected == null) {
                                    trailer1Ok = false;
                                } else {
                                    spTrailer1Template.setSelection(GetPositionOfTemplate(trailer1TemplateSelected, customTrailerTemplates));
                                    trailer1Ok = true;
                                }
                            } else {
                                //No default Template for trailer
                                trailer1Ok = true;
                            }

                            llTrailer1Template.setVisibility(View.VISIBLE);
                        } else {
                            //There arent templates for trailer
                            llTrailer1Template.setVisibility(View.GONE);
                            trailer1Ok = false;
                        }
                    } else {
                        // Absent trailer: its row is hidden and trailer1Ok is ignored by the
                        // checks below.
                        llTrailer1Template.setVisibility(View.GONE);
                    }

                    // Trailer 2, same steps as trailer 1.
                    if (finalTrailer2Selected != null) {
                        List<CustomDVIRTemplate> customTrailer2Templates = CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(1, finalTrailer2Selected.getSubtypeId(), LocaleManager.getLangId());
                        if (customTrailer2Templates.size() > 0) {
                            customTrailer2Templates.add(0, selectOption);
                            trailer2TemplateSelected = selectOption;

                            spTrailer2Template.setAdapter(new ArrayAdapter<CustomDVIRTemplate>(context, android.R.layout.simple_spinner_dropdown_item, customTrailer2Templates));

                            if (finalTrailer2Selected.getDefaultCustomDVIRTemplateId() > 0) {
                                trailer2TemplateSelected = GetCustomDVIRTemplateById(customTrailer2Templates, finalTrailer2Selected.getDefaultCustomDVIRTemplateId());
                                if(finalTrailer2Selected.getIsCustomDVIRRestricted() == 1) {
                                    spTrailer2Template.setEnabled(false);
                                }else {
                                    spTrailer2Template.setEnabled(true);
                                }

                                if (trailer2TemplateSelected == null) {
                                    trailer2Ok = false;
                                } else {
                                    spTrailer2Template.setSelection(GetPositionOfTemplate(trailer2TemplateSelected, customTrailer2Templates));
                                    trailer2Ok = true;
                                }
                            } else {
                                //No default Template for trailer
                                trailer2Ok = true;
                            }

                            llTrailer2Template.setVisibility(View.VISIBLE);
                        } else {
                            //There arent templates for trailer
                            llTrailer2Template.setVisibility(View.GONE);
                            trailer2Ok = false;
                        }
                    } else {
                        llTrailer2Template.setVisibility(View.GONE);
                    }

                    // Trailer 3, same steps as trailer 1.
                    if (finalTrailer3Selected != null) {
                        List<CustomDVIRTemplate> customTrailer3Templates = CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(1, finalTrailer3Selected.getSubtypeId(), LocaleManager.getLangId());
                        if (customTrailer3Templates.size() > 0) {
                            customTrailer3Templates.add(0, selectOption);
                            trailer3TemplateSelected = selectOption;

                            spTrailer3Template.setAdapter(new ArrayAdapter<CustomDVIRTemplate>(context, android.R.layout.simple_spinner_dropdown_item, customTrailer3Templates));

                            if (finalTrailer3Selected.getDefaultCustomDVIRTemplateId() > 0) {
                                trailer3TemplateSelected = GetCustomDVIRTemplateById(customTrailer3Templates, finalTrailer3Selected.getDefaultCustomDVIRTemplateId());
                                if(finalTrailer3Selected.getIsCustomDVIRRestricted() == 1) {
                                    spTrailer3Template.setEnabled(false);
                                }else {
                                    spTrailer3Template.setEnabled(true);
                                }

                                if (trailer3TemplateSelected == null) {
                                    trailer3Ok = false;
                                } else {
                                    spTrailer3Template.setSelection(GetPositionOfTemplate(trailer3TemplateSelected, customTrailer3Templates));
                                    trailer3Ok = true;
                                }
                            } else {
                                //No default Template for trailer
                                trailer3Ok = true;
                            }

                            llTrailer3Template.setVisibility(View.VISIBLE);
                        } else {
                            //There arent templates for trailer
                            llTrailer3Template.setVisibility(View.GONE);
                            trailer3Ok = false;
                        }
                    } else {
                        llTrailer3Template.setVisibility(View.GONE);
                    }

                    // If any present unit is not ok, all template rows are hidden and only the
                    // first failure is reported, in the order tractor, trailer 1, 2, 3. Example:
                    // tractor ok, trailer 1 with no templates and trailer 2 with an inactive
                    // default gives only the trailer 1 toast, with missingTemplate set.
                    if (!tractorOk || (finalTrailer1Selected != null && trailer1Ok == false) || (finalTrailer2Selected != null && trailer2Ok == false) || (finalTrailer3Selected != null && trailer3Ok == false)) {
                        llVehicleTemplate.setVisibility(View.GONE);
                        llTrailer1Template.setVisibility(View.GONE);
                        llTrailer2Template.setVisibility(View.GONE);
                        llTrailer3Template.setVisibility(View.GONE);

                        if (!tractorOk) {
                            missingTemplate = true;
                            Toast.makeText(context, getString(R.string.missing_custom_template_for_tractor), Toast.LENGTH_LONG).show();
                        } else if (finalTrailer1Selected != null && trailer1Ok == false) {
                            missingTemplate = true;
                            Toast.makeText(context, getString(R.string.missing_custom_template_for_trailer_1), Toast.LENGTH_LONG).show();
                        } else if (finalTrailer2Selected != null && trailer2Ok == false) {
                            missingTemplate = true;
                            Toast.makeText(context, getString(R.string.missing_custom_template_for_trailer_2), Toast.LENGTH_LONG).show();
                        } else if (finalTrailer3Selected != null && trailer3Ok == false) {
                            missingTemplate = true;
                            Toast.makeText(context, getString(R.string.missing_custom_template_for_trailer_3), Toast.LENGTH_LONG).show();
                        }
                    }

                }
            }
        };

        // The listener is attached before any radio is checked below, so later programmatic
        // changes to the custom radio also go through it.
        rbCustom.setOnCheckedChangeListener(customListener);

        // The custom option is offered only when at least one custom template is stored locally.
        if(CustomDVIRTemplateBL.GetLastCustomDVIRTemplate() != null){
            rbCustom.setVisibility(View.VISIBLE);
        }else{
            rbCustom.setVisibility(View.GONE);
        }

        // Preselects by the active driver's rule set: Canadian rules check schedule 1, any other
        // rule set checks rbDvirEu, which Continue maps to UNITED_STATES.
        if (!Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet())) {
            rbDvirEu.setChecked(true);
        } else {
            rbDvirCanada1.setChecked(true);
        }

        // The crane form is offered only when the SkyLab configuration is active.
        if (Utils.isSkyLabConfig()) {
            rbDvirCrane.setVisibility(View.VISIBLE);
        } else {
            rbDvirCrane.setVisibility(View.GONE);
        }

        // The inspector list holds only the active driver, keyed by the DRIVER reviewer code; with
        // no driver it is empty.
        Driver driver = MySingleton.getInstance().getActiveDriver();
        List<KeyValue> typeInspector = new ArrayList<>();
        if (driver != null) {
            typeInspector.add(new KeyValue(DVIReviewer.DRIVER.getCode(), driver.getFirstName() + " " + driver.getLastName()));
        }
        KeyValueSpinner adapterInspector = new KeyValueSpinner(this.context, typeInspector);
        spInspector.setAdapter(adapterInspector);
        // Selection is posted so it runs after the spinner has its adapter and layout; a -1 index
        // is skipped and any exception is sent to Crashlytics instead of being thrown.
        spInspector.post(new Runnable() {
            @Override
            public void run() {
                try {
                    KeyValueSpinner adapter = (KeyValueSpinner) spInspector.getAdapter();
                    int position = adapter.getIndexById(DVIReviewer.DRIVER.getCode());
                    if (position != -1) {
                        spInspector.setSelection(position);
                    }
                } catch (Exception e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".spInspector.post: ", e.getMessage());
                }
            }
        });

        // Three form types are offered, and PRE_TRIP is preselected by the same posted pattern as
        // the inspector spinner.
        List<KeyValue> typeForm = new ArrayList<>();
        typeForm.add(new KeyValue(DVIRFormType.PRE_TRIP.getCode(), DVIRFormType.PRE_TRIP.getValue()));
        typeForm.add(new KeyValue(DVIRFormType.POST_TRIP.getCode(), DVIRFormType.POST_TRIP.getValue()));
        typeForm.add(new KeyValue(DVIRFormType.AD_HOC.getCode(), DVIRFormType.AD_HOC.getValue()));
        KeyValueSpinner adapterForm = new KeyValueSpinner(this.context, typeForm);
        spTypeForm.setAdapter(adapterForm);
        spTypeForm.post(new Runnable() {
            @Override
            public void run() {
                try {
                    KeyValueSpinner adapter = (KeyValueSpinner) spTypeForm.getAdapter();
                    int position = adapter.getIndexById(DVIRFormType.PRE_TRIP.getCode());
                    if (position != -1) {
                        spTypeForm.setSelection(position);
                    }
                } catch (Exception e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".spTypeForm.post: ", e.getMessage());
                }
            }
        });

        // Cancel only closes the dialog; nothing is launched.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Closes the dialog, opens the vehicle profile screen tagged with origin "dvir_reports"
        // and finishes the hosting activity, which relies on context being an Activity.
        btnChangeProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                Intent i = new Intent(context, VehicleProfileActivity.class);
                i.putExtra("origin", "dvir_reports");
                startActivity(i);
                ((Activity)context).finish();
            }
        });

        // Final aliases of the radios for capture by the Continue listener.
        final RadioButton btnUnitedStates = rbDvirEu;
        final RadioButton btnCanadaS1 = rbDvirCanada1;
        final RadioButton btnCrane = rbDvirCrane;
        final RadioButton btnCustom = rbCustom;

        // Builds the form choice from the radios, validates the custom selections, resolves each
        // unit's template and starts the inspection.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts from UNITED_STATES, and each checked radio below overwrites it; later
                // checks win, so custom, tested last, takes priority.
                DVIRFormTemplate formTemplate = DVIRFormTemplate.UNITED_STATES;

                if (btnUnitedStates != null && btnUnitedStates.isChecked()) {
                    formTemplate = DVIRFormTemplate.UNITED_STATES;
                }

                if (btnCanadaS1 != null && btnCanadaS1.isChecked()) {
                    formTemplate = DVIRFormTemplate.CANADA_SCHEDULE_1;
                }

                if (rbCanadaS12 != null && rbCanadaS12.isChecked()) {
                    formTemplate = DVIRFormTemplate.CANADA_SCHEDULE_1_WITHOUT_CTPAT;
                }

                if (rbCanadaS2 != null && rbCanadaS2.isChecked()) {
                    formTemplate = DVIRFormTemplate.CANADA_SCHEDULE_2;
                }

                if (rbCanadaS3 != null && rbCanadaS3.isChecked()) {
                    formTemplate = DVIRFormTemplate.CANADA_SCHEDULE_3;
                }

                // A Quebec list is read only while the Quebec radio itself is checked.
                if (rbCanadaQuebec != null && rbCanadaQuebec.isChecked()) {
                    if (rbCanadaQuebecList1 != null && rbCanadaQuebecList1.isChecked()) {
                        formTemplate = DVIRFormTemplate.CANADA_QUEBEC_LIST_1;
                    }
                    if (rbCanadaQuebecList2 != null && rbCanadaQuebecList2.isChecked()) {
                        formTemplate = DVIRFormTemplate.CANADA_QUEBEC_LIST_2;
                    }
                    if (rbCanadaQuebecList3 != null && rbCanadaQuebecList3.isChecked()) {
                        formTemplate = DVIRFormTemplate.CANADA_QUEBEC_LIST_3;
                    }
                }

                if (btnCrane != null && btnCrane.isChecked()) {
                    formTemplate = DVIRFormTemplate.CRANE;
                }

                if (btnCustom != null && btnCustom.isChecked()) {
                    formTemplate = DVIRFormTemplate.CUSTOM_TEMPLATE;
                }

                // Both spinners use KeyValue items, so the selected items carry the codes sent as
                // extras.
                KeyValue type = (KeyValue) spTypeForm.getSelectedItem();
                KeyValue inspector = (KeyValue) spInspector.getSelectedItem();

                // Validation chain: the first failing case shows a toast and nothing is launched.
                // A missing template blocks outright, and an unrestricted unit left on the
                // placeholder at position 0 is rejected; restricted units are skipped because
                // their spinner is locked on the default.
                if(btnCustom.isChecked() && missingTemplate == true){
                    Toast.makeText(context, getString(R.string.select_other_template_form), Toast.LENGTH_SHORT).show();
                }else if(btnCustom.isChecked() && finalTractorSelected.getIsCustomDVIRRestricted() == 0 && spVehicleTemplate.getSelectedItemPosition() == 0){
                    Toast.makeText(context, getString(R.string.select_template_for_vehicle), Toast.LENGTH_SHORT).show();
                }else if(btnCustom.isChecked() && finalTrailer1Selected != null && finalTrailer1Selected.getIsCustomDVIRRestricted() == 0 && spTrailer1Template.getSelectedItemPosition() == 0){
                    Toast.makeText(context, getString(R.string.select_template_for_trailer) + "1", Toast.LENGTH_SHORT).show();
                }else if(btnCustom.isChecked() && finalTrailer2Selected != null && finalTrailer2Selected.getIsCustomDVIRRestricted() == 0 && spTrailer2Template.getSelectedItemPosition() == 0){
                    Toast.makeText(context, getString(R.string.select_template_for_trailer) + "2", Toast.LENGTH_SHORT).show();
                }else if(btnCustom.isChecked() && finalTrailer3Selected != null && finalTrailer3Selected.getIsCustomDVIRRestricted() == 0 && spTrailer3Template.getSelectedItemPosition() == 0){
                    Toast.makeText(context, getString(R.string.select_template_for_trailer) + "3", Toast.LENGTH_SHORT).show();
                }else{
                    // Per unit: a real selection (position above 0) is used; a restricted unit
                    // takes whatever its locked spinner shows; otherwise null. Without the custom
                    // radio every unit is null.
                    if(btnCustom.isChecked()){
                        if(spVehicleTemplate.getSelectedItemPosition() > 0){
                            tractorTemplateSelected = (CustomDVIRTemplate)spVehicleTemplate.getSelectedItem();
                        }else if(finalTractorSelected != null && finalTractorSelected.getIsCustomDVIRRestricted() == 1){
                            tractorTemplateSelected = (CustomDVIRTemplate)spVehicleTemplate.getSelectedItem();
                        }else{
                            tractorTemplateSelected = null;
                        }
                    }else{
                        tractorTemplateSelected = null;
                    }

                    if(btnCustom.isChecked()){
                        if(finalTrailer1Selected != null && spTrailer1Template.getSelectedItemPosition() > 0){
                            trailer1TemplateSelected = (CustomDVIRTemplate)spTrailer1Template.getSelectedItem();
                        }else if(finalTrailer1Selected != null && finalTrailer1Selected.getIsCustomDVIRRestricted() == 1){
                            trailer1TemplateSelected = (CustomDVIRTemplate)spTrailer1Template.getSelectedItem();
                        }else{
                            trailer1TemplateSelected = null;
                        }
                    }else{
                        trailer1TemplateSelected = null;
                    }

                    if(btnCustom.isChecked()){
                        if(finalTrailer2Selected != null && spTrailer2Template.getSelectedItemPosition() > 0){
                            trailer2TemplateSelected = (CustomDVIRTemplate)spTrailer2Template.getSelectedItem();
                        }else if(finalTrailer2Selected != null && finalTrailer2Selected.getIsCustomDVIRRestricted() == 1){
                            trailer2TemplateSelected = (CustomDVIRTemplate)spTrailer2Template.getSelectedItem();
                        }else{
                            trailer2TemplateSelected = null;
                        }
                    }else{
                        trailer2TemplateSelected = null;
                    }

                    if(btnCustom.isChecked()){
                        if(finalTrailer3Selected != null && spTrailer3Template.getSelectedItemPosition() > 0){
                            trailer3TemplateSelected = (CustomDVIRTemplate)spTrailer3Template.getSelectedItem();
                        }else if(finalTrailer3Selected != null && finalTrailer3Selected.getIsCustomDVIRRestricted() == 1){
                            trailer3TemplateSelected = (CustomDVIRTemplate)spTrailer3Template.getSelectedItem();
                        }else{
                            trailer3TemplateSelected = null;
                        }
                    }else{
                        trailer3TemplateSelected = null;
                    }

                    // Each unit's extra carries its template id, or the form template code when
                    // its field is null. Example: United States form without custom gives all four
                    // unit extras the UNITED_STATES code, the same value as FormTemplateId.
                    Intent i = new Intent(context, InspectionActivity.class);
                    i.putExtra("TractorTemplateId", (tractorTemplateSelected != null ? tractorTemplateSelected.getTemplateId() : formTemplate.getCode()));
                    i.putExtra("Trailer1TemplateId", (trailer1TemplateSelected != null ? trailer1TemplateSelected.getTemplateId() : formTemplate.getCode()));
                    i.putExtra("Trailer2TemplateId", (trailer2TemplateSelected != null ? trailer2TemplateSelected.getTemplateId() : formTemplate.getCode()));
                    i.putExtra("Trailer3TemplateId", (trailer3TemplateSelected != null ? trailer3TemplateSelected.getTemplateId() : formTemplate.getCode()));
                    i.putExtra("TypeOfInspector", inspector.getId());
                    i.putExtra("TypeOfForm", type.getId());
                    i.putExtra("FormTemplateId", formTemplate.getCode());
                    // The inspector name matches the single entry in the inspector spinner, or is
                    // empty when there is no active driver.
                    i.putExtra("InspectorName", (driver != null ? driver.getFirstName() + " " + driver.getLastName() : ""));
                    // Every inspection started from this dialog begins at the CERTIFIED_BY_DRIVER
                    // progress code.
                    i.putExtra("ReportProgress", DVIRProgress.CERTIFIED_BY_DRIVER.getCode());
                    startActivity(i);
                    // Dismissed only after the inspection has started.
                    dismiss();
                }
            }
        });
        return v;
    }

    /**
     * Returns the first template with the given id whose active flag is 1, or null, so a default
     * pointing at an inactive template is treated as missing.
     */
    public CustomDVIRTemplate GetCustomDVIRTemplateById(List<CustomDVIRTemplate> templates, int id){
        for (CustomDVIRTemplate s : templates) {
            if (s.getTemplateId() == id && s.getActive() == 1) {
                return s;
            }
        }

        return null;
    }

    /**
     * Inflates through the Activity's inflater, so context must be an Activity, configures the
     * view and removes the title; requestWindowFeature has to run before setContentView or the
     * window rejects it.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_list_dvir_new, null);

        configureDialogView(v);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        return dialog;
    }

    /**
     * When shown as a dialog, the content was already set in onCreateDialog, so the default is
     * returned; embedded use inflates and configures a fresh view here instead.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getShowsDialog()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        View v = inflater.inflate(R.layout.custom_list_dvir_new, null);
        return configureDialogView(v);
    }

    /**
     * Delegates to the standard DialogFragment show without change.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
    }
}
