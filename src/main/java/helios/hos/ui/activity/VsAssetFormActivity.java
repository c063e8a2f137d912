/*
 * Shows a form to view, add or edit a tractor or trailer asset, set up by the intent extras
 * "type", "action" and "assetId". onCreate binds the views, reads the extras and loads the stored
 * asset, then fills the fuel type, registration state, subtype and DVIR template dropdowns and
 * wires the buttons. Save checks the fields, then searches the locally stored assets for a number,
 * VIN or plate match; if none is found, it builds a new Asset and sends an add request (action 1)
 * through ManageAssetTaskController, with this activity as listener. The IDelegateManageAsset
 * callbacks close the dialogs, and on success the asset goes back to the caller under the
 * "TRACTOR" or "TRAILER" extra with RESULT_OK.
 */
package helios.hos.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.AssetSubtypeBL;
import bussinessLogic.CustomDVIRTemplateBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import interfaces.IDelegateManageAsset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.fuelReceipt.FuelType;
import modelClasses.requests.ManageAssetActionRequest;

import tasks.ManageAssetTaskController;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

/**
 * Esta clase será la encargada de Mostrar el formulario para agregar o editar assets
 */
public class VsAssetFormActivity extends AppCompatActivity implements IDelegateManageAsset
{
    private MaterialButton mbBack, mbSave;
    private TextInputLayout tilNumber, tilVin, tilPlate, tilFuelType, tilState, tilType, tilSubtype, tilDVIRTemplate;
    private AutoCompleteTextView actvFuelType, actvState, actvSubtype, actvDVIRTemplate;
    private AlertDialog loadingDialog, alertDialog;
    /**
     * Holds the stored asset in view and edit modes. Save replaces it with the matching stored
     * asset or a newly built one, and onAddAssetSuccess may replace it again with the asset the
     * server returns.
     */
    private Asset currentAsset;
    /**
     * Form mode read from the intent in Init: 0 views, 1 adds, 2 edits. A missing extra defaults
     * to 0, so the form opens read-only.
     */
    private int action = 0;
    /**
     * Asset kind from the intent: 0 is a tractor (vehicle) and anything else is a trailer. It
     * picks titles, hides or shows the fuel field, filters subtypes and templates, and names the
     * result extra.
     */
    private int type = 0;
    private int assetId = 0;
    private int trailerPos = 0;
    /**
     * Dropdown selections, set when the user picks an item or preloaded from the stored asset in
     * LoadingEvent. Save reads them, and a null one falls back to 0 or an empty string.
     */
    private FuelType fuelTypeSelected;
    private Core.RegistrationState stateSelected;
    private AssetSubtype subtypeSelected;
    private List<CustomDVIRTemplate> customDVIRTemplates;
    private CustomDVIRTemplate templateSelected;

