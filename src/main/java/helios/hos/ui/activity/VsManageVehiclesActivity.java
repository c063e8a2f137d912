/*
 * Shows the tractor assets stored on the device so a driver can pick one, optionally narrowed to
 * tractors whose ECM address matches a nearby Bluetooth device. Each onResume runs InitCollection,
 * LoadingUI and LoadingEvents in that order: the first builds originalTractorList and
 * filterTractorList, the second binds views, and the third wires the adapter, the All/Nearby
 * toggles, refresh, Back and Save. Bluetooth callbacks, registered in onStart and removed in
 * onStop, pass device addresses to onQueryTractorFounded, which appends matching tractors to
 * filterTractorList and pushes that list to the adapter. Menu items open the asset form or
 * download assets through ManageAssetTaskController, whose callbacks rebuild the list. The chosen
 * tractor is returned to the caller under the extra "tractor_selected".
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apollo.hos.R;

import bussinessLogic.AssetBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.IBluetoothListener;

import helios.hos.adapters.VsVehiclesAdapter;

import interfaces.IDelegateManageAsset;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.requests.DownloadAssetsRequest;
import modelClasses.requests.ManageAssetActionRequest;

import tasks.ManageAssetTaskController;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

public class VsManageVehiclesActivity extends AppCompatActivity implements IBluetoothListener, IDelegateManageAsset {

    private static final String TAG = "VsManageVehiclesActivity";
    private AlertDialog alertDialog;
    private RecyclerView rvTractorList;
    private SearchView searchView;
    private MenuItem searchViewItem;
    private SwipeRefreshLayout srTractorLayout;
    private VsVehiclesAdapter vsVehiclesAdapter;
    private MaterialButton mbNearby;
    private MaterialButton mbAll;
    private LinearLayoutCompat llNearbyAndAll;
    /**
     * Created by ShowLoadingDialog while an asset download runs and dismissed by HideLoadingDialog
     * from the task controller callbacks.
     */
    private AlertDialog loadingDialog;
    private MaterialButton mbBack;
    private MaterialButton mbSave;
    /**
     * Replaced with an empty list each time discovery starts; isInNearbyDeviceList stays false for
     * every tractor while this is null.
     */
    private List<BluetoothDevice> devices;
    /**
     * Read from the launching intent only while still null, so a value set by Save or by the asset
     * form's result survives later onResume calls; InitCollection marks the asset with the same
     * number and VIN as selected.
     */
    private Asset tractorSelected;
    /**
     * Every type 0 asset loaded by InitCollection; the source for the All view and for address
     * matching in filterNearbyTractors.
     */
    private List<Asset> originalTractorList;
    /**
     * The list shown on screen. Each adapter is built over this same list object, so clearing or
     * filling it and notifying the adapter changes what is displayed.
     */
    private List<Asset> filterTractorList;

    /**
     * Called from onDiscoveryFinished; the refresh spinner is ended by the 20 second timer in
     * onDiscoveryStarted rather than here.
     */
    private void FinishDiscovery(){

        runOnUiThread(() -> {
        });
    }

    /**
     * The null check is needed because the dialog exists only after the update-assets menu action
     * has run.
     */
    private void HideLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Rebuilds both lists from AssetBL.GetAssets on every call. Callers must create a new adapter
     * afterwards, because any existing adapter still holds the previous list objects.
     */
    private void InitCollection(){

        try{

            if(tractorSelected == null){
                Bundle bundle = getIntent().getExtras();
                if(bundle != null){
                    if(bundle.containsKey("tractor_selected")){
                        tractorSelected = (Asset) bundle.getSerializable("tractor_selected");
                    }
                }
            }

            // Fresh lists are made before the driver check, so with no driver and no login support
            // the screen shows an empty list.
            this.originalTractorList = new ArrayList<>();
            this.filterTractorList = new ArrayList<>();

            Driver driver = MySingleton.getInstance().getActiveDriver();

            if(driver != null || MySingleton.getInstance().isLoginSupport()){

                List<Asset> list = AssetBL.GetAssets();

                if(list != null && list.size() > 0) {

                    // When ECM link connection is forced and Bluetooth is configured, the shown
                    // list starts with only tractors whose ECM address is in devices; otherwise
                    // both lists hold every type 0 asset.
                    if(MySingleton.getInstance().getHosAppClient().getForceECMLinkConnection() == 1){
                        for (Asset asset : list) {

                            if (asset.getType() == 0) {

                                if(tractorSelected != null){
                                    // A match needs both number and VIN equal, so two assets that
                                    // share a number but differ in VIN are not both marked.
                                    if(tractorSelected.getNumber().equals(asset.getNumber()) && tractorSelected.getVin().equals(asset.getVin())){
                                        asset.setSelected(true);
                                    }
                                }

                                originalTractorList.add(asset);

                                if(Utils.isBluetoothConfig()){
                                    if(isInNearbyDeviceList(asset)) {
                                        filterTractorList.add(asset);
                                    }
                                }else{
                                    filterTractorList.add(asset);
                                }
                            }
                        }
                    } else {
                        for (Asset asset : list) {

                            if (asset.getType() == 0) {

                                if(tractorSelected != null){
                                    if(tractorSelected.getNumber().equals(asset.getNumber()) && tractorSelected.getVin().equals(asset.getVin())){
                                        asset.setSelected(true);
                                    }
                                }

                                originalTractorList.add(asset);
                                filterTractorList.add(asset);
                            }
                        }
                    }

                }
            }

        }catch(Exception ex){
            // Failures are only reported, so the lists may be left partly filled.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".InitCollection: ", ex.getMessage());
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void LoadingEvents(){

        // Uses filterTractorList as already built by InitCollection; in Nearby mode below it is
        // then cleared or narrowed.
        rvTractorList.setHasFixedSize(true);
        rvTractorList.setLayoutManager(new LinearLayoutManager(this));

        vsVehiclesAdapter = new VsVehiclesAdapter(filterTractorList);
        rvTractorList.setAdapter(vsVehiclesAdapter);

        if (srTractorLayout.isRefreshing()) {
            srTractorLayout.setRefreshing(false);
        }

        // Nearby is the default only when Bluetooth is configured and the client forces an ECM
        // link. With a device already connected, just its tractor is looked up; otherwise the list
        // is cleared and filled by discovery results through onDeviceFound.
        if(Utils.isBluetoothConfig() && MySingleton.getInstance().getHosAppClient().getForceECMLinkConnection() == 1) {
            mbAll.setSelected(false);
            mbNearby.setSelected(true);

            if (BluetoothConnectionManager.getInstance().isDeviceConnected()){
                this.onQueryTractorFounded(BluetoothConnectionManager.getDevice().getAddress());
            }
            else {
                if(!BluetoothConnectionManager.getInstance().isDiscovering()){
                    BluetoothConnectionManager.getInstance().startDiscovery();
                }

                filterTractorList.clear();
                vsVehiclesAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            mbNearby.setSelected(false);
            mbAll.setSelected(true);
            vsVehiclesAdapter.notifyDataSetChanged();
        }

        // Collapsing the search first keeps a typed query from filtering the restored full list;
        // discovery is stopped so late results cannot add entries to the All view.
        mbAll.setOnClickListener(v -> {

            searchView.onActionViewCollapsed();
            searchViewItem.collapseActionView();

            mbNearby.setSelected(false);
            mbAll.setSelected(true);

            if(BluetoothConnectionManager.getInstance().isDiscovering()){
                BluetoothConnectionManager.getInstance().cancelDiscovery();
            }

            filterTractorList.clear();
            filterTractorList.addAll(originalTractorList);
            vsVehiclesAdapter = new VsVehiclesAdapter(filterTractorList);
            rvTractorList.setAdapter(vsVehiclesAdapter);

            if (srTractorLayout.isRefreshing()) {
                srTractorLayout.setRefreshing(false);
            }
        });

        // The list is cleared before either path so only tractors found from this point on appear;
        // a connected device is used directly without a new scan.
        mbNearby.setOnClickListener(v -> {

            searchView.onActionViewCollapsed();
            searchViewItem.collapseActionView();

            mbAll.setSelected(false);
            mbNearby.setSelected(true);

            filterTractorList.clear();
            if (BluetoothConnectionManager.getInstance().isDeviceConnected()){
                this.onQueryTractorFounded(BluetoothConnectionManager.getDevice().getAddress());
            }
            else {
                if(!BluetoothConnectionManager.getInstance().isDiscovering()){
                    BluetoothConnectionManager.getInstance().startDiscovery();
                }
            }

            vsVehiclesAdapter = new VsVehiclesAdapter(filterTractorList);
            rvTractorList.setAdapter(vsVehiclesAdapter);
        });

        srTractorLayout.setOnRefreshListener(() -> {
            searchView.onActionViewCollapsed();
            searchViewItem.collapseActionView();
            filterTractorList.clear();

            // What a refresh does depends on which toggle is selected. The All path and a connected
            // device in Nearby mode end the refresh spinner here; otherwise the 20 second discovery
            // timer ends it.
            if(mbAll.isSelected()){
                filterTractorList.addAll(originalTractorList);
                if (srTractorLayout.isRefreshing()) {
                    srTractorLayout.setRefreshing(false);
                }
            }else{
                if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
                    this.onQueryTractorFounded(BluetoothConnectionManager.getDevice().getAddress());
                    srTractorLayout.setRefreshing(false);
                } else {
                    if(!BluetoothConnectionManager.getInstance().isDiscovering()){
                        BluetoothConnectionManager.getInstance().startDiscovery();
                    }
                }
            }

            vsVehiclesAdapter = new VsVehiclesAdapter(filterTractorList);
            rvTractorList.setAdapter(vsVehiclesAdapter);
        });

        // Returns RESULT_CANCELED with an empty intent, so the caller keeps its previous tractor.
        mbBack.setOnClickListener(view -> {
            Intent data = new Intent();
            setResult(RESULT_CANCELED, data);
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        });

        // Picks the first selected item among the adapter's current items. When one is found,
        // ReturnVehicleActivity sets the result with the asset and finishes.
        mbSave.setOnClickListener(view -> {
            Intent data = new Intent();

            vsVehiclesAdapter = (VsVehiclesAdapter) rvTractorList.getAdapter();
            if(vsVehiclesAdapter != null && vsVehiclesAdapter.getItemCount() > 0){
                for (int i = 0; i < vsVehiclesAdapter.getItemCount(); i++) {
                    if(vsVehiclesAdapter.getItem(i).isSelected()){
                        this.tractorSelected = vsVehiclesAdapter.getItem(i);
                        ReturnVehicleActivity(tractorSelected);
                        break;
                    }
                }
            }

            // If no item is selected now but a tractor came from the intent or an earlier
            // selection, RESULT_OK is set with an intent that carries no asset; the toast appears
            // only when neither exists.
            if(tractorSelected == null){
                Toast.makeText(this, getString(R.string.you_must_select_a_tractor), Toast.LENGTH_SHORT).show();
            }
            else{
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

    }

    /**
     * Must run before LoadingEvents, which uses these views; the All/Nearby row is shown only when
     * Bluetooth is configured.
     */
    private void LoadingUI(){

        llNearbyAndAll = findViewById(R.id.llNearbyAndAll);
        mbNearby = findViewById(R.id.mbNearby);
        mbAll = findViewById(R.id.mbAll);
        srTractorLayout = findViewById(R.id.srTractorLayout);
        rvTractorList = findViewById(R.id.rvVehicles);
        mbBack = findViewById(R.id.mbBack);
        mbSave = findViewById(R.id.mbSave);

        if(Utils.isBluetoothConfig()) llNearbyAndAll.setVisibility(View.VISIBLE);
        else llNearbyAndAll.setVisibility(View.GONE);
    }

    /**
     * Uses the same "tractor_selected" key that InitCollection reads from the launching intent.
     */
    private void ReturnVehicleActivity(Asset asset) {

        Intent data = new Intent();
        data.putExtra("tractor_selected", asset);
        setResult(RESULT_OK, data);

        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }

        finish();

        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * The dialog cannot be cancelled, so it stays until a ManageAssetTaskController callback calls
     * HideLoadingDialog.
     */
    private void ShowLoadingDialog(String message) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.dialog_vs_loading, null, false);
        MaterialTextView mtvMessage = content.findViewById(R.id.mtvMessage);
        mtvMessage.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        builder.setView(content)
                .setCancelable(false);
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    /**
     * Compares addresses ignoring case and adds at most the first matching tractor. It appends
     * without clearing, so callers clear filterTractorList before a new search.
     */
    private void filterNearbyTractors(String address){

        if(address != null && !originalTractorList.isEmpty()){
            for (Asset tractor: originalTractorList) {
                if(tractor.getEcmAddress() != null){
                    if(tractor.getEcmAddress().equalsIgnoreCase(address)){
                        filterTractorList.add(tractor);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Unlike filterNearbyTractors, this comparison is case-sensitive.
     */
    private boolean isInNearbyDeviceList(Asset tractor){
        boolean result = false;

        if(devices != null){
            for(BluetoothDevice device: devices){
                if(device.getAddress().equals(tractor.getEcmAddress())){
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context so resources load in the locale chosen by LocaleManager.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onAdapterStateChanged(int state) {

        // When the adapter turns off or is turning off, the GATT connection is closed; other
        // states are ignored.
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.STATE_TURNING_OFF:
                BluetoothConnectionManager.closeGattBluetooth();
                break;
            default:
                break;
        }
    }

    /**
     * Takes only the first asset in the request, marks it as added by carrier and selected, and
     * returns it at once; the loading dialog is hidden whether or not this succeeds.
     */
    @Override
    public void onAddAssetSuccess(ManageAssetActionRequest request) {

        try {
            if (request != null) {
                if (request.getAssetList() != null) {
                    if (request.getAssetList().size() > 0) {

                        Asset asset = request.getAssetList().get(0);
                        asset.setByCarrier(true);

                        asset.setSelected(true);

                        ReturnVehicleActivity(asset);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("VsManageVehiclesActivity:onAddAssetSuccess::", ex.getMessage());
        }

        HideLoadingDialog();
    }

    @Override
    public void onBackPressed() {
        // Plays the same exit animation as the other exit paths after the default back handling.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Only sets up the layout and action bar; list loading is left to onResume so it reruns every
     * time the screen returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_manage_vehicles);

        ActionBar supportActionBar = getSupportActionBar();
        // Throws if the theme provides no action bar, since the up button is set next.
        Objects.requireNonNull(supportActionBar);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.manage_tractors);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vs_menu_manage_vehicles, menu);

        HosClient hosClient = MySingleton.getInstance().getHosAppClient();

        // Add Vehicle is shown when there is no active driver, or when the client forces neither
        // asset selection nor an ECM link connection.
        if(MySingleton.getInstance().getActiveDriver() == null || (hosClient != null && hosClient.getForceAssetSelection() == 0 && hosClient.getForceECMLinkConnection() == 0)){
            MenuItem menuItem = menu.findItem(R.id.addVehicle);
            menuItem.setVisible(true);
        }

        searchViewItem = menu.findItem(R.id.svSearchVehicle);
        searchView = (SearchView) searchViewItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Reads the field at call time, so typing filters whichever adapter the toggles or
                // refresh installed most recently.
                vsVehiclesAdapter.getFilter().filter(newText);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(rvTractorList != null){
            // Detaching the adapter releases its reference to the list when the screen is
            // destroyed.
            rvTractorList.setAdapter(null);
        }
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        // Clears the flag that onPause sets to true.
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
    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        Log.i("BT", "onDeviceDisconnected: " + device.getAddress());
        BluetoothConnectionManager.closeGattBluetooth();
    }
    /**
     * Results are handled on the UI thread because they change the list and adapter. Devices
     * without a name are skipped, since the device type is derived from the name.
     */
    @Override
    public void onDeviceFound(BluetoothDevice device) {

        runOnUiThread(() -> {

            try {
                if (device != null && device.getName() != null) {

                    Core.BTDeviceType deviceType = BluetoothConnectionManager.getDeviceType(device.getName());

                    // Under the Canadian rule set, only devices allowed for Canada are listed
                    if (Utils.isRuleSetCanada() && Utils.isAllowToUseCanada()) {
                        if (!Utils.isDeviceAllowToUseCanada(deviceType)) {
                            return;
                        }
                    }

                    this.onQueryTractorFounded(device.getAddress());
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

    @Override
    public void onDiscoveryStarted() {

        // Shows the spinner for the whole scan, including scans started from the Nearby button
        // rather than a pull to refresh.
        if(srTractorLayout != null){
            srTractorLayout.setRefreshing(true);
        }

        // Starts each scan from an empty visible list so only devices found in this scan add
        // tractors.
        devices = new ArrayList<>();
        filterTractorList.clear();

        // Stop discovery after 20 seconds
        new Handler().postDelayed(() -> {

            // The timer runs on the current thread's looper; it stops a scan that is still running
            // and ends the spinner either way.
            if(BluetoothConnectionManager.getInstance().isDiscovering()){
                BluetoothConnectionManager.getInstance().cancelDiscovery();
            }

            if (srTractorLayout.isRefreshing()) {
                srTractorLayout.setRefreshing(false);
            }
        }, 20000L);
    }

    /**
     * Reloads the lists from storage and builds a new adapter; LoadingUI is not rerun because the
     * views are already bound.
     */
    @Override
    public void onDownloadAssetSuccess(ManageAssetActionRequest request) {

        if (request != null) {
            try {
                this.InitCollection();
                this.LoadingEvents();

            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("VsManageVehiclesActivity:onDownloadAssetSuccess::", ex.getMessage());
            }
        }

        HideLoadingDialog();
    }

    @Override
    public void onFailure(Throwable throwable, int action) {

        // Action 1: add asset
        if (action == 1) {
            try {

                Toast.makeText(VsManageVehiclesActivity.this,
                        getString(R.string.text_error_add_asset),
                        Toast.LENGTH_LONG).show();

            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("VsManageVehiclesActivity:onFailure::", ex.getMessage());
            }
        }

        HideLoadingDialog();
    }

    @Override
    public void onNameChanged(BluetoothDevice device, String name) {

    }

    @SuppressLint("NonConstantResourceId")
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent data = new Intent();
                setResult(RESULT_CANCELED, data);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                break;
            case R.id.addVehicle:

                // Opens the asset form with action 1 and type 0; its result is handled by
                // activityResultLauncher.
                Intent intent = new Intent(this, VsAssetFormActivity.class);
                intent.putExtra("action", 1);
                intent.putExtra("type", 0);
                activityResultLauncher.launch(intent);

                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
            case R.id.action_update_asset:

                Driver driver = MySingleton.getInstance().getActiveDriver();
                // The newest stored asset's timestamp is sent so the download can be limited to
                // later changes; 0 is sent when no asset is stored.
                Asset newerAssetDownloaded = AssetBL.GetLastAssets();

                DownloadAssetsRequest downloadAssetsRequest = new DownloadAssetsRequest();
                downloadAssetsRequest.setHosBillingId(0);
                // Account, client and home base ids fall back to 0 when there is no active driver,
                // for example in login support mode.
                downloadAssetsRequest.setHosAccountId(driver != null ? driver.getHOSAccountId() : 0);
                downloadAssetsRequest.setHosClientId(driver != null ? driver.getHosClientId() : 0);
                downloadAssetsRequest.setHosHomeBaseId(driver != null && driver.getHomeBase() != null ? driver.getHomeBase().getHomeBaseId() : 0);
                downloadAssetsRequest.setLastModifiedAssetTimestamp(newerAssetDownloaded != null ? newerAssetDownloaded.getTimestamp() : 0L);

                ManageAssetActionRequest manageAssetActionRequest = new ManageAssetActionRequest();
                // Action 2: download assets
                manageAssetActionRequest.setAction(2);
                manageAssetActionRequest.setDownloadAssetsRequest(downloadAssetsRequest);

                ManageAssetTaskController manageAssetTaskController = new ManageAssetTaskController();
                manageAssetTaskController.setListener(this);
                // Runs asynchronously; the outcome arrives in onDownloadAssetSuccess or onFailure,
                // which hide the dialog shown next.
                manageAssetTaskController.execute(manageAssetActionRequest);

                ShowLoadingDialog(getString(R.string.text_updating_list_assets));
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Records this screen as the foreground activity in MySingleton and sets the start flag
        // that onDestroy clears.
        if(alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }

        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    /**
     * Called for a connected device and for each device found during discovery. The address must
     * not be null, because isEmpty is called on it.
     */
    public void onQueryTractorFounded(String address) {

        if(!address.isEmpty()){

            this.filterNearbyTractors(address);
        }

        if(this.vsVehiclesAdapter != null) {
            // The adapter is updated only when the list is not empty, so a device without a
            // matching tractor leaves the display unchanged.
            if (this.filterTractorList != null && !this.filterTractorList.isEmpty()) {
                this.vsVehiclesAdapter.setFilteredVehicles(this.filterTractorList);
            }
        }
    }

    /**
     * Runs on every return to the screen, including after the asset form closes, so the list and
     * selection are rebuilt each time.
     */
    @Override
    public void onResume() {
        super.onResume();

        this.InitCollection();
        this.LoadingUI();
        this.LoadingEvents();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The listener is registered while the screen is visible and removed in onStop.
        BluetoothConnectionManager.getInstance().addListener(this);
    }

    @Override
    public void onStop() {
        // Discovery is cancelled before the listener is removed, so no scan keeps running while
        // the screen is hidden.
        BluetoothConnectionManager.getInstance().cancelDiscovery();
        BluetoothConnectionManager.getInstance().removeListener(this);
        super.onStop();
    }

    /**
     * Must be registered as a field initializer, before the activity is created, because
     * registration is not allowed after onStart.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {

            // The form returns the tractor under "TRACTOR". Results arrive before onResume, so
            // InitCollection then marks the matching asset as selected.
            if(result.getResultCode() == RESULT_OK){
                tractorSelected = (Asset) result.getData().getSerializableExtra("TRACTOR");
            }

            result.getResultCode();
        });

}
