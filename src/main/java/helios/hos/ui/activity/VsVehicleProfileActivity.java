/*
 * Lets a driver pick the tractor and up to three trailers they are operating, enter a confirmed
 * odometer reading, and save them as the current vehicle profile. onCreate runs Init (loads the
 * singleton state and the asset lists, and drops a stale saved profile), then LoadingUI (binds
 * views), then LoadingEvents (fills the screen from the saved profile and wires the listeners).
 * The tractor and trailers are chosen in separate picker screens whose results come back through
 * the two result launchers and update tractorSelected and trailersSelected. On save,
 * SaveVehicleProfile works out the odometer offset against the last ECM reading, stores the
 * profile, updates the ELD settings, may start driver, event and DVIR downloads, and then opens
 * the next screen, which depends on the origin extra and the app configuration.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.AssetSubtypeBL;
import bussinessLogic.DTCCodeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.VehicleProfileBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import ecm.connection.BluetoothConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;

import helios.hos.adapters.VsCurrentTrailersAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.fuelReceipt.FuelType;
import modelClasses.requests.DVIRReportsRequest;

import services.BluetoothService;

import tasks.UpdateDVIRTaskController;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

/**
 * Screen state lives in the fields below. tractorSelected and trailersSelected are the working
 * selection, and SaveVehicleProfile turns them into a new VehicleProfile.
 */
public class VsVehicleProfileActivity extends AppCompatActivity
{
    private final static String TAG = VsVehicleProfileActivity.class.getSimpleName();

    /**
     * Passed as the "type" extra when the tractor card opens the asset form. It equals
     * TYPE_NORMAL, and both are 0.
     */
    public final static int TRACTOR_TYPE = 0;
    public final static int TYPE_NORMAL = 0;

    private AppCompatImageView acivRemoveVehicle;
    private Driver activeDriver;
    private AlertDialog alertDialog;
    private FuelType fuelTypeSelected;
    private HomeBase homeBase;
    private HosClient hosClient;
    private LinearLayoutCompat llSelectTrailers;
    private LinearLayoutCompat llSelectVehicle;
    private MaterialButton mbCancel;
    private MaterialButton mbSave;
    private MaterialTextView mtVehicleName;
    private MaterialTextView mtVehiclePlate;
    private MaterialTextView mtVehicleSubtype;
    private MaterialTextView mtVehicleVin;
    private MaterialCardView mvcTractor;
    private MySingleton mySingleton;
    /**
     * Comes from the "origin" extra and decides where SaveVehicleProfile navigates. It defaults to
     * "login" when extras exist without that key, but stays null when the intent has no extras, so
     * every later check tests it against null first.
     */
    private String origin;
    private RecyclerView recyclerViewTrailers;
    private Core.RegistrationState stateSelected;
    private AssetSubtype subtypeSelected;
    private CustomDVIRTemplate templateSelected;
    private TextInputEditText tietOdometer;
    private TextInputEditText tietOdometerConfirmation;
    private TextInputLayout tilOdometer;
    private TextInputLayout tilOdometerConfirmation;
    /**
     * Init fills both lists from AssetBL: type 0 assets go to tractorList and every other type
     * goes to trailerList.
     */
    private List<Asset> tractorList;
    private Asset tractorSelected;
    private List<Asset> trailerList;
    /**
     * Ordered trailer selection: index 0, 1 and 2 map to the profile's trailer slots 1, 2 and 3
     * when saving. It may hold fewer than three entries.
     */
    private ArrayList<Asset> trailersSelected;
    private VehicleProfile vehicleProfile;
    /**
     * Set as a side effect of the Bluetooth VIN check in SaveVehicleProfile. It is compared
     * against the tractor's VIN there.
     */
    private String vin;


    /**
     * Builds a placeholder trailer for slot 1 from loose profile values when no matching asset is
     * in trailerList. The fixed id -2 (and -3 and -4 in the two sibling methods) keeps the three
     * placeholders apart.
     */
    private void InfoTrailerSelected1(String number, String vin, String plate, String regState, int subtypeId, int templateId, int position)
    {
        Asset trailerSelected = new Asset();
        trailerSelected.setAssetId(-2);
        trailerSelected.setSelected(true);
        trailerSelected.setType(Core.AssetType.ASSET_TRAILER.ordinal());
        trailerSelected.setNumber(number);
        trailerSelected.setVin(vin);
        trailerSelected.setPlate(plate);
        trailerSelected.setRegistrationState(regState);
        trailerSelected.setSubtypeId(subtypeId);
        trailerSelected.setDefaultCustomDVIRTemplateId(templateId);

        // Marked as not coming from the carrier's asset list. The trailer result handler later
        // uses this flag to decide which entries it may replace.
        trailerSelected.setByCarrier(false);

        // The driver's HOS account id is attached only when it is positive, and then the client id
        // is cleared to 0.
        if (this.activeDriver != null && this.activeDriver.getHOSAccountId() > 0)
        {
            trailerSelected.setHosClientId(0);
            trailerSelected.setHosAccountId(this.activeDriver.getHOSAccountId());
        }

        // Position 0 appends the placeholder, and any other value overwrites slot 0. The overwrite
        // needs trailersSelected to already hold at least one entry, or set throws
        // IndexOutOfBoundsException.
        if (position == 0)
        {
            this.trailersSelected.add(trailerSelected);
        }
        else
        {
            this.trailersSelected.set(0, trailerSelected);
        }

        // Copies the selected flag onto any listed trailer with the same number.
        UpdateTrailerList(trailerSelected);
    }

