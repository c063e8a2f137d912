/*
 * Lets the user pick a tractor from the locally stored assets and sends it back to the caller as a
 * serialized Asset under result code 300. onCreate builds two lists in initCollection, looks up
 * views in LoadingUI and wires handlers in LoadingEvents, in that order, because the handlers use
 * both the lists and the views. originalTractorList holds every stored tractor, and
 * filterTractorList holds what the current All or Nearby mode shows. In Nearby mode, Bluetooth
 * discovery callbacks add tractors whose ECM address matches a found device, and the search box
 * narrows the current mode's list. The options menu can open a form that adds a new tractor or can
 * download assets; ManageAssetTaskController runs both, and its results come back through the
 * IDelegateManageAsset callbacks.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apollo.hos.adapters.TractorAdapter;

import bussinessLogic.AssetBL;
import bussinessLogic.AssetSubtypeBL;
import bussinessLogic.CustomDVIRTemplateBL;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.IBluetoothListener;

import interfaces.IDelegateManageAsset;
import interfaces.IUpdateItemTractor;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.fuelReceipt.FuelType;
import modelClasses.requests.DownloadAssetsRequest;
import modelClasses.requests.ManageAssetActionRequest;

import services.BluetoothService;

import tasks.ManageAssetTaskController;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.LocaleManager;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Serves as the adapter's item-change listener and as the listener for asset add and download
 * tasks. It is also a Bluetooth connection listener, registered only between onStart and onStop
 * when Bluetooth is configured.
 */
public class SelectTractorActivity extends MyActivity implements IUpdateItemTractor, IBluetoothListener, IDelegateManageAsset {
    /**
     * Built in LoadingEvents from filterTractorList, and built again each time LoadingEvents
     * reruns after an asset download.
     */
    TractorAdapter adapterTractor;
    RecyclerView rvTractorList;
    Button btnBack, btnSave;
    ImageView ivTractorSearch;
    EditText etTractorSearch;
    AlertDialog alertDialog;
    Button btnNearby, btnAll;
    LinearLayout llNearbyAndAll;
    /**
     * Every stored asset of type 0 that initCollection loaded. All mode refills from it, and the
     * duplicate check in the add form searches it. Its contents change only in initCollection;
     * searches build new lists instead of narrowing it.
     */
    List<Asset> originalTractorList;
    /**
     * The tractors for the current mode: a copy of every tractor in All mode, and only ECM-matched
     * tractors in Nearby mode. The mode buttons and pull-to-refresh clear and refill it.
     */
    List<Asset> filterTractorList;
    /**
     * Set by the add-form validation when any field fails, and read again inside the invalid-VIN
     * confirmation before the asset is created.
     */
    boolean error = false;
    /**
     * Holds either the stored tractor that matched the form's number, VIN or plate, or the new
     * unsaved asset sent to the add task.
     */
    Asset tractorNew = null;
    /**
     * The tractor the caller passed under tractor_selected. initCollection marks the stored asset
     * with the same number and VIN as selected.
     */
    Asset tractorSelected;
    /**
     * Replaced with an empty list each time discovery starts. isInNearbyDeviceList reads it while
     * initCollection builds the shown list.
     */
    private List<BluetoothDevice> devices;
    private SwipeRefreshLayout srTractorLayout;
    private static final String TAG = SelectTractorActivity.class.getSimpleName();