    /**
     * Este método será el encargado de crear y asignar los datos del Nuevo Vehículo
     *
     * @param number Texto con el Numero de Asset
     * @param vin    Texto con el Vin del Asset
     * @param plate  Texto con la Placa
     * @param typeId Tipo de combustible del Vehículo
     * @param state  Texto con la Clave del Estado en el que fue registrado el Vehículo
     */
    private void CreateTractor(String number, String vin, String plate, int typeId, String state, int subTypeId, int dvrTemplateId)
    {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        // The client id comes from the active driver, else from the app client, else 0.
        int hosClientId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;
        currentAsset = new Asset();
        // The asset starts with id -1. onAddAssetSuccess only takes the returned asset when its id
        // is above 0, so a failed save keeps this unsaved one.
        currentAsset.setAssetId(-1);
        currentAsset.setNumber(number);
        currentAsset.setVin(vin);
        currentAsset.setPlate(plate);
        currentAsset.setFuelType(typeId);
        currentAsset.setRegistrationState(state);
        currentAsset.setHosClientId(hosClientId);
        // The home base is read only when a driver exists; otherwise 0 is used.
        currentAsset.setHosHomeBaseId(driver != null ? driver.getHomeBase().getHomeBaseId() : 0);
        currentAsset.setByCarrier(false);
        currentAsset.setSelected(true);
        currentAsset.setType(type);
        currentAsset.setSubtypeId(subTypeId);
        currentAsset.setIsCustomDVIRRestricted(0);
        currentAsset.setDefaultCustomDVIRTemplateId(dvrTemplateId);

        // A driver tied to an account makes the asset account-scoped: with HOSAccountId 12,
        // hosClientId becomes 0 and hosAccountId becomes 12. With no driver, or an id of 0 or
        // less, the client id set above stays.
        if (driver != null)
        {
            if (driver.getHOSAccountId() > 0)
            {
                currentAsset.setHosClientId(0);
                currentAsset.setHosAccountId(driver.getHOSAccountId());
            }
        }

        ManageAssetActionRequest request = new ManageAssetActionRequest();
        // Action 1 is the add request; onFailure shows the add-error toast for this same action
        // code.
        request.setAction(1);
        request.getAssetList().add(currentAsset);
        ManageAssetTaskController manageAssetTaskController = new ManageAssetTaskController();
        manageAssetTaskController.setListener(this);
        manageAssetTaskController.execute(request);
        // The loading dialog cannot be cancelled. onAddAssetSuccess, onDownloadAssetSuccess,
        // onFailure, onPause or onDestroy dismiss it.
        ShowLoadingDialog(getString(R.string.text_adding_assets));
    }

    /**
     * Método encargado de inicializar los datos en la vista,
     * de acuerdo al tipo de acción que se reciba en el Intent
     */
    private void Init()
    {
        String title = "";
        Intent intent = getIntent();
        // Extras missing from the intent default to 0, which means tractor, view mode and asset id
        // 0.
        type = intent.getIntExtra("type", 0);
        action = intent.getIntExtra("action", 0);
        assetId = intent.getIntExtra("assetId", 0);
        // View and edit need the stored asset. When the lookup gives null, the activity leaves
        // through onBackPressed.
        if (action == 0 || action == 2)
        {
            currentAsset = AssetBL.GetAssetsById(assetId);
            if (currentAsset == null)
            {
                onBackPressed();
            }
        }
        switch (action)
        {
            // View mode uses the tractor title whatever the type is.
            case 0:
                title = getString(R.string.view_tractor);
                break;

            case 1:
                title = getString(type == 0 ? R.string.add_tractor : R.string.add_trailer);
                break;

            case 2:
                title = getString(type == 0 ? R.string.edit_tractor : R.string.edit_trailer);
                break;

            // For an action code outside 0–2 the method returns before setTitle, so the default
            // title stays.
            default:
                return;
        }
        setTitle(title);
    }

