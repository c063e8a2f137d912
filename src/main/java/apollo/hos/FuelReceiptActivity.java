/*
 * Shows the active driver's fuel receipts in a searchable list, with dashboard totals of fuel and
 * expenses per tractor, and lets the driver add, edit or delete receipts through one dialog that
 * can attach a camera photo. Receipts are loaded from local storage into originalList, which holds
 * every receipt, and filterList, which the adapter displays. fillVehicleData rebuilds
 * vehicleFuelDataList from originalList, and fillDashInformation then reads it, so every change to
 * the receipts calls them in that order. startCalendar carries the receipt's date and time between
 * the dialog, the date and time pickers and the save step. fileNow and fileName carry the photo
 * between the camera intent, onActivityResult and the save step.
 */
package apollo.hos;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.adapters.FuelReceiptViewAdapter;

import bussinessLogic.AssetBL;
import bussinessLogic.FuelReceiptBL;
import bussinessLogic.VehicleProfileBL;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import interfaces.IDelegateDatePicker;
import interfaces.IDelegateFuelReceipt;
import interfaces.IFuelReceiptItemClick;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.PictureFile;
import modelClasses.VehicleFuelData;
import modelClasses.VehicleProfile;
import modelClasses.document.DocOrigin;
import modelClasses.document.DocUploadStatus;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.fuelReceipt.FuelType;
import modelClasses.requests.FuelReceiptActionRequest;
import modelClasses.requests.UpdateFuelReceiptActionRequest;

import tasks.FuelReceiptTaskController;

import utils.Core;
import utils.CustomDatePicker;
import utils.CustomTimePicker;
import utils.DialogHandler;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Row taps arrive through OnClickItemFuelReceipt, picker results through eventDatePicked and
 * eventTimePicked, and results of the delete request through onDeleteFuelReceiptSuccess and
 * onFailure.
 */
public class FuelReceiptActivity extends MyActivity implements IFuelReceiptItemClick, IDelegateDatePicker,IDelegateFuelReceipt {

    private static final String TAG = FuelReceiptActivity.class.getSimpleName();
    /**
     * getOutputMediaFile uses these two type codes to choose the file extension; only
     * MEDIA_TYPE_IMAGE is passed in this class.
     */
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Request code for the camera intent. A cancelled capture is recognised by this code in
     * onActivityResult, which then restores the previous photo.
     */
    public static final int REQUEST_FOR_PICTURE = 402;
    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult only handles
     * results that carry this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Name of the photo file attached to the open dialog. getOutputMediaFile overwrites it when a
     * capture starts, the edit setup sets it from the receipt, and save copies it onto the
     * receipt.
     */
    String fileName = "";
    /**
     * Name of the photo the edited receipt had when its dialog opened. Save compares it with
     * fileName to choose the update status.
     */
    String fileNameOld = "";
    /**
     * The single add/edit dialog. Row clicks check it so that a second dialog never opens over a
     * visible one, and save and delete success use it to close the dialog.
     */
    AlertDialog alertDialog;
    /**
     * Displays filterList. notifyDataSetChanged is needed after filterList is changed in place.
     */
    FuelReceiptViewAdapter adapter;
    /**
     * Last search text, lowercased, stored by setFilterQuery from the search watcher.
     */
    String filterQuery;
    /**
     * Date and time of the receipt being edited, in the driver's time zone. The pickers change it
     * and save converts it to seconds.
     */
    private Calendar startCalendar;
    /**
     * The driver's time zone, set in onCreate and applied to the formatters, startCalendar and the
     * picker calendars.
     */
    private TimeZone timeZone;
    /**
     * Content Uri from FileProvider that the camera app writes the photo to.
     */
    private Uri dir;

    EditText etSearch;
    ImageView ivSearch;
    RecyclerView rvFuelList;
    /**
     * The receipts the adapter shows, either all of them or the current search result. These are
     * the same objects that originalList holds.
     */
    List<FuelReceipt> filterList;
    /**
     * Every receipt of the driver. Totals, filtering and odometer sums all read this list, never
     * filterList.
     */
    List<FuelReceipt> originalList;
    FloatingActionButton fab;
    /**
     * Photo file for the open dialog; null means no photo is attached. A new receipt cannot be
     * saved while this is null.
     */
    private File fileNow;
    /**
     * Photo file and name saved when a capture starts, so that a failed or cancelled capture can
     * put them back.
     */
    private File fileBeforeCapture;
    private String fileNameBeforeCapture = "";
    /**
     * Anchor view for the Snackbar shown after a photo is saved.
     */
    private View parentLayout;
    /**
     * Formats startCalendar as yyyy-MM-dd and HH:mm for the dialog labels, in the driver's time
     * zone.
     */
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;

    /**
     * Dashboard labels filled by fillDashInformation.
     */
    TextView tvExpensesValue;
    TextView tvExpensesUnit;
    TextView tvGasValue;
    TextView tvGasUnit;
    TextView tvTractorNumber;
    TextView tvTractorSubtitle;

    /**
     * Dashboard sections bound in setupView.
     */
    LinearLayout llGas, llOdometer, llExpenses;
    Spinner spSelectTractor;

    Spinner spSelectCurrency;

    /**
     * Localized label for all vehicles. It serves as the tractor number of the aggregate record
     * that fillVehicleData appends, and as the total key in getFuelAmount.
     */
    String allVehicles;
    /**
     * Tractor whose totals the dashboard shows. fillVehicleData overwrites it with its argument.
     */
    String tractorSelected = "";
    /**
     * Currency code whose expense sum the dashboard shows; it starts as USD.
     */
    int currencySelected = Core.CurrencyUnit.USD.getCode();

    /**
     * Date and time labels of the dialog that is open now, written by the picker callbacks.
     */
    TextView tvDate,tvTime;
    /**
     * Read once in onCreate. It supplies the time zone, the fuel unit code, photo file names and
     * driver ids.
     */
    Driver activeDriver;
    /**
     * Set after a successful capture. It records the file and the display rotation.
     */
    PictureFile pictureFile;
    /**
     * Photo preview of the open dialog, kept as a field so onActivityResult can load the new photo
     * into it.
     */
    ImageView ivReceipt;

    /**
     * Per-tractor aggregates built by fillVehicleData. The current vehicle comes first when it has
     * a tractor number, then tractors in the order of their first receipt, and the all-vehicles
     * record comes last.
     */
    List<VehicleFuelData> vehicleFuelDataList;