    /**
     * Builds an unsaved tractor with asset id -1, marked selected and not by carrier, and sends it
     * to the add task. The client id comes from the active driver if there is one, otherwise from
     * the app client. A driver with a positive account id moves ownership to that account, and the
     * client id is then zeroed. The home base id is 0 when there is no driver or the driver has no
     * home base. The reply arrives in onAddAssetSuccess or onFailure.
     */
    private void CreateTractorNew(String number, String vin, String plate, int fuelType, String state, int assetSubtypeId, int customDVIRTemplateId)
    {
        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        Driver driver = MySingleton.getInstance().getActiveDriver();
        int hosClientId = driver != null ? driver.getHosClientId() : hosClient.getHosClientId();
        tractorNew = new Asset();
        tractorNew.setAssetId(-1);
        tractorNew.setHosClientId(hosClientId);
        tractorNew.setSelected(true);
        tractorNew.setType(Core.AssetType.ASSET_TRACTOR.ordinal());
        tractorNew.setNumber(number);
        tractorNew.setVin(vin);
        tractorNew.setPlate(plate);
        tractorNew.setFuelType(fuelType);
        tractorNew.setRegistrationState(state);
        tractorNew.setSubtypeId(assetSubtypeId);
        tractorNew.setDefaultCustomDVIRTemplateId(customDVIRTemplateId);
        tractorNew.setByCarrier(false);
        tractorNew.setHosHomeBaseId(driver != null && driver.getHomeBase() != null ? driver.getHomeBase().getHomeBaseId() : 0);
        if(driver != null)
            if(driver.getHOSAccountId() > 0) {
                tractorNew.setHosClientId(0);
                tractorNew.setHosAccountId(driver.getHOSAccountId());
            }
        ManageAssetActionRequest actionData = new ManageAssetActionRequest();
        // Action 1 is the add request; onFailure checks for this same code before showing the add
        // error toast.
        actionData.setAction(1);
        actionData.getAssetList().add(tractorNew);
        ManageAssetTaskController task = new ManageAssetTaskController();
        task.setListener(this);
        task.execute(actionData);

        // Hiding first leaves a single loading dialog on screen. onAddAssetSuccess or onFailure
        // hides it again.
        AlertDialogsUtils.HideLoadingDialog(this);
        AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.text_adding_assets), false);
    }

    private void FinishDiscovery() {
        runOnUiThread(() -> {
        });
    }

    /**
     * Attaches a new adapter over filterTractorList, picks the start mode, and sets up the mode
     * buttons, pull-to-refresh, the search box, Back and Save. It runs from onCreate and again
     * after each asset download that returns a response.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void LoadingEvents() {
        adapterTractor = new TractorAdapter(filterTractorList);
        adapterTractor.setListener(this);
        rvTractorList.setAdapter(adapterTractor);

        // The All and Nearby buttons appear only when Bluetooth is configured.
        if (Utils.isBluetoothConfig())
            llNearbyAndAll.setVisibility(View.VISIBLE);
        else
            llNearbyAndAll.setVisibility(View.GONE);

        // Nearby is the start mode only when Bluetooth is configured and the client forces an ECM
        // link (value 1). The shown list then starts empty and fills from the connected device or
        // from discovery results. Otherwise All is selected, and the list keeps what
        // initCollection put in it.
        if (Utils.isBluetoothConfig() && MySingleton.getInstance().getHosAppClient().getForceECMLinkConnection() == 1) {
            filterTractorList.clear();
            btnAll.setSelected(false);
            btnNearby.setSelected(true);

            // When a device is already connected, its address alone filters the list, and no
            // discovery starts.
            if (BluetoothConnectionManager.getInstance().isDeviceConnected())
                onQueryTractorFounded(BluetoothConnectionManager.getInstance().getDevice().getAddress());
            else {
                if (!BluetoothConnectionManager.getInstance().isDiscovering())
                    BluetoothConnectionManager.getInstance().startDiscovery();

                adapterTractor.notifyDataSetChanged();
            }
        } else {
            btnNearby.setSelected(false);
            btnAll.setSelected(true);
        }
        LinearLayoutManager layoutManager;
        // The new design shows two columns. GridLayoutManager extends LinearLayoutManager, so one
        // variable can hold either.
        if (Utils.isNewDesignConfig()) {
            layoutManager = new GridLayoutManager(this, 2);
        } else {
            layoutManager = new LinearLayoutManager(this);
        }
        rvTractorList.setLayoutManager(layoutManager);

        // Clearing the search box fires the text watcher while the old mode is still selected. The
        // lines after it switch to All and refill the list with every tractor, cancelling any
        // discovery still running.
        btnAll.setOnClickListener(view -> {
            etTractorSearch.setText("");
            btnNearby.setSelected(false);
            btnAll.setSelected(true);
            if (Utils.isBluetoothConfig())
                if (BluetoothConnectionManager.getInstance().isDiscovering())
                    BluetoothConnectionManager.getInstance().cancelDiscovery();
            filterTractorList.clear();
            filterTractorList.addAll(originalTractorList);
            adapterTractor.notifyDataSetChanged();
            // Also stops a refresh indicator that Nearby-mode discovery left running.
            if (srTractorLayout.isRefreshing())
                srTractorLayout.setRefreshing(false);
        });

        // Nearby empties the list, then refills it from the connected device's address. Without a
        // connection, it starts discovery so that onDeviceFound adds matches as devices appear.
        btnNearby.setOnClickListener(view -> {
            etTractorSearch.setText("");
            btnAll.setSelected(false);
            btnNearby.setSelected(true);
            filterTractorList.clear();

            if (BluetoothConnectionManager.getInstance().isDeviceConnected())
                onQueryTractorFounded(BluetoothConnectionManager.getInstance().getDevice().getAddress());
            else
            if (Utils.isBluetoothConfig())
                if (!BluetoothConnectionManager.getInstance().isDiscovering())
                    BluetoothConnectionManager.getInstance().startDiscovery();

            adapterTractor.notifyDataSetChanged();
        });

        // In Nearby mode with discovery the refresh indicator is not stopped here. The 20-second
        // timer set in onDiscoveryStarted stops it.
        srTractorLayout.setOnRefreshListener(() -> {
            etTractorSearch.setText("");
            filterTractorList.clear();
            // In Nearby mode the list is refilled from the connected device, or discovery is
            // started. In All mode every tractor is copied back and the indicator stops at once.
            if(btnNearby.isSelected()){
                if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
                    onQueryTractorFounded(BluetoothConnectionManager.getInstance().getDevice().getAddress());
                    srTractorLayout.setRefreshing(false);
                } else
                if (Utils.isBluetoothConfig())
                    if (!BluetoothConnectionManager.getInstance().isDiscovering())
                        BluetoothConnectionManager.getInstance().startDiscovery();
            } else {
                filterTractorList.addAll(originalTractorList);
                adapterTractor.notifyDataSetChanged();
                srTractorLayout.setRefreshing(false);
            }
        });

        // Empty text is forwarded too, so clearing the box shows the unfiltered list. The
        // handlers that clear the box rebuild the list themselves.
        etTractorSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Lower-casing here agrees with filter, which also lower-cases each number, VIN
                // and plate before comparing.
                if (charSequence != null) {
                    onQueryTractorSearchChanged(charSequence.toString().toLowerCase());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etTractorSearch.clearFocus();

        btnBack.setOnClickListener(view -> finish());

        // Save requires a selection in the adapter; without one, the error shows on the search
        // box. The chosen tractor goes back under tractor_selected with action
        // action_select_tractor and result code 300, the same reply ReturnVehicleActivity builds.
        btnSave.setOnClickListener(view -> {
            if (!adapterTractor.isSelected()) {
                etTractorSearch.setError(getString(R.string.field_required));
            } else {
                Asset tractor = adapterTractor.getTractorSelected();
                Intent data = new Intent();
                data.setAction("action_select_tractor");

                Bundle extras = new Bundle();
                extras.putSerializable("tractor_selected", tractor);
                data.putExtras(extras);

                setResult(300, data);
                finish();
            }
        });
    }

    /**
     * Only looks up views. It has to run before LoadingEvents, which attaches listeners and the
     * adapter to them.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void LoadingUI() {
        rvTractorList = findViewById(R.id.rvTractorList);
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);
        etTractorSearch = findViewById(R.id.etTractorSearch);
        ivTractorSearch = findViewById(R.id.ivTractorSearch);
        btnNearby = findViewById(R.id.btnNearby);
        btnAll = findViewById(R.id.btnAll);
        llNearbyAndAll = findViewById(R.id.llNearbyAndAll);
        srTractorLayout = findViewById(R.id.srTractorLayout);
    }

    /**
     * Sends the given tractor back under tractor_selected with result code 300, closes the add
     * form if it is open, and finishes. Used for a stored tractor the user confirms as a carrier
     * tractor and for the tractor the add task returns.
     */
    private void ReturnVehicleActivity(Asset tractor) {
        Intent data = new Intent();
        data.setAction("action_select_tractor");

        Bundle extras = new Bundle();
        extras.putSerializable("tractor_selected", tractor);
        data.putExtras(extras);

        setResult(300, data);
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        finish();
    }

    /**
     * Opens the add-tractor form on the UI thread. The state and subtype spinners start on a
     * Select entry that validation rejects (state id 0, subtype id -1), and a fuel type whose
     * selected id is 0 is also rejected. The OK button gets its own listener after show, so a
     * failed check leaves the form open. A stored match goes to ReturnVehicleActivity; otherwise a
     * valid form goes to CreateTractorNew.
     */
    private void ShowEditTractorView() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View view = li.inflate(R.layout.custom_edit_tractor, null, false);

                    ImageView ivNumberLogo = view.findViewById(R.id.ivNumberLogo);
                    TextView tvLabelTractorNumber = view.findViewById(R.id.tvLabelTractorNumber);
                    EditText etTractorNumber = view.findViewById(R.id.etTractorNumber);
                    TextView tvTractorVIN = view.findViewById(R.id.tvTractorVIN);
                    EditText etTractorVIN = view.findViewById(R.id.etTractorVIN);
                    TextView tvTractorPlate = view.findViewById(R.id.tvTractorPlate);
                    EditText etTractorPlate = view.findViewById(R.id.etTractorPlate);
                    TextView tvTractorState = view.findViewById(R.id.tvTractorState);
                    Spinner spTractorState = view.findViewById(R.id.spTractorState);
                    TextView tvAssetSubtype = view.findViewById(R.id.tvAssetSubtype);
                    Spinner spAssetSubtype = view.findViewById(R.id.spAssetSubtype);
                    LinearLayout llFormTemplate = view.findViewById(R.id.llFormTemplate);
                    TextView tvFormTemplate = view.findViewById(R.id.tvFormTemplate);
                    Spinner spFormTemplate = view.findViewById(R.id.spFormTemplate);
                    TextView tvMessage = view.findViewById(R.id.tvMessage);
                    LinearLayout llFuelType = view.findViewById(R.id.llFuelType);
                    TextView tvFuelType = view.findViewById(R.id.tvFuelType);
                    Spinner spFuelType = view.findViewById(R.id.spFuelType);

                    llFuelType.setVisibility(View.VISIBLE);

                    etTractorNumber.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Typing a number clears any message a failed save left behind.
                            tvMessage.setText("");
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    ArrayList<KeyValue> listFuelType = new ArrayList<>();
                    // The fuel type with ordinal 0 is labelled Select instead of with its own
                    // resource. Every entry is keyed by its type's code, which the OK handler
                    // reads as the fuel type.
                    for (FuelType fuelType : FuelType.values()) {
                        if (fuelType.ordinal() == 0)
                            listFuelType.add(new KeyValue(fuelType.getCode(), getString(R.string.text_select)));
                        else
                            listFuelType.add(new KeyValue(fuelType.getCode(), getString(fuelType.getResourceId())));
                    }
                    KeyValueSpinner adapterFuelType = new KeyValueSpinner(SelectTractorActivity.this, listFuelType);
                    spFuelType.setAdapter(adapterFuelType);
                    // The selection is reset to the first entry by posting to the spinner's queue,
                    // so it runs after layout. Any failure there is only reported to Crashlytics.
                    spFuelType.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                spFuelType.setSelection(0);
                            } catch (Exception ex) {
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditTractorView: ", ex.getMessage());
                            }
                        }
                    });

                    ArrayList<KeyValue> listRegistrationStates = new ArrayList<>();
                    // States use their ordinal as the key and their enum name as the label. The OK
                    // handler sends the label, so the saved state is that name, or the Select text
                    // when nothing is chosen.
                    for (Core.RegistrationStateCode regState : Core.RegistrationStateCode.values()) {
                        if (regState.ordinal() == 0)
                            listRegistrationStates.add(new KeyValue(regState.ordinal(), getString(R.string.text_select)));
                        else
                            listRegistrationStates.add(new KeyValue(regState.ordinal(), regState.name()));
                    }
                    KeyValueSpinner adapterRegistrationState = new KeyValueSpinner(SelectTractorActivity.this, listRegistrationStates);
                    spTractorState.setAdapter(adapterRegistrationState);
                    spTractorState.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                spTractorState.setSelection(0);
                            } catch (Exception ex) {
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditTractorView: ", ex.getMessage());
                            }
                        }
                    });

                    // A placeholder subtype with id -1 heads the list, followed by the subtypes
                    // AssetSubtypeBL returns for asset type 0 in the current language.
                    List<AssetSubtype> listSubtype = new ArrayList<>();
                    AssetSubtype selectItem = new AssetSubtype();
                    selectItem.setSubtypeId(-1);
                    selectItem.setSubtypeText(getString(R.string.text_select));
                    listSubtype.add(selectItem);
                    listSubtype.addAll(AssetSubtypeBL.GetAllSubtypesByAssetTypeAndLang(0, LocaleManager.getLangId()));
                    ArrayAdapter adapter = new ArrayAdapter(SelectTractorActivity.this, android.R.layout.simple_spinner_dropdown_item, listSubtype);
                    spAssetSubtype.setAdapter(adapter);
                    spAssetSubtype.post(() -> {
                        try {
                            spAssetSubtype.setSelection(0);
                        } catch (Exception ex) {
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditTractorView: ", ex.getMessage());
                        }
                    });

                    // When a real subtype is chosen and a custom DVIR template exists, that
                    // subtype's templates are listed after a Select entry with id -1. If only the
                    // Select entry would remain, or the placeholder is chosen, the template row is
                    // hidden and its adapter removed, so the OK handler reads template id 0. For
                    // example, a subtype with two templates gives three entries and shows the row;
                    // one with no templates hides it.
                    spAssetSubtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                            AssetSubtype selectedSubtype = (AssetSubtype) parent.getItemAtPosition(i);
                            if (selectedSubtype.getSubtypeId() != -1 && CustomDVIRTemplateBL.GetLastCustomDVIRTemplate() != null) {
                                CustomDVIRTemplate selectTemplate = new CustomDVIRTemplate();
                                selectTemplate.setTemplateId(-1);
                                selectTemplate.setTemplateName(getString(R.string.text_select));

                                List<CustomDVIRTemplate> listTemplate = new ArrayList<>();
                                listTemplate.add(selectTemplate);
                                listTemplate.addAll(CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(0, selectedSubtype.getSubtypeId(), LocaleManager.getLangId()));

                                if (listTemplate.size() != 1) {
                                    ArrayAdapter adapter = new ArrayAdapter(SelectTractorActivity.this, android.R.layout.simple_spinner_dropdown_item, listTemplate);
                                    spFormTemplate.setAdapter(adapter);
                                    spFormTemplate.post(() -> {
                                        try {
                                            spFormTemplate.setSelection(0);
                                        } catch (Exception ex) {
                                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditTractorView: ", ex.getMessage());
                                        }
                                    });
                                    llFormTemplate.setVisibility(View.VISIBLE);
                                    return;
                                }
                            }
                            llFormTemplate.setVisibility(View.GONE);
                            spFormTemplate.setAdapter(null);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    ivNumberLogo.setImageResource(R.drawable.baseline_local_shipping_black);
                    tvLabelTractorNumber.setText(getString(R.string.tractor_number) + ":");
                    tvTractorVIN.setText(getString(R.string.tractor_vin) + ":");
                    tvTractorPlate.setText(getString(R.string.tct_info_tractor_license_plate) + ":");
                    tvFuelType.setText(getString(R.string.text_fuel_type) + ":");
                    tvTractorState.setText(getString(R.string.tct_info_tractor_registration) + ":");
                    tvAssetSubtype.setText(getString(R.string.subtype) + ":");
                    tvFormTemplate.setText(getString(R.string.template_form) + ":");

                    // The VIN field is prefilled from the last VIN read over Bluetooth, but only
                    // when that value is non-empty and passes Utils.validateVin.
                    if (BluetoothService.getLastVINValue() != null
                            && BluetoothService.getLastVINValue().getValue() != null
                            && BluetoothService.getLastVINValue().getValue().length() > 0) {
                        String vin = BluetoothService.getLastVINValue().getValue();
                        if (Utils.validateVin(vin))
                            etTractorVIN.setText(vin);
                    }

                    // Kept in the alertDialog field so that ReturnVehicleActivity, onPause,
                    // onResume, onDestroy and the failure paths can dismiss it.
                    alertDialog = new AlertDialog
                            .Builder(SelectTractorActivity.this)
                            .setView(view)
                            .setTitle(getString(R.string.tractor_info))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.ok), null)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .create();
                    alertDialog.show();
                    // Setting the listener on the shown button replaces the dialog's default
                    // handler, so pressing OK does not close the form by itself.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                String number = etTractorNumber.getText().toString().trim();
                                // The VIN is upper-cased and its dashes and spaces are removed
                                // before any check, so ab-12 cd becomes AB12CD.
                                String vin = etTractorVIN.getText().toString().toUpperCase().replace("-","").replace(" ", "").trim();
                                String plate = etTractorPlate.getText().toString().trim();
                                int fuelType = ((KeyValue) spFuelType.getSelectedItem()).getId();
                                String state = ((KeyValue) spTractorState.getSelectedItem()).getValue();
                                int assetSubtypeId;
                                // The subtype and template ids fall back to 0 when their spinner
                                // has no selection, as happens after the template adapter is
                                // removed.
                                if (spAssetSubtype.getSelectedItem() != null)
                                    assetSubtypeId = ((AssetSubtype) spAssetSubtype.getSelectedItem()).getSubtypeId();
                                else
                                    assetSubtypeId = 0;
                                int customDVIRTemplateId;
                                if (spFormTemplate.getSelectedItem() != null)
                                    customDVIRTemplateId = ((CustomDVIRTemplate) spFormTemplate.getSelectedItem()).getTemplateId();
                                else
                                    customDVIRTemplateId = 0;

                                // Clears the errors and message from a previous OK press before
                                // validating again.
                                error = false;
                                etTractorNumber.setError(null);
                                etTractorVIN.setError(null);
                                etTractorPlate.setError(null);
                                tvMessage.setText("");

                                // Looks for a stored tractor with the same number, VIN or plate
                                // before any field validation.
                                tractorNew = findToValidateTractor(number, vin, plate);

                                if (tractorNew != null) {
                                    // A tractor matched only by plate is not offered back. The
                                    // form stays open and shows a plate error when the plate is
                                    // non-empty and equal. Only a number match, or a non-empty VIN
                                    // match ignoring dashes, reaches the carrier prompt. For
                                    // example, a form with number 77 and plate ABC123 that meets a
                                    // stored tractor numbered 55 with that plate and a different
                                    // VIN shows the plate error.
                                    if (!(tractorNew.getNumber().equals(number)
                                                || (!vin.isEmpty() && tractorNew.getVin().replace("-", "").equals(vin.replace("-",""))))) {
                                        if (!plate.trim().isEmpty() && plate.equals(tractorNew.getPlate()))
                                            etTractorPlate.setError(getString(R.string.text_plate_error));
                                        return;
                                    }

                                    // A stored tractor matched by number or VIN is offered back as
                                    // a carrier tractor after confirmation, so no second asset
                                    // with the same number or VIN is added. It is marked selected
                                    // only once the user continues.
                                    tractorNew.setByCarrier(true);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectTractorActivity.this);
                                    Dialog confirmDialog = builder.setCancelable(true).setTitle("")
                                            .setMessage(getString(R.string.text_tractor_by_carrier))
                                            .setPositiveButton(getString(R.string.continue_tag), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int i) {
                                                    dialog.dismiss();
                                                    tractorNew.setSelected(true);
                                                    ReturnVehicleActivity(tractorNew);
                                                }
                                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int i) {
                                                    // Cancel keeps the add form open; the matched
                                                    // tractor stays flagged by carrier but not selected.
                                                    dialog.dismiss();
                                                }
                                            }).create();
                                    confirmDialog.show();
                                } else {
                                    // The trimmed number must be 1 to 10 characters, so an
                                    // 11-character number is flagged. Every check below also runs,
                                    // so each failing field is marked in a single press.
                                    if (number.length() == 0 || number.length() > 10) {
                                        etTractorNumber.setError(getString(R.string.field_between, 1, 10));
                                        error = true;
                                    }

                                    // The cleaned VIN must be exactly 17 characters long. Its
                                    // content is checked separately after the other fields.
                                    if (vin.length() != 17) {
                                        etTractorVIN.setError(getString(R.string.vin_length_required));
                                        error = true;
                                    }

                                    if (((KeyValue) spFuelType.getSelectedItem()).getId() == 0) {
                                        ((TextView)spFuelType.getSelectedView()).setError(getString(R.string.field_required));
                                        error = true;
                                    }

                                    if (((KeyValue) spTractorState.getSelectedItem()).getId() == 0) {
                                        ((TextView)spTractorState.getSelectedView()).setError(getString(R.string.field_required));
                                        error = true;
                                    }

                                    if (((AssetSubtype) spAssetSubtype.getSelectedItem()).getSubtypeId() == -1) {
                                        ((TextView)spAssetSubtype.getSelectedView()).setError(getString(R.string.field_required));
                                        error = true;
                                    }

                                    // A VIN that passes every other check but fails
                                    // Utils.validateVin only needs confirmation, and Continue
                                    // creates the tractor anyway. The shared error flag is read
                                    // again when Continue is pressed.
                                    if (!Utils.validateVin(vin) && !error) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(SelectTractorActivity.this);
                                        Dialog confirmDialog = builder.setCancelable(true).setTitle("")
                                                .setMessage(getString(R.string.invalid_vin))
                                                .setPositiveButton(getString(R.string.continue_tag), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int i) {
                                                        dialog.dismiss();
                                                        if (!error) {
                                                            CreateTractorNew(number, vin, plate, fuelType, state, assetSubtypeId, customDVIRTemplateId);
                                                        } else {
                                                            tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                                            tvMessage.setTextColor(Color.RED);
                                                        }
                                                    }
                                                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int i) {
                                                        dialog.dismiss();
                                                    }
                                                }).create();
                                        confirmDialog.show();
                                    } else {
                                        // With a valid VIN, a form that passed every check creates
                                        // the tractor immediately. Otherwise the form stays open
                                        // and shows a red not-saved message.
                                        if (!error) {
                                            CreateTractorNew(number, vin, plate, fuelType, state, assetSubtypeId, customDVIRTemplateId);
                                        } else {
                                            tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                            tvMessage.setTextColor(Color.RED);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // Any exception while saving closes the form.
                                if (alertDialog != null && alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                                tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                tvMessage.setTextColor(Color.RED);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // A failure while posting the form closes any dialog in alertDialog and is reported to
            // Crashlytics.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditTractorView: ", e.getMessage());
        }
    }

    /**
     * Adds to filterTractorList the first stored tractor whose ECM address equals the given
     * address, ignoring case, unless the list already holds it. A repeated report of the same
     * device adds nothing, and so do a null address, a null store and an empty store.
     */
    private void filterNearbyTractors(String ecmMac) {
        if (ecmMac == null || originalTractorList == null || originalTractorList.isEmpty())
            return;

        for (Asset tractor : originalTractorList) {
            if (tractor.getEcmAddress() != null && tractor.getEcmAddress().equalsIgnoreCase(ecmMac)) {
                if (!filterTractorList.contains(tractor))
                    filterTractorList.add(tractor);
                break;
            }
        }
    }

    /**
     * Returns the first stored tractor that matches in any of three ways: its trimmed number
     * equals the given trimmed number; its VIN is non-empty and equals the given VIN once dashes
     * are removed from both; or its plate is non-empty and equals the given plate after trimming.
     * For example, number 77 matches a stored number of " 77 ". Returns null when nothing matches,
     * and the form then treats the tractor as new.
     */
    private Asset findToValidateTractor(String number, String vin, String plate) {
        for (Asset tractor : originalTractorList) {
            if (tractor.getNumber().trim().equals(number.trim()) || (!tractor.getVin().trim().isEmpty()
                    && Utils.replaceCharacters(tractor.getVin(),"-", "").equals(Utils.replaceCharacters(vin,"-","")))
                    || (!tractor.getPlate().isEmpty() && tractor.getPlate().trim().equals(plate.trim())))
                return tractor;
        }
        return null;
    }

    /**
     * Reads the caller's tractor, then loads every stored asset of type 0 into both lists, but
     * only when there is an active driver or a support login; otherwise both lists stay empty.
     * When the client forces an ECM link and Bluetooth is configured, only tractors found by
     * isInNearbyDeviceList start in the shown list. New lists are created on each run, so a reload
     * after a download starts clean. Errors go to Crashlytics and leave whatever was already
     * loaded.
     */
    private void initCollection() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("tractor_selected"))
                    tractorSelected = (Asset) extras.getSerializable("tractor_selected");
            }
            originalTractorList = new ArrayList<>();
            filterTractorList = new ArrayList<>();
            if (MySingleton.getInstance().getActiveDriver() != null || MySingleton.getInstance().isLoginSupport()) {
                List<Asset> assets = AssetBL.GetAssets();
                if (assets != null && assets.size() > 0) {
                    if (MySingleton.getInstance().getHosAppClient().getForceECMLinkConnection() == 1) {
                        for (Asset asset : assets) {
                            if (asset.getType() == 0) {
                                if (tractorSelected != null && tractorSelected.getNumber().equals(asset.getNumber())
                                    && tractorSelected.getVin().equals(asset.getVin()))
                                    asset.setSelected(true);

                                originalTractorList.add(asset);
                                if (Utils.isBluetoothConfig()) {
                                    if (isInNearbyDeviceList(asset))
                                        filterTractorList.add(asset);
                                } else
                                    filterTractorList.add(asset);
                            }
                        }
                    } else
                        for (Asset asset : assets) {
                            if (asset.getType() == 0) {
                                if (tractorSelected != null && tractorSelected.getNumber().equals(asset.getNumber())
                                    && tractorSelected.getVin().equals(asset.getVin()))
                                    asset.setSelected(true);

                                originalTractorList.add(asset);
                                filterTractorList.add(asset);
                            }
                        }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".initCollection: ", ex.getMessage());
        }
    }

    /**
     * Returns true when any device in devices has exactly the asset's ECM address; this comparison
     * is case-sensitive, unlike filterNearbyTractors. Returns false while devices is null, which
     * holds until discovery first starts.
     */
    private boolean isInNearbyDeviceList(Asset asset) {
        if (devices != null)
            for (BluetoothDevice device : devices)
                if (device.getAddress().equals(asset.getEcmAddress()))
                    return true;
        return false;
    }

    /**
     * Only tractors with the changed item's asset id keep a selection, taking its new state; every
     * other tractor in both lists is deselected. The shown list is then given to the adapter
     * again. Ids are compared with equals, so getAssetId returns an object.
     */
    @Override
    public void OnChangedItemTractor(Asset item) {
        for (Asset tractor : filterTractorList)
            tractor.setSelected(tractor.getAssetId().equals(item.getAssetId()) ? item.isSelected() : false);
        for (Asset tractor : originalTractorList) {
            if (tractor.getAssetId().equals(item.getAssetId()))
                tractor.setSelected(item.isSelected());
            else
                tractor.setSelected(false);
        }
        adapterTractor.setAssetList(filterTractorList);
    }

    /**
     * Returns, in their original order, the models whose number, VIN or plate contains the query,
     * ignoring case. A null query becomes empty and matches every model. For example, the query 12
     * keeps a tractor numbered T120 and one with plate AB12.
     */
    public List<Asset> filter(List<Asset> models, String query) {
        query = query != null ? query.toLowerCase() : "";

        final List<Asset> filteredModelList = new ArrayList<>();
        if (!models.isEmpty()) {
            String number, vin, plate;

            for (Asset model : models) {
                number = model.getNumber().toLowerCase();
                vin = model.getVin().toLowerCase();
                plate = model.getPlate().toLowerCase();
                if (number.contains(query) || vin.contains(query) || plate.contains(query)) {
                    filteredModelList.add(model);
                }
            }
        }
        return filteredModelList;
    }

    @Override
    public void onAdapterStateChanged(int state) {
        // Closes the GATT link when the Bluetooth adapter is turning off or is off.
        if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
            BluetoothConnectionManager.closeGattBluetooth();
        }
    }

    @Override
    public void onAddAssetSuccess(ManageAssetActionRequest actionDataResponse) {
        try {
            if(actionDataResponse != null)
                if(actionDataResponse.getAssetList() != null)
                    if(actionDataResponse.getAssetList().size() > 0) {
                        Asset createdTractor = actionDataResponse.getAssetList().get(0);
                        createdTractor.setByCarrier(true);
                        createdTractor.setSelected(true);
                        ReturnVehicleActivity(createdTractor);
                    }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("SelectTractorActivity:onAddAssetSuccess::", ex.getMessage());
        }
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    /**
     * Records this activity in the singleton as started and in the foreground before loading lists
     * and views; onDestroy clears the start flag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tractor);
        setTitle(getString(R.string.text_select_tractor));
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        initCollection();
        LoadingUI();
        LoadingEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        getMenuInflater().inflate(R.menu.menu_asset, menu);
        // && binds tighter than ||. The add item shows with no active driver, or when the client
        // forces neither asset selection nor ECM link. With a driver but no client it is hidden.
        menu.findItem(R.id.action_add_asset).setVisible(MySingleton.getInstance().getActiveDriver() == null
                || hosClient != null && hosClient.getForceAssetSelection() == 0 && hosClient.getForceECMLinkConnection() == 0);
        return true;
    }

    @Override
    public void onDestroy() {
        // Detaches the list adapter and closes any open form, then clears the start flag that
        // onCreate, onResume and onPause set.
        super.onDestroy();
        if (rvTractorList != null)
            rvTractorList.setAdapter(null);
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        MySingleton.getInstance().setFlagStartActivity(false);
    }

    @Override
    public void onDeviceBonded(BluetoothDevice device) {
        Log.i("BT", "onDeviceBonded: " + device.getAddress());
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        Log.i("BT", "onDeviceConnected: " + device.getAddress());
    }

    /**
     * Closes the GATT link on disconnect; the bond and connect callbacks only log.
     */
    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        Log.i("BT", "onDeviceDisconnected: " + device.getAddress());
        BluetoothConnectionManager.closeGattBluetooth();
    }

    /**
     * Runs on the UI thread because it changes the shown list. A device with no name is ignored.
     * When Utils.isRuleSetCanada and Utils.isAllowToUseCanada both hold, device types that
     * Utils.isDeviceAllowToUseCanada rejects are skipped. Otherwise the device's address adds the
     * matching tractor.
     */
    @Override
    public void onDeviceFound(BluetoothDevice device) {
        runOnUiThread(() -> {
            try {
                if (device != null && device.getName() != null) {
                    Core.BTDeviceType deviceType = BluetoothConnectionManager.getInstance().getDeviceType(device.getName());

                    if (Utils.isRuleSetCanada() && Utils.isAllowToUseCanada()) {
                        if (!Utils.isDeviceAllowToUseCanada(deviceType))
                            return;
                    }
                    onQueryTractorFounded(device.getAddress());
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onDeviceFound: ", ex.getMessage());
            }
        });
    }

    @Override
    public void onDeviceUnbonded(BluetoothDevice device) {
        Log.i("BT", "onDeviceUnbonded: " + device.getAddress());
    }

    @Override
    public void onDiscoveryFinished() {
        FinishDiscovery();
    }

    /**
     * Shows the refresh indicator and resets devices, then posts a task that cancels any running
     * discovery after 20000 ms and hides the indicator. The no-argument Handler binds to the
     * calling thread's looper, so this callback must arrive on a looper thread.
     */
    @Override
    public void onDiscoveryStarted() {
        if (srTractorLayout != null)
            srTractorLayout.setRefreshing(true);
        devices = new ArrayList<>();
        // Stop the discovery after 20 seconds
        new Handler().postDelayed(
                () -> {
                    if (Utils.isBluetoothConfig())
                        if (BluetoothConnectionManager.getInstance().isDiscovering())
                            BluetoothConnectionManager.getInstance().cancelDiscovery();
                    if (srTractorLayout.isRefreshing())
                        srTractorLayout.setRefreshing(false);
                },
                20000L);
    }

    @Override
    public void onDownloadAssetSuccess(ManageAssetActionRequest actionDataResponse) {
        if(actionDataResponse != null)
            try {
                initCollection();
                LoadingEvents();
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("SelectTractorActivity:onDownloadAssetSuccess::", ex.getMessage());
            }
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    @Override
    public void onFailure(Throwable error, int action) {
        // Only action 1, the add request, shows a toast; a failed download just hides the loading
        // dialog.
        if(action == 1) {
            try {
                Toast.makeText(this, getString(R.string.text_error_add_asset), Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("SelectTractorActivity:onFailure::", ex.getMessage());
            }
        }
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    @Override
    public void onNameChanged(BluetoothDevice device, String name) {

    }

    /**
     * Add opens the form. Update asks for assets changed since the timestamp of the asset
     * AssetBL.GetLastAssets returns, or since 0 when there is none. It uses the driver's account,
     * client and home base ids, or 0 for each when there is no driver. Action 2 marks the request
     * as a download, which is answered in onDownloadAssetSuccess or onFailure.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.action_add_asset)
                ShowEditTractorView();
            else if(item.getItemId() == R.id.action_update_asset) {
                Driver driver = MySingleton.getInstance().getActiveDriver();
                Asset lastAsset = AssetBL.GetLastAssets();
                DownloadAssetsRequest downloadAssetRequest = new DownloadAssetsRequest();
                downloadAssetRequest.setHosBillingId(0);
                downloadAssetRequest.setHosAccountId(driver != null ? driver.getHOSAccountId() : 0);
                downloadAssetRequest.setHosClientId(driver != null ? driver.getHosClientId() : 0);
                downloadAssetRequest.setHosHomeBaseId(driver != null && driver.getHomeBase() != null ? driver.getHomeBase().getHomeBaseId() : 0);
                downloadAssetRequest.setLastModifiedAssetTimestamp(lastAsset != null ? lastAsset.getTimestamp() : 0L);
                ManageAssetActionRequest actionData = new ManageAssetActionRequest();
                actionData.setAction(2);
                actionData.setDownloadAssetsRequest(downloadAssetRequest);
                ManageAssetTaskController task = new ManageAssetTaskController();
                task.setListener(this);
                task.execute(actionData);

                AlertDialogsUtils.HideLoadingDialog(this);
                AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.text_updating_list_assets), false);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onOptionsItemSelected: ", ex.getMessage());
        }
        // Every item is reported as handled, including ones neither branch matches.
        return true;
    }

    /**
     * Closes the add form, so its typed fields are lost when the screen is left, and sets the
     * start and foreground flags again.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onPause: ", ex.getMessage());
        }
    }

    /**
     * For a non-empty ECM address, adds the matching tractor, then pushes filterTractorList to the
     * adapter. The address must be non-null. When the list is empty, nothing is pushed and the
     * adapter is not notified here. Called for discovered devices, and from the Nearby button,
     * refresh and start-up when a device is already connected.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void onQueryTractorFounded(String ecm_mac) {
        if (!ecm_mac.isEmpty())
            filterNearbyTractors(ecm_mac);

        if (adapterTractor != null) {
            if (filterTractorList != null && !filterTractorList.isEmpty()) {
                adapterTractor.animateTo(filterTractorList);
                adapterTractor.notifyDataSetChanged();
            }
        }
    }

    /**
     * All mode searches every tractor, while Nearby mode searches only the shown tractors. An
     * empty query gives a copy of that whole list. The result goes to the adapter through
     * animateTo, and filterTractorList is left unchanged.
     */
    public void onQueryTractorSearchChanged(String str_query) {
        List<Asset> tractorList = new ArrayList<>();

        if(!str_query.isEmpty())
            tractorList = filter(btnAll.isSelected() ? originalTractorList : filterTractorList, str_query);
        else
            tractorList.addAll(btnAll.isSelected() ? originalTractorList : filterTractorList);

        if (adapterTractor != null) {
            adapterTractor.animateTo(tractorList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        // Closes any form left open, and when Bluetooth is configured, turns the adapter on if it
        // is off.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (Utils.isBluetoothConfig())
            if (!BluetoothConnectionManager.getInstance().isAdapterEnabled())
                BluetoothConnectionManager.getInstance().enableAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop, so the listener receives discovery and device callbacks only while
        // the activity is visible.
        if (Utils.isBluetoothConfig())
            BluetoothConnectionManager.getInstance().addListener(this);
    }

    @Override
    public void onStop() {
        // Cancels discovery and removes the listener before the activity stops, so discovery
        // callbacks stop reaching it, but only when Bluetooth is configured, as in onStart.
        if (Utils.isBluetoothConfig()) {
            BluetoothConnectionManager.getInstance().cancelDiscovery();
            BluetoothConnectionManager.getInstance().removeListener(this);
        }
        super.onStop();
    }
}
