/*
 * Shows a form for adding or editing a fuel receipt, fills it either from a receipt passed in the
 * launching intent or from the vehicle profile and current GPS location, checks every field on
 * save, and stores the result through FuelReceiptBL before handing it back to the caller as a
 * result extra. onCreate must call InitUI, LoadingUI and LoadingEvents in that order, because
 * LoadingEvents formats dates with the time zone set by InitUI and writes into the views that
 * LoadingUI looks up. The dropdown selections, startCalendar and the fileNow/fileName pair are
 * shared state that the listeners write and the save handler reads. The camera flow swaps in a new
 * file before the capture and restores the old one if the capture fails. Deleting hands a request
 * to FuelReceiptTaskController together with the static listener and closes the screen without
 * waiting for it.
 */
package helios.hos.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.FuelReceiptBL;
import bussinessLogic.VehicleProfileBL;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import interfaces.IDelegateFuelReceipt;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.PictureFile;
import modelClasses.VehicleProfile;
import modelClasses.document.DocOrigin;
import modelClasses.document.DocUploadStatus;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.fuelReceipt.FuelType;
import modelClasses.requests.FuelReceiptActionRequest;

import tasks.FuelReceiptTaskController;

import utils.Core.CurrencyUnit;
import utils.Core.GasUnit;
import utils.Core.RegistrationState;
import utils.MySingleton;
import utils.Utils;

/**
 * Returns RESULT_OK with a FUEL_RECEIPT extra after a save, RESULT_OK with ACTION set to 2 after a
 * delete, and RESULT_CANCELED from the cancel button or the home arrow.
 */
public class VsAddAndEditFuelReceiptActivity extends AppCompatActivity {
    /**
     * Static, so one value is shared by every instance of this activity and stays set after an
     * instance finishes; the delete handler passes it to FuelReceiptTaskController.
     */
    public static IDelegateFuelReceipt listener;//This is the static object of the interface
    /**
     * Matched in onRequestPermissionsResult to start the capture once the camera permission is
     * granted.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Passed to getOutputMediaFile, which uses it to pick the .jpg extension; MEDIA_TYPE_VIDEO
     * picks .mp4 instead.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Starts the camera activity, and in onActivityResult it marks a result that did not succeed
     * so the previous file can be restored.
     */
    private static final int REQUEST_FOR_PICTURE = 402;
    private TextInputLayout tilFuelType;
    private AutoCompleteTextView actvFuelType;
    private TextInputLayout tilReferenceNumber;
    private TextInputLayout tilTotalFuel;
    private TextInputLayout tilTotalCost;
    private TextInputLayout tilFuelUnit;
    private AutoCompleteTextView actvGasUnit;
    private TextInputLayout tilCurrency;
    private AutoCompleteTextView actvCurrency;
    private TextInputLayout tilTractorNumber;
    private TextInputLayout tilOdometer;
    private TextInputLayout tilDate;
    private TextInputLayout tilTime;
    private TextInputLayout tilAddress;
    private TextInputLayout tilCity;
    private TextInputLayout tilState;
    private AutoCompleteTextView actvState;
    private TextInputLayout tilComments;
    private AppCompatImageView acivReceipt;
    private LinearLayoutCompat llTakePicture;
    private MaterialButton mbCancel;
    private MaterialButton mbDelete;
    private MaterialButton mbSave;
    private FuelReceipt fuelReceipt;
    private Driver activeDriver;
    private GPSLocation gpsLoc;
    /**
     * Null until a value is picked or matched; in add mode the fuel type stays null unless the
     * vehicle profile's code matches a listed type, and save then reports it as required.
     */
    private FuelType fuelTypeSelected;
    private GasUnit fuelUnitSelected;
    private CurrencyUnit currencyUnitSelected;
    private RegistrationState stateSelected;
    /**
     * Holds the receipt's date and time in the driver's time zone; the pickers edit it and save
     * stores it as epoch seconds.
     */
    private Calendar startCalendar;
    /**
     * File the current photo is in or will be written to; it stays null in add mode until a
     * capture starts, and the save check relies on that.
     */
    private File fileNow;
    /**
     * Copies of fileNow and fileName taken just before a capture, so they can be put back when the
     * capture fails or is cancelled.
     */
    private File fileBeforeCapture;
    private String fileNameBeforeCapture = "";
    private Uri dir;
    private List<FuelType> fuelTypes;
    private List<GasUnit> gasUnits;
    private List<CurrencyUnit> currencyUnits;
    private List<RegistrationState> states;
    private TimeZone timeZone;
    /**
     * Only formats the date for display; InitUI sets its time zone to the driver's so the text
     * matches startCalendar.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    /**
     * 12-hour clock with AM/PM marker, for example 02:05 PM, which is why the time picker is also
     * opened in 12-hour mode.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    private PictureFile pictureFile;
    /**
     * 0 for add, 1 for edit, 2 after a delete; it is sent back to the caller only in the ACTION
     * extra of the delete result.
     */
    private int action = 0;
    /**
     * fileName is the name of the current photo and fileNameOld the name loaded from an edited
     * receipt; save compares the two to decide whether the image changed.
     */
    private String fileName = "";
    private String fileNameOld = "";

