/*
 * Shows the active driver's fuel receipts in a list, with a dashboard of fuel bought and money
 * spent for one tractor or for all of them, and opens the add/edit screen for a new or tapped
 * receipt. onCreate reads the driver from MySingleton, binds the views, loads the receipts into
 * originalList and filterList, then LoadingEvents builds vehicleFuelDataList, the list, the
 * dashboard and both selector dialogs. That order is needed because fillVehicleData reads
 * originalList, and the dashboard and tractor dialog read vehicleFuelDataList. The tractor and
 * currency dialogs, the add/edit result and a delete callback all rebuild the per-tractor data and
 * redraw the dashboard from the shared tractorSelected and currencySelected. The search box
 * filters originalList into a separate list handed to the adapter.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.FuelReceiptBL;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.adapters.VsFuelReceiptAdapter;

import interfaces.IDelegateFuelReceipt;
import interfaces.IFuelReceiptItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import modelClasses.Driver;
import modelClasses.VehicleFuelData;
import modelClasses.VehicleProfile;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.requests.FuelReceiptActionRequest;
import modelClasses.requests.UpdateFuelReceiptActionRequest;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class VsFuelReceiptsActivity extends AppCompatActivity
        implements IFuelReceiptItemClick, IDelegateFuelReceipt {

    private static final String TAG = "VsFuelReceiptsActivity";
    /**
     * Registered as a field initializer so the launcher exists before the activity is started,
     * which the result API requires; it is launched from
     * openAddOrEditFuelReceiptActivityForResult.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // The lists are reloaded from the store; the edited or added receipt (a delete
                // returns none) decides which tractor the dashboard shows; the vehicle data is
                // rebuilt before the dashboard reads it.
                if (result.getResultCode() == RESULT_OK) {
                    // initCollection replaces both lists with new objects, so the adapter must be
                    // given the new filterList or it would keep showing the old one.
                    initCollection();
                    this.adapter.setElementList(this.filterList);
                    FuelReceipt fuelReceipt = (FuelReceipt) result.getData().getSerializableExtra("FUEL_RECEIPT");
                    // When no receipt comes back, the previous tractorSelected is kept.
                    if (fuelReceipt != null) tractorSelected = fuelReceipt.getTractorNumber();
                    fillVehicleData(this.tractorSelected);
                    fillDashInformation(this.tractorSelected, this.currencySelected);
                }
                result.getResultCode();
            }
    );
    private RecyclerView rvFuelReceipts;
    private VsFuelReceiptAdapter adapter;
    private List<FuelReceipt> originalList;
    private List<FuelReceipt> filterList;
    private Driver activeDriver;
    /**
     * Text from resources used as the tractor number of the aggregate entry that fillVehicleData
     * appends; it is set in onCreate before any method that compares against it.
     */
    private String allVehicles;
    /**
     * Holds the current vehicle (when the profile has one), one entry per other tractor found in
     * the receipts, and a last entry summing all of them; fillVehicleData clears and refills it in
     * place.
     */
    private List<VehicleFuelData> vehicleFuelDataList;
    /**
     * Defaults to the USD code until the currency dialog changes it.
     */
    private int currencySelected = Core.CurrencyUnit.USD.getCode();
    /**
     * Empty means all vehicles; fillDashInformation substitutes allVehicles for an empty or null
     * value.
     */
    private String tractorSelected = "";
    /**
     * Row index of the last choice in the tractor dialog; -1 means none yet, and the dialog then
     * preselects row 0.
     */
    private int posTractorSelected = -1;
    /**
     * Row index of the last choice in the currency dialog; -1 means none yet, and row 0 is
     * preselected.
     */
    private int posCurrencySelected = -1;

    private MaterialCardView mvcTractor, mvcExpenses;
    private MaterialTextView mtvTractorNumber, mtvTractorFilter, mtvGasValue,
            mtvGasUnit, mtvExpensesValue, mtvCurrency;
    /**
     * Keeps the most recently shown selector dialog so a successful delete can dismiss it.
     */
    private AlertDialog alertDialog;

    /**
     * Get tractor information by number.
     * */
    private VehicleFuelData GetItemSelected(String tractor) {

        try {

            // Linear scan returning the first entry whose tractor number equals the argument, or
            // null when none matches or the scan throws.
            for (VehicleFuelData item : vehicleFuelDataList) {

                if (item.getTractorNumber().equals(tractor)) {
                    return item;
                }

            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: GetItemSelected:", ex.getMessage());
        }

        return null;

    }


    /**
     * This method searches the VehicleFuelData according to the number of tractor.
     * */
    private VehicleFuelData IncludeInList(String tractorNumber) {

        try {


            // Same first-match scan as GetItemSelected; fillVehicleData adds to the returned
            // object in place, and a null makes it create a new entry for that tractor.
            for (VehicleFuelData item : vehicleFuelDataList) {

                if (item.getTractorNumber().equals(tractorNumber)) {
                    return item;
                }

            }


        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: IncludeInList:", ex.getMessage());
        }

        return null;

    }


    /**
     * Will contain all events
     */
    private void LoadingEvents() {

        // Must run before the dashboard and tractor dialog, which read vehicleFuelDataList;
        // initRecyclerView relies on filterList already loaded by initCollection.
        fillVehicleData(tractorSelected);

        // Configuración del Recyclerview.
        initRecyclerView();

        // Datos para el dashboard
        fillDashInformation(tractorSelected, currencySelected);

        // Dialogo para el filtro de los tractores.
        initDialogTractor();
        // Dialogo para seleccionar el tipo de moneda.
        initDialogCurrency();

    }


    /**
     * Will contain all UI variables
     */
    private void LoadingUI() {

        // These lookups must happen before LoadingEvents, since the dashboard methods write to
        // these views and the dialogs attach click listeners to the two cards.
        mvcTractor  = findViewById(R.id.mvcTractor);
        mvcExpenses = findViewById(R.id.mvcExpenses);
        mtvTractorNumber    = findViewById(R.id.mtvTractorNumber);
        mtvTractorFilter    = findViewById(R.id.mtvTractorFilter);
        mtvGasValue         = findViewById(R.id.mtvGasValue);
        mtvGasUnit          = findViewById(R.id.mtvGasUnit);
        mtvExpensesValue    = findViewById(R.id.mtvExpensesValue);
        mtvCurrency         = findViewById(R.id.mtvCurrency);

        rvFuelReceipts = findViewById(R.id.rvFuelReceipts);

    }


    /**
     * This method contains the information that will be displayed on the dashboard
     */
    @SuppressLint("SetTextI18n")
    private void fillDashInformation(String tractorSelected, int currency) {

        try {

            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

            // Without a driver or profile the method returns early, so the dashboard keeps
            // whatever text it had.
            if (activeDriver == null || vehicleProfile == null) {
                return;
            }

            // Swapping in allVehicles both labels the header and makes GetItemSelected find the
            // aggregate entry that fillVehicleData appends last.
            if (tractorSelected == null || tractorSelected.length() == 0) {
                tractorSelected = this.allVehicles;
            }

            mtvTractorNumber.setText(tractorSelected);

            // The tag is "All" for the aggregate, "Current" when the chosen tractor is the
            // profile's tractor, and "Other" otherwise.
            if (tractorSelected.equals(this.allVehicles)) {
                mtvTractorFilter.setText("(" + "All" + ")");
            }
            else {

                if (vehicleProfile.getTractorNumber().equals(tractorSelected)) {
                    mtvTractorFilter.setText("(" + "Current" + ")");
                }
                else {
                    mtvTractorFilter.setText("(" + "Other" + ")");
                }

            }

            VehicleFuelData fuelData = GetItemSelected(tractorSelected);

            // If no entry matches, the fuel and expense views keep their previous values.
            if (fuelData != null) {

                String unit = getString(R.string.gallons);
                // Fuel totals are summed as stored and shown in gallons unless the driver's unit
                // is liters, in which case they are converted here.
                double value = fuelData.getFuelPurchased();

                // Fuel unit code 2 means liters.
                if (activeDriver.getFuelUnitCode() == 2) {
                    unit = getString(R.string.liters);
                    value = Utils.ConvertGallonsToLiters(value);
                }

                mtvGasUnit.setText("(" + unit + ")");
                mtvGasValue.setText(String.valueOf(value));

                String currencyUnit = Core.CurrencyUnit.getCurrencyUnitByCode(currency).getValue();
                Map<Integer, Double> expensesMap = fuelData.getExpenseAmountMap();
                double expenses = 0.0;

                // Only expenses recorded in the selected currency are shown; other currencies are
                // not converted. Receipts of 50 and 70.5 in the selected currency plus 80 in
                // another show 120.5, and no receipts in that currency show 0.0.
                if (expensesMap != null && expensesMap.size() > 0 && expensesMap.containsKey(currency)) {
                    expenses = expensesMap.get(currency);
                }

                mtvCurrency.setText("(" + currencyUnit + ")");
                mtvExpensesValue.setText(String.valueOf(expenses));

            }


        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: fillDashInformation:", ex.getMessage());
        }

    }


    /**
     * Load the fuel receipts of the active driver.
     */
    private void initCollection() {

        try {

            // New lists on every call, so any holder of the old filterList, such as the adapter,
            // must be updated by the caller.
            originalList = new ArrayList<>();
            filterList = new ArrayList<>();

            // If this throws, for example with no active driver, both lists stay empty and the
            // error is reported.
            List<FuelReceipt> list = FuelReceiptBL.GetFuelReceiptsByDriver(activeDriver.getHosDriverId());

            // Both lists hold the same receipt objects; only the containers differ.
            for (FuelReceipt item : list) {
                originalList.add(item);
                filterList.add(item);
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ": initCollection:", ex.getMessage());
        }

    }


    /**
     * Builds the currency chooser shown when the expenses card is tapped; the choice changes only
     * the currency, not the tractor.
     */
    private void initDialogCurrency() {

        try {

            List<String> currencies = new ArrayList<>();

            // Every currency except UNKNOWN is offered, in enum order, with its display value as
            // the row text.
            for (Core.CurrencyUnit item : Core.CurrencyUnit.values()) {
                if (!item.getCode().equals(Core.CurrencyUnit.UNKNOWN.getCode())) {
                    currencies.add(item.getValue());
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_single_choice, currencies);

            mvcExpenses.setOnClickListener(view -> {

                AlertDialog.Builder builder = new AlertDialog.Builder(VsFuelReceiptsActivity.this, R.style.CustomAlertDialog);
                builder.setTitle(getString(R.string.select_currency))
                        .setSingleChoiceItems(adapter, (posCurrencySelected == -1 ? 0 : posCurrencySelected), (dialog, which) -> {

                            // Validates the different options to filter the information.
                            String currency = adapter.getItem(which);

                            // The row text is mapped back to its code, which is what the dashboard
                            // uses as the expense map key.
                            currencySelected = Core.CurrencyUnit.getCurrencyUnitByValue(currency).getCode();

                            // We saved the position of the item selected
                            posCurrencySelected = which;

                            // Rebuilds the per-tractor data, then redraws the dashboard with the
                            // newly chosen currency.
                            fillVehicleData(tractorSelected);

                            fillDashInformation(tractorSelected, currencySelected);

                            // We close the window once an option is selected.
                            dialog.dismiss();

                        });

                // Stored in the field so onDeleteFuelReceiptSuccess can close it.
                alertDialog = builder.create();
                alertDialog.show();

            });


        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("VsFuelReceiptsActivity:initDialogCurrency ", ex.getMessage());
        }

    }


    /**
     * Initialize dialog to show tractor selector.
     */
    private void initDialogTractor() {

        try {

            // Generamos los distintos tractores registrados.
            List<String> tractorsNumbers = new ArrayList<>();

            // The choices start from the list built in LoadingEvents and are rebuilt from
            // vehicleFuelDataList each time the dialog opens. Row 0 is the current vehicle
            // when the profile has one.
            for (VehicleFuelData item : vehicleFuelDataList) {
                // Initial rows taken from the list built just before in LoadingEvents.
                tractorsNumbers.add(item.getTractorNumber());
            }

            ArrayAdapter<String> adapters = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_single_choice, tractorsNumbers);

            mvcTractor.setOnClickListener(view -> {

                // Refilled on every open because fillVehicleData rewrites vehicleFuelDataList
                // after adds, edits and deletes; posTractorSelected is a row index, not a tractor
                // number.
                adapters.clear();
                for (VehicleFuelData item : vehicleFuelDataList) {
                    adapters.add(item.getTractorNumber());
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(VsFuelReceiptsActivity.this, R.style.CustomAlertDialog);
                builder.setTitle(getString(R.string.select_tractor))
                        .setSingleChoiceItems(adapters, (posTractorSelected == -1 ? 0 : posTractorSelected), (dialog, item) -> {

                            // Validates the different options to filter the information.
                            tractorSelected = adapters.getItem(item);

                            // We saved the position of the item selected
                            posTractorSelected = item;

                            fillVehicleData(tractorSelected);

                            fillDashInformation(tractorSelected, currencySelected);

                            // We close the window once an option is selected.
                            dialog.dismiss();

                        });

                // Stored in the field so a delete callback can close it.
                alertDialog = builder.create();
                alertDialog.show();

            });


        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("VsFuelReceiptsActivity:initDialogTractor ", ex.getMessage());
        }


    }


    /**
     * This method configures the Recyclerview
     */
    private void initRecyclerView() {

        // Configuración del adaptador
        adapter = new VsFuelReceiptAdapter(filterList, this.activeDriver);
        // The adapter gets the filterList reference itself; later reloads pass the new list
        // through setElementList.
        rvFuelReceipts.setAdapter(adapter);

        // Configuración del listener
        adapter.setListener(this);

        // Configuración del manejador visual.
        rvFuelReceipts.setLayoutManager(new LinearLayoutManager(this));

    }


    /**
     * This method is responsible for opening the add/edit fuel receipt view
     */
    private void openAddOrEditFuelReceiptActivityForResult(FuelReceipt fuelReceipt) {

        VsAddAndEditFuelReceiptActivity VsAddAndEditFuelReceiptActivity = new VsAddAndEditFuelReceiptActivity();
        VsAddAndEditFuelReceiptActivity.setDelegateFuelReceipt(this);

        Intent intent = new Intent(this, VsAddAndEditFuelReceiptActivity.class);
        // A row click passes the tapped receipt and the add menu item passes null.
        intent.putExtra("FUEL_RECEIPT", fuelReceipt);
        // The result comes back through activityResultLauncher, which reloads the list and
        // dashboard.
        activityResultLauncher.launch(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

    }


    @Override
    public void OnClickItemFuelReceipt(FuelReceipt fuelReceiptSelected) {
        // A tapped row opens the editor for that receipt.
        openAddOrEditFuelReceiptActivityForResult(fuelReceiptSelected);
    }


    /**
     * Sums fuel and per-currency expenses per tractor from originalList and appends a total.
     * Example: receipts T1 10 gal / 30 in currency A, T1 5 gal / 15 in A, T2 8 gal / 20 in B give
     * T1 15 gal {A:45}, T2 8 gal {B:20} and the total entry 23 gal {A:45, B:20}.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void fillVehicleData(String tractorSelected) {

        try {

            vehicleFuelDataList.clear();

            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            // Storing the argument keeps the field in step for the dialogs and result handlers
            // that read it later.
            this.tractorSelected = tractorSelected;

            // The profile's tractor goes first with no sums yet, so it is row 0 of the tractor
            // dialog even before it has receipts; its receipts are added to this same entry in the
            // loop.
            if (vehicleProfile != null && vehicleProfile.getTractorNumber() != null
                    && vehicleProfile.getTractorNumber().length() > 0) {

                VehicleFuelData item = new VehicleFuelData();
                item.setHosAssetId(vehicleProfile.getHosAssetId());
                item.setTractorNumber(vehicleProfile.getTractorNumber());
                vehicleFuelDataList.add(item);

            }

            double totalVehicle = 0.0;
            Map<Integer, Double> map = new HashMap<>();

            for (FuelReceipt fuelReceipt : originalList) {

                // A receipt for a tractor not yet in the list gets a new entry seeded with its own
                // amounts; later receipts for it fall through to the summing code below.
                VehicleFuelData vehicleFuelData = IncludeInList(fuelReceipt.getTractorNumber());

                if (vehicleFuelData == null) {

                    VehicleFuelData fuelData = new VehicleFuelData();
                    fuelData.setHosAssetId(fuelReceipt.getHosAssetId());
                    fuelData.setTractorNumber(fuelReceipt.getTractorNumber());
                    fuelData.setFuelPurchased(fuelReceipt.getFuelPurchased());
                    fuelData.getExpenseAmountMap().put(fuelReceipt.getCurrencyUnit(), fuelReceipt.getFuelExpenses());
                    vehicleFuelDataList.add(fuelData);

                    // Every receipt also adds to the overall fuel total and the overall
                    // per-currency map, whichever branch it takes.
                    totalVehicle += fuelReceipt.getFuelPurchased();
                    map.put(fuelReceipt.getCurrencyUnit(), map.containsKey(fuelReceipt.getCurrencyUnit())
                            ? map.get(fuelReceipt.getCurrencyUnit()) + fuelReceipt.getFuelExpenses()
                            : fuelReceipt.getFuelExpenses());
                    continue;

                }

                int index = vehicleFuelDataList.indexOf(vehicleFuelData);

                double fuelPurchased = vehicleFuelData.getFuelPurchased();
                fuelPurchased += fuelReceipt.getFuelPurchased();
                totalVehicle += fuelReceipt.getFuelPurchased();
                vehicleFuelData.setFuelPurchased(fuelPurchased);
                vehicleFuelDataList.set(index, vehicleFuelData);

                // Expenses are kept per currency code, starting a new key for a currency not yet
                // seen on this tractor.
                if (vehicleFuelData.getExpenseAmountMap().containsKey(fuelReceipt.getCurrencyUnit())) {

                    double sum = vehicleFuelData.getExpenseAmountMap().get(fuelReceipt.getCurrencyUnit());
                    sum += fuelReceipt.getFuelExpenses();
                    vehicleFuelData.getExpenseAmountMap().put(fuelReceipt.getCurrencyUnit(), sum);

                }
                else {
                    vehicleFuelData.getExpenseAmountMap().put(fuelReceipt.getCurrencyUnit(), fuelReceipt.getFuelExpenses());
                }


                if (map.containsKey(fuelReceipt.getCurrencyUnit())) {

                    double sum = map.get(fuelReceipt.getCurrencyUnit());
                    sum += fuelReceipt.getFuelExpenses();
                    map.put(fuelReceipt.getCurrencyUnit(), sum);

                }
                else {
                    map.put(fuelReceipt.getCurrencyUnit(), fuelReceipt.getFuelExpenses());
                }

            }

            // The aggregate entry is appended last under the allVehicles label with asset id -1,
            // after the loop has seen every receipt.
            VehicleFuelData item = new VehicleFuelData();
            item.setHosAssetId(-1);
            item.setTractorNumber(allVehicles);
            item.setExpenseAmountMap(map);
            item.setFuelPurchased(totalVehicle);
            vehicleFuelDataList.add(item);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: fillVehicleData:", ex.getMessage());
        }

    }

    public List<FuelReceipt> filter(List<FuelReceipt> fuelReceipts, String query) {

        // Case-insensitive substring match on tractor number, the fuel amount as text, or state; a
        // null query becomes empty, which matches every receipt. A query of "12" keeps tractor
        // "T12" and a receipt of 12.5 fuel.
        List<FuelReceipt> auxList = new ArrayList<>();
        query = query != null ? query.toLowerCase() : "";

        if (!fuelReceipts.isEmpty()) {

            for (FuelReceipt item : fuelReceipts) {

                final String tractorNumber = item.getTractorNumber().toLowerCase();
                final String fuelPurchased = String.valueOf(item.getFuelPurchased());
                final String state = item.getState().toLowerCase();

                if (tractorNumber.contains(query) || fuelPurchased.contains(query) || state.contains(query)) {
                    auxList.add(item);
                }

            }

        }

        // Always a new list, empty when the input is empty; its items are the same objects as in
        // the input.
        return auxList;

    }


    /**
     * This method will generate a list of tractors taking into account the data
     * of the registered receipts.
     */
    public ArrayAdapter<String> getTractorsNumber() {

        // Adapter starts with the "all" label, then the profile's tractor, then each further
        // receipt tractor in order of first appearance.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        adapter.add(getString(R.string.all));

        // Mirrors the adapter's rows so duplicates can be checked with contains.
        List<String> tractors = new ArrayList<>();
        tractors.add(getString(R.string.all));

        try {

            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

            if (vehicleProfile != null && vehicleProfile.getTractorNumber() != null
                    && vehicleProfile.getTractorNumber().length() > 0) {

                tractors.add(vehicleProfile.getTractorNumber());
                adapter.add(vehicleProfile.getTractorNumber());

            }


            // Recorremos la lista de recibos.
            for (FuelReceipt item : originalList) {

                if (!tractors.contains(item.getTractorNumber())) {

                    tractors.add(item.getTractorNumber());
                    adapter.add(item.getTractorNumber());

                }

            }


        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("VsFuelReceiptActivity: getTractorsNumber:", ex.getMessage());
        }

        return adapter;

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes the screen with the reverse slide of the one used when the editor opens.
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_fuel_receipts);

        // Throws when the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_fuel_receipt));

        // Marks this screen as started and in the foreground in the shared singleton; onDestroy
        // clears the flag.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        // Read before initCollection, which loads receipts by this driver's id.
        activeDriver = MySingleton.getInstance().getActiveDriver();
        // Created before LoadingEvents because fillVehicleData clears it first.
        vehicleFuelDataList = new ArrayList<>();
        allVehicles = getString(R.string.text_string_all_vehicles);

        // Cargando instancias de los UI.
        LoadingUI();

        // Cargando datos a utilizar
        initCollection();

        // Cargando eventos para la view
        LoadingEvents();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vs_menu_fuel_receipts, menu);

        MenuItem searchItem = menu.findItem(R.id.svSearchMenu);

        // Gets the adapter set by initRecyclerView so the search listener can update it.
        rvFuelReceipts = findViewById(R.id.rvFuelReceipts);
        adapter = (VsFuelReceiptAdapter) rvFuelReceipts.getAdapter();

        SearchView sView = (SearchView) searchItem.getActionView();
        sView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the search view's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                if (query != null) {
                    // Each keystroke refilters the list.
                    onQuerySearchChanged(query.toLowerCase());
                }

                // Returning true marks the text change as handled.
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDeleteFuelReceiptSuccess(FuelReceiptActionRequest request) {

        try {

            // Only response code 1 with action 1, which onFailure also treats as a delete, counts
            // as success; anything else, including a null request, shows the removal error.
            if (request != null && request.getResponseCode() == 1 && request.getAction() == 1) {

                // Removes the stored copy by its local id before the lists are reloaded from the
                // store.
                FuelReceiptBL.DeleteFuelReceiptByLocalId(request.getFuelReceiptItem().getLocalFuelReceiptId());

                // The lists and the dashboard are reloaded from the store (the request holds a
                // copy of the receipt, not the listed object).
                initCollection();
                adapter.setElementList(filterList);
                fillVehicleData(tractorSelected);
                fillDashInformation(tractorSelected, currencySelected);

                // Closes a selector dialog left open while the delete ran.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

            }
            else {
                Toast.makeText(this, getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity::onDeleteFuelReceiptSuccess::", ex.getMessage());
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (rvFuelReceipts != null) {
            // Detaching the adapter stops the recycler from holding it after the screen is gone.
            rvFuelReceipts.setAdapter(null);
        }

        // Clears the started flag set in onCreate, onResume and onPause.
        MySingleton.getInstance().setFlagStartActivity(false);
    }

    @Override
    public void onDownloadAllFuelReceiptSuccess(UpdateFuelReceiptActionRequest request) {

    }

    @Override
    public void onDownloadFuelReceiptSuccess(FuelReceiptActionRequest request) {

    }


    @Override
    public void onFailure(Throwable t, int action) {

        try {

            // Action 1 is a delete; actions 2 and 3 both show the download error. Any other action
            // shows nothing.
            if (action == 1) {
                Toast.makeText(this, getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
            }
            else if (action == 2) {
                Toast.makeText(this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            }
            else if (action == 3) {
                Toast.makeText(this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            }


        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity::onFailure::", ex.getMessage());
        }

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Leaving through the up arrow reports RESULT_CANCELED with an empty intent to
            // whatever launched this screen.
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
        else if (item.getItemId() == R.id.add_fuel_receipt) {
            // Null opens the editor for a new receipt.
            openAddOrEditFuelReceiptActivityForResult(null);
        }

        // super is called for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();

        // Sets the same singleton state as onResume.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);


    }


    public void onQuerySearchChanged(String query) {

        // Search never changes originalList or filterList; the adapter gets a separate list.
        List<FuelReceipt> listFiltered = new ArrayList<>();

        // An empty query shows a copy of every receipt; otherwise filter picks the matches.
        if (!query.isEmpty()) {
            listFiltered = filter(originalList, query);
        }
        else {
            listFiltered.addAll(originalList);
        }


        // The adapter can be null if the menu was built before initRecyclerView ran.
        if (adapter != null) {
            adapter.animateTo(listFiltered);
        }

    }


    @Override
    public void onResume() {

        // The singleton state is set before super.onResume runs.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        super.onResume();

    }

}