    /**
     * A null receipt opens an empty add form. A non-null receipt opens an edit form, and saving
     * writes the new values into that same object, which the lists also hold. Spinner selections
     * are applied in posted runnables, which run after the adapters are attached.
     */
    private void ShowEditFuelReceiptView(FuelReceipt fuelReceipt) {
        try {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.custom_add_ifta_2, null, false);

            // Location read once when the dialog opens. It supplies the default state and city,
            // and the latitude and longitude that save writes, for edits as well as new receipts.
            final GPSLocation gpsLoc = Utils.GetGPSLocation();
            LinearLayout llReceipt =  popupView.findViewById(R.id.llReceipt);
            final Spinner spFuelTypeInput = popupView.findViewById(R.id.spFuelType);
            final EditText etReferenceNumber = popupView.findViewById(R.id.etReferenceNumber);
            final EditText etGas = popupView.findViewById(R.id.etGas);
            final EditText etExpense = popupView.findViewById(R.id.etExpense);
            final EditText etTruckNumber = popupView.findViewById(R.id.etTruckNumber);
            final EditText etOdometer = popupView.findViewById(R.id.etOdometer);
            tvDate =  popupView.findViewById(R.id.tvDate);
            tvTime =  popupView.findViewById(R.id.tvTime);
            LinearLayout llDate =  popupView.findViewById(R.id.llDate);
            LinearLayout llTime =  popupView.findViewById(R.id.llTime);
            final EditText etAddress = popupView.findViewById(R.id.etAddress);
            final EditText etCity = popupView.findViewById(R.id.etCity);
            final Spinner spState = popupView.findViewById(R.id.spState);
            final EditText etNotes = popupView.findViewById(R.id.etNotes);
            final TextView tvError = popupView.findViewById(R.id.tvError);
            ivReceipt = popupView.findViewById(R.id.ivReceipt);
            final Spinner spGasUnit = popupView.findViewById(R.id.spGasUnit);
            final Spinner spCurrencyUnit =  popupView.findViewById(R.id.spCurrencyUnit);

            Button btnBack = popupView.findViewById(R.id.btnBack);
            Button btnRemove = popupView.findViewById(R.id.btnRemove);
            Button btnSave = popupView.findViewById(R.id.btnSave);

            // Cleared so a photo from a previous dialog does not carry into this one; an edit sets
            // it again from the receipt below.
            fileNow = null;
            tvError.setText("");

            // One item per FuelType, keyed by its code. Save rejects an item whose id is 0, so
            // that item stands for "not chosen".
            final ArrayList<KeyValue> itemsFuelType = new ArrayList<>();
            for (FuelType fuelEnum : FuelType.values()) {
                KeyValue fuelType;
                if (fuelEnum.ordinal() == 0) {
                    fuelType = new KeyValue(fuelEnum.getCode(), getString(FuelType.UNKNOWN.getResourceId()));
                } else {
                    fuelType = new KeyValue(fuelEnum.getCode(), getString(fuelEnum.getResourceId()));
                }
                itemsFuelType.add(fuelType);
            }
            KeyValueSpinner fuelTypeSpinnerAdapter = new KeyValueSpinner(this, itemsFuelType);
            spFuelTypeInput.setAdapter(fuelTypeSpinnerAdapter);
            // Selects the receipt's fuel type by id when editing. For a new receipt, the vehicle
            // profile's fuel type is used as a position, not an id, and only when it is below size
            // minus one. For example, with four entries, a profile value of 2 selects position 2,
            // while 3 falls back to position 0.
            spFuelTypeInput.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (fuelReceipt != null) {
                            int position = ((KeyValueSpinner) spFuelTypeInput.getAdapter()).getIndexById(fuelReceipt.getFuelType());
                            if (position != -1) {
                                spFuelTypeInput.setSelection(position);
                            }
                        } else if(MySingleton.getInstance().getVehicleProfile() != null && MySingleton.getInstance().getVehicleProfile().getFuelType() < itemsFuelType.size() - 1){
                            spFuelTypeInput.setSelection(MySingleton.getInstance().getVehicleProfile().getFuelType());
                        }
                        else {
                            spFuelTypeInput.setSelection(0);
                        }

                        // Any selection other than position 0 locks the spinner, so a known fuel
                        // type cannot be changed in this dialog; only the first entry leaves it
                        // open.
                        if(spFuelTypeInput.getSelectedItemPosition() != 0){
                            spFuelTypeInput.setEnabled(false);
                        }
                        else{
                            spFuelTypeInput.setEnabled(true);
                        }
                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditFuelReceiptView: ", ex.getMessage());
                    }
                }
            });

            // Position 0 is a placeholder labelled with the state string, which save rejects. The
            // other items carry the state's full name and short name.
            ArrayList<KeyValue> stateItems = new ArrayList<>();
            Core.RegistrationState[] enum_values = Core.RegistrationState.values();
            for (Core.RegistrationState state : enum_values) {
                KeyValue st;
                if (state.ordinal() == 0) {
                    st = new KeyValue(state.getCode(), getString(R.string.state), getString(R.string.state));
                } else {
                    st = new KeyValue(state.getCode(), state.getFullName(), state.getSmallName());
                }
                stateItems.add(st);
            }
            spState.setAdapter(new KeyValueSpinner(this, stateItems));
            // An edit matches the receipt's stored state against value2, the short name that save
            // writes. A new receipt matches the GPS state name against value instead. When no
            // match is found, the spinner keeps its default selection.
            spState.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int position = -1;
                        if (fuelReceipt != null) {
                            position = ((KeyValueSpinner) spState.getAdapter()).getIndexByValue2(fuelReceipt.getState());
                            if (position == -1) {
                                return;
                            }
                        } else {
                            // A missing, empty or "Unknown" GPS state selects the placeholder, so
                            // the driver must choose a state before saving.
                            if (gpsLoc.getState() == null || gpsLoc.getState().length() <= 0 || gpsLoc.getState().equals("Unknown") ) {
                                spState.setSelection(0);
                                return;
                            } else {
                                position = ((KeyValueSpinner) spState.getAdapter()).getIndexByValue(gpsLoc.getState());
                                if (position == -1) {
                                    return;
                                }
                            }
                        }
                        spState.setSelection(position);
                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditFuelReceiptView: ", ex.getMessage());
                    }
                }
            });

            // Gallons at position 0 and liters at position 1, so the driver's fuel unit code minus
            // one is used as the position: code 1 selects gallons and code 2 selects liters.
            ArrayList<KeyValue> values = new ArrayList<>();
            values.add(new KeyValue(Core.GasUnit.GALLONS.getCode(), getString(R.string.gallons)));
            values.add(new KeyValue(Core.GasUnit.LITERS.getCode(), getString(R.string.liters)));
            spGasUnit.setAdapter(new KeyValueSpinner(this, values));
            spGasUnit.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int position = 0;
                        if (fuelReceipt != null) {
                            position = ((KeyValueSpinner) spGasUnit.getAdapter()).getIndexById(fuelReceipt.getGasUnit());
                            if (position != -1) {
                                spGasUnit.setSelection(position);
                            } else {
                                // An edited receipt whose unit id is not in the list falls back to
                                // the driver's unit, just as a new receipt does.
                                spGasUnit.setSelection(activeDriver.getFuelUnitCode() - 1);
                            }
                        } else {
                            spGasUnit.setSelection(activeDriver.getFuelUnitCode() - 1);
                        }
                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditFuelReceiptView: ", ex.getMessage());
                    }
                }
            });

            // The currency at ordinal 0 is skipped, so position 0, the default for new receipts,
            // is the first real currency.
            ArrayList<KeyValue> currencyItems = new ArrayList<>();
            for (Core.CurrencyUnit currency : Core.CurrencyUnit.values()) {
                if(currency.ordinal() > 0) {
                    currencyItems.add(new KeyValue(currency.getCode(), currency.getValue()));
                }
            }
            spCurrencyUnit.setAdapter(new KeyValueSpinner(this, currencyItems));
            // An edit with an unknown currency id keeps the spinner's default, position 0.
            spCurrencyUnit.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int position = 0;
                        if (fuelReceipt != null) {
                            position = ((KeyValueSpinner) spCurrencyUnit.getAdapter()).getIndexById(fuelReceipt.getCurrencyUnit());
                            if (position != -1) {
                                spCurrencyUnit.setSelection(position);
                            }
                        } else {
                            spCurrencyUnit.setSelection(0);
                        }
                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditFuelReceiptView: ", ex.getMessage());
                    }
                }
            });

            // Tapping the receipt area does nothing on a device without a camera. Without the
            // permission it asks first, and onRequestPermissionsResult starts the capture once the
            // permission is granted.
            llReceipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        if (ContextCompat.checkSelfPermission(FuelReceiptActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            TakePictureWithExternalCamera();
                        } else {
                            requestPermission();
                        }
                    }
                }
            });

            if (fuelReceipt != null) {
                etReferenceNumber.setText(fuelReceipt.getReferenceNumber());
                etNotes.setText(fuelReceipt.getNotes());

                // Fuel is stored in gallons. A receipt entered in liters is converted back for
                // display, so the field shows the amount in the unit the spinner selects.
                String fuelPurchased = String.valueOf(fuelReceipt.getFuelPurchased());
                if(fuelReceipt.getGasUnit() == Core.GasUnit.LITERS.getCode()){
                   double fuelPurchasedConverted = Utils.ConvertGallonsToLiters(fuelReceipt.getFuelPurchased());
                   fuelPurchased = String.valueOf(fuelPurchasedConverted);
                }

                etGas.setText(fuelPurchased);
                etExpense.setText(String.valueOf(fuelReceipt.getFuelExpenses()));

                etTruckNumber.setText(fuelReceipt.getTractorNumber());
                etOdometer.setText(String.valueOf(fuelReceipt.getVehicleMiles()));
                // Receipt timestamps are in seconds and Calendar works in milliseconds, hence the
                // factor of 1000.
                startCalendar.setTimeInMillis(fuelReceipt.getTimestamp() * 1000L);
                tvDate.setText(dateFormatter.format(startCalendar.getTime()));
                tvTime.setText(timeFormatter.format(startCalendar.getTime()));


                etAddress.setText(fuelReceipt.getAddress());
                etCity.setText(fuelReceipt.getCity());

                // Remove and Save appear only when the receipt is editable and has a positive HOS
                // id. Any other receipt opens read-only.
                btnRemove.setVisibility(fuelReceipt.getCanEdit() == 1 && fuelReceipt.getHosFuelReceiptId() > 0 ? View.VISIBLE : View.GONE);
                btnSave.setVisibility(
                        fuelReceipt.getCanEdit() == 1 && fuelReceipt.getHosFuelReceiptId() > 0 ? View.VISIBLE : View.GONE
                );

                try {
                    // Uses the stored path when it has one. Otherwise the path is resolved from
                    // the file name and written back onto the receipt, or set to an empty string
                    // when nothing resolves.
                    if (fuelReceipt.getFilePath() != null && fuelReceipt.getFilePath().length() > 0) {
                        fileNow = new File(fuelReceipt.getFilePath());
                    } else {
                        fileNow = Utils.GetDocumentMediaFileStorage(fuelReceipt.getFileName(), false);
                        fuelReceipt.setFilePath(fileNow != null ? fileNow.getPath() : "");
                    }
                    // Both names start equal, so unless a new photo replaces fileName, save marks
                    // the update as one without a new image.
                    fileNameOld = fuelReceipt.getFileName();
                    fileName = fuelReceipt.getFileName();

                    // With an empty path no image is loaded and the layout's default stays. A path
                    // whose file is gone shows the placeholder drawable.
                    if (fuelReceipt.getFilePath() != null && fuelReceipt.getFilePath().length() > 0) {
                        if (fileNow.exists()) {
                            PictureFile pfile = new PictureFile();
                            pfile.setFile(fileNow);
                            Glide.with(ivReceipt.getContext())
                                    .load(pfile.getFile())
                                    .into(ivReceipt);
                        } else {
                            ivReceipt.setImageResource(R.drawable.receip);
                        }
                    }
                } catch (Exception e) {
                    // A failure while resolving or loading the photo is reported, and the
                    // placeholder is shown instead.
                    Utils.SendErrorToFirebaseCrashlytics("FuelReceipt:ShowEditFuelReceiptView:Receipt", e.getMessage());
                    ivReceipt.setImageResource(R.drawable.receip);
                }
            } else {
                // A new receipt cannot be removed. The Save button keeps its layout visibility.
                btnRemove.setVisibility(View.GONE);

                // Tractor number and odometer are prefilled from the current vehicle profile when
                // one is loaded.
                VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                if (vehicleProfile != null) {
                    etTruckNumber.setText(vehicleProfile.getTractorNumber());
                    etOdometer.setText(String.valueOf(vehicleProfile.getVisualVehicleMile()));
                }
                // startCalendar is an activity field shared with edits, so a new receipt resets it
                // to the current time.
                startCalendar.setTimeInMillis(System.currentTimeMillis());
                tvDate.setText(dateFormatter.format(startCalendar.getTime()));
                tvTime.setText(timeFormatter.format(startCalendar.getTime()));


                // City is prefilled only from a real GPS city; null, empty or "Unknown" leave it
                // blank.
                if (gpsLoc.getCity() != null && gpsLoc.getCity().length() > 0 && !gpsLoc.getCity().equals("Unknown")) {
                    etCity.setText(gpsLoc.getCity());
                }
            }

            // Opens the date picker seeded from startCalendar. The chosen date returns through
            // eventDatePicked.
            llDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setStartDateEvent();
                }
            });

            // Opens the time picker seeded from startCalendar. The chosen time returns through
            // eventTimePicked.
            llTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStartTimeEvent();
                }
            });

            // The dialog can be cancelled. Its working buttons are the ones inflated from the
            // layout.
            final android.app.AlertDialog.Builder popupBuilder = new android.app.AlertDialog.Builder(this)
                    .setView(popupView)
                    .setTitle(getString(R.string.text_fuel_info))
                    .setCancelable(true);

            // Kept in the field so save, delete success and OnClickItemFuelReceipt can reach this
            // dialog.
            alertDialog = popupBuilder.create();
            alertDialog.show();

            Button neutralBtn = alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
            neutralBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View buttonClicked) {
                    alertDialog.dismiss();
                }
            });

            // Closes without saving. Receipt fields are written only by the save handler, so the
            // edited receipt stays unchanged.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            });

            // Remove first asks for confirmation. Local deletion waits for
            // onDeleteFuelReceiptSuccess, so a failed request leaves the receipt in place.
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHandler.showMessage(FuelReceiptActivity.this,
                            getString(R.string.warning),
                            getString(R.string.text_delete_fuel_receipt),
                            true,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    if (fuelReceipt != null) {
                                        // The activity listens for the result, which arrives in
                                        // onDeleteFuelReceiptSuccess or in onFailure with action
                                        // id 1.
                                        FuelReceiptTaskController taskController = new FuelReceiptTaskController();
                                        taskController.setListener(FuelReceiptActivity.this);

                                        FuelReceiptActionRequest request = new FuelReceiptActionRequest();
                                        request.setFuelReceiptItem(fuelReceipt);
                                        // action 1 = delete
                                        request.setAction(1);
                                        request.setHosFuelReceiptId(fuelReceipt.getHosFuelReceiptId());
                                        request.setHosDriverId(fuelReceipt.getHosDriverId());

                                        // The dialog stays open here; the success callback closes
                                        // it.
                                        taskController.execute(request);
                                    } else {
                                        dialog.dismiss();
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            });

            // Reads every input, clears old errors, and runs all checks so that every problem
            // shows at once. It then either creates a receipt or updates the one being edited, and
            // refreshes the list and the dashboard.
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Spinner values arrive as KeyValue items whose id is the enum code.
                    final KeyValue fuelTypeSelected = (KeyValue) spFuelTypeInput.getSelectedItem();
                    final KeyValue gasUnitSelected = (KeyValue) spGasUnit.getSelectedItem();
                    final KeyValue currencyUnitSelected = (KeyValue) spCurrencyUnit.getSelectedItem();

                    final String referenceNumber = etReferenceNumber.getText().toString().trim();
                    final String gas = etGas.getText().toString().trim();
                    final String expense = etExpense.getText().toString().trim();
                    final String truckNumber = etTruckNumber.getText().toString().trim();
                    final String odometer = etOdometer.getText().toString().trim();
                    final String address = etAddress.getText().toString().trim();
                    final String city = etCity.getText().toString().trim();
                    final KeyValue stateValue = (KeyValue) spState.getSelectedItem();
                    final String notes = etNotes.getText().toString().trim();


                    // True when the file name has not changed since the dialog opened, that is,
                    // when no new photo was taken. For an edit it selects
                    // UPDATE_DOCUMENT_WITHOUT_IMAGE instead of UPDATE_DOCUMENT.
                    boolean onlyImageUpdate = fileNameOld != null && fileNameOld.equals(fileName);

                    // Clears errors from an earlier attempt, so only failures of this attempt are
                    // shown.
                    etReferenceNumber.setError(null);
                    etGas.setError(null);
                    etExpense.setError(null);
                    etTruckNumber.setError(null);
                    etOdometer.setError(null);
                    etAddress.setError(null);
                    etCity.setError(null);
                    etNotes.setError(null);
                    tvError.setText("");

                    // Set by any failed check, but the checks keep running, so each field gets its
                    // own error.
                    boolean fail = false;

                    // The fuel amount is required and must parse as a number above 0. For example,
                    // "0" and "abc" both show the invalid-gas error, while "12.5" gives 12.5.
                    double gallons = 0.0;
                    if (gas.length() == 0) {
                        etGas.setError(getString(R.string.field_required));
                        fail = true;
                    } else {
                        try {
                            gallons = Double.parseDouble(gas);
                            if (gallons <= 0.0) {
                                etGas.setError(getString(R.string.error_not_valid_gas));
                                fail = true;
                            }
                        } catch (Exception e) {
                            etGas.setError(getString(R.string.error_not_valid_gas));
                            fail = true;
                        }
                    }

                    // Same rule for expenses: required, numeric and greater than 0.
                    double expenses = 0.0;
                    if (expense.length() == 0) {
                        etExpense.setError(getString(R.string.field_required));
                        fail = true;
                    } else {
                        try {
                            expenses = Double.parseDouble(expense);
                            if (expenses <= 0) {
                                etExpense.setError(getString(R.string.error_not_valid_expenses));
                                fail = true;
                            }
                        } catch (Exception e) {
                            etExpense.setError(getString(R.string.error_not_valid_expenses));
                            fail = true;
                        }
                    }

                    // Odometer must parse as a number above 0. Every odometer failure shows the
                    // field-required message.
                    double odometerDbl = 0.0;
                    if (odometer.length() == 0) {
                        etOdometer.setError(getString(R.string.field_required));
                        fail = true;
                    } else {
                        try {
                            odometerDbl = Double.parseDouble(odometer);
                            if (odometerDbl <= 0) {
                                etOdometer.setError(getString(R.string.field_required));
                                fail = true;
                            }
                        } catch (Exception e) {
                            etOdometer.setError(getString(R.string.field_required));
                            fail = true;
                        }
                    }

                    // Text inputs were trimmed, so whitespace alone counts as empty and fails.
                    if (referenceNumber.length() == 0) {
                        etReferenceNumber.setError(getString(R.string.field_required));
                        fail = true;
                    }

                    if (truckNumber.length() == 0) {
                        etTruckNumber.setError(getString(R.string.field_required));
                        fail = true;
                    }

                    if (address.length() == 0) {
                        etAddress.setError(getString(R.string.field_required));
                        fail = true;
                    }

                    if (city.length() == 0) {
                        etCity.setError(getString(R.string.field_required));
                        fail = true;
                    }

                    if (notes.length() == 0) {
                        etNotes.setError(getString(R.string.field_required));
                        fail = true;
                    }

                    // Spinners cannot show setError, so state, fuel type and photo errors are
                    // joined by newlines in tvError.
                    String errorText = "";
                    if (stateValue != null) {
                        // Id 0 is the placeholder state.
                        if (stateValue.getId() == 0) {
                            errorText = getString(R.string.field_required) + " (State)";
                            tvError.setText(errorText);
                            fail = true;
                        }
                    }

                    // Id 0 is the "not chosen" fuel type.
                    if (fuelTypeSelected != null) {
                        if (fuelTypeSelected.getId() == 0) {
                            if (errorText.length() > 0) {
                                errorText = errorText + "\n" + getString(R.string.field_required) + " (" + getString(R.string.text_fuel_type) + ")";
                            } else {
                                errorText = getString(R.string.field_required) + " (" + getString(R.string.text_fuel_type) + ")";
                            }
                            tvError.setText(errorText);
                            fail = true;
                        }
                    }

                    // A photo is required only for new receipts; an edit keeps its existing file.
                    if (fuelReceipt == null) {
                        if (fileNow == null) {
                            if (errorText.length() > 0) {
                                errorText = errorText + "\n" + getString(R.string.field_required) + " (" + getString(R.string.text_error_image_required) + ")";
                            } else {
                                errorText = getString(R.string.field_required) + " (" + getString(R.string.text_error_image_required) + ")";
                            }
                            tvError.setText(errorText);
                            fail = true;
                        }
                    }

                    // Reached only when every check passed; the dialog stays open with its errors
                    // otherwise.
                    if (!fail) {
                        // Driver and co-driver ids fall back to 0 when either is absent.
                        Driver driverActive = activeDriver;
                        Driver coDriver = MySingleton.getInstance().getCoDriver();
                        MySingleton.getInstance().getHosAppClient();

                        // Supplies the VIN and asset id of the new or edited receipt, and may
                        // receive the fuel type.
                        VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
                        // New receipt, marked ADD_NEW_DOCUMENT.
                        if (fuelReceipt == null) {
                            FuelReceipt fuelReceiptToAdd = new FuelReceipt();
                            fuelReceiptToAdd.setStatus(DocUploadStatus.ADD_NEW_DOCUMENT.ordinal());
                            fuelReceiptToAdd.setMobileId(MySingleton.getInstance().getMobileId());
                            // Milliseconds to seconds by integer division, which drops the
                            // milliseconds: 1,234,567,890,123 ms becomes 1,234,567,890 s.
                            fuelReceiptToAdd.setTimestamp(startCalendar.getTimeInMillis() / 1000L);
                            fuelReceiptToAdd.setHosAccountId(driverActive != null ? driverActive.getHOSAccountId() : 0);
                            fuelReceiptToAdd.setHosClientId(driverActive != null ? driverActive.getHosClientId() : 0);
                            fuelReceiptToAdd.setHosDriverId(driverActive != null ? driverActive.getHosDriverId() : 0);
                            fuelReceiptToAdd.setHosCoDriverId(coDriver != null ? coDriver.getHosDriverId() : 0);
                            fuelReceiptToAdd.setTractorNumber(truckNumber);
                            // Hyphens are removed from the VIN, which is an empty string when
                            // there is no profile or no VIN.
                            fuelReceiptToAdd.setTractorVin(vp != null && vp.getTractorVin() != null ? vp.getTractorVin().replace("-", "") : "");
                            fuelReceiptToAdd.setHosAssetId(vp != null ? vp.getHosAssetId() : 0);
                            fuelReceiptToAdd.setVehicleMiles(odometerDbl);
                            fuelReceiptToAdd.setAddress(address);
                            fuelReceiptToAdd.setCity(city);
                            // Stores the short state name of the selected item; the GPS state is
                            // used only when nothing is selected.
                            fuelReceiptToAdd.setState(stateValue != null ? stateValue.getValue2() : gpsLoc.getState());
                            // Coordinates come from the location read when the dialog opened.
                            fuelReceiptToAdd.setLatitude(gpsLoc.getLatitude());
                            fuelReceiptToAdd.setLongitude(gpsLoc.getLongitude());
                            fuelReceiptToAdd.setReferenceNumber(referenceNumber);
                            // Falls back to DIESEL when the fuel type spinner has no selection.
                            fuelReceiptToAdd.setFuelType(fuelTypeSelected != null ? fuelTypeSelected.getId() : FuelType.DIESEL.getCode());
                            // Liters are converted so the stored amount is in gallons in both
                            // branches; getGasUnit records the unit the driver entered.
                            if(gasUnitSelected != null && gasUnitSelected.getId() == Core.GasUnit.LITERS.getCode()){
                                double gasConverted = Utils.ConvertLitersToGallons(gallons);
                                fuelReceiptToAdd.setFuelPurchased(gasConverted);
                            }
                            else{
                                fuelReceiptToAdd.setFuelPurchased(gallons);
                            }
                            fuelReceiptToAdd.setFuelExpenses(expenses);
                            fuelReceiptToAdd.setReceipt("");
                            fuelReceiptToAdd.setNotes(notes);
                            fuelReceiptToAdd.setFileName(fileName);
                            fuelReceiptToAdd.setFilePath(fileNow != null ? fileNow.getPath() : "");
                            fuelReceiptToAdd.setOriginDocument(DocOrigin.CAMERA.ordinal());
                            fuelReceiptToAdd.setCanEdit(1);
                            // Defaults to unit code 1 and to USD when these spinners have no
                            // selection.
                            fuelReceiptToAdd.setGasUnit(gasUnitSelected != null ? gasUnitSelected.getId() : 1);
                            fuelReceiptToAdd.setCurrencyUnit(currencyUnitSelected != null ? currencyUnitSelected.getId() : Core.CurrencyUnit.USD.getCode());
                            // A vehicle profile with fuel type 0 takes this receipt's type and is
                            // saved. When it has an asset id, the asset is updated and queued with
                            // the driver's id. The next new receipt then preselects and locks this
                            // type.
                            if(vp != null && vp.getFuelType() == 0){
                                vp.setFuelType(fuelReceiptToAdd.getFuelType());
                                VehicleProfileBL.AddVehicleProfile(vp);
                                if(vp.getHosAssetId()>0){
                                    Asset hosAsset = AssetBL.GetAssetsById(vp.getHosAssetId());
                                    if(hosAsset != null){
                                        hosAsset.setFuelType(fuelReceiptToAdd.getFuelType());
                                        AssetBL.UpdateAsset(hosAsset);
                                        AssetBL.UpdateAssetFuelTypeToTransfer(hosAsset,activeDriver.getHosDriverId());
                                    }
                                }
                            }

                            // The returned local id is stored on the object because delete success
                            // removes rows by local id.
                            int id = FuelReceiptBL.AddFuelReceipt(fuelReceiptToAdd);
                            fuelReceiptToAdd.setLocalFuelReceiptId(id);

                            // Added to both lists whatever the search text, so a new receipt shows
                            // even if it does not match the current query.
                            originalList.add(fuelReceiptToAdd);
                            filterList.add(fuelReceiptToAdd);
                        } else {
                            // Positions are found before the receipt is changed. The receipt is
                            // changed in place, and set stores it back at the same index.
                            int pos = originalList.indexOf(fuelReceipt);
                            int posFiltered = filterList.indexOf(fuelReceipt);

                            // The update status depends on whether a new photo replaced the old
                            // one.
                            fuelReceipt.setStatus(onlyImageUpdate ? DocUploadStatus.UPDATE_DOCUMENT_WITHOUT_IMAGE.ordinal() : DocUploadStatus.UPDATE_DOCUMENT.ordinal());
                            fuelReceipt.setMobileId(MySingleton.getInstance().getMobileId());
                            // The edited receipt gets its timestamp, driver ids, vehicle data and
                            // coordinates from current values, exactly as a new receipt does.
                            fuelReceipt.setTimestamp(startCalendar.getTimeInMillis() / 1000L);
                            fuelReceipt.setHosAccountId(driverActive != null ? driverActive.getHOSAccountId() : 0);
                            fuelReceipt.setHosClientId(driverActive != null ? driverActive.getHosClientId() : 0);
                            fuelReceipt.setHosDriverId(driverActive != null ? driverActive.getHosDriverId() : 0);
                            fuelReceipt.setHosCoDriverId(coDriver != null ? coDriver.getHosDriverId() : 0);
                            fuelReceipt.setTractorNumber(truckNumber);
                            fuelReceipt.setTractorVin(vp != null && vp.getTractorVin() != null ? vp.getTractorVin().replace("-", "") : "");
                            fuelReceipt.setHosAssetId(vp != null ? vp.getHosAssetId() : 0);
                            fuelReceipt.setVehicleMiles(odometerDbl);
                            fuelReceipt.setAddress(address);
                            fuelReceipt.setCity(city);
                            fuelReceipt.setState(stateValue != null ? stateValue.getValue2() : gpsLoc.getState());
                            // Latitude and longitude are replaced with the location read when this
                            // dialog opened.
                            fuelReceipt.setLatitude(gpsLoc.getLatitude());
                            fuelReceipt.setLongitude(gpsLoc.getLongitude());
                            fuelReceipt.setReferenceNumber(referenceNumber);
                            fuelReceipt.setFuelType(fuelTypeSelected != null ? fuelTypeSelected.getId() : FuelType.DIESEL.getCode());
                            if(gasUnitSelected != null && gasUnitSelected.getId() == Core.GasUnit.LITERS.getCode()){
                                double gasConverted = Utils.ConvertLitersToGallons(gallons);
                                fuelReceipt.setFuelPurchased(gasConverted);
                            }
                            else{
                                fuelReceipt.setFuelPurchased(gallons);
                            }
                            fuelReceipt.setFuelExpenses(expenses);
                            fuelReceipt.setReceipt("");
                            fuelReceipt.setNotes(notes);
                            fuelReceipt.setFileName(fileName);
                            fuelReceipt.setFilePath(fileNow != null ? fileNow.getPath() : "");
                            fuelReceipt.setOriginDocument(DocOrigin.CAMERA.ordinal());
                            fuelReceipt.setCanEdit(1);
                            fuelReceipt.setGasUnit(gasUnitSelected != null ? gasUnitSelected.getId() : 1);
                            fuelReceipt.setCurrencyUnit(currencyUnitSelected != null ? currencyUnitSelected.getId() : Core.CurrencyUnit.USD.getCode());

                            if(vp != null && vp.getFuelType() == 0){
                                vp.setFuelType(fuelReceipt.getFuelType());
                                VehicleProfileBL.AddVehicleProfile(vp);
                                if(vp.getHosAssetId()>0){
                                    Asset hosAsset = AssetBL.GetAssetsById(vp.getHosAssetId());
                                    if(hosAsset != null){
                                        hosAsset.setFuelType(fuelReceipt.getFuelType());
                                        AssetBL.UpdateAsset(hosAsset);
                                        AssetBL.UpdateAssetFuelTypeToTransfer(hosAsset,activeDriver.getHosDriverId());
                                    }
                                }
                            }

                            // Saves the edited receipt to local storage.
                            FuelReceiptBL.UpdateFuelReceipt(fuelReceipt);

                            // An index of -1 means the receipt is not in that list, and the list
                            // is left alone.
                            if (pos >= 0) {
                                originalList.set(pos, fuelReceipt);
                            }

                            if (posFiltered >= 0) {
                                filterList.set(posFiltered, fuelReceipt);
                            }
                        }

                        // The list is refreshed first, then the aggregates are rebuilt, and only
                        // then is the dashboard drawn, because fillDashInformation reads what
                        // fillVehicleData builds.
                        adapter.notifyDataSetChanged();
                        fillVehicleData(tractorSelected);
                        fillDashInformation(tractorSelected,currencySelected);

                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                }
            });
        } catch(Exception ex){
            // A failure while building the dialog closes any part of it that was already shown.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditFuelReceiptView: ", ex.getMessage());
        }
    }

    /**
     * fileNow and fileName are replaced before the camera starts; the previous values are kept and
     * restored if the capture does not complete. The provider authority must match the FileProvider declared for
     * the app. If getOutputMediaFile returns null, getUriForFile throws and only the toast is
     * shown.
     */
    private void TakePictureWithExternalCamera() {
        fileBeforeCapture = fileNow;
        fileNameBeforeCapture = fileName;
        try {
            // getOutputMediaFile also sets fileName to the new file's name, which is why that name
            // is saved beforehand as well.
            fileNow = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes to this content Uri, not to a raw file path.
            dir = FileProvider.getUriForFile(FuelReceiptActivity.this, "el.HoursOfService.fileprovider", fileNow);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, dir);
            // The result arrives in onActivityResult.
            startActivityForResult(takePictureIntent, REQUEST_FOR_PICTURE);
        } catch (Exception e) {
            fileNow = fileBeforeCapture;
            fileName = fileNameBeforeCapture;
            Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows the tractor label and its totals from vehicleFuelDataList, converted to the driver's
     * fuel unit and to the chosen currency. Nothing changes without an active driver and a vehicle
     * profile.
     */
    private void fillDashInformation(String tractorNumber, int currencySelected) {
        try {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if(activeDriver != null && vehicleProfile != null){
                tvTractorNumber.setText(String.valueOf(tractorNumber));
                // The subtitle is "(All)" for the aggregate label, "(Current)" for the profile's
                // tractor and "(Other)" for any other tractor.
                if(tractorNumber.equals(allVehicles)){
                    tvTractorSubtitle.setText("(All)");
                }
                else{
                     if(vehicleProfile.getTractorNumber().equals(tractorNumber)){
                         tvTractorSubtitle.setText("(Current)");
                     }
                     else{
                         tvTractorSubtitle.setText("(Other)");
                     }
                }

                // A tractor that is not in vehicleFuelDataList leaves the values as they were.
                VehicleFuelData item = GetItemSelected(tractorNumber);
                if(item != null){
                    String gallons = getString(R.string.gallons);
                    // Aggregates are in gallons, as stored.
                    double gas = item.getFuelPurchased();
                    // fuel unit code 2 = liters
                    if(activeDriver.getFuelUnitCode() == 2) {
                        gallons = getString(R.string.liters);
                        gas = Utils.ConvertGallonsToLiters(gas);
                    }

                    tvGasUnit.setText("(" + gallons + ")");
                    tvGasValue.setText(String.valueOf(gas));

                    // The expense shown is the sum in the chosen currency only, with no
                    // conversion. For example, a map holding only USD 120.0 shows 0.0 when another
                    // currency is selected.
                    String currency = Core.CurrencyUnit.getCurrencyUnitByCode(currencySelected).getValue();
                    double expenses = 0;

                    Map<Integer, Double> hashMap = item.getExpenseAmountMap();
                    if(hashMap != null && hashMap.size()>0){
                        if(hashMap.containsKey(currencySelected)){
                            expenses = hashMap.get(currencySelected);
                        }
                    }
                    tvExpensesUnit.setText("(" + currency + ")");
                    tvExpensesValue.setText(String.valueOf(expenses));
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ": fillDashInformation:",ex.getMessage());
        }
    }

    /**
     * Builds the photo path in a fixed subfolder of the public Pictures directory. Returns null
     * when that folder cannot be created or the type is unknown. Sets fileName as a side effect.
     */
    private File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "document_image_" + "eld305".toLowerCase());
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        File mediaFile = null;
        // Images get a .jpg name and videos an .mp4 name, both from Utils.getDocumentFileName for
        // the active driver.
        if (type == MEDIA_TYPE_IMAGE) {
            fileName = Utils.getDocumentFileName(activeDriver, ".jpg");
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + fileName);
        } else if (type == MEDIA_TYPE_VIDEO) {
            fileName = Utils.getDocumentFileName(activeDriver, ".mp4");
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + fileName);
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * Replaces both lists with the active driver's stored receipts. Both lists hold the same
     * objects, so an edit made through one shows in the other.
     */
    private void initCollection() {
        try {
            // New lists are created here, so this must run before initRecyclerView hands
            // filterList to the adapter.
            originalList = new ArrayList<>();
            filterList = new ArrayList<>();
            Driver drv = MySingleton.getInstance().getActiveDriver();
            if (drv != null) {
                List<FuelReceipt> temp = FuelReceiptBL.GetFuelReceiptsByDriver(drv.getHosDriverId());
                if (temp != null && temp.size() > 0) {
                    for (FuelReceipt ar : temp) {
                        originalList.add(ar);
                        filterList.add(ar);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity:initCollection ", e.getMessage());
        }
    }

    /**
     * The adapter keeps a reference to filterList, so later changes to that list show after
     * notifyDataSetChanged.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this, layoutManager.getOrientation());

        adapter = new FuelReceiptViewAdapter(filterList, MySingleton.getInstance().getActiveDriver());
        adapter.setListener(this);
        rvFuelList.setAdapter(adapter);
        rvFuelList.setLayoutManager(layoutManager);
        rvFuelList.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Used as an action menu rather than a lasting selection. Position 0 is blank and stays
     * selected, and picking a currency stores its code and resets the spinner to 0, so picking the
     * same currency again still fires.
     */
    private void initSpinnerCurrency() {
        try {
            List<String> spinnerArray = new ArrayList<String>();

            // The UNKNOWN currency becomes the blank entry; every other currency is listed by its
            // display value.
            for (Core.CurrencyUnit i : Core.CurrencyUnit.values()) {
                spinnerArray.add(i.getCode().equals(Core.CurrencyUnit.UNKNOWN.getCode()) ? "" : i.getValue());
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.custom_spinner_item, spinnerArray);

            adapter.setDropDownViewResource(R.layout.custom_spinner_item);
            spSelectCurrency.setAdapter(adapter);

            spSelectCurrency.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        spSelectCurrency.setSelection(0);
                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".initSpinnerCurrency: ", ex.getMessage());
                    }
                }
            });

            spSelectCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position 0 is ignored, so the initial posted selection and the reset below
                    // do not trigger a refresh.
                    if (i != 0) {
                        String currency = (String) spSelectCurrency.getAdapter().getItem(i);
                        // The display value is mapped back to its currency code.
                        currencySelected = Core.CurrencyUnit.getCurrencyUnitByValue(currency).getCode();

                        spSelectCurrency.setSelection(0);
                        fillVehicleData(tractorSelected);
                        fillDashInformation(tractorSelected, currencySelected);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity:initSpinnerTractor ", e.getMessage());
        }
    }

    /**
     * Same action-menu pattern for tractors. The names are read once from vehicleFuelDataList,
     * which onCreate fills first, and later rebuilds of that list do not change these items.
     */
    private void initSpinnerTractor() {
        try {
            List<String> spinnerArray = new ArrayList<>();
            // Blank entry at position 0, which stays selected.
            spinnerArray.add(0, "");

            // Includes the all-vehicles label, since the aggregate record is the last entry of
            // vehicleFuelDataList.
            for (VehicleFuelData item : vehicleFuelDataList) {
                spinnerArray.add(item.getTractorNumber());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    R.layout.custom_spinner_item, spinnerArray);


            adapter.setDropDownViewResource(R.layout.custom_spinner_item);
            spSelectTractor.setAdapter(adapter);

            spSelectTractor.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        spSelectTractor.setSelection(0);
                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".initSpinnerTractor: ", ex.getMessage());
                    }
                }
            });

            spSelectTractor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // fillVehicleData sets tractorSelected again from the same value, and then the
                    // dashboard shows that tractor.
                    if (i != 0) {
                        tractorSelected = (String) spSelectTractor.getAdapter().getItem(i);
                        spSelectTractor.setSelection(0);

                        fillVehicleData(tractorSelected);
                        fillDashInformation(tractorSelected,currencySelected);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".initSpinnerTractor: ", ex.getMessage());
        }
    }

    /**
     * Asks only when the permission is missing and the device runs Android M or later. On older
     * versions this does nothing.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Opens the date picker on a copy of startCalendar in the driver's time zone, so startCalendar
     * changes only in eventDatePicked.
     */
    private void setStartDateEvent() {
        try {
            CustomDatePicker newFragment = new CustomDatePicker();

            final Calendar calendarToday = Calendar.getInstance();
            calendarToday.setTimeInMillis(startCalendar.getTimeInMillis());
            calendarToday.setTimeZone(timeZone);
            newFragment.initValues(calendarToday);
            newFragment.setObserver(this);
            newFragment.show(getSupportFragmentManager(), "datePicker");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: setStartDateEvent:",e.getMessage());
        }
    }

    /**
     * Opens the time picker the same way; the chosen time returns through eventTimePicked.
     */
    private void setStartTimeEvent() {
        try {
            CustomTimePicker newFragment = new CustomTimePicker();

            final Calendar calendarToday = Calendar.getInstance();
            calendarToday.setTimeInMillis(startCalendar.getTimeInMillis());
            calendarToday.setTimeZone(timeZone);
            newFragment.initValues(calendarToday);
            newFragment.setObserver(this);
            newFragment.show(getSupportFragmentManager(), "timePicker");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: setStartTimeEvent:", e.getMessage());
        }
    }

    /**
     * Binds the activity's views. The add button opens an empty dialog, and the search box filters
     * the list on every keystroke.
     */
    private void setupView() {
        parentLayout =  findViewById(R.id.parent_layout);
        rvFuelList = findViewById(R.id.rvFuelList);
        etSearch = findViewById(R.id.etSearch);
        ivSearch = findViewById(R.id.ivSearch);
        fab = findViewById(R.id.fab);
        spSelectTractor = findViewById(R.id.spSelectTractor);
        spSelectCurrency = findViewById(R.id.spSelectCurrency);

        llGas = findViewById(R.id.llGas);
        tvGasValue = findViewById(R.id.tvGasValue);
        tvGasUnit = findViewById(R.id.tvGasUnit);

        llOdometer = findViewById(R.id.llOdometer);
        tvTractorNumber = findViewById(R.id.tvTractorNumber);
        tvTractorSubtitle = findViewById(R.id.tvTractorSubTitle);

        llExpenses = findViewById(R.id.llExpenses);
        tvExpensesValue = findViewById(R.id.tvExpensesValue);
        tvExpensesUnit = findViewById(R.id.tvExpensesUnit);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowEditFuelReceiptView(null);
            }
        });

        // This watcher is registered before initRecyclerView runs in onCreate, which is why
        // onQuerySearchChanged checks for a null adapter.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Matching is case-insensitive, because filter lowercases the fields it compares.
                setFilterQuery(charSequence.toString().toLowerCase());
                onQuerySearchChanged(charSequence.toString().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etSearch.clearFocus();
    }

    /**
     * Ignores taps while a dialog is showing, so two dialogs never stack.
     */
    @Override
    public void OnClickItemFuelReceipt(FuelReceipt fuelReceipt) {
        if(alertDialog == null || !alertDialog.isShowing()) {
            ShowEditFuelReceiptView(fuelReceipt);
        }
    }

    /**
     * Only year, month and day change on startCalendar; its hour and minute stay. For example,
     * picking month 2, day 5 keeps a time of 14:30. The month is zero-based, as in Calendar.
     */
    @Override
    public void eventDatePicked(DatePicker view, int year, int monthOfYear, int dayOfMonth, String pickerTag) {
        try {
            Calendar tempStartCalendar = Calendar.getInstance();
            tempStartCalendar.setTimeZone(timeZone);
            tempStartCalendar.set(year, monthOfYear, dayOfMonth);

            tempStartCalendar.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
            tempStartCalendar.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));

            // Updates the date label of the open dialog.
            startCalendar.set(year, monthOfYear, dayOfMonth);
            tvDate.setText(dateFormatter.format(startCalendar.getTime()));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: eventDatePicked:",e.getMessage());
        }
    }

    /**
     * Only hour and minute change on startCalendar; date, seconds and milliseconds keep their
     * earlier values until save truncates to seconds.
     */
    @Override
    public void eventTimePicked(TimePicker view, int hourOfDay, int minute, String pickerTag) {
        try {
            Calendar tempStartCalendar = Calendar.getInstance();
            tempStartCalendar.setTimeZone(timeZone);
            tempStartCalendar.set(startCalendar.get(Calendar.YEAR),
                    startCalendar.get(Calendar.MONTH),
                    startCalendar.get(Calendar.DAY_OF_MONTH));

            tempStartCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            tempStartCalendar.set(Calendar.MINUTE, minute);

            // Updates the time label of the open dialog.
            startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startCalendar.set(Calendar.MINUTE, minute);
            tvTime.setText(timeFormatter.format(startCalendar.getTime()));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity: eventTimePicked:", e.getMessage());
        }
    }

    /**
     * Linear search for the first entry with this tractor number. Returns null when there is none,
     * or when a comparison throws.
     */
    private VehicleFuelData GetItemSelected(String tractorNumber){
        try {
            for (VehicleFuelData item : vehicleFuelDataList) {
                if(item.getTractorNumber().equals(tractorNumber)){
                    return item;
                }
            }
        } catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ": GetItemSelected:",ex.getMessage());
        }
        return null;
    }

    /**
     * Same lookup, used while fillVehicleData builds the list, to find an entry to add a receipt's
     * amounts to.
     */
    private VehicleFuelData IncludeInList(String tractorNumber){
        try {
            for (VehicleFuelData item : vehicleFuelDataList) {
                if(item.getTractorNumber().equals(tractorNumber)){
                    return item;
                }
            }
        } catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ": IncludeInList:",ex.getMessage());
        }
        return null;
    }

    /**
     * Rebuilds vehicleFuelDataList from originalList: one entry per tractor with summed gallons
     * and per-currency expenses, plus a final all-vehicles entry with the grand totals.
     */
    public void fillVehicleData(String tractorSelectedArg) {
        try {
            // The list is cleared and refilled in place, so the same list object is kept.
            vehicleFuelDataList.clear();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            // Side effect: the dashboard's selected tractor becomes the argument.
            tractorSelected = tractorSelectedArg;

            // The current vehicle is added first, even with no receipts, so receipts for it add to
            // this entry.
            if(vehicleProfile != null && vehicleProfile.getTractorNumber()!=null && vehicleProfile.getTractorNumber().length()>0){
                VehicleFuelData vd = new VehicleFuelData();
                vd.setHosAssetId(vehicleProfile.getHosAssetId());
                vd.setTractorNumber(vehicleProfile.getTractorNumber());
                vehicleFuelDataList.add(vd);
            }

            double TotalGallons = 0.0;
            Map<Integer,Double> totalExpense = new HashMap<>();
            // Example: T1 10 gal USD 50, T1 5 gal USD 20 and T2 8 gal CAD 30 give T1 15 gal {USD
            // 70}, T2 8 gal {CAD 30} and all vehicles 23 gal {USD 70, CAD 30}.
            for(FuelReceipt item : originalList){
                VehicleFuelData vehicleFuelData = IncludeInList(item.getTractorNumber());
                // The first receipt of a tractor creates its entry with that receipt's gallons and
                // expense.
                if(vehicleFuelData == null){
                    vehicleFuelData = new VehicleFuelData();
                    vehicleFuelData.setHosAssetId(item.getHosAssetId());
                    vehicleFuelData.setTractorNumber(item.getTractorNumber());
                    vehicleFuelData.setFuelPurchased(item.getFuelPurchased());
                    vehicleFuelData.getExpenseAmountMap().put(item.getCurrencyUnit(),item.getFuelExpenses());
                    vehicleFuelDataList.add(vehicleFuelData);

                    TotalGallons+=item.getFuelPurchased();
                    if(!totalExpense.containsKey(item.getCurrencyUnit())){
                        totalExpense.put(item.getCurrencyUnit(), item.getFuelExpenses());
                    }
                    else{
                        double TotalExpense = totalExpense.get(item.getCurrencyUnit()) + item.getFuelExpenses();
                        totalExpense.put(item.getCurrencyUnit(), TotalExpense);
                    }
                }
                else{
                    // A later receipt adds to the existing entry, and set stores the same object
                    // back at its index.
                    int pos = vehicleFuelDataList.indexOf(vehicleFuelData);
                    double TotalGallons2 = vehicleFuelData.getFuelPurchased() +  item.getFuelPurchased();
                    TotalGallons+=item.getFuelPurchased();
                    vehicleFuelData.setFuelPurchased(TotalGallons2);
                    vehicleFuelDataList.set(pos, vehicleFuelData);

                    if(vehicleFuelData.getExpenseAmountMap().containsKey(item.getCurrencyUnit())){
                        double prevValue = vehicleFuelData.getExpenseAmountMap().get(item.getCurrencyUnit()) + item.getFuelExpenses();
                        vehicleFuelData.getExpenseAmountMap().put(item.getCurrencyUnit(),prevValue);
                    }
                    else{
                        vehicleFuelData.getExpenseAmountMap().put(item.getCurrencyUnit(),item.getFuelExpenses());
                    }

                    // Grand totals per currency grow in both branches, so every receipt counts
                    // once.
                    if(!totalExpense.containsKey(item.getCurrencyUnit())){
                        totalExpense.put(item.getCurrencyUnit(), item.getFuelExpenses());
                    }
                    else{
                        double TotalExpense = totalExpense.get(item.getCurrencyUnit()) + item.getFuelExpenses();
                        totalExpense.put(item.getCurrencyUnit(), TotalExpense);
                    }
                }
            }

            // The aggregate entry uses asset id -1 and the all-vehicles label, and it is appended
            // last.
            VehicleFuelData allRecord = new VehicleFuelData();
            allRecord.setHosAssetId(-1);
            allRecord.setTractorNumber(allVehicles);
            allRecord.setExpenseAmountMap(totalExpense);
            allRecord.setFuelPurchased(TotalGallons);
            vehicleFuelDataList.add(allRecord);

        } catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ": fillVehicleData:",ex.getMessage());
        }
    }

    /**
     * Keeps the receipts whose tractor number, fuel amount text or state contains the query,
     * ignoring case. For example, "12" matches a fuel amount of 12.5 and a tractor named T120. A
     * null query becomes empty and matches every receipt.
     */
    public List<FuelReceipt> filter(List<FuelReceipt> vehicles, String query) {
        List<FuelReceipt> filteredList = new ArrayList<>();
        String queryFiltered = query != null ? query.toLowerCase() : "";
        if (!vehicles.isEmpty()) {
            for (FuelReceipt item : vehicles) {
                final String tractorNumber = item.getTractorNumber().toLowerCase();
                String gas = String.valueOf(item.getFuelPurchased());
                final String state = item.getState().toLowerCase();
                // The fuel amount is compared as Java prints the double, in gallons, so 12 is
                // matched as "12.0".
                if (tractorNumber.contains(queryFiltered) || gas.contains(queryFiltered)  || state.contains(queryFiltered)) {
                    filteredList.add(item);
                }
            }
        }
        return filteredList;
    }


    /**
     * Sums expenses per currency code over originalList, and adds a key of -1 holding the plain
     * sum across all currencies. For example, USD 70 and CAD 30 give {USD 70, CAD 30, -1: 100}.
     */
    public Map<Integer,Double> getExpensesAmount(){
        Map<Integer,Double> expensesList = new HashMap<>();
        try {
            double subTotal = 0;
            for (FuelReceipt i : originalList){
                double currentExpense = 0;
                if(expensesList.containsKey(i.getCurrencyUnit())){
                    currentExpense = expensesList.get(i.getCurrencyUnit());
                }
                currentExpense = currentExpense + i.getFuelExpenses();
                expensesList.put(i.getCurrencyUnit(),currentExpense);
                subTotal+=i.getFuelExpenses();
            }
            expensesList.put(-1,subTotal);
        } catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ": getExpensesAmount:",ex.getMessage());
        }
        return expensesList;
    }

    /**
     * Sums gallons per tractor number over originalList. The total of all tractors goes under the
     * all-vehicles label.
     */
    public Map<String,Double> getFuelAmount(){
        Map<String,Double> fuelList = new HashMap<>();
        try {
            double subTotal = 0;
            for (FuelReceipt i : originalList){
                double currentMiles = 0;
                if(fuelList.containsKey(i.getTractorNumber())){
                    currentMiles = fuelList.get(i.getTractorNumber());
                }
                currentMiles = currentMiles + i.getFuelPurchased();
                fuelList.put(i.getTractorNumber(),currentMiles);
                subTotal+=i.getFuelPurchased();
            }
            fuelList.put(allVehicles,subTotal);
        } catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ": getFuelAmount:",ex.getMessage());
        }
        return fuelList;
    }

    /**
     * Estimates miles per tractor from the odometer readings of receipts next to each other in
     * list order. It needs at least two receipts and returns an empty map otherwise.
     */
    public Map<String,Double> getOdometerAmount(){
        Map<String,Double> odometerList = new HashMap<>();
        try {
            if(originalList != null && originalList.size()>1){
                String prevTractorNumber = originalList.get(0).getTractorNumber();
                double prevVehicleMiles = originalList.get(0).getVehicleMiles();
                // The first receipt sets the starting tractor and odometer and records 0.0 for
                // that tractor.
                odometerList.put(originalList.get(0).getTractorNumber(),0.0);

                for(int i =1;i<originalList.size();i++){
                    FuelReceipt item = originalList.get(i);
                    // Same tractor with a higher reading adds the difference and moves the
                    // baseline. For example, T1 readings 1000, 1200, 1150 and 1300 give 200 + 100
                    // = 300, because 1150 is skipped and leaves the baseline at 1200.
                    if(prevVehicleMiles < item.getVehicleMiles() && prevTractorNumber.equals(item.getTractorNumber())){
                        double vehicleMiles = item.getVehicleMiles() - prevVehicleMiles;
                        double vehicleMilesPrev = 0.0;
                        if(odometerList.containsKey(prevTractorNumber)){
                            vehicleMilesPrev = odometerList.get(prevTractorNumber);
                        }
                        vehicleMiles = vehicleMilesPrev + vehicleMiles;
                        odometerList.put(prevTractorNumber,vehicleMiles);

                        prevVehicleMiles = item.getVehicleMiles();
                        prevTractorNumber = item.getTractorNumber();
                    }
                    else if(!prevTractorNumber.equals(item.getTractorNumber()) && item.getVehicleMiles() > 0){
                        // A receipt for another tractor with a positive reading becomes the new
                        // baseline, and put resets that tractor's recorded total to 0.0.
                        prevVehicleMiles = item.getVehicleMiles();
                        prevTractorNumber = item.getTractorNumber();
                        odometerList.put(item.getTractorNumber(),0.0);
                    }
                }
            }

        } catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ": getOdometerAmount:",ex.getMessage());
        }
        return odometerList;
    }


    /**
     * On RESULT_OK the photo at fileNow is compressed and previewed in the open dialog, whatever
     * the request code. A cancelled camera request puts back the file and name saved before the
     * capture.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                if (fileNow != null) {
                    pictureFile = new PictureFile();
                    pictureFile.setFile(fileNow);
                    WindowManager windowManager = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    // The display rotation is handed to CompressBitmap and stored on the picture
                    // record.
                    int rotation = display.getOrientation();
                    Utils.CompressBitmap(fileNow,rotation,this);
                    pictureFile.setOrientation(rotation);
                    if(ivReceipt!= null) {
                        Glide.with(ivReceipt.getContext())
                                .load(pictureFile.getFile())
                                .into(ivReceipt);
                    }
                    Snackbar.make(parentLayout, getString(R.string.picture_saved), Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_FOR_PICTURE) {
            // Restoring fileName also keeps it equal to fileNameOld for an edit, so that save
            // still reports an update without a new image.
            fileNow = fileBeforeCapture;
            fileName = fileNameBeforeCapture;
        }
    }

    /**
     * Finishes the activity after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The order matters. The active driver supplies the time zone and must exist. allVehicles and
     * vehicleFuelDataList are needed by fillVehicleData. Views are bound before they are filled,
     * receipts are loaded before they are aggregated, and the tractor spinner is built from the
     * aggregates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_receipt);
        setTitle(getString(R.string.title_activity_fuel_receipt));

        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        timeZone = TimeZone.getTimeZone(activeDriver.TimeZone());
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatter.setTimeZone(timeZone);
        timeFormatter = new SimpleDateFormat("HH:mm");
        timeFormatter.setTimeZone(timeZone);
        // Starts at the current time; the add and edit dialogs reset it.
        startCalendar = Calendar.getInstance();
        startCalendar.setTimeZone(timeZone);

        vehicleFuelDataList = new ArrayList<>();
        VehicleProfile vehicle = MySingleton.getInstance().getVehicleProfile();
        // The dashboard first shows the current vehicle's tractor, or an empty string without a
        // profile.
        tractorSelected = vehicle != null ? vehicle.getTractorNumber() : "";
        allVehicles = getString(R.string.text_string_all_vehicles);
        setupView();
        initCollection();
        fillVehicleData(tractorSelected);
        initRecyclerView();
        fillDashInformation(tractorSelected,currencySelected);
        initSpinnerTractor();
        initSpinnerCurrency();
    }



    /**
     * Response code 1 with action 1 removes the receipt locally by its local id and from both
     * lists, refreshes the list and the dashboard, and closes the dialog. Any other response shows
     * an error and leaves the dialog open.
     */
    @Override
    public void onDeleteFuelReceiptSuccess(FuelReceiptActionRequest fuelReceiptActionRequest) {
        try {
            // response code 1 = success, action 1 = delete
            if (fuelReceiptActionRequest != null
                    && fuelReceiptActionRequest.getResponseCode() == 1
                    && fuelReceiptActionRequest.getAction() == 1) {

                FuelReceiptBL.DeleteFuelReceiptByLocalId(fuelReceiptActionRequest.getFuelReceiptItem().getLocalFuelReceiptId());
                // Removes by object, which is the same receipt instance the dialog was opened
                // with.
                originalList.remove(fuelReceiptActionRequest.getFuelReceiptItem());
                filterList.remove(fuelReceiptActionRequest.getFuelReceiptItem());
                adapter.notifyDataSetChanged();
                fillVehicleData(tractorSelected);
                fillDashInformation(tractorSelected, currencySelected);

                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            } else {
                // A null request, or any other response code or action, only shows the removal
                // error.
                Toast.makeText(FuelReceiptActivity.this, getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
            }
        } catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity::onDeleteFuelReceiptSuccess::" ,ex.getMessage());
        }
    }

    /**
     * Detaching the adapter releases the RecyclerView's hold on it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(rvFuelList != null) {
            rvFuelList.setAdapter(null);
        }
        MySingleton.getInstance().setFlagStartActivity(false);
    }

    /**
     * Download results need no action here.
     */
    @Override
    public void onDownloadAllFuelReceiptSuccess(UpdateFuelReceiptActionRequest fuelReceiptActionRequest) {

    }

    @Override
    public void onDownloadFuelReceiptSuccess(FuelReceiptActionRequest fuelReceiptActionRequest) {

    }

    /**
     * Action 1 is the delete request sent by the dialog; actions 2 and 3 show a download error,
     * and any other id is ignored.
     */
    @Override
    public void onFailure(Throwable t, int actionId) {
        try {
            switch (actionId) {
                case 1:
                    Toast.makeText(FuelReceiptActivity.this, getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(FuelReceiptActivity.this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(FuelReceiptActivity.this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
                    break;
            }
        } catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptActivity::onFailure::" ,ex.getMessage());
        }
    }


    /**
     * Sets the same flag and foreground activity as onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    /**
     * An empty query shows a copy of every receipt; any other query shows the filter result. The
     * adapter moves to the new list with animateTo.
     */
    public void onQuerySearchChanged(String query) {
        List<FuelReceipt> filteredModelList = new ArrayList<>();
        if(!query.isEmpty()){
            filteredModelList = filter(originalList, query);
        }
        else{
            filteredModelList.addAll(originalList);
        }

        // Null until initRecyclerView runs; the search watcher is registered before that.
        if (adapter != null) {
            adapter.animateTo(filteredModelList);
        }
    }

    /**
     * Starts the capture once the camera permission is granted, and shows a message when it is
     * denied or the result is empty.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TakePictureWithExternalCamera();
            } else {
                Toast.makeText(FuelReceiptActivity.this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Marks this activity as the foreground one before the default resume handling.
     */
    @Override
    public void onResume() {
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        super.onResume();
    }

    /**
     * Called from the search watcher with the lowercased text.
     */
    public void setFilterQuery(String filterQuery) {
        this.filterQuery = filterQuery;
    }
}