    /**
     * Same as InfoTrailerSelected1, but for slot 2 with placeholder id -3. A non-zero position
     * overwrites index 1.
     */
    private void InfoTrailerSelected2(String number, String vin, String plate, String regState, int subtypeId, int templateId, int position)
    {
        Asset trailerSelected = new Asset();
        trailerSelected.setAssetId(-3);
        trailerSelected.setSelected(true);
        trailerSelected.setType(Core.AssetType.ASSET_TRAILER.ordinal());
        trailerSelected.setNumber(number);
        trailerSelected.setVin(vin);
        trailerSelected.setPlate(plate);
        trailerSelected.setRegistrationState(regState);
        trailerSelected.setSubtypeId(subtypeId);
        trailerSelected.setDefaultCustomDVIRTemplateId(templateId);

        trailerSelected.setByCarrier(false);

        if (this.activeDriver != null && this.activeDriver.getHOSAccountId() > 0)
        {
            trailerSelected.setHosClientId(0);
            trailerSelected.setHosAccountId(this.activeDriver.getHOSAccountId());
        }

        if (position == 0)
        {
            this.trailersSelected.add(trailerSelected);
        }
        else
        {
            this.trailersSelected.set(1, trailerSelected);
        }

        UpdateTrailerList(trailerSelected);
    }

    /**
     * Same as InfoTrailerSelected1, but for slot 3 with placeholder id -4. A non-zero position
     * overwrites index 2.
     */
    private void InfoTrailerSelected3(String number, String vin, String plate, String regState, int subtypeId, int templateId, int position)
    {
        Asset trailerSelected = new Asset();
        trailerSelected.setAssetId(-4);
        trailerSelected.setSelected(true);
        trailerSelected.setType(Core.AssetType.ASSET_TRAILER.ordinal());
        trailerSelected.setNumber(number);
        trailerSelected.setVin(vin);
        trailerSelected.setPlate(plate);
        trailerSelected.setRegistrationState(regState);
        trailerSelected.setSubtypeId(subtypeId);
        trailerSelected.setDefaultCustomDVIRTemplateId(templateId);

        trailerSelected.setByCarrier(false);

        if (this.activeDriver != null && this.activeDriver.getHOSAccountId() > 0)
        {
            trailerSelected.setHosClientId(0);
            trailerSelected.setHosAccountId(this.activeDriver.getHOSAccountId());
        }

        if (position == 0)
        {
            this.trailersSelected.add(trailerSelected);
        }
        else
        {
            this.trailersSelected.set(2, trailerSelected);
        }

        UpdateTrailerList(trailerSelected);
    }

    /**
     * Must run before LoadingEvents, because that method reads vehicleProfile, activeDriver and
     * trailerList, which are set here.
     */
    private void Init()
    {
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            this.origin = getIntent().getExtras().getString("origin", "login");

            // The up arrow is shown only when the screen was not opened from login.
            if (!this.origin.equals("login"))
            {
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            }
        }

        this.mySingleton = MySingleton.getInstance();

        this.vehicleProfile = this.mySingleton.getVehicleProfile();

        this.activeDriver = this.mySingleton.getActiveDriver();

        this.hosClient = MySingleton.getInstance().getHosAppClient();

        // The home base is taken from the active driver only, so with no driver it stays null.
        this.homeBase = this.activeDriver != null ? this.activeDriver.getHomeBase() : null;

        List<Asset> assets = AssetBL.GetAssets();

        this.tractorList = new ArrayList<>();

        this.trailerList = new ArrayList<>();

        for (Asset asset : assets)
        {
            if (asset.getType() == 0)
            {
                this.tractorList.add(asset);
            }
            else
            {
                this.trailerList.add(asset);
            }
        }

        // A saved profile is discarded, both here and in storage, when no driver is active or when
        // the driver's home base differs from the profile's. If the driver has no home base, the
        // profile is kept.
        if (this.vehicleProfile != null)
        {
            if (this.activeDriver != null)
            {
                if (this.homeBase != null && this.homeBase.getHomeBaseId() != this.vehicleProfile.getHosHomeBaseId())
                {
                    this.vehicleProfile = null;

                    VehicleProfileBL.DeleteVehicleProfile();
                }
            }
            else
            {
                this.vehicleProfile = null;

                VehicleProfileBL.DeleteVehicleProfile();
            }
        }