    /**
     * Método para  agregar los eventos de los  botones, y campos de texto, así como para
     * cargar los valores correspondientes, cuando el tipo de acción es Ver Vehículo ("consultar"), o "Editar Vehículo"
     */
    private void LoadingEvent()
    {
        if (currentAsset != null)
        {
            tilNumber.getEditText().setText(currentAsset.getNumber());
            // The stored VIN is shown with its dashes removed, and a null VIN shows as an empty
            // field.
            tilVin.getEditText().setText(currentAsset.getVin() == null ? "" : currentAsset.getVin().replace("-", ""));
            tilPlate.getEditText().setText(currentAsset.getPlate());
            tilType.getEditText().setText(getString(currentAsset.getType() == 0 ? R.string.vehicle : R.string.trailer));
        }
        // The type from the intent sets the type text, overwriting the stored asset's type text
        // set just above. Only tractors show the fuel field.
        if (type == 0)
        {
            tilType.getEditText().setText(getString(R.string.vehicle));
            tilFuelType.setVisibility(View.VISIBLE);
        }
        else
        {
            tilType.getEditText().setText(getString(R.string.trailer));
            tilFuelType.setVisibility(View.GONE);
        }
        fuelTypeSelected = null;
        // The enum values are copied into a list so an entry can be removed before the list feeds
        // the adapter.
        List<FuelType> fuelTypeList = new ArrayList<>(Arrays.asList(FuelType.values()));
        if (action == 0 || action == 2)
        {
            if (currentAsset != null)
            {
                if (currentAsset.getType() == 0)
                {
                    // Stored fuel code 0 is left unmatched, so no fuel type is preselected.
                    if (currentAsset.getFuelType() != 0)
                    {
                        for (FuelType type : fuelTypeList)
                        {
                            if (currentAsset.getFuelType() == type.getCode())
                            {
                                fuelTypeSelected = type;
                            }
                        }
                    }
                }
            }
        }
        // The first fuel type is left out of the dropdown. This runs after the preselection loop,
        // so that loop still sees the whole list.
        fuelTypeList.remove(0);
        actvFuelType.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, fuelTypeList));
        // Picking an item is the only way fuelTypeSelected changes in add mode. Typed text alone
        // does not set it.
        actvFuelType.setOnItemClickListener((parent, view, position, id) -> fuelTypeSelected = (FuelType) parent.getItemAtPosition(position));
        if (fuelTypeSelected != null)
        {
            actvFuelType.setText(getString(fuelTypeSelected.getResourceId()), false);
        }

        stateSelected = null;
        List<Core.RegistrationState> states = new ArrayList<>(Arrays.asList(Core.RegistrationState.values()));
        if (action == 0 || action == 2)
        {
            if (currentAsset != null)
            {
                if (currentAsset.getRegistrationState() != null)
                {
                    for (Core.RegistrationState state : states)
                    {
                        // The stored state code is compared to each state's short name ignoring
                        // case. The field shows the full name, and save stores the short name
                        // again.
                        if (currentAsset.getRegistrationState().equalsIgnoreCase(state.getSmallName()))
                        {
                            stateSelected = state;
                        }
                    }
                }
            }
        }
        // As with fuel types, the first state is left out of the dropdown after preselection has
        // run.
        states.remove(0);
        actvState.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, states));
        actvState.setOnItemClickListener((parent, view, position, id) -> stateSelected = (Core.RegistrationState) parent.getItemAtPosition(position));
        if (stateSelected != null)
        {
            actvState.setText(stateSelected.getFullName(), false);
        }

        // Subtype starts as an empty AssetSubtype rather than null. The check at 286 then passes
        // in add mode too, and the field gets that object's subtype text.
        subtypeSelected = new AssetSubtype();
        // Subtypes are loaded for the current asset type and the app's language id.
        List<AssetSubtype> subtypeList = AssetSubtypeBL.GetAllSubtypesByAssetTypeAndLang(type, LocaleManager.getLangId());
        if (action == 0 || action == 2)
        {
            if (currentAsset != null)
            {
                // Any subtype id of 0 or more is searched for in the list. The last match wins,
                // and no match keeps the empty AssetSubtype.
                if (currentAsset.getSubtypeId() >= 0)
                {
                    for (AssetSubtype subtype : subtypeList)
                    {
                        if (currentAsset.getSubtypeId() == subtype.getSubtypeId())
                        {
                            subtypeSelected = subtype;
                        }
                    }
                }
            }
        }
        actvSubtype.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, subtypeList));
        // Picking a subtype reloads the DVIR templates for that type and subtype.
        actvSubtype.setOnItemClickListener((parent, view, position, id) ->
        {
            subtypeSelected = (AssetSubtype) parent.getItemAtPosition(position);
            // Only when some template is stored locally is the template field shown. With none
            // stored, it is hidden and its adapter, text and selection are cleared.
            if (CustomDVIRTemplateBL.GetLastCustomDVIRTemplate() != null)
            {
                // The selection is reset to an empty template before the reload, so a template
                // picked for an earlier subtype is not kept.
                templateSelected = new CustomDVIRTemplate();
                customDVIRTemplates = CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(type, subtypeSelected != null ? subtypeSelected.getSubtypeId() : 0, LocaleManager.getLangId());
                // When no template fits this subtype, the field stays visible but is disabled and
                // cleared, and the selection becomes null, so save sends 0.
                if (customDVIRTemplates.isEmpty())
                {
                    tilDVIRTemplate.setEnabled(false);
                    actvDVIRTemplate.setAdapter(null);
                    actvDVIRTemplate.setText(null, false);
                    templateSelected = null;
                }
                else
                {
                    actvDVIRTemplate.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, customDVIRTemplates));
                    actvDVIRTemplate.setOnItemClickListener((templateParent, templateView, templatePosition, templateId) ->
                            templateSelected = (CustomDVIRTemplate) templateParent.getItemAtPosition(templatePosition));
                    tilDVIRTemplate.setEnabled(true);
                }
                tilDVIRTemplate.setVisibility(View.VISIBLE);
            }
            else
            {
                tilDVIRTemplate.setVisibility(View.GONE);
                actvDVIRTemplate.setAdapter(null);
                actvDVIRTemplate.setText(null, false);
                templateSelected = null;
            }
        });
        if (subtypeSelected != null)
        {
            actvSubtype.setText(subtypeSelected.getSubtypeText(), false);
        }

        // The stored default template is looked up among the templates for this type and the
        // stored subtype.
        if (action == 0 || action == 2)
        {
            if (currentAsset != null)
            {
                customDVIRTemplates = CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(type, currentAsset.getSubtypeId(), LocaleManager.getLangId());
                for (CustomDVIRTemplate template : customDVIRTemplates)
                {
                    if (template.getTemplateId() == currentAsset.getDefaultCustomDVIRTemplateId())
                    {
                        templateSelected = template;
                    }
                }
                // The template name is shown only when a template matched and the stored default
                // id is 0 or more.
                if (templateSelected != null)
                {
                    if (currentAsset.getDefaultCustomDVIRTemplateId() >= 0)
                    {
                        actvDVIRTemplate.setText(templateSelected.getTemplateName(), false);
                    }
                }
            }
        }

        // View mode disables every input and hides save. The template field is shown only when a
        // stored default template was found, so an empty, disabled field is not displayed.
        if (action == 0)
        {
            tilNumber.setEnabled(false);
            tilVin.setEnabled(false);
            tilPlate.setEnabled(false);
            tilFuelType.setEnabled(false);
            tilState.setEnabled(false);
            tilSubtype.setEnabled(false);
            tilDVIRTemplate.setEnabled(false);
            if (templateSelected != null)
            {
                tilDVIRTemplate.setVisibility(View.VISIBLE);
            }
            else
            {
                tilDVIRTemplate.setVisibility(View.GONE);
            }
            mbSave.setVisibility(View.GONE);
        }
        else
        {
            // Add and edit modes enable every input, including the template field hidden or
            // disabled above.
            tilNumber.setEnabled(true);
            tilVin.setEnabled(true);
            tilPlate.setEnabled(true);
            tilFuelType.setEnabled(true);
            tilState.setEnabled(true);
            tilSubtype.setEnabled(true);
            tilDVIRTemplate.setEnabled(true);

        }
        mbBack.setOnClickListener(v -> onBackPressed());
        mbSave.setOnClickListener(v ->
        {
            String message = "";
            // Errors from an earlier attempt are cleared first. Each check below returns at its
            // first failure, so only one field shows an error at a time.
            tilNumber.setError(null);
            tilVin.setError(null);
            tilFuelType.setError(null);
            tilPlate.setError(null);
            tilState.setError(null);
            tilSubtype.setError(null);

            // The trimmed number must be 1 to 10 characters: "  A12 " passes as 3, and an
            // 11-character number fails.
            if (tilNumber.getEditText().getText().toString().trim().length() == 0 ||
                    tilNumber.getEditText().getText().toString().trim().length() > 10)
            {
                message = getString(R.string.field_between, 1, 10);
                tilNumber.setError(message);
                return;
            }

            // Tractors need a VIN of exactly 17 trimmed characters and a fuel type. The fuel check
            // looks at the field text, not at fuelTypeSelected.
            if (type == 0)
            {
                if (tilVin.getEditText().getText().toString().trim().isEmpty() || tilVin.getEditText().getText().toString().trim().length() != 17)
                {
                    message = getString(R.string.vin_length_required);
                    tilVin.setError(message);
                    return;
                }
                if (tilFuelType.getEditText().getText().toString().trim().isEmpty())
                {
                    message = getString(R.string.select_fuel_type);
                    tilFuelType.setError(message);
                    return;
                }
            }
            else
            {
                // Trailer VINs are optional but may not be longer than 17 characters: empty or 12
                // characters passes, and 18 characters fails.
                if (!tilVin.getEditText().getText().toString().trim().isEmpty() &&
                        tilVin.getEditText().getText().toString().trim().length() > 17)
                {
                    message = getString(R.string.vin_length_required);
                    tilVin.setError(message);
                    return;
                }
            }
            // State and subtype are checked by their field text.
            if (tilState.getEditText().getText().toString().trim().isEmpty())
            {
                message = getString(R.string.select_plate_state_prov);
                tilState.setError(message);
                return;
            }
            if (tilSubtype.getEditText().getText().toString().trim().isEmpty())
            {
                message = getString(R.string.select_asset_subtype);
                tilSubtype.setError(message);
                return;
            }
            // The lookup runs on the raw field text, and the matched stored asset replaces
            // currentAsset.
            currentAsset = findToValidateTractor(tilNumber.getEditText().getText().toString(), tilVin.getEditText().getText().toString(),
                    tilPlate.getEditText().getText().toString());
            if (currentAsset != null)
            {
                // A plate match is checked first and blocks the save with an error on the plate
                // field, even if number or VIN also match.
                if (currentAsset.getPlate() != null && !currentAsset.getPlate().isEmpty() && currentAsset.getPlate().trim().equals(tilPlate.getEditText().getText().toString().trim()))
                {
                    tilPlate.setError(getString(R.string.text_plate_error));
                    return;
                }
                else
                {
                    // A number or VIN match marks the stored asset as by-carrier and selected. The
                    // dialog then either returns it to the caller without sending a request or stays
                    // on the form.
                    if (currentAsset.getNumber().trim().equals(tilNumber.getEditText().getText().toString().trim()) ||
                            (!currentAsset.getVin().isEmpty() && currentAsset.getVin().replace("-", "").equals(tilVin.getEditText().getText().toString().replace("-", ""))))
                    {
                        currentAsset.setByCarrier(true);
                        currentAsset.setSelected(true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                        builder.setCancelable(true);
                        builder.setTitle(getString(R.string.warning));
                        builder.setMessage(getString(R.string.text_tractor_by_carrier));
                        builder.setPositiveButton(getString(R.string.continue_tag), (dialog, which) ->
                        {
                            dialog.dismiss();
                            // The stored asset is returned as is, under the extra name chosen by
                            // type.
                            setResult(Activity.RESULT_OK, type == 0 ? new Intent().putExtra("TRACTOR", currentAsset) :
                                    new Intent().putExtra("TRAILER", currentAsset));
                            onBackPressed();
                        });
                        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                        alertDialog = builder.create();
                        alertDialog.show();
                        return;
                    }
                    // No other match is expected here. The save ends with no message.
                    return;
                }
            }

            // When no stored asset matches, a fresh asset is built from the form. The VIN keeps
            // any dashes the user typed.
            currentAsset = new Asset();
            currentAsset.setType(type);
            currentAsset.setNumber(tilNumber.getEditText().getText().toString());
            currentAsset.setVin(tilVin.getEditText().getText().toString());
            currentAsset.setPlate(tilPlate.getEditText().getText().toString());
            // Values come from the dropdown selections, not the field text, so a field filled
            // without picking an item falls back to 0 or "".
            currentAsset.setFuelType(fuelTypeSelected != null ? fuelTypeSelected.getCode() : 0);
            currentAsset.setRegistrationState(stateSelected != null ? stateSelected.getSmallName() : "");
            currentAsset.setSubtypeId(subtypeSelected != null ? subtypeSelected.getSubtypeId() : 0);
            currentAsset.setDefaultCustomDVIRTemplateId(templateSelected != null ? templateSelected.getTemplateId() : 0);

            // When Utils.validateVin rejects the VIN, a warning appears, and "continue" still
            // creates the asset. If it passes, the request goes out at once.
            if (!Utils.validateVin(currentAsset.getVin()))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.warning));
                builder.setMessage(getString(R.string.invalid_vin));
                builder.setPositiveButton(getString(R.string.continue_tag), (dialog, which) ->
                {
                    alertDialog.dismiss();
                    // CreateTractor builds its own Asset from these values, so the asset built
                    // above only carries them over.
                    CreateTractor(currentAsset.getNumber(), currentAsset.getVin(), currentAsset.getPlate(), currentAsset.getFuelType(), currentAsset.getRegistrationState(),
                            currentAsset.getSubtypeId(), templateSelected != null ? templateSelected.getTemplateId() : 0);
                });
                builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                alertDialog = builder.create();
                alertDialog.show();
            }
            else
            {
                CreateTractor(currentAsset.getNumber(), currentAsset.getVin(), currentAsset.getPlate(), currentAsset.getFuelType(), currentAsset.getRegistrationState(),
                        currentAsset.getSubtypeId(), templateSelected != null ? templateSelected.getTemplateId() : 0);
            }
        });
    }

    /**
     * Método encargado de inicializar los componentes
     */
    private void LoadingUI()
    {
        tilNumber = findViewById(R.id.tilName);
        tilVin = findViewById(R.id.tilVin);
        tilPlate = findViewById(R.id.tilPlateNumber);
        tilFuelType = findViewById(R.id.tilFuelType);
        tilState = findViewById(R.id.tilPlateStateProv);
        tilType = findViewById(R.id.tilType);
        tilSubtype = findViewById(R.id.tilSubtype);
        tilDVIRTemplate = findViewById(R.id.tilDVIRTemplate);

        actvFuelType = findViewById(R.id.actvFuelType);
        actvState = findViewById(R.id.actvPlateStateProv);
        actvSubtype = findViewById(R.id.actvSubtype);
        actvDVIRTemplate = findViewById(R.id.actvDVIRTemplate);

        mbBack = findViewById(R.id.mbBack);
        mbSave = findViewById(R.id.mbSave);
    }

    /**
     * Método para mostrar el diálogo de carga donde se mostrará una descripción,
     * del proceso ca ejecutarse (Sincronización, Obtención, etc...)
     *
     * @param message Texto con la descripción del proceso en ejecución (Sincronización, Obtención, etc...)
     */
    private void ShowLoadingDialog(String message)
    {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_vs_loading, null, false);
        MaterialTextView mtvMessage = view.findViewById(R.id.mtvMessage);
        mtvMessage.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        builder.setView(view);
        builder.setCancelable(false);
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    /**
     * @param number String con el número del Asset
     * @param vin    String con el vin number del Asset
     * @param label  String con el Número de la placa del Asset
     * @return Retornará el Asset en caso de que haya sido encontrado. Null si el Asset
     * no existe en la lista de tractores o trailers.
     */
    private Asset findToValidateTractor(String number, String vin, String label)
    {
        // The first stored asset whose number, VIN or plate matches is returned, so a match on any
        // one field is enough.
        List<Asset> assetList = AssetBL.GetAssets();
        for (Asset asset : assetList)
        {
            // Numbers are compared trimmed. VINs are compared with dashes removed, so a stored
            // "AB-12" matches an entered "AB12". Plates are compared trimmed. A stored VIN or
            // plate that is null or blank never matches, so an empty form field cannot match an
            // empty stored one.
            if (asset.getNumber().trim().equals(number.trim()) || (asset.getVin() == null || asset.getVin().trim().isEmpty() ? false : Utils.replaceCharacters(asset.getVin(), "-", "").equals
                    (Utils.replaceCharacters(vin, "-", ""))) || (asset.getPlate() == null || asset.getPlate().isEmpty() ? false : asset.getPlate().trim().equals(label.trim())))
            {
                return asset;
            }
        }
        return null;
    }

    @Override
    public void attachBaseContext(Context newBase)
    {
        // The base context is wrapped by LocaleManager so string lookups in this screen use the
        // app's language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onAddAssetSuccess(ManageAssetActionRequest request)
    {
        // Both the loading dialog and the VIN warning dialog are closed before the result is
        // handled.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.dismiss();
        }
        try
        {
            if (request != null)
            {
                if (request.getAssetList() != null)
                {
                    if (request.getAssetList().size() > 0)
                    {
                        // The returned first asset replaces currentAsset only when it carries a
                        // positive id. Otherwise the locally built asset from CreateTractor, with
                        // id -1, is returned.
                        if (request.getAssetList().get(0).getAssetId() > 0)
                        {
                            currentAsset = request.getAssetList().get(0);
                            currentAsset.setByCarrier(true);
                            currentAsset.setSelected(true);
                        }
                        // Any non-empty returned list ends the activity with RESULT_OK. A null or
                        // empty list leaves the form open with the dialogs closed.
                        setResult(Activity.RESULT_OK, type == 0 ? new Intent().putExtra("TRACTOR", currentAsset) :
                                new Intent().putExtra("TRAILER", currentAsset));
                        onBackPressed();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Exceptions here are only reported to Crashlytics; the form stays open.
            Utils.SendErrorToFirebaseCrashlytics("VsManageVehiclesActivity:onAddAssetSuccess::", ex.getMessage());
        }
    }

    @Override
    public void onBackPressed()
    {
        // Every exit path goes through here: finish plus a slide-out animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_asset_form);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // The view fields must be bound before Init and LoadingEvent touch them. Init must also
        // run before LoadingEvent, because it sets type, action and currentAsset.
        LoadingUI();
        Init();
        LoadingEvent();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        // The shared start-activity flag is cleared when the activity is destroyed; onPause sets
        // it to true.
        MySingleton.getInstance().setFlagStartActivity(Boolean.FALSE);
    }

    @Override
    public void onDownloadAssetSuccess(ManageAssetActionRequest request)
    {
        // Download results need no handling here beyond closing the loading dialog.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onFailure(Throwable throwable, int action)
    {
        // Both dialogs are closed first so the form is usable again after a failed request.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.dismiss();
        }
        switch (action)
        {
            // Only the add action (1) shows a message. Any other action code fails silently.
            case 1:
                try
                {
                    Toast.makeText(this, getString(R.string.text_error_add_asset), Toast.LENGTH_LONG).show();
                }
                catch (Exception ex)
                {
                    Utils.SendErrorToFirebaseCrashlytics("VsAssetFormActivity:onFailure::", ex.getMessage());
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The toolbar up arrow returns RESULT_CANCELED before leaving.
            setResult(Activity.RESULT_CANCELED);
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The loading dialog is dismissed when the activity pauses. The singleton then records
        // this activity as the foreground one and sets the start-activity flag.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        MySingleton.getInstance().setFlagStartActivity(Boolean.TRUE);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