    /**
     * Reads the active driver without a null check, so a driver must be active before this screen
     * opens. Using one time zone for the calendar and both formats keeps the shown date and time
     * equal to the saved timestamp.
     */
    private void InitUI() {
        gpsLoc = Utils.GetGPSLocation();
        activeDriver = MySingleton.getInstance().getActiveDriver();
        timeZone = TimeZone.getTimeZone(activeDriver.TimeZone());
        startCalendar = Calendar.getInstance();
        dateFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timeZone);
        startCalendar.setTimeZone(timeZone);
    }

    /**
     * Fills the four dropdowns, sets defaults, loads either the edited receipt or the add-mode
     * values, and attaches every click listener. The lists built here are read again by the
     * lookups further down, so they must be built first.
     */
    private void LoadingEvents() {
        // FuelType
        fuelTypes = new ArrayList<>(Arrays.asList(FuelType.values()));
        // Drops the first enum constant so it can never be picked; a receipt whose stored code
        // equals that constant matches nothing below and keeps the default selection, or null for
        // the fuel type.
        fuelTypes.remove(0);
        ArrayAdapter<FuelType> adapterFuelType = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, fuelTypes);
        actvFuelType.setAdapter(adapterFuelType);
        actvFuelType.setOnItemClickListener((adapterView, view, position, id) -> fuelTypeSelected = (FuelType) adapterView.getItemAtPosition(position));

        //GasUnit
        gasUnits = new ArrayList<>(Arrays.asList(GasUnit.values()));
        gasUnits.remove(0);
        ArrayAdapter<GasUnit> adapterGasUnit = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, gasUnits);
        actvGasUnit.setAdapter(adapterGasUnit);
        actvGasUnit.setOnItemClickListener((adapterView, view, position, id) -> fuelUnitSelected = (GasUnit) adapterView.getItemAtPosition(position));

        // CurrencyUnit
        currencyUnits = new ArrayList<>(Arrays.asList(CurrencyUnit.values()));
        currencyUnits.remove(0);
        ArrayAdapter<CurrencyUnit> adapterCurrencyUnit = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, currencyUnits);
        actvCurrency.setAdapter(adapterCurrencyUnit);
        actvCurrency.setOnItemClickListener((adapterView, view, position, id) -> currencyUnitSelected = (CurrencyUnit) adapterView.getItemAtPosition(position));

        // RegistrationState
        states = new ArrayList<>(Arrays.asList(RegistrationState.values()));
        states.remove(0);
        ArrayAdapter<RegistrationState> adapterRegistrationState = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, states);
        actvState.setAdapter(adapterRegistrationState);
        actvState.setOnItemClickListener((adapterView, view, position, id) -> stateSelected = (RegistrationState) adapterView.getItemAtPosition(position));

        // Valores Iniciales
        fuelUnitSelected = gasUnits.get(0);
        currencyUnitSelected = currencyUnits.get(0);
        stateSelected = states.get(0);
        actvGasUnit.setText(fuelUnitSelected.toString(), false);
        actvCurrency.setText(currencyUnitSelected.toString(), false);
        actvState.setText(stateSelected.toString(), false);
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

        // Llenar los datos de los recibos. (Consulta)
        if (fuelReceipt != null) {
            action = 1;

            // Fuel Type
            for (FuelType fuelType : fuelTypes) {
                // Fuel types are matched by numeric code, and once one is found the field is
                // disabled so the fuel type can't be changed.
                if (fuelType.getCode() == fuelReceipt.getFuelType()) {
                    fuelTypeSelected = fuelType;
                    actvFuelType.setText(fuelType.toString(), false);
                    tilFuelType.setEnabled(false);
                    break;
                }
            }

            // Vehicle Fuel Type
            if (vehicleProfile != null && fuelTypeSelected == null) {
                for (FuelType fuelType : fuelTypes) {
                    if (fuelType.getCode() == vehicleProfile.getFuelType()) {
                        fuelTypeSelected = fuelType;
                        actvFuelType.setText(fuelType.toString(), false);
                        tilFuelType.setEnabled(false);
                        break;
                    }
                }
            }

            // GasUnit
            for (GasUnit gasUnit : gasUnits) {
                if (gasUnit.getCode() == fuelReceipt.getGasUnit()) {
                    fuelUnitSelected = gasUnit;
                    actvGasUnit.setText(gasUnit.toString(), false);
                    break;
                }
            }

            // CurrencyUnit
            for (CurrencyUnit currencyUnit : currencyUnits) {
                if (currencyUnit.getCode() == fuelReceipt.getCurrencyUnit()) {
                    currencyUnitSelected = currencyUnit;
                    actvCurrency.setText(currencyUnit.toString(), false);
                    break;
                }
            }

            // RegistrationState
            for (RegistrationState state : states) {
                // Receipts store the state's short name, matching what save writes with
                // getSmallName, so it is compared here with equals.
                if (state.getSmallName().equals(fuelReceipt.getState())) {
                    stateSelected = state;
                    actvState.setText(state.toString(), false);
                    break;
                }
            }

            tilReferenceNumber.getEditText().setText(fuelReceipt.getReferenceNumber());

            // Fuel quantities are stored in gallons when the unit is liters, because save converts
            // liters to gallons, so the stored value is converted back to liters for display;
            // other units are shown as stored.
            if (fuelReceipt.getGasUnit() == GasUnit.LITERS.getCode()) {
                double fuelAmount = Utils.ConvertGallonsToLiters(fuelReceipt.getFuelPurchased());
                tilTotalFuel.getEditText().setText(String.valueOf(fuelAmount));
            } else
                tilTotalFuel.getEditText().setText(String.valueOf(fuelReceipt.getFuelPurchased()));

            tilTotalCost.getEditText().setText(String.valueOf(fuelReceipt.getFuelExpenses()));
            tilTractorNumber.getEditText().setText(fuelReceipt.getTractorNumber());
            // The tractor number is locked in edit mode; save still reads it from the field, so
            // the stored value is written back unchanged.
            tilTractorNumber.setEnabled(false);
            tilOdometer.getEditText().setText(String.valueOf(fuelReceipt.getVehicleMiles()));
            // The timestamp is in seconds; multiplying by the long literal 1000L keeps the product
            // in long arithmetic, so a value above 2,147,483 seconds does not overflow int.
            startCalendar.setTimeInMillis(fuelReceipt.getTimestamp()*1000L);
            tilDate.getEditText().setText(dateFormat.format(startCalendar.getTime()));
            tilTime.getEditText().setText(timeFormat.format(startCalendar.getTime()));
            tilAddress.getEditText().setText(fuelReceipt.getAddress());
            tilCity.getEditText().setText(fuelReceipt.getCity());
            tilComments.getEditText().setText(fuelReceipt.getNotes());
            // Only an existing receipt can be deleted, so the button is shown here and hidden in
            // add mode.
            mbDelete.setVisibility(View.VISIBLE);

            // The image is looked up by the receipt's file name in the Pictures folder that
            // getOutputMediaFile uses. The path is written to the receipt even if the file is
            // absent, and a missing file or any error shows the placeholder drawable.
            try {
                // This folder path must stay the same as in getOutputMediaFile, or photos taken
                // earlier would no longer be found.
                File imgFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "document_image_" + "eld305".toLowerCase());
                fileNow = new File(imgFolder.getPath() + File.separator + fuelReceipt.getFileName());
                fileNameOld = fuelReceipt.getFileName();
                fileName = fuelReceipt.getFileName();
                fuelReceipt.setFilePath(fileNow.getPath());

                if (fuelReceipt.getFilePath() != null && fuelReceipt.getFilePath().length() > 0) {
                    if (fileNow.exists()) {
                        PictureFile receiptPicture = new PictureFile();
                        receiptPicture.setFile(fileNow);
                        Glide.with(acivReceipt.getContext()).load(receiptPicture.getFile()).into(acivReceipt);
                    } else
                        acivReceipt.setImageResource(R.drawable.receip);
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("FuelReceipt:ShowEditFuelReceiptView:Receipt", e.getMessage());
                acivReceipt.setImageResource(R.drawable.receip);
            }
        }
        //Llenar los datos de creación.
        else {
            // Add mode starts with the tractor number and odometer from the vehicle profile when
            // there is one, and the current time from startCalendar.
            action = 0;
            mbDelete.setVisibility(View.GONE);

            if (vehicleProfile != null) {
                tilTractorNumber.getEditText().setText(vehicleProfile.getTractorNumber());
                tilOdometer.getEditText().setText(String.valueOf(vehicleProfile.getVisualVehicleMile()));

                for (FuelType fuelType : fuelTypes) {
                    if (fuelType.getCode() == vehicleProfile.getFuelType()) {
                        fuelTypeSelected = fuelType;
                        actvFuelType.setText(fuelType.toString(), false);
                        tilFuelType.setEnabled(false);
                        break;
                    }
                }

                if (fuelTypeSelected == null)
                    for (FuelType fuelType : fuelTypes) {
                        if (fuelType.getCode() == vehicleProfile.getFuelType()) {
                            fuelTypeSelected = fuelType;
                            actvFuelType.setText(fuelType.toString(), false);
                            tilFuelType.setEnabled(false);
                            break;
                        }
                    }
            }

            tilDate.getEditText().setText(dateFormat.format(startCalendar.getTime()));
            tilTime.getEditText().setText(timeFormat.format(startCalendar.getTime()));

            // The GPS city is copied only when it is not null, not empty and not the text Unknown;
            // otherwise the field stays empty and save requires the driver to fill it.
            if (gpsLoc.getCity() != null && gpsLoc.getCity().length() > 0 && !gpsLoc.getCity().equals("Unknown"))
                tilCity.getEditText().setText(gpsLoc.getCity());

            if (gpsLoc.getState() != null && gpsLoc.getState().length() > 0 && !gpsLoc.getState().equals("Unknown")) {
                for (RegistrationState state : states) {
                    // GPS gives the state's full name, so it is compared with getFullName; with no
                    // match, stateSelected keeps the first-entry default and that default is still
                    // written to the field.
                    if (state.getFullName().equals(gpsLoc.getState())) {
                        stateSelected = state;
                        break;
                    }
                }

                actvState.setText(stateSelected.toString(), false);
            }
        }

        // The date picker opens on startCalendar's date and changes only its year, month and day,
        // so the chosen hour and minute survive. The picker's month is zero-based, the same as
        // Calendar's.
        tilDate.getEditText().setOnClickListener(view -> {
            DatePickerDialog dp = new DatePickerDialog(VsAddAndEditFuelReceiptActivity.this,
                    (datePicker, year, month, day) -> {
                        Calendar calSet = Calendar.getInstance();
                        calSet.setTimeZone(timeZone);
                        calSet.set(year, month, day);
                        calSet.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
                        calSet.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));
                        startCalendar.set(year, month, day);
                        tilDate.getEditText().setText(dateFormat.format(startCalendar.getTime()));
                    },
                    startCalendar.get(Calendar.YEAR),
                    startCalendar.get(Calendar.MONTH),
                    startCalendar.get(Calendar.DAY_OF_MONTH)
            );
            dp.show();
        });

        // The time picker changes only the hour and minute of startCalendar, leaving the date
        // alone; false opens it in 12-hour mode to match timeFormat.
        tilTime.getEditText().setOnClickListener(view -> {
            TimePickerDialog tp = new TimePickerDialog(VsAddAndEditFuelReceiptActivity.this,
                    (timePicker, hour, minute) -> {
                        Calendar calSet = Calendar.getInstance();
                        calSet.setTimeZone(timeZone);
                        calSet.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
                        calSet.set(Calendar.HOUR_OF_DAY, hour);
                        calSet.set(Calendar.MINUTE, minute);
                        startCalendar.set(Calendar.HOUR_OF_DAY, hour);
                        startCalendar.set(Calendar.MINUTE, minute);
                        tilTime.getEditText().setText(timeFormat.format(startCalendar.getTime()));
                    },
                    startCalendar.get(Calendar.HOUR_OF_DAY),
                    startCalendar.get(Calendar.MINUTE), false
            );
            tp.show();
        });

        llTakePicture.setOnClickListener(view -> {
            // On a device with no camera the tap does nothing. With the permission granted the
            // capture starts at once; otherwise a request is made and onRequestPermissionsResult
            // starts the capture if it is granted.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                int res = ContextCompat.checkSelfPermission(VsAddAndEditFuelReceiptActivity.this, Manifest.permission.CAMERA);
                if (res == PackageManager.PERMISSION_GRANTED)
                    TakePictureWithExternalCamera();
                else {
                    requestPermission();
                }
            }
        });

        mbCancel.setOnClickListener(view -> {
            // The result is set before onBackPressed finishes the activity, so the caller gets
            // RESULT_CANCELED with an empty intent.
            setResult(Activity.RESULT_CANCELED, new Intent());
            onBackPressed();
        });

        mbDelete.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(VsAddAndEditFuelReceiptActivity.this, R.style.CustomAlertDialog);
            builder.setTitle(R.string.warning);
            builder.setMessage(getString(R.string.text_delete_fuel_receipt));
            builder.setPositiveButton(R.string.yes,
                    (dialog, which) -> {
                        // Sends a request with action 1 and the receipt's ids to
                        // FuelReceiptTaskController, then sets ACTION 2 and closes the screen at
                        // once without waiting for the task to finish.
                        if (fuelReceipt != null) {
                            FuelReceiptTaskController fuelReceiptTaskController = new FuelReceiptTaskController();
                            fuelReceiptTaskController.setListener(VsAddAndEditFuelReceiptActivity.listener);
                            FuelReceiptActionRequest fuelReceiptActionRequest = new FuelReceiptActionRequest();
                            fuelReceiptActionRequest.setFuelReceiptItem(fuelReceipt);
                            fuelReceiptActionRequest.setAction(1);
                            fuelReceiptActionRequest.setHosFuelReceiptId(fuelReceipt.getHosFuelReceiptId());
                            fuelReceiptActionRequest.setHosDriverId(fuelReceipt.getHosDriverId());
                            fuelReceiptTaskController.execute(fuelReceiptActionRequest);

                            action = 2;
                            setResult(Activity.RESULT_OK, new Intent().putExtra("ACTION", action));
                            onBackPressed();
                        } else
                            dialog.dismiss();
                    }
            );
            builder.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());
            AlertDialog dialog = builder.create();
            dialog.show();
        });

        mbSave.setOnClickListener(view -> {
            // Every field is checked before anything is saved, so all invalid fields show their
            // errors at the same time; a valid field has its earlier error cleared with
            // setError(null).
            String referenceNumber = tilReferenceNumber.getEditText().getText().toString().trim();
            String tractorNumber = tilTractorNumber.getEditText().getText().toString().trim();
            String odometer = tilOdometer.getEditText().getText().toString().trim();
            String totalFuel = tilTotalFuel.getEditText().getText().toString().trim();
            String totalCost = tilTotalCost.getEditText().getText().toString().trim();
            String date = tilDate.getEditText().getText().toString().trim();
            String time = tilTime.getEditText().getText().toString().trim();
            String address = tilAddress.getEditText().getText().toString().trim();
            String city = tilCity.getEditText().getText().toString().trim();
            String comments = tilComments.getEditText().getText().toString().trim();
            boolean error = false;

            if (referenceNumber.length() == 0) {
                tilReferenceNumber.setError(getString(R.string.field_required));
                error = true;
            } else
                tilReferenceNumber.setError(null);

            if (fuelTypeSelected == null) {
                tilFuelType.setError(getString(R.string.field_required));
                error = true;
            } else
                tilFuelType.setError(null);

            if (tractorNumber.length() == 0) {
                tilTractorNumber.setError(getString(R.string.field_required));
                error = true;
            } else
                tilTractorNumber.setError(null);

            // The odometer must parse as a double greater than zero: 0 or -5 gives
            // error_not_valid_odometer, and so does text such as 12a because parseDouble throws.
            double odometerParsed = 0;
            if (odometer.length() == 0) {
                tilOdometer.setError(getString(R.string.field_required));
                error = true;
            } else {
                try {
                    odometerParsed = Double.parseDouble(odometer);
                    if (odometerParsed <= 0.0) {
                        tilOdometer.setError(getString(R.string.error_not_valid_odometer));
                        error = true;
                    } else
                        tilOdometer.setError(null);
                } catch (Exception e) {
                    tilOdometer.setError(getString(R.string.error_not_valid_odometer));
                    error = true;
                }
            }

            // Total fuel follows the same rule as the odometer: the value must be present, must
            // parse, and must be greater than zero.
            double totalGas = 0;
            if (totalFuel.length() == 0) {
                tilTotalFuel.setError(getString(R.string.field_required));
                error = true;
            } else {
                try {
                    totalGas = Double.parseDouble(totalFuel);
                    if (totalGas <= 0.0) {
                        tilTotalFuel.setError(getString(R.string.error_not_valid_gas));
                        error = true;
                    } else
                        tilTotalFuel.setError(null);
                } catch (Exception e) {
                    tilTotalFuel.setError(getString(R.string.error_not_valid_gas));
                    error = true;
                }
            }


            if (fuelUnitSelected == null) {
                tilFuelUnit.setError(getString(R.string.field_required));
                error = true;
            } else
                tilFuelUnit.setError(null);

            // Total cost is required and must be positive; an empty or non-positive value shows
            // field_required, while text that does not parse shows error_not_valid_expenses.
            double totalExpenses = 0;
            if (totalCost.length() > 0) {
                try {
                    totalExpenses = Double.parseDouble(totalCost);
                    if (totalExpenses <= 0.0) {
                        tilTotalCost.setError(getString(R.string.field_required));
                        error = true;
                    } else
                        tilTotalCost.setError(null);
                } catch (Exception e) {
                    tilTotalCost.setError(getString(R.string.error_not_valid_expenses));
                    error = true;
                }
            } else {
                tilTotalCost.setError(getString(R.string.field_required));
                error = true;
            }

            if (currencyUnitSelected == null) {
                tilCurrency.setError(getString(R.string.field_required));
                error = true;
            } else
                tilCurrency.setError(null);

            if (date.length() == 0) {
                tilDate.setError(getString(R.string.field_required));
                error = true;
            } else
                tilDate.setError(null);

            if (time.length() == 0) {
                tilTime.setError(getString(R.string.field_required));
                error = true;
            } else
                tilTime.setError(null);

            if (address.length() == 0) {
                tilAddress.setError(getString(R.string.field_required));
                error = true;
            } else
                tilAddress.setError(null);

            if (city.length() == 0) {
                tilCity.setError(getString(R.string.field_required));
                error = true;
            } else
                tilCity.setError(null);

            if (stateSelected == null) {
                tilState.setError(getString(R.string.field_required));
                error = true;
            } else
                tilState.setError(null);

            if (comments == null) {
                tilComments.setError(getString(R.string.field_required));
                error = true;
            } else
                tilComments.setError(null);

            //validar foto.
            if (fuelReceipt == null && fileNow == null) {
                Toast.makeText(VsAddAndEditFuelReceiptActivity.this, getString(R.string.text_error_image_required), Toast.LENGTH_SHORT).show();
                error = true;
            }

            // editImage is true when the current file name still equals the one loaded from the
            // receipt, meaning no new photo was taken, and it selects
            // UPDATE_DOCUMENT_WITHOUT_IMAGE for the update.
            boolean editImage = false;
            if (fileNameOld != null && fileNameOld.equals(fileName))
                editImage = true;

            if (!error) {
                // A missing co-driver, or a missing active driver, leaves the matching ids at 0.
                Driver coDriver = MySingleton.getInstance().getCoDriver();
                MySingleton.getInstance().getHosAppClient();
                Intent intent;

                if (fuelReceipt == null) {
                    FuelReceipt receipt = new FuelReceipt();
                    receipt.setStatus(DocUploadStatus.ADD_NEW_DOCUMENT.ordinal());
                    receipt.setMobileId(MySingleton.getInstance().getMobileId());
                    // Milliseconds are divided by 1000 with integer division, so the stored
                    // timestamp is in whole seconds.
                    receipt.setTimestamp(startCalendar.getTimeInMillis()/1000);
                    receipt.setHosAccountId(activeDriver != null ? activeDriver.getHOSAccountId() : 0);
                    receipt.setHosClientId(activeDriver != null ? activeDriver.getHosClientId() : 0);
                    receipt.setHosDriverId(activeDriver != null ? activeDriver.getHosDriverId() : 0);
                    receipt.setHosCoDriverId(coDriver != null ? coDriver.getHosDriverId() : 0);
                    receipt.setTractorNumber(tractorNumber);
                    receipt.setTractorVin(vehicleProfile != null ? vehicleProfile.getTractorVin() : "");
                    receipt.setHosAssetId(vehicleProfile != null ? vehicleProfile.getHosAssetId() : 0);
                    receipt.setVehicleMiles(odometerParsed);
                    receipt.setAddress(address);
                    receipt.setCity(city);
                    receipt.setState(stateSelected != null ? stateSelected.getSmallName() : gpsLoc.getState());
                    receipt.setLatitude(gpsLoc.getLatitude());
                    receipt.setLongitude(gpsLoc.getLongitude());
                    receipt.setReferenceNumber(referenceNumber);
                    // The DIESEL, 1 and USD fallbacks below apply only when a selection is null,
                    // which the validation above already rejects.
                    receipt.setFuelType((fuelTypeSelected == null) ? FuelType.DIESEL.getCode() : fuelTypeSelected.getCode());
                    if (fuelUnitSelected != null && fuelUnitSelected.getCode() == GasUnit.LITERS.getCode()) {
                        // Liters are converted to gallons before storing, which is why edit mode
                        // converts the stored value back for display.
                        double fuelPurchased = Utils.ConvertLitersToGallons(totalGas);
                        receipt.setFuelPurchased(fuelPurchased);
                    } else {
                        receipt.setFuelPurchased(totalGas);
                    }
                    receipt.setFuelExpenses(totalExpenses);
                    receipt.setReceipt("");
                    receipt.setNotes(comments);
                    receipt.setFileName(fileName);
                    receipt.setFilePath(fileNow != null ? fileNow.getPath() : "");
                    receipt.setOriginDocument(DocOrigin.CAMERA.ordinal());
                    receipt.setCanEdit(1);
                    receipt.setGasUnit(fuelUnitSelected != null ? fuelUnitSelected.getCode() : 1);
                    receipt.setCurrencyUnit((currencyUnitSelected == null) ? CurrencyUnit.USD.getCode() : currencyUnitSelected.getCode());

                    //Guardando tipo de combustible en el Vehículo
                    if (vehicleProfile != null && vehicleProfile.getFuelType() == 0) {
                        vehicleProfile.setFuelType(receipt.getFuelType());
                        VehicleProfileBL.AddVehicleProfile(vehicleProfile);

                        if (vehicleProfile.getHosAssetId() > 0) {
                            Asset asset = AssetBL.GetAssetsById(vehicleProfile.getHosAssetId());

                            if (asset != null) {
                                asset.setFuelType(receipt.getFuelType());
                                AssetBL.UpdateAsset(asset);
                                AssetBL.UpdateAssetFuelTypeToTransfer(asset, activeDriver.getHosDriverId());
                            }
                        }
                    }

                    // The local id returned by AddFuelReceipt is stored on the receipt before it
                    // is put into the result intent.
                    receipt.setLocalFuelReceiptId(FuelReceiptBL.AddFuelReceipt(receipt));
                    intent = new Intent().putExtra("FUEL_RECEIPT", receipt);
                } else {
                    // Edit mode writes the form values into the receipt passed to this activity
                    // and saves it with UpdateFuelReceipt instead of creating a new record.
                    fuelReceipt.setStatus(editImage ? DocUploadStatus.UPDATE_DOCUMENT_WITHOUT_IMAGE.ordinal() : DocUploadStatus.UPDATE_DOCUMENT.ordinal());
                    fuelReceipt.setMobileId(MySingleton.getInstance().getMobileId());
                    fuelReceipt.setTimestamp(startCalendar.getTimeInMillis()/1000);
                    fuelReceipt.setHosAccountId(activeDriver != null ? activeDriver.getHOSAccountId() : 0);
                    fuelReceipt.setHosClientId(activeDriver != null ? activeDriver.getHosClientId() : 0);
                    fuelReceipt.setHosDriverId(activeDriver != null ? activeDriver.getHosDriverId() : 0);
                    fuelReceipt.setHosCoDriverId(coDriver != null ? coDriver.getHosDriverId() : 0);
                    fuelReceipt.setTractorNumber(tractorNumber);
                    fuelReceipt.setTractorVin(vehicleProfile != null ? vehicleProfile.getTractorVin() : "");
                    fuelReceipt.setHosAssetId(vehicleProfile != null ? vehicleProfile.getHosAssetId() : 0);
                    fuelReceipt.setVehicleMiles(odometerParsed);
                    fuelReceipt.setAddress(address);
                    fuelReceipt.setCity(city);
                    fuelReceipt.setState(stateSelected != null ? stateSelected.getSmallName() : gpsLoc.getState());
                    fuelReceipt.setLatitude(gpsLoc.getLatitude());
                    fuelReceipt.setLongitude(gpsLoc.getLongitude());
                    fuelReceipt.setReferenceNumber(referenceNumber);
                    fuelReceipt.setFuelType((fuelTypeSelected == null) ? FuelType.DIESEL.getCode() : fuelTypeSelected.getCode());
                    if (fuelUnitSelected != null && fuelUnitSelected.getCode() == GasUnit.LITERS.getCode()) {
                        double fuelPurchased = Utils.ConvertLitersToGallons(totalGas);
                        fuelReceipt.setFuelPurchased(fuelPurchased);

                    } else {
                        fuelReceipt.setFuelPurchased(totalGas);
                    }
                    fuelReceipt.setFuelExpenses(totalExpenses);
                    fuelReceipt.setReceipt("");
                    fuelReceipt.setNotes(comments);
                    fuelReceipt.setFileName(fileName);
                    fuelReceipt.setFilePath(fileNow != null ? fileNow.getPath() : "");
                    fuelReceipt.setOriginDocument(DocOrigin.CAMERA.ordinal());
                    fuelReceipt.setCanEdit(1);
                    fuelReceipt.setGasUnit(fuelUnitSelected != null ? fuelUnitSelected.getCode() : 1);
                    fuelReceipt.setCurrencyUnit((currencyUnitSelected == null) ? CurrencyUnit.USD.getCode() : currencyUnitSelected.getCode());

                    //Guardando tipo de combustible en el Vehículo
                    if (vehicleProfile != null && vehicleProfile.getFuelType() == 0) {
                        vehicleProfile.setFuelType(fuelReceipt.getFuelType());
                        VehicleProfileBL.AddVehicleProfile(vehicleProfile);

                        if (vehicleProfile.getHosAssetId() > 0) {
                            Asset asset = AssetBL.GetAssetsById(vehicleProfile.getHosAssetId());

                            if (asset != null) {
                                asset.setFuelType(fuelReceipt.getFuelType());
                                AssetBL.UpdateAsset(asset);
                                AssetBL.UpdateAssetFuelTypeToTransfer(asset, activeDriver.getHosDriverId());
                            }
                        }
                    }

                    FuelReceiptBL.UpdateFuelReceipt(fuelReceipt);
                    intent = new Intent().putExtra("FUEL_RECEIPT", fuelReceipt);
                }

                // The result is set before onBackPressed finishes the activity, so the caller
                // receives the saved receipt.
                setResult(Activity.RESULT_OK, intent);
                onBackPressed();
            }

        });
    }

    private void LoadingUI() {
        tilFuelType = findViewById(R.id.tilFuelType);
        actvFuelType = findViewById(R.id.actvFuelType);
        tilReferenceNumber = findViewById(R.id.tilReferenceNumber);
        tilTotalFuel = findViewById(R.id.tilTotalFuel);
        tilFuelUnit = findViewById(R.id.tilFuelUnit);
        actvGasUnit = findViewById(R.id.actvFuelUnit);
        tilTotalCost = findViewById(R.id.tilTotalCost);
        tilCurrency = findViewById(R.id.tilCurrency);
        actvCurrency = findViewById(R.id.actvCurrency);
        tilTractorNumber = findViewById(R.id.tilTractorNumber);
        tilOdometer = findViewById(R.id.tilOdometer);
        tilDate = findViewById(R.id.tilDate);
        tilTime = findViewById(R.id.tilTime);
        tilAddress = findViewById(R.id.tilAddress);
        tilCity = findViewById(R.id.tilCity);
        tilState = findViewById(R.id.tilState);
        actvState = findViewById(R.id.actvState);
        tilComments = findViewById(R.id.tilComments);
        acivReceipt = findViewById(R.id.acivReceipt);
        llTakePicture = findViewById(R.id.llTakePicture);
        mbCancel = findViewById(R.id.mbCancel);
        mbDelete = findViewById(R.id.mbDelete);
        mbSave = findViewById(R.id.mbSave);
    }

    /**
     * Before the camera starts, this replaces fileNow and fileName with a new file. The camera app
     * writes the photo to that file through the content URI. The previous values are kept and
     * restored if the capture does not complete.
     */
    private void TakePictureWithExternalCamera() {
        // These copies are taken before getOutputMediaFile runs, because that call also overwrites
        // fileName.
        fileBeforeCapture = fileNow;
        fileNameBeforeCapture = fileName;
        try {
            fileNow = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // Intent to fire the default camera.
            // The camera app writes to a content URI from FileProvider; if getUriForFile throws,
            // for example because the authority is not configured, the catch puts back the
            // previous file and name.
            dir = FileProvider.getUriForFile(this, "el.HoursOfService.fileprovider", fileNow);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, dir);
            startActivityForResult(takePictureIntent, REQUEST_FOR_PICTURE);

        } catch (Exception e) {
            fileNow = fileBeforeCapture;
            fileName = fileNameBeforeCapture;
            Toast.makeText(VsAddAndEditFuelReceiptActivity.this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Also sets fileName as a side effect. Returns null when the folder can't be created or the
     * type is neither image nor video.
     */
    private File getOutputMediaFile(int type) {
        File imgFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "document_image_" + "eld305".toLowerCase());
        if (!imgFolder.exists() && !imgFolder.mkdirs())
            return null;

        File file;
        if (type == MEDIA_TYPE_IMAGE) {
            fileName = Utils.getDocumentFileName(activeDriver, ".jpg");
            file = new File(imgFolder.getPath() + File.separator + fileName);
        } else if (type == MEDIA_TYPE_VIDEO) {
            fileName = Utils.getDocumentFileName(activeDriver, ".mp4");
            file = new File(imgFolder.getPath() + File.separator + fileName);
        } else
            return null;

        return file;
    }

    /**
     * Asks only on API 23 or later, where runtime permissions exist; on older versions the check
     * never fails, because the permission is granted at install time.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(VsAddAndEditFuelReceiptActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ActivityCompat.requestPermissions(VsAddAndEditFuelReceiptActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Returns the static listener that the delete handler passes to FuelReceiptTaskController.
     */
    public IDelegateFuelReceipt getDelegateFuelReceipt() {
        return VsAddAndEditFuelReceiptActivity.listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture leaves the preview unchanged and restores the previous file.
        // Compression works on the file the camera wrote.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (fileNow != null) {
                    pictureFile = new PictureFile();
                    pictureFile.setFile(fileNow);
                    // getOrientation returns the display rotation, which is passed to
                    // CompressBitmap and kept on pictureFile.
                    int deviceRotation = ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
                    Utils.CompressBitmap(fileNow, deviceRotation, this);
                    pictureFile.setOrientation(deviceRotation);

                    if (acivReceipt != null) {
                        Glide.with(acivReceipt.getContext()).load(pictureFile.getFile()).into(acivReceipt);
                    }

                    Toast.makeText(VsAddAndEditFuelReceiptActivity.this, getString(R.string.picture_saved), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(VsAddAndEditFuelReceiptActivity.this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_FOR_PICTURE) {
            fileNow = fileBeforeCapture;
            fileName = fileNameBeforeCapture;
        }
    }

    @Override
    public void onBackPressed() {
        // Calling finish after super.onBackPressed lets the slide animation run on every exit,
        // including the buttons that call this after setResult.
        super.onBackPressed();

        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_add_and_edit_fuel_receipt);
        // Throws when the theme provides no action bar; otherwise it shows the up arrow that
        // onOptionsItemSelected handles.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(VsAddAndEditFuelReceiptActivity.this);

        // A FUEL_RECEIPT extra puts the screen in edit mode; with no extra, fuelReceipt stays null
        // and the screen is in add mode.
        if (getIntent().getExtras() != null)
            fuelReceipt = (FuelReceipt) getIntent().getExtras().getSerializable("FUEL_RECEIPT");

        setTitle(getString(fuelReceipt == null ? R.string.add_fuel_receipt : R.string.edit_fuel_receipt));
        InitUI();
        LoadingUI();
        LoadingEvents();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home arrow behaves like the cancel button and returns RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array, which can happen when the request is interrupted,
                // counts as denied and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    TakePictureWithExternalCamera();
                else
                    Toast.makeText(VsAddAndEditFuelReceiptActivity.this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Writes the static field, so the value is shared by every instance and must be set before a
     * delete for the task controller to get a listener.
     */
    public void setDelegateFuelReceipt(IDelegateFuelReceipt fuelReceiptVar) {
        VsAddAndEditFuelReceiptActivity.listener = fuelReceiptVar;
    }
}
