/*
 * Builds and runs the dialog that starts a new vehicle inspection report for the active driver's
 * current tractor and up to three trailers. configureDialogView reads the vehicle profile from
 * MySingleton, looks up the matching assets, fills the inspector, inspection type and form
 * template dropdowns, and wires the listeners. A template pick reaches handleTemplateItemSelected,
 * which either maps it to a fixed form or loads per-asset custom templates. Accept reaches
 * validateAndStartInspectionInternal, which checks the fields and launches
 * VsDVIRInspectionActivity. The selection fields are shared state: the listeners write them and
 * the accept path reads them, so the dialog view must be configured before either handler runs.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.CustomDVIRTemplateBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import helios.hos.ui.activity.VsDVIRInspectionActivity;
import helios.hos.ui.activity.VsVehicleProfileActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRFormType;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;

import utils.KeyValue;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

public class VsNewDVIRDialogFragment extends DialogFragment {
    public static final String TAG = "VsNewDVIRDialogFragment";
    /**
     * Host context used for adapters, toasts and launching activities; later code casts it to
     * Activity, so it must be one.
     */
    private Context context;
    private Driver activeDriver;
    /**
     * Currently chosen inspection type entry; its id is sent as the TypeOfForm extra.
     */
    private KeyValue inspectionType;
    /**
     * Inspector entry sent as TypeOfInspector; set to the first list entry and not changed
     * afterwards.
     */
    private KeyValue inspector;
    private ArrayList<KeyValue> inspectors;
    /**
     * Starts at UNITED_STATES so the accept path has a form code even if the template dropdown is
     * never touched; it is reset to this value whenever a custom template choice is rejected.
     */
    private DVIRFormTemplate dvirFormTemplate = DVIRFormTemplate.UNITED_STATES;
    /**
     * Null means no custom template is chosen for that slot, and the accept path then sends the
     * form template code in its place; the same rule holds for the three trailer fields below.
     */
    private CustomDVIRTemplate tractorTemplateSelected = null;
    private CustomDVIRTemplate trailer1TemplateSelected = null;
    private CustomDVIRTemplate trailer2TemplateSelected = null;
    private CustomDVIRTemplate trailer3TemplateSelected = null;

    /**
     * Keeps the caller's context; onAttach only replaces it when it is still null.
     */
    public VsNewDVIRDialogFragment(Context context) {
        this.context = context;
    }

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the fragment;
     * context then comes from onAttach.
     */
    public VsNewDVIRDialogFragment() {
    }

    @Override
    public void onAttach(@NonNull Context c) {
        super.onAttach(c);
        // A context passed to the constructor takes priority over the one delivered at attach
        // time.
        if (this.context == null) {
            this.context = c;
        }
    }

    /**
     * Returns the same view it receives, so onCreateView can return the configured view directly.
     * If the tractor asset cannot be found, no control is filled or wired, and the layout is
     * returned untouched.
     */
    private View configureDialogView(View view) {
        // Recoger la información del conductor Activo
        activeDriver = MySingleton.getInstance().getActiveDriver();
        // The tractor comes from the profile's HOS asset id, while each trailer is resolved by
        // home base, number and VIN.
        Asset tractorAsset = AssetBL.GetAssetsById(MySingleton.getInstance().getVehicleProfile().getHosAssetId());
        Asset trailer1Asset = null;
        // A trailer is looked up only when its number in the profile is non-empty; otherwise its
        // asset stays null, and that null later hides its template field and skips its validation.
        if (!MySingleton.getInstance().getVehicleProfile().getTrailerNumber().isEmpty()) {
            trailer1Asset = AssetBL.GetAssetsByFields(MySingleton.getInstance().getVehicleProfile().getHosHomeBaseId(), MySingleton.getInstance().getVehicleProfile().getTrailerNumber(), MySingleton.getInstance().getVehicleProfile().getTrailerVin(), "", "");
        }
        Asset trailer2Asset = null;
        if (!MySingleton.getInstance().getVehicleProfile().getTrailerNumber2().isEmpty()) {
            trailer2Asset = AssetBL.GetAssetsByFields(MySingleton.getInstance().getVehicleProfile().getHosHomeBaseId(), MySingleton.getInstance().getVehicleProfile().getTrailerNumber2(), MySingleton.getInstance().getVehicleProfile().getTrailerVin2(), "", "");
        }
        Asset trailer3Asset = null;
        if (!MySingleton.getInstance().getVehicleProfile().getTrailerNumber3().isEmpty()) {
            trailer3Asset = AssetBL.GetAssetsByFields(MySingleton.getInstance().getVehicleProfile().getHosHomeBaseId(), MySingleton.getInstance().getVehicleProfile().getTrailerNumber3(), MySingleton.getInstance().getVehicleProfile().getTrailerVin3(), "", "");
        }

        if (tractorAsset != null) {
            // Controles
            TextInputLayout tilTractorNumber = view.findViewById(R.id.tilTractorNumber);

            TextInputLayout tilInspector = view.findViewById(R.id.tilInspector);
            AutoCompleteTextView actvInspector = view.findViewById(R.id.actvInspector);

            TextInputLayout tilTypeForm = view.findViewById(R.id.tilTypeForm);
            AutoCompleteTextView actvTypeForm = view.findViewById(R.id.actvTypeForm);

            TextInputLayout tilTemplateForm = view.findViewById(R.id.tilTemplateForm);
            AutoCompleteTextView actvTemplateForm = view.findViewById(R.id.actvTemplateForm);

            TextInputLayout tilCustomTemplateVehicle = view.findViewById(R.id.tilCustomTemplateVehicle);
            AutoCompleteTextView actvCustomTemplateVehicle = view.findViewById(R.id.actvCustomTemplateVehicle);

            TextInputLayout tilCustomTemplateTrailer1 = view.findViewById(R.id.tilCustomTemplateTrailer1);
            AutoCompleteTextView actvCustomTemplateTrailer1 = view.findViewById(R.id.actvCustomTemplateTrailer1);

            TextInputLayout tilCustomTemplateTrailer2 = view.findViewById(R.id.tilCustomTemplateTrailer2);
            AutoCompleteTextView actvCustomTemplateTrailer2 = view.findViewById(R.id.actvCustomTemplateTrailer2);

            TextInputLayout tilCustomTemplateTrailer3 = view.findViewById(R.id.tilCustomTemplateTrailer3);
            AutoCompleteTextView actvCustomTemplateTrailer3 = view.findViewById(R.id.actvCustomTemplateTrailer3);

            MaterialButton btnChangeTractor = view.findViewById(R.id.mbChangeTractor);
            MaterialButton btnCancel = view.findViewById(R.id.mbCancel);
            MaterialButton btnAccept = view.findViewById(R.id.mbAccept);

            // requireNonNull makes a layout whose tractor field has no inner EditText fail right
            // here rather than later.
            Objects.requireNonNull(tilTractorNumber.getEditText()).setText(tractorAsset.getNumber());

            // Adaptamos Inspectores en el dropdown
            inspectors = new ArrayList<KeyValue>();

            // Only the active driver is offered as an inspector, using the DRIVER reviewer code as
            // the entry id.
            if (activeDriver != null) {
                inspectors.add(new KeyValue(DVIReviewer.DRIVER.getCode(), activeDriver.getFirstName() + " " + activeDriver.getLastName()));
            }

            ArrayAdapter<KeyValue> adapterInspectors = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, inspectors);
            actvInspector.setAdapter(adapterInspectors);
            // Passing false to setText shows the first entry without filtering, so the dropdown
            // still lists every option; the same call pattern is used for the other dropdowns.
            actvInspector.setText(actvInspector.getAdapter().getItem(0).toString(), false);
            inspector = inspectors.get(0);

            // Adaptamos Tipos de Fórmularios en el dropdown
            ArrayList<KeyValue> tdvirs = new ArrayList<>();
            tdvirs.add(new KeyValue(DVIRFormType.PRE_TRIP.getCode(), DVIRFormType.PRE_TRIP.getValue()));
            tdvirs.add(new KeyValue(DVIRFormType.POST_TRIP.getCode(), DVIRFormType.POST_TRIP.getValue()));
            tdvirs.add(new KeyValue(DVIRFormType.AD_HOC.getCode(), DVIRFormType.AD_HOC.getValue()));

            ArrayAdapter<KeyValue> adapterTdvirs = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, tdvirs);
            actvTypeForm.setAdapter(adapterTdvirs);
            actvTypeForm.setText(actvTypeForm.getAdapter().getItem(0).toString(), false);
            inspectionType = tdvirs.get(0);

            actvTypeForm.setOnItemClickListener((parent, typeView, typePosition, typeId) -> {
                // Keeps inspectionType in step with whatever the user picks from the type
                // dropdown.
                inspectionType = (KeyValue) parent.getItemAtPosition(typePosition);
            });


            // Adaptamos Templates de Fórmularios en el dropdown

            // ---- United States ---- //

            ArrayList<KeyValue> templates = new ArrayList<>();

            // UNITED_STATES is added first on purpose: position 0 is the fallback that the
            // template dropdown shows at start and after a rejected custom choice.
            templates.add(new KeyValue(DVIRFormTemplate.UNITED_STATES.getCode(), getString(R.string.item_dvir_name_eu)));

            templates.add(new KeyValue(DVIRFormTemplate.CANADA_SCHEDULE_1.getCode(), getString(R.string.item_dvir_name_canada)));
            templates.add(new KeyValue(DVIRFormTemplate.CANADA_SCHEDULE_1_WITHOUT_CTPAT.getCode(), getString(R.string.item_dvir_name_canada_without_ctpat)));
            templates.add(new KeyValue(DVIRFormTemplate.CANADA_SCHEDULE_2.getCode(), getString(R.string.item_dvir_name_canada_2)));
            templates.add(new KeyValue(DVIRFormTemplate.CANADA_SCHEDULE_3.getCode(), getString(R.string.item_dvir_name_canada_3)));

            // Quebec Daily Truck Inspection Report - Vehicle List 1
            templates.add(new KeyValue(DVIRFormTemplate.CANADA_QUEBEC_LIST_1.getCode(), getString(R.string.item_dvir_quebec_lista1)));

            // Quebec Daily Truck Inspection Report - Vehicle List 2
            templates.add(new KeyValue(DVIRFormTemplate.CANADA_QUEBEC_LIST_2.getCode(), getString(R.string.item_dvir_quebec_lista2)));

            // Quebec Daily Truck Inspection Report - Vehicle List 3
            templates.add(new KeyValue(DVIRFormTemplate.CANADA_QUEBEC_LIST_3.getCode(), getString(R.string.item_dvir_quebec_lista3)));

            // La plantilla de grúa solo se habilita con la configuración correspondiente
            if (Utils.isSkyLabConfig()) {
                templates.add(new KeyValue(DVIRFormTemplate.CRANE.getCode(), getString(R.string.item_dvir_name_crane)));
            }

            // En caso de haber template personalizada se habilita el FormTemplate
            if (CustomDVIRTemplateBL.GetLastCustomDVIRTemplate() != null) {
                // The custom-template option appears only when CustomDVIRTemplateBL returns a last
                // custom template; otherwise the custom branch of handleTemplateItemSelected
                // cannot be reached from this list.
                templates.add(new KeyValue(DVIRFormTemplate.CUSTOM_TEMPLATE.getCode(), getString(R.string.item_dvir_custom_template)));
            }

            ArrayAdapter<KeyValue> adapterTemplates = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, templates);
            actvTemplateForm.setAdapter(adapterTemplates);
            actvTemplateForm.setText(actvTemplateForm.getAdapter().getItem(0).toString(), false);
            // Matches the field to the entry shown at position 0, so text and state agree before
            // any pick.
            dvirFormTemplate = DVIRFormTemplate.UNITED_STATES;

            // Template picks go through DvirDialogItemClickListener, which receives this fragment
            // together with the views and assets captured here. It holds them so
            // onTemplateItemSelected can later pass them on.
            DvirDialogItemClickListener dvirDialogItemClickListener = new DvirDialogItemClickListener(this, tilCustomTemplateTrailer1, tilCustomTemplateTrailer2,
                    tilCustomTemplateTrailer3, tilCustomTemplateVehicle, tractorAsset, actvCustomTemplateVehicle, trailer1Asset, actvCustomTemplateTrailer1
                    , trailer2Asset, actvCustomTemplateTrailer2, trailer3Asset, actvCustomTemplateTrailer3, actvTemplateForm);

            actvTemplateForm.setOnItemClickListener(dvirDialogItemClickListener);

            if (!(Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet()))) {
                actvTypeForm.setText(actvTypeForm.getAdapter().getItem(0).toString(), false);
            } else {
                actvTypeForm.setText(actvTypeForm.getAdapter().getItem(1).toString(), false);
                inspectionType = tdvirs.get(1);
            }

            // Eventos de boton Cambiar vehiculo
            btnChangeTractor.setOnClickListener(c -> {
                // Cambio de vehiculo que se realizara para generar un dvir
                Bundle b = new Bundle();
                // Tags the vehicle profile launch with origin "newDVIR" as a string extra.
                b.putString("origin", "newDVIR");
                // Opening the vehicle profile does not dismiss this dialog.
                Intent intent = new Intent(context, VsVehicleProfileActivity.class).putExtras(b);
                startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            });

            // Eventos de boton Cancelar
            btnCancel.setOnClickListener(c -> {
                // Cerrar el dialogo
                dismiss();
            });
            // Eventos de boton Aceptar
            btnAccept.setOnClickListener(new DvirAcceptClickListener(this, tilInspector, tilTypeForm, tilCustomTemplateVehicle, tilCustomTemplateTrailer1, tilCustomTemplateTrailer2,
                    tilCustomTemplateTrailer3, actvTypeForm, actvTemplateForm, actvCustomTemplateVehicle, trailer1Asset, actvCustomTemplateTrailer1, trailer2Asset,
                    actvCustomTemplateTrailer2, trailer3Asset, actvCustomTemplateTrailer3));

        }
        // Returned even when the tractor asset was missing, in which case no listener is attached.
        return view;
    }

    ///////////////////////////////////////////////////////
    /////////////////// Event Listeners /////////////////////

    // DvirDialogItemClickListener
    public static void onTemplateItemSelected(VsNewDVIRDialogFragment vsNewDVIRDialogFragment, TextInputLayout tilCustomTemplateTrailer1, TextInputLayout tilCustomTemplateTrailer2,
                                              TextInputLayout tilCustomTemplateTrailer3, TextInputLayout tilCustomTemplateVehicle, Asset tractorTractor,
                                              AutoCompleteTextView actvCustomTemplateVehicle, Asset trailerAsset1, AutoCompleteTextView actvCustomTemplateTrailer1,
                                              Asset trailerAsset2, AutoCompleteTextView actvCustomTemplateTrailer2, Asset trailerAsset3, AutoCompleteTextView actvCustomTemplateTrailer3,
                                              AutoCompleteTextView actvTemplateForm, AdapterView<?> parent, View view, int position, long id) {
        vsNewDVIRDialogFragment.handleTemplateItemSelected(tilCustomTemplateTrailer1, tilCustomTemplateTrailer2, tilCustomTemplateTrailer3, tilCustomTemplateVehicle, tractorTractor, actvCustomTemplateVehicle,
                trailerAsset1, actvCustomTemplateTrailer1, trailerAsset2, actvCustomTemplateTrailer2, trailerAsset3, actvCustomTemplateTrailer3, actvTemplateForm, parent, view, position, id);
    }

    // DvirAcceptClickListener
    public static void validateAndStartInspection(VsNewDVIRDialogFragment vsNewDVIRDialogFragment, TextInputLayout tilInspector, TextInputLayout tilTypeForm,
                                                  TextInputLayout tilCustomTemplateVehicle, TextInputLayout tilCustomTemplateTrailer1, TextInputLayout tilCustomTemplateTrailer2,
                                                  TextInputLayout tilCustomTemplateTrailer3, AutoCompleteTextView actvTypeForm, AutoCompleteTextView actvTemplateForm,
                                                  AutoCompleteTextView actvCustomTemplateVehicle, Asset trailerAsset1, AutoCompleteTextView actvCustomTemplateTrailer1,
                                                  Asset trailerAsset2, AutoCompleteTextView actvCustomTemplateTrailer2, Asset trailerAsset3, AutoCompleteTextView actvCustomTemplateTrailer3, View v) {
        vsNewDVIRDialogFragment.validateAndStartInspectionInternal(tilInspector, tilTypeForm, tilCustomTemplateVehicle, tilCustomTemplateTrailer1, tilCustomTemplateTrailer2
                , tilCustomTemplateTrailer3, actvTypeForm, actvTemplateForm, actvCustomTemplateVehicle, trailerAsset1, actvCustomTemplateTrailer1, trailerAsset2, actvCustomTemplateTrailer2
                , trailerAsset3, actvCustomTemplateTrailer3, v);
    }

    /**
     * Reacts to a form template pick. A fixed template maps directly to dvirFormTemplate and
     * clears all custom selections. The custom option loads the custom templates for the tractor
     * and for each trailer asset that exists, preselects each asset's default template, and shows
     * the matching fields. If any required slot cannot be filled, the whole custom choice is
     * reverted to UNITED_STATES.
     */
    private void handleTemplateItemSelected(TextInputLayout tilCustomTemplateTrailer1, TextInputLayout tilCustomTemplateTrailer2, TextInputLayout tilCustomTemplateTrailer3, TextInputLayout tilCustomTemplateVehicle,
                                            Asset tractorTractor, AutoCompleteTextView actvCustomTemplateVehicle, Asset trailerAsset1, AutoCompleteTextView actvCustomTemplateTrailer1,
                                            Asset trailerAsset2, AutoCompleteTextView actvCustomTemplateTrailer2, Asset trailerAsset3, AutoCompleteTextView actvCustomTemplateTrailer3,
                                            AutoCompleteTextView actvTemplateForm, AdapterView<?> parent, View view, int position, long id) {
        KeyValue template = (KeyValue) parent.getItemAtPosition(position);
        // Items are compared by code, so the entry's label text plays no part in which branch
        // runs.
        if (template.getId() == DVIRFormTemplate.CUSTOM_TEMPLATE.getCode()) {
            // Each flag becomes true only when its asset has templates and either has no default
            // or has a default that resolves to an active template. The trailer flags matter only
            // for trailers that exist.
            boolean fillTractorDvir = false;
            boolean fillTrailerDvir1 = false;
            boolean fillTrailerDvir2 = false;
            boolean fillTrailerDvir3 = false;
            // Si es template personalizada se carga la lista de templates personalizadas del vehiculo brindado y se carga en el adaptador de los campos correspondientes
            dvirFormTemplate = DVIRFormTemplate.CUSTOM_TEMPLATE;
            // Type 0 selects tractor templates and type 1 selects trailer templates, each filtered
            // by the asset's subtype and the current language id.
            List<CustomDVIRTemplate> lstCustomDvirTractor = CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(0, tractorTractor.getSubtypeId(), LocaleManager.getLangId());
            if (lstCustomDvirTractor.size() > 0) {
                // Clears any earlier pick before the adapter is replaced, so a selection from a
                // previous pass cannot survive into a list that may no longer contain it.
                tractorTemplateSelected = null;
                ArrayAdapter<CustomDVIRTemplate> adapterTemplates = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, lstCustomDvirTractor);
                actvCustomTemplateVehicle.setAdapter(adapterTemplates);
                actvCustomTemplateVehicle.setOnItemClickListener((templateParent, templateView, templatePosition, templateId) -> {
                    tractorTemplateSelected = (CustomDVIRTemplate) templateParent.getItemAtPosition(templatePosition);
                });
                // A default id above zero must be found among the loaded templates and be active;
                // if GetCustomDVIRTemplateById returns null, the flag stays false and the choice
                // is reverted below.
                if (tractorTractor.getDefaultCustomDVIRTemplateId() > 0) {
                    tractorTemplateSelected = GetCustomDVIRTemplateById(lstCustomDvirTractor, tractorTractor.getDefaultCustomDVIRTemplateId());
                    if (tractorTemplateSelected != null) {
                        // The second setText argument is AutoCompleteTextView's filter flag: it is
                        // true only when the asset's restricted flag equals 1, so only restricted
                        // assets filter the dropdown against the default template's name.
                        actvCustomTemplateVehicle.setText(tractorTemplateSelected.getTemplateName(), tractorTractor.getIsCustomDVIRRestricted() == 1);
                        fillTractorDvir = true;
                    }
                } else {
                    // With no default, the slot counts as fillable but its text stays empty, so
                    // the driver must pick a template before the checks on accept will pass.
                    fillTractorDvir = true;
                }
                tilCustomTemplateVehicle.setVisibility(View.VISIBLE);
            } else {
                // An empty tractor list hides the field and leaves fillTractorDvir false, which
                // forces the revert below.
                tilCustomTemplateVehicle.setVisibility(View.GONE);
            }
            // One list variable is reused for each trailer, since each list is used only inside
            // its own block.
            List<CustomDVIRTemplate> lstCustomDvirTrailer;
            if (trailerAsset1 != null) {
                // Same steps as the tractor block, but with trailer type 1 and the trailer1
                // selection field.
                lstCustomDvirTrailer = CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(1, trailerAsset1.getSubtypeId(), LocaleManager.getLangId());
                if (lstCustomDvirTrailer.size() > 0) {
                    trailer1TemplateSelected = null;
                    ArrayAdapter<CustomDVIRTemplate> adapterTemplates = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, lstCustomDvirTrailer);
                    actvCustomTemplateTrailer1.setAdapter(adapterTemplates);
                    actvCustomTemplateTrailer1.setOnItemClickListener((templateParent, templateView, templatePosition, templateId) -> {
                        trailer1TemplateSelected = (CustomDVIRTemplate) templateParent.getItemAtPosition(templatePosition);
                    });
                    if (trailerAsset1.getDefaultCustomDVIRTemplateId() > 0) {
                        trailer1TemplateSelected = GetCustomDVIRTemplateById(lstCustomDvirTrailer, trailerAsset1.getDefaultCustomDVIRTemplateId());
                        if (trailer1TemplateSelected != null) {
                            actvCustomTemplateTrailer1.setText(trailer1TemplateSelected.getTemplateName(), trailerAsset1.getIsCustomDVIRRestricted() == 1);
                            fillTrailerDvir1 = true;
                        }
                    } else {
                        fillTrailerDvir1 = true;
                    }
                    tilCustomTemplateTrailer1.setVisibility(View.VISIBLE);
                } else {
                    tilCustomTemplateTrailer1.setVisibility(View.GONE);
                }
            } else {
                // With no first trailer, its field is hidden and its flag is ignored by the check
                // below.
                tilCustomTemplateTrailer1.setVisibility(View.GONE);
            }
            if (trailerAsset2 != null) {
                // Same steps for the second trailer, writing trailer2TemplateSelected.
                lstCustomDvirTrailer = CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(1, trailerAsset2.getSubtypeId(), LocaleManager.getLangId());
                if (lstCustomDvirTrailer.size() > 0) {
                    trailer2TemplateSelected = null;
                    ArrayAdapter<CustomDVIRTemplate> adapterTemplates = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, lstCustomDvirTrailer);
                    actvCustomTemplateTrailer2.setAdapter(adapterTemplates);
                    actvCustomTemplateTrailer2.setOnItemClickListener((templateParent, templateView, templatePosition, templateId) -> {
                        trailer2TemplateSelected = (CustomDVIRTemplate) templateParent.getItemAtPosition(templatePosition);
                    });
                    if (trailerAsset2.getDefaultCustomDVIRTemplateId() > 0) {
                        trailer2TemplateSelected = GetCustomDVIRTemplateById(lstCustomDvirTrailer, trailerAsset2.getDefaultCustomDVIRTemplateId());
                        if (trailer2TemplateSelected != null) {
                            actvCustomTemplateTrailer2.setText(trailer2TemplateSelected.getTemplateName(), trailerAsset2.getIsCustomDVIRRestricted() == 1);
                            fillTrailerDvir2 = true;
                        }
                    } else {
                        fillTrailerDvir2 = true;
                    }
                    tilCustomTemplateTrailer2.setVisibility(View.VISIBLE);
                } else {
                    tilCustomTemplateTrailer2.setVisibility(View.GONE);
                }
            } else {
                tilCustomTemplateTrailer2.setVisibility(View.GONE);
            }
            if (trailerAsset3 != null) {
                // Same steps for the third trailer, writing trailer3TemplateSelected.
                lstCustomDvirTrailer = CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(1, trailerAsset3.getSubtypeId(), LocaleManager.getLangId());
                if (lstCustomDvirTrailer.size() > 0) {
                    trailer3TemplateSelected = null;
                    ArrayAdapter<CustomDVIRTemplate> adapterTemplates = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, lstCustomDvirTrailer);
                    actvCustomTemplateTrailer3.setAdapter(adapterTemplates);
                    actvCustomTemplateTrailer3.setOnItemClickListener((templateParent, templateView, templatePosition, templateId) -> {
                        trailer3TemplateSelected = (CustomDVIRTemplate) templateParent.getItemAtPosition(templatePosition);
                    });
                    if (trailerAsset3.getDefaultCustomDVIRTemplateId() > 0) {
                        trailer3TemplateSelected = GetCustomDVIRTemplateById(lstCustomDvirTrailer, trailerAsset3.getDefaultCustomDVIRTemplateId());
                        if (trailer3TemplateSelected != null) {
                            actvCustomTemplateTrailer3.setText(trailer3TemplateSelected.getTemplateName(), trailerAsset3.getIsCustomDVIRRestricted() == 1);
                            fillTrailerDvir3 = true;
                        }
                    } else {
                        fillTrailerDvir3 = true;
                    }
                    tilCustomTemplateTrailer3.setVisibility(View.VISIBLE);
                } else {
                    tilCustomTemplateTrailer3.setVisibility(View.GONE);
                }
            } else {
                tilCustomTemplateTrailer3.setVisibility(View.GONE);
            }

            // Any slot that must be filled but cannot be rejects the custom choice as a whole.
            // Example: the tractor has templates and no default, so it is fillable; trailer 1
            // exists with default id 7, but no active template with id 7 is in its list.
            // fillTrailerDvir1 is then false, every field is hidden, the trailer 1 toast is shown,
            // and the dropdown goes back to UNITED_STATES.
            if (!fillTractorDvir || (trailerAsset1 != null && !fillTrailerDvir1) || (trailerAsset2 != null && !fillTrailerDvir2) || (trailerAsset3 != null && !fillTrailerDvir3)) {
                tilCustomTemplateVehicle.setVisibility(View.GONE);
                tilCustomTemplateTrailer1.setVisibility(View.GONE);
                tilCustomTemplateTrailer2.setVisibility(View.GONE);
                tilCustomTemplateTrailer3.setVisibility(View.GONE);
                // Only the first missing slot is reported, checked in the order tractor, trailer
                // 1, trailer 2, trailer 3.
                if (!fillTractorDvir) {
                    Toast.makeText(context, R.string.missing_custom_template_for_tractor, Toast.LENGTH_LONG).show();
                } else if (trailerAsset1 != null && !fillTrailerDvir1) {
                    Toast.makeText(context, R.string.missing_custom_template_for_trailer_1, Toast.LENGTH_LONG).show();
                } else if (trailerAsset2 != null && !fillTrailerDvir2) {
                    Toast.makeText(context, R.string.missing_custom_template_for_trailer_2, Toast.LENGTH_LONG).show();
                } else if (trailerAsset3 != null && !fillTrailerDvir3) {
                    Toast.makeText(context, R.string.missing_custom_template_for_trailer_3, Toast.LENGTH_LONG).show();
                }
                // Resets the dropdown text, the form template and all four selections together so
                // the view and the fields agree after the revert.
                actvTemplateForm.setText(actvTemplateForm.getAdapter().getItem(0).toString(), false);
                dvirFormTemplate = DVIRFormTemplate.UNITED_STATES;
                tractorTemplateSelected = null;
                trailer1TemplateSelected = null;
                trailer2TemplateSelected = null;
                trailer3TemplateSelected = null;
            }
        } else {
            tilCustomTemplateTrailer1.setVisibility(View.GONE);
            tilCustomTemplateTrailer2.setVisibility(View.GONE);
            tilCustomTemplateTrailer3.setVisibility(View.GONE);
            tilCustomTemplateVehicle.setVisibility(View.GONE);
            // Turns the picked code back into its enum; selections are cleared so the accept path
            // sends this form's code for every slot.
            dvirFormTemplate = DVIRFormTemplate.getDDVIRFormTemplate(template.getId());
            tractorTemplateSelected = null;
            trailer1TemplateSelected = null;
            trailer2TemplateSelected = null;
            trailer3TemplateSelected = null;
        }


    }

    private void validateAndStartInspectionInternal(TextInputLayout tilInspector, TextInputLayout tilTypeForm, TextInputLayout tilCustomTemplateVehicle,
                                                    TextInputLayout tilCustomTemplateTrailer1, TextInputLayout tilCustomTemplateTrailer2, TextInputLayout tilCustomTemplateTrailer3,
                                                    AutoCompleteTextView actvTypeForm, AutoCompleteTextView actvTemplateForm, AutoCompleteTextView actvCustomTemplateVehicle,
                                                    Asset trailerAsset1, AutoCompleteTextView actvCustomTemplateTrailer1, Asset trailerAsset2, AutoCompleteTextView actvCustomTemplateTrailer2,
                                                    Asset trailerAsset3, AutoCompleteTextView actvCustomTemplateTrailer3, View v) {
        // Errors from an earlier attempt are cleared first, so only the current check's message
        // shows.
        tilInspector.setError(null);
        tilTypeForm.setError(null);
        tilCustomTemplateVehicle.setError(null);
        tilCustomTemplateTrailer1.setError(null);
        tilCustomTemplateTrailer2.setError(null);
        tilCustomTemplateTrailer3.setError(null);

        String stringTypeForm = actvTypeForm.getText().toString();
        // Checks stop at the first failure, so at most one error is shown for each press.
        if (stringTypeForm.isEmpty()) {
            tilTypeForm.setError(getString(R.string.select_inspection_type));
        } else {
            String stringTemplateForm = actvTemplateForm.getText().toString();
            if (stringTemplateForm.isEmpty()) {
                tilTypeForm.setError(getString(R.string.text_select_type_form));
            } else {
                // Custom-template checks apply only to slots that exist: the tractor always, each
                // trailer only when its asset is non-null. They read the visible dropdown text
                // rather than the selection fields.
                if (dvirFormTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE && actvCustomTemplateVehicle.getText().toString().isEmpty()) {
                    tilCustomTemplateVehicle.setError(getString(R.string.select_template_for_vehicle));
                } else if (dvirFormTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE && trailerAsset1 != null && actvCustomTemplateTrailer1.getText().toString().isEmpty()) {
                    // The trailer's position number is appended to the shared message text.
                    tilCustomTemplateTrailer1.setError(getString(R.string.select_template_for_trailer) + "1");
                } else if (dvirFormTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE && trailerAsset2 != null && actvCustomTemplateTrailer2.getText().toString().isEmpty()) {
                    tilCustomTemplateTrailer2.setError(getString(R.string.select_template_for_trailer) + "2");
                } else if (dvirFormTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE && trailerAsset3 != null && actvCustomTemplateTrailer3.getText().toString().isEmpty()) {
                    tilCustomTemplateTrailer3.setError(getString(R.string.select_template_for_trailer) + "3");
                } else {
                    // Abrir la nueva inspección.
                    Intent intent = new Intent(context, VsDVIRInspectionActivity.class);
                    // Each slot sends its custom template id when one is chosen, and the form
                    // template code otherwise. Example: with CANADA_SCHEDULE_1 picked, all four
                    // selections are null, so all four template extras carry that form's code, the
                    // same value as FormTemplateId.
                    intent.putExtra("TractorTemplateId", tractorTemplateSelected != null ? tractorTemplateSelected.getTemplateId() : dvirFormTemplate.getCode());
                    intent.putExtra("Trailer1TemplateId", trailer1TemplateSelected != null ? trailer1TemplateSelected.getTemplateId() : dvirFormTemplate.getCode());
                    intent.putExtra("Trailer2TemplateId", trailer2TemplateSelected != null ? trailer2TemplateSelected.getTemplateId() : dvirFormTemplate.getCode());
                    intent.putExtra("Trailer3TemplateId", trailer3TemplateSelected != null ? trailer3TemplateSelected.getTemplateId() : dvirFormTemplate.getCode());
                    intent.putExtra("FormTemplateId", dvirFormTemplate.getCode());
                    intent.putExtra("TypeOfInspector", inspector.getId());
                    intent.putExtra("TypeOfForm", inspectionType.getId());
                    // Falls back to an empty name when no active driver is loaded.
                    intent.putExtra("InspectorName", activeDriver != null ? activeDriver.getFirstName() + " " + activeDriver.getLastName() : "");
                    // The new report is launched with progress set to CERTIFIED_BY_DRIVER.
                    intent.putExtra("ReportProgress", DVIRProgress.CERTIFIED_BY_DRIVER.getCode());

                    // The dialog is dismissed after the launch, and the slide transition is
                    // applied to the host activity last.
                    startActivity(intent);

                    // Cerrar el dialogo
                    dismiss();

                    ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            }
        }
    }

    /**
     * Linear scan that returns the first template whose id matches and whose active flag equals 1,
     * or null otherwise. Example: for templates (id 3, active 0) and (id 3, active 1), asking for
     * 3 skips the first and returns the second; asking for 9 returns null.
     */
    public CustomDVIRTemplate GetCustomDVIRTemplateById(List<CustomDVIRTemplate> customList, int templateId) {
        for (CustomDVIRTemplate customDVIRTemplate : customList) {
            if (customDVIRTemplate.getTemplateId() == templateId && customDVIRTemplate.getActive() == 1) {
                return customDVIRTemplate;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Applies the custom dialog style before the base dialog is created.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomAlertDialog);

        // Creamos la Alerta
        final Dialog dialogModal = super.onCreateDialog(savedInstanceState);

        // Main
        View vwInflate = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_vs_new_dvir, null);

        // Configuracion de la vista del dialog
        configureDialogView(vwInflate);
        // Android requires window features to be requested before content is set, so this call
        // must come before setContentView.
        dialogModal.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogModal.setContentView(vwInflate);
        return dialogModal;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When shown as a dialog, the content is already set in onCreateDialog, so the base
        // behaviour is used. When embedded, the layout is inflated and configured here.
        if (getShowsDialog())
            return super.onCreateView(inflater, container, savedInstanceState);

        // Main
        View vwInflate = inflater.inflate(R.layout.dialog_vs_new_dvir, null);
        return configureDialogView(vwInflate);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Adds no behaviour; it only delegates to DialogFragment.show.
        super.show(manager, tag);
    }
}