        // A profile that points to a real asset id, meaning anything other than -1, is also
        // discarded when that asset is no longer in local storage.
        if (this.vehicleProfile != null)
        {
            if (this.vehicleProfile.getHosAssetId() != -1)
            {
                Asset asset = AssetBL.GetAssetsById(this.vehicleProfile.getHosAssetId());

                if (asset == null)
                {
                    this.vehicleProfile = null;

                    VehicleProfileBL.DeleteVehicleProfile();
                }
            }
        }
    }

    /**
     * Fills the screen from vehicleProfile and attaches every click listener. Any exception here
     * is reported to Crashlytics and leaves the screen partly wired.
     */
    @SuppressLint("StringFormatMatches")
    private void LoadingEvents()
    {
        try
        {
            // The confirmation field gets its filter first and the odometer field second. Each
            // call requests focus, so the odometer field ends up focused.
            setEditTextFilter(Objects.requireNonNull(this.tilOdometerConfirmation.getEditText()));

            setEditTextFilter(Objects.requireNonNull(this.tilOdometer.getEditText()));

            // Ensures the list exists before the trailer slots are restored and before the picker
            // result handler reads it.
            if (this.trailersSelected == null)
            {
                this.trailersSelected = new ArrayList<>();
            }

            if (this.vehicleProfile != null)
            {
                // The tractor card is filled and made visible only when the saved asset id still
                // resolves to an asset.
                this.tractorSelected = AssetBL.GetAssetsById(this.vehicleProfile.getHosAssetId());

                if (this.tractorSelected != null)
                {
                    this.mtVehicleName.setText(this.tractorSelected.getNumber());

                    this.mtVehiclePlate.setText(this.tractorSelected.getPlate());

                    this.mtVehicleVin.setText(this.tractorSelected.getVin());

                    // Looks up the subtype text among the tractor subtypes (asset type 0) in the
                    // current language. If no id matches, the subtype text is left as it was.
                    for (AssetSubtype assetSubtype : AssetSubtypeBL.GetAllSubtypesByAssetTypeAndLang(0, LocaleManager.getLangId()))
                    {
                        if (this.tractorSelected.getSubtypeId() == assetSubtype.getSubtypeId().intValue())
                        {
                            this.mtVehicleSubtype.setText(assetSubtype.getSubtypeText());
                        }
                    }

                    this.mvcTractor.setVisibility(View.VISIBLE);
                }

                // Restores trailer slot 1. A trailer found by number in trailerList is flagged as
                // coming from the carrier and appended. Otherwise a placeholder is built with
                // position 0, which also appends it.
                if (this.vehicleProfile.getTrailerNumber() != null && !this.vehicleProfile.getTrailerNumber().isEmpty())
                {
                    Asset trailer = findTrailer(this.vehicleProfile.getTrailerNumber(), this.vehicleProfile.getTrailerVin(), this.vehicleProfile.getTrailerLicensePlate(), this.vehicleProfile.getTrailerRegistration());

                    if (trailer != null)
                    {
                        trailer.setByCarrier(true);

                        trailer.setSelected(true);
                    }
                    else
                    {
                        InfoTrailerSelected1(this.vehicleProfile.getTrailerNumber(), this.vehicleProfile.getTrailerVin(), this.vehicleProfile.getTrailerLicensePlate(), this.vehicleProfile.getTrailerRegistration(), 0, 0, 0);
                    }

                    // Entries are appended in slot order and only for non-empty slots. For
                    // example, if slot 1 is empty and slot 2 is filled, the slot 2 trailer ends up
                    // at index 0.
                    if (trailer != null)
                    {
                        this.trailersSelected.add(trailer);
                    }
                }

                if (this.vehicleProfile.getTrailerNumber2() != null && !this.vehicleProfile.getTrailerNumber2().isEmpty())
                {
                    Asset trailer = findTrailer(this.vehicleProfile.getTrailerNumber2(), this.vehicleProfile.getTrailerVin2(), this.vehicleProfile.getTrailerLicensePlate2(), this.vehicleProfile.getTrailerRegistration2());

                    if (trailer != null)
                    {
                        trailer.setByCarrier(true);

                        trailer.setSelected(true);
                    }
                    else
                    {
                        InfoTrailerSelected2(this.vehicleProfile.getTrailerNumber2(), this.vehicleProfile.getTrailerVin2(), this.vehicleProfile.getTrailerLicensePlate2(), this.vehicleProfile.getTrailerRegistration2(), 0, 0, 0);
                    }

                    if (trailer != null)
                    {
                        this.trailersSelected.add(trailer);
                    }
                }

                if (this.vehicleProfile.getTrailerNumber3() != null && !this.vehicleProfile.getTrailerNumber3().isEmpty())
                {
                    Asset trailer = findTrailer(this.vehicleProfile.getTrailerNumber3(), this.vehicleProfile.getTrailerVin3(), this.vehicleProfile.getTrailerLicensePlate3(), this.vehicleProfile.getTrailerRegistration3());

                    if (trailer != null)
                    {
                        trailer.setByCarrier(true);

                        trailer.setSelected(true);
                    }
                    else
                    {
                        InfoTrailerSelected3(this.vehicleProfile.getTrailerNumber3(), this.vehicleProfile.getTrailerVin3(), this.vehicleProfile.getTrailerLicensePlate3(), this.vehicleProfile.getTrailerRegistration3(), 0, 0, 0);
                    }

                    if (trailer != null)
                    {
                        this.trailersSelected.add(trailer);
                    }
                }

                // The adapter shares the trailersSelected list itself, and onResume builds a new
                // adapter the same way.
                VsCurrentTrailersAdapter vsCurrentTrailersAdapter = new VsCurrentTrailersAdapter(this.trailersSelected, this);

                this.recyclerViewTrailers.setHasFixedSize(true);

                this.recyclerViewTrailers.setLayoutManager(new LinearLayoutManager(this));

                this.recyclerViewTrailers.setAdapter(vsCurrentTrailersAdapter);
            }

            // Clears the tractor so that saving is blocked until another one is picked. INVISIBLE
            // keeps the card's space in the layout.
            this.acivRemoveVehicle.setOnClickListener(view ->
            {
                this.tractorSelected = null;

                this.mtVehicleName.setText("");

                this.mtVehiclePlate.setText("");

                this.mtVehicleVin.setText("");

                this.mvcTractor.setVisibility(View.INVISIBLE);
            });

            this.llSelectVehicle.setOnClickListener(view -> openManageVehiclesActivityForResult());

            this.llSelectTrailers.setOnClickListener(view -> openManageTrailersActivityForResult());

            // Opens the asset form for the current tractor with action 0. It reads tractorSelected
            // directly, so it relies on a tractor being set whenever the card can be clicked.
            this.mvcTractor.setOnClickListener(view ->
            {
                startActivity(new Intent(this, VsAssetFormActivity.class)
                        .putExtra("assetId", this.tractorSelected.getAssetId())
                        .putExtra("action", 0)
                        .putExtra("type", TRACTOR_TYPE)
                );

                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            });

            this.mbCancel.setOnClickListener(view ->
            {
                finish();

                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            });

            // Validation stops at the first failure: no tractor, then an empty odometer, then a
            // zero value in either field, then fields that differ.
            this.mbSave.setOnClickListener(view ->
            {
                try
                {
                    String odometer = this.tilOdometer.getEditText().getText().toString().trim();

                    String odometerConfirmation = this.tilOdometerConfirmation.getEditText().getText().toString().trim();

                    this.tilOdometer.setError(null);

                    this.tilOdometerConfirmation.setError(null);

                    if (this.tractorSelected == null)
                    {
                        Toast.makeText(VsVehicleProfileActivity.this, R.string.you_must_select_a_tractor, Toast.LENGTH_SHORT).show();
                    }
                    else if (odometer.length() == 0)
                    {
                        this.tilOdometer.setError(getString(R.string.field_required));
                    }
                    else
                    {
                        // Both fields are parsed as numbers. An empty confirmation makes
                        // parseDouble throw, and the catch below turns that into the not-saved
                        // toast.
                        if (Double.parseDouble(this.tilOdometer.getEditText().getText().toString()) == 0 || Double.parseDouble(this.tilOdometerConfirmation.getEditText().getText().toString()) == 0)
                        {
                            this.tilOdometer.getEditText().setError(getString(R.string.error_not_valid_odometer));

                            this.tilOdometerConfirmation.getEditText().setError(getString(R.string.error_not_valid_odometer));
                        }
                        else if (!odometer.equals(odometerConfirmation))
                        {
                            this.tilOdometerConfirmation.getEditText().setError(getString(R.string.error_not_valid_odometer_confirmation));
                        }
                        else
                        {
                            SaveVehicleProfile(odometer);
                        }
                    }
                }
                catch (Exception exception)
                {
                    Toast.makeText(VsVehicleProfileActivity.this, R.string.vehicle_profile_not_saved, Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (Exception exception)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + "LoadingEvents", exception.getMessage());
        }
    }

    /**
     * Must run before LoadingEvents, which uses every view bound here.
     */
    private void LoadingUI()
    {
        this.mvcTractor = findViewById(R.id.mvcTractor);

        this.mtVehicleName = findViewById(R.id.mtVehicleName);

        this.mtVehiclePlate = findViewById(R.id.mtVehiclePlate);

        this.mtVehicleVin = findViewById(R.id.mtVehicleVin);

        this.mtVehicleSubtype = findViewById(R.id.mtVehicleSubtype);

        this.tilOdometer = findViewById(R.id.tilOdometer);

        this.tietOdometer = findViewById(R.id.tietOdometer);

        this.tilOdometerConfirmation = findViewById(R.id.tilOdometerConfirmation);

        this.tietOdometerConfirmation = findViewById(R.id.tietOdometerConfirmation);

        this.recyclerViewTrailers = findViewById(R.id.rvCurrentTrailers);

        this.llSelectVehicle = findViewById(R.id.llSelectVehicle);

        this.llSelectTrailers = findViewById(R.id.llSelectTrailers);

        this.acivRemoveVehicle = findViewById(R.id.acivRemoveVehicle);

        this.mbCancel = findViewById(R.id.mbCancel);

        this.mbSave = findViewById(R.id.mbSave);
    }

    /**
     * Saves the profile from tractorSelected, trailersSelected and the odometer text. On success
     * it updates the ELD and the downloads and then navigates; on failure or on any exception it
     * only shows the not-saved toast.
     */
    private void SaveVehicleProfile(String odometerValue)
    {
        try
        {
            // When the driver's distance unit code is 2, the value entered in kilometres is
            // converted to miles and cut to a whole number by the int cast, so all later
            // arithmetic uses that value.
            if (this.activeDriver != null && this.activeDriver.getDistanceUnitCode() == 2)
            {
                odometerValue = String.valueOf((int) Utils.ConvertKmToMiles(Double.parseDouble(odometerValue)));
            }

            // The conditions are evaluated left to right, and this.vin is assigned from the
            // Bluetooth VIN only once the null and empty checks pass. The VIN is cleared only when
            // every later condition also holds.
            if (BluetoothService.getLastVINValue() != null && BluetoothService.getLastVINValue().getValue() != null && BluetoothService.getLastVINValue().getValue().length() > 0 && !Utils.validateVin(this.vin = BluetoothService.getLastVINValue().getValue()) && !this.tractorSelected.getVin().equals(this.vin) && this.vin.length() != 17)
            {
                this.vin = "";
            }

            boolean vehicleChanged = false, vinChange = false;

            String vehicleProfileVin = "";

            if (this.vehicleProfile != null)
            {
                // The stored tractor VIN has its dashes removed so it can be compared with the
                // tractor's VIN.
                vehicleProfileVin = this.vehicleProfile.getTractorVin().replace("-", "");
            }

            // A tractor VIN that differs from the stored one counts as a VIN change. It resets the
            // last ECM odometer and, when a driver is active, queues the new VIN for transfer with
            // the co-driver id (0 when there is none) and deletes the DTC report.
            if (!this.tractorSelected.getVin().equals(vehicleProfileVin))
            {
                vinChange = true;

                ECMDataManager.getInstance().resetLastOdometer();

                if (this.activeDriver != null)
                {
                    int coDriverId = MySingleton.getInstance().getCoDriver() == null ? 0 : MySingleton.getInstance().getCoDriver().getHosDriverId();

                    VehicleProfileBL.addNewVINToTransfer(this.activeDriver.getHosDriverId(), coDriverId, this.tractorSelected.getVin(), this.activeDriver.getHosClientId());

                    DTCCodeBL.deleteDTCReport();
                }
            }

            // Decides the VIN that is saved. A match with the Bluetooth VIN or with the stored VIN
            // is kept, using the stored form for the latter. Otherwise, unless the tractor number
            // is the "none" text, the VIN is saved with one leading dash after any existing dashes
            // are removed. For example, "1AB-C" becomes "-1ABC".
            if (this.tractorSelected.getVin().equals(this.vin))
            {
                this.tractorSelected.setVin(this.vin);
            }
            else if (this.tractorSelected.getVin().equals(vehicleProfileVin))
            {
                if (this.vehicleProfile != null)
                    this.tractorSelected.setVin(this.vehicleProfile.getTractorVin());
            }
            else if (!this.tractorSelected.getNumber().equals(getString(R.string.text_none)))
            {
                this.tractorSelected.setVin("-" + this.tractorSelected.getVin().replace("-", ""));
            }

            double lastOdometer = 0;

            String oldNumber = "";

            // A different tractor number from the previous profile counts as a vehicle change. The
            // previous offset is kept as lastOdometer for the no-ECM case below.
            if (this.vehicleProfile != null)
            {
                oldNumber = this.vehicleProfile.getTractorNumber();

                lastOdometer = this.vehicleProfile.getOffsetVehicleMile();

                if (!oldNumber.equals(this.tractorSelected.getNumber()))
                {
                    vehicleChanged = true;
                }
            }

            double visualOdometer = Double.parseDouble(odometerValue);

            // The offset ties the entered reading to the ECM reading. For example, visual 120000
            // and ECM 119500 give an offset of 500.
            ECMDoubleValue lastValue = Utils.GetLastReadOdometerValueByTime();

            double ecmOdometer = lastValue.getValue(), offsetOdometer = 0;

            if (ecmOdometer > 0)
            {
                offsetOdometer = visualOdometer - ecmOdometer;
            }
            else if (!vinChange && !vehicleChanged)
            {
                offsetOdometer = lastOdometer;

                ecmOdometer = visualOdometer - lastOdometer;

                lastValue.setValue(ecmOdometer);
            }
            else
            {
                offsetOdometer = 0;

                ecmOdometer = 0;

                lastValue.setValue(ecmOdometer);
            }

            VehicleProfile vProfile = null;

            if (this.tractorSelected != null)
            {
                vProfile = new VehicleProfile();

                vProfile.setTractorNumber(this.tractorSelected.getNumber());
                vProfile.setTractorVin(this.tractorSelected.getVin());
                vProfile.setTractorLicensePlate(this.tractorSelected.getPlate());
                vProfile.setTractorRegistration(this.tractorSelected.getRegistrationState());
                vProfile.setHosAssetSubTypeId(this.tractorSelected.getSubtypeId());
                vProfile.setFuelType(this.tractorSelected.getFuelType());

                // Each trailer slot is filled only when the list is long enough, and the trailer
                // VIN is stored without dashes. Slots beyond the list size are left unset on the
                // new profile.
                if (this.trailersSelected != null && this.trailersSelected.size() >= 1)
                {
                    Asset trailerSelected = this.trailersSelected.get(0);

                    vProfile.setTrailerNumber(trailerSelected.getNumber());
                    vProfile.setTrailerVin(trailerSelected.getVin().replace("-", ""));
                    vProfile.setTrailerLicensePlate(trailerSelected.getPlate());
                    vProfile.setTrailerRegistration(trailerSelected.getRegistrationState());
                }

                if (this.trailersSelected != null && this.trailersSelected.size() >= 2)
                {
                    Asset trailerSelected = this.trailersSelected.get(1);

                    vProfile.setTrailerNumber2(trailerSelected.getNumber());
                    vProfile.setTrailerVin2(trailerSelected.getVin().replace("-", ""));
                    vProfile.setTrailerLicensePlate2(trailerSelected.getPlate());
                    vProfile.setTrailerRegistration2(trailerSelected.getRegistrationState());
                }

                if (this.trailersSelected != null && this.trailersSelected.size() >= 3)
                {
                    Asset trailerSelected = this.trailersSelected.get(2);

                    vProfile.setTrailerNumber3(trailerSelected.getNumber());
                    vProfile.setTrailerVin3(trailerSelected.getVin().replace("-", ""));
                    vProfile.setTrailerLicensePlate3(trailerSelected.getPlate());
                    vProfile.setTrailerRegistration3(trailerSelected.getRegistrationState());
                }

                vProfile.setVisualVehicleMile(visualOdometer);

                vProfile.setOffsetVehicleMile(offsetOdometer);

                vProfile.setEcmVehicleMiles(ecmOdometer);

                vProfile.setLastEcmVehicleMiles(lastValue);

                // The client id comes from the active driver, or else from the app client, or else
                // stays 0.
                int clientId = 0;

                if (this.activeDriver != null)
                {
                    clientId = this.activeDriver.getHosClientId();
                }
                else if (this.hosClient != null)
                {
                    clientId = this.hosClient.getHosClientId();
                }

                vProfile.setHosClientId(clientId);

                Integer assetId;

                // If the tractor number is unchanged, the home base and asset id are taken from
                // the profile held by the singleton. A different tractor takes both from the
                // selected asset.
                if (this.vehicleProfile != null && vProfile.getTractorNumber().equals(this.vehicleProfile.getTractorNumber()))
                {
                    vProfile.setHomeBaseId(MySingleton.getInstance().getVehicleProfile().getHosHomeBaseId());

                    assetId = MySingleton.getInstance().getVehicleProfile().getHosAssetId();
                }
                else
                {
                    vProfile.setHomeBaseId(this.tractorSelected.getHosHomeBaseId());

                    assetId = this.tractorSelected.getAssetId();
                }

                vProfile.setHosAssetId(assetId);
            }

            boolean result = false;

            if (vProfile != null)
            {
                // After the save, vehicleProfile is re-read from the singleton. The driver check,
                // the downloads and the DVIR request below all read this re-read profile, so this
                // step must come before them.
                result = VehicleProfileBL.AddVehicleProfile(vProfile);

                this.vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            }

            if (result)
            {
                Toast.makeText(VsVehicleProfileActivity.this, R.string.tractor_profile_was_saved, Toast.LENGTH_SHORT).show();

                // With no active driver, the ECM-logging checkbox is stored on the ELD. Turning
                // logging on deletes the existing ECM log file, and the ELD is saved only when the
                // flag actually changed.
                if (this.activeDriver == null)
                {
                    ELD eld = MySingleton.getInstance().getEld();

                    if (eld != null)
                    {
                        AppCompatCheckBox apcbEcmData = findViewById(R.id.apcbEcmData);

                        int logData = apcbEcmData.isChecked() ? 1 : 0;

                        if (logData == 1)
                        {
                            Utils.DeleteECMLogFile();
                        }

                        if (logData != eld.getLogEcmData())
                        {
                            eld.setLogEcmData(logData);

                            EldBL.AddEld(eld);
                        }
                    }

                    Bundle bundle = new Bundle();

                    bundle.putString("origin", "vehicle_profile");

                    Intent intent;

                    // The next screen without a driver is the logs screen in DVIR configuration,
                    // the devices list when Bluetooth is configured, and the diagnostic screen
                    // otherwise.
                    if (!Utils.isDVIRConfig())
                    {
                        if (Utils.isBluetoothConfig())
                        {
                            intent = new Intent(this, VsDevicesListActivity.class);
                        }
                        else
                        {
                            intent = new Intent(this, VsDiagnosticActivity.class);
                        }
                    }
                    else
                    {
                        intent = new Intent(this, VsLogsActivity.class);
                    }

                    intent.putExtras(bundle);

                    this.startActivity(intent);
                }
                else
                {
                    // In Bluetooth configuration the forced ECM link is reset to 0 first. It is
                    // turned back on only when the client forces it and the tractor has an ECM
                    // address. A different address already on the ELD first disconnects the
                    // current device, and the new address is stored in upper case.
                    if (Utils.isBluetoothConfig())
                    {
                        ELD eld = MySingleton.getInstance().getEld();

                        if (eld != null)
                        {
                            eld.setForceECMLinkConnection(0);

                            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();

                            if (hosAppClient != null && hosAppClient.getForceECMLinkConnection() == 1 && this.tractorSelected.getEcmAddress() != null && this.tractorSelected.getEcmAddress().length() > 0)
                            {
                                if (eld.getDeviceAddress() != null && !this.tractorSelected.getEcmAddress().equals(eld.getDeviceAddress()))
                                {
                                    BluetoothConnectionManager.getInstance().disconnectDevice(true);
                                }

                                eld.setForceECMLinkConnection(1);

                                eld.setDeviceAddress(this.tractorSelected.getEcmAddress().toUpperCase());
                            }

                            EldBL.AddEld(eld);
                        }
                    }

                    // Drivers, and possibly events, for this vehicle are downloaded after login or
                    // after a vehicle or VIN change, but not in DVIR configuration. If the drivers
                    // are already verified for this vehicle, only the drivers are downloaded.
                    if (((this.origin != null && this.origin.equals("login")) || vehicleChanged || vinChange) && !Utils.isDVIRConfig())
                    {
                        Driver coDriver = MySingleton.getInstance().getCoDriver();

                        int coDriverId = 0;

                        if (coDriver != null)
                        {
                            coDriverId = coDriver.getHosDriverId();
                        }

                        boolean verifyDrivers = EventBL.VerifyDriversInCurrentCMV(this.activeDriver.getHosDriverId(), coDriverId, this.vehicleProfile.getTractorNumber(), this.vehicleProfile.getTractorVin());

                        if (verifyDrivers)
                        {
                            VehicleProfileBL.DownloadDriversByCMV(this.vehicleProfile);
                        }
                        else
                        {
                            VehicleProfileBL.DownloadEventsAndDriversByCMV(this.vehicleProfile);
                        }
                    }

                    // DVIR reports are refreshed only for drivers with DVIR access, and only when
                    // the vehicle or its VIN changed.
                    if (this.activeDriver.getDvirAccess() == 1 && (vehicleChanged || vinChange))
                    {
                        DVIRReportsRequest request = new DVIRReportsRequest();

                        request.setHOSClientId(this.vehicleProfile.getHosClientId());

                        request.setHOSDriverId(this.activeDriver.getHosDriverId());

                        request.setTractorId(this.vehicleProfile.getHosAssetId());

                        request.setTractorNumber(this.vehicleProfile.getTractorNumber());

                        new UpdateDVIRTaskController().execute(request);
                    }

                    Bundle bundle = new Bundle();

                    bundle.putString("origin", "vehicle_profile");

                    // The "login" flag is passed on to the next screen: it is set to true when
                    // this screen came from login, and otherwise copied from the incoming intent
                    // if present.
                    if (this.origin != null && this.origin.equals("login"))
                    {
                        bundle.putBoolean("login", true);
                    }
                    else
                    {
                        Intent intentTemp = this.getIntent();

                        if (intentTemp != null && intentTemp.getExtras() != null && intentTemp.getExtras().containsKey("login"))
                        {
                            bundle.putBoolean("login", intentTemp.getExtras().getBoolean("login", false));
                        }
                    }

                    // When opened from a new DVIR, the screen just closes and goes back with the
                    // reverse animation.
                    if ("newDVIR".equals(this.origin))
                    {
                        finish();

                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    }
                    else
                    {
                        int animationIn = R.anim.pull_in_right;

                        int animationOut = R.anim.push_out_left;

                        Intent mainIntent;

                        // The next screen with a driver is the devices list when Bluetooth is
                        // configured and the device is not connected or the vehicle or VIN
                        // changed. Otherwise it is the diagnostic screen after login, the login
                        // screen (with no extras) for "support", or the main screen. DVIR
                        // configuration always goes to diagnostics.
                        if (!Utils.isDVIRConfig())
                        {
                            if (Utils.isBluetoothConfig() && (!BluetoothConnectionManager.getInstance().isDeviceConnected() || vehicleChanged || vinChange))
                            {
                                mainIntent = new Intent(this, VsDevicesListActivity.class);

                                mainIntent.putExtras(bundle);

                                startActivity(mainIntent);
                            }
                            else
                            {
                                if (this.origin != null && this.origin.equals("login"))
                                {
                                    mainIntent = new Intent(this, VsDiagnosticActivity.class);

                                    mainIntent.putExtras(bundle);

                                    startActivity(mainIntent);
                                }
                                else if (this.origin != null && this.origin.equals("support"))
                                {
                                    mainIntent = new Intent(this, LoginActivity.class);

                                    startActivity(mainIntent);
                                }
                                else
                                {
                                    mainIntent = new Intent(this, VsMainActivity.class);

                                    mainIntent.putExtras(bundle);

                                    startActivity(mainIntent);
                                }
                            }
                        }
                        else
                        {
                            mainIntent = new Intent(this, VsDiagnosticActivity.class);

                            mainIntent.putExtras(bundle);

                            startActivity(mainIntent);
                        }

                        overridePendingTransition(animationIn, animationOut);
                    }
                }

                // Every successful save closes this screen, whichever screen was started.
                finish();
            }
            else
            {
                Toast.makeText(VsVehicleProfileActivity.this, R.string.vehicle_profile_not_saved, Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception exception)
        {
            Toast.makeText(VsVehicleProfileActivity.this, R.string.vehicle_profile_not_saved, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the selected flag onto every trailer in trailerList whose number matches. Any
     * exception, such as a null number, is ignored, leaving the flags partly updated.
     */
    private void UpdateTrailerList(Asset trailerSelected)
    {
        try
        {
            for (Asset trailer : this.trailerList)
            {
                if (trailer.getNumber().equals(trailerSelected.getNumber()))
                {
                    trailer.setSelected(trailerSelected.isSelected());
                }
            }
        }
        catch (Exception ignored)
        {
        }

    }

    /**
     * Matches on trailer number only and returns the first hit. The VIN, plate and registration
     * arguments are not compared, so if no number matches the result is null.
     */
    private Asset findTrailer(String trailerNumber, String trailerVin, String trailerPlate, String trailerRegistration)
    {
        for (Asset trailer : this.trailerList)
        {
            if (trailer.getNumber().equals(trailerNumber))
            {
                return trailer;
            }
        }

        return null;
    }
    private void setEditTextFilter(EditText editText)
    {
        // DigitsKeyListener(false, true) accepts unsigned decimal input. The anonymous subclass
        // adds the digit-count limits below.
        InputFilter filter = new DigitsKeyListener(false, true)
        {
            // Here we define our desired maximum digits before the decimal separator
            int beforeDecimal = 7;

            // Here we define our desired maximum digits after the decimal separator
            int afterDecimal = 2;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                try
                {
                    String _source = source.toString();

                    // The current text is read from the EditText itself, and the check below runs
                    // only when the field already has content and the input is not the whole
                    // current text.
                    String _dest = editText.getText().toString();

                    // When the field already holds text, check the resulting value against the digit limits
                    if (!_dest.equals(source.toString()) && dest.length() != 0)
                    {
                        // The resulting text is the part before dstart, then the new input, then
                        // everything from dend on. For example, typing "5" after "12.34" gives
                        // "12.345", which is rejected for 3 decimals.
                        String _dstAsStr = _dest.subSequence(0, dstart).toString() + source.toString();

                        _dstAsStr = _dstAsStr + _dest.subSequence(dend, _dest.length()).toString();

                        // Splitting on a literal dot drops trailing empty parts. For example,
                        // "123." gives only "123", so a dot typed after the whole-number part is
                        // allowed.
                        String[] sArrParts = _dstAsStr.split("\\.");

                        // Checking if we have at least 1 part
                        if (sArrParts.length >= 1)
                        {
                            // Get the first part, we need to check its length
                            String sInt = sArrParts[0];

                            // Get the second part if present
                            String sDecimal = sArrParts.length >= 2 ? sArrParts[1] : "";

                            // Return "" for no more changes allowed

                            // First int part
                            if (sInt.length() > beforeDecimal)
                            {
                                // An empty replacement rejects the keystroke. For example, typing
                                // an eighth digit before the dot, as in "12345678", is rejected.
                                return "";
                            }

                            // Second int part
                            if (sDecimal.length() > afterDecimal)
                            {
                                return "";
                            }
                        }

                        // Return default super
                        return super.filter(source, start, end, dest, dstart, dend);
                    }

                    // A leading decimal separator gets a zero in front
                    if (_source.equals("."))
                    {
                        // A lone dot typed into an empty field becomes "0.", which
                        // Double.parseDouble reads as 0 on save.
                        return "0.";
                    }

                    // Input into an empty field is returned unchanged, without the parent's digit
                    // checks.
                    return _source;
                }
                catch (Exception exception)
                {
                    // Any exception while filtering rejects the input.
                    return "";
                }
            }
        };

        // Replaces any filters the field already had with this single filter.
        editText.setFilters(new InputFilter[]{filter});

        editText.requestFocus();

        // Mask the value while the field is not focused
        editText.setOnFocusChangeListener((v, hasFocus) ->
        {
            // The value shows as password dots while the field is unfocused and as plain text
            // while it is being edited.
            editText.setTransformationMethod(!hasFocus ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
        });
    }


    @Override
    public void attachBaseContext(Context newBase)
    {
        // Wraps the base context with the app's chosen locale so that resources resolve in that
        // language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onBackPressed()
    {
        // The parent call already finishes the activity. The explicit finish and the reverse slide
        // animation come after it.
        super.onBackPressed();

        finish();

        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Init, LoadingUI and LoadingEvents must run in this order, because each step uses what
        // the step before it set up.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vs_vehicle_profile);

        setTitle(R.string.vehicle_trailers_profile);

        Init();

        LoadingUI();

        LoadingEvents();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // The toolbar up arrow, shown by Init when the origin is not login, behaves like the back
        // button.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        // Rebuilds the trailer adapter from trailersSelected each time. Activity results are
        // delivered before onResume, so trailers picked in the picker screen show up here.
        super.onResume();

        VsCurrentTrailersAdapter vsCurrentTrailersAdapter = new VsCurrentTrailersAdapter(this.trailersSelected, this);

        RecyclerView recyclerViewTrailers = findViewById(R.id.rvCurrentTrailers);

        recyclerViewTrailers.setHasFixedSize(true);

        recyclerViewTrailers.setLayoutManager(new LinearLayoutManager(this));

        recyclerViewTrailers.setAdapter(vsCurrentTrailersAdapter);
    }

    /**
     * Sends the current trailer list to the picker. The result comes back through
     * manageTrailersActivityResultLauncher.
     */
    public void openManageTrailersActivityForResult()
    {
        Intent intent = new Intent(this, VsManageTrailersActivity.class);

        intent.putExtra("trailer_selected", this.trailersSelected);

        manageTrailersActivityResultLauncher.launch(intent);

        this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }


    /**
     * Takes the picked tractor from the result. It is applied only when the result is OK and the
     * extra is present, and it refreshes the card just as LoadingEvents does.
     */
    ActivityResultLauncher<Intent> manageVehiclesActivityResultLauncher = registerForActivityResult(

            new ActivityResultContracts.StartActivityForResult(),

            result ->
            {
                // The result data is dereferenced without a null check, so an OK result must carry
                // an intent.
                if (result.getResultCode() == RESULT_OK)
                {
                    Intent data = result.getData();

                    this.tractorSelected = (Asset) data.getSerializableExtra("tractor_selected");

                    if (this.tractorSelected != null)
                    {
                        this.mtVehicleName = findViewById(R.id.mtVehicleName);

                        this.mtVehicleSubtype = findViewById(R.id.mtVehicleSubtype);

                        this.mtVehiclePlate = findViewById(R.id.mtVehiclePlate);

                        this.mtVehicleVin = findViewById(R.id.mtVehicleVin);

                        this.mvcTractor = findViewById(R.id.mvcTractor);

                        this.mtVehicleName.setText(this.tractorSelected.getNumber());

                        this.mtVehiclePlate.setText(this.tractorSelected.getPlate());

                        this.mtVehicleVin.setText(this.tractorSelected.getVin());

                        for (AssetSubtype assetSubtype : AssetSubtypeBL.GetAllSubtypesByAssetTypeAndLang(0, LocaleManager.getLangId()))
                        {
                            if (this.tractorSelected.getSubtypeId() == assetSubtype.getSubtypeId().intValue())
                            {
                                this.mtVehicleSubtype.setText(assetSubtype.getSubtypeText());
                            }
                        }

                        this.mvcTractor.setVisibility(View.VISIBLE);
                    }
                }

                result.getResultCode();
            }
    );

    /**
     * Merges the picker's returned trailers into trailersSelected based on how many came back.
     */
    ActivityResultLauncher<Intent> manageTrailersActivityResultLauncher = registerForActivityResult(

            new ActivityResultContracts.StartActivityForResult(),

            result ->
            {
                if (result.getResultCode() == RESULT_OK)
                {
                    Intent data = result.getData();

                    if (data != null)
                    {
                        ArrayList<Asset> trailerSelected = (ArrayList<Asset>) data.getSerializableExtra("trailer_selected");

                        // Three returned trailers replace the whole list.
                        if (trailerSelected.size() == 3)
                        {
                            this.trailersSelected = new ArrayList<>();

                            this.trailersSelected.addAll(trailerSelected);
                        }
                        else if (trailerSelected.size() == 2)
                        {
                            if (this.trailersSelected.size() == 0)
                            {
                                this.trailersSelected = new ArrayList<>();
                            }
                            else
                            {
                                List<Asset> carrierTrailers = new ArrayList<>();

                                for (Asset asset : this.trailersSelected)
                                {
                                    if (asset.isByCarrier())
                                    {
                                        carrierTrailers.add(asset);
                                    }
                                }

                                this.trailersSelected.removeAll(carrierTrailers);

                                if (this.trailersSelected.size() > 1)
                                {
                                    if (this.trailersSelected.size() == 2)
                                    {
                                        this.trailersSelected.remove(1);
                                    }
                                    else if (this.trailersSelected.size() == 3)
                                    {
                                        this.trailersSelected.remove(1);

                                        this.trailersSelected.remove(1);
                                    }
                                }
                            }

                            this.trailersSelected.addAll(trailerSelected);
                        }
                        else if (trailerSelected.size() == 1)
                        {
                            Asset asset = trailerSelected.get(0);

                            if (asset.isByCarrier())
                            {
                                List<Asset> carrierTrailers = new ArrayList<>();

                                for (Asset item : this.trailersSelected)
                                {
                                    if (item.isByCarrier())
                                    {
                                        carrierTrailers.add(item);
                                    }
                                }

                                this.trailersSelected.removeAll(carrierTrailers);
                            }

                            if (this.trailersSelected.size() > 2)
                            {
                                this.trailersSelected.remove(2);
                            }

                            this.trailersSelected.add(asset);
                        }
                        else
                        {
                            List<Asset> carrierTrailers = new ArrayList<>();

                            for (Asset item : this.trailersSelected)
                            {
                                if (item.isByCarrier())
                                {
                                    carrierTrailers.add(item);
                                }
                            }

                            this.trailersSelected.removeAll(carrierTrailers);
                        }
                    }
                }

                result.getResultCode();
            }
    );

    /**
     * Sends the current tractor, which may be null, to the picker. The choice comes back through
     * manageVehiclesActivityResultLauncher.
     */
    public void openManageVehiclesActivityForResult()
    {
        Intent intent = new Intent(this, VsManageVehiclesActivity.class);

        intent.putExtra("tractor_selected", this.tractorSelected);

        manageVehiclesActivityResultLauncher.launch(intent);

        this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }
}
