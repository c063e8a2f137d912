/*
 * Lets a user pick a tractor, or a placeholder when the no-tractor box is checked, plus up to
 * three trailers, enter the odometer reading twice, and save them as the vehicle profile. onCreate
 * splits the stored assets into tractorList and trailerList. LoadingUI then restores any
 * still-valid saved profile into tractorSelected and trailerListSelected and wires the cards, and
 * LoadingEvent wires the save button. Selection screens return their picks through
 * onActivityResult, which rewrites those two fields, and the trailer cards show
 * trailerListSelected by index. saveVehicleProfile derives the odometer offset from the last ECM
 * reading, stores the profile, updates the ELD record and opens the next screen chosen by origin.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import bussinessLogic.AssetBL;
import bussinessLogic.DTCCodeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.VehicleProfileBL;

import com.google.android.material.textfield.TextInputLayout;

import ecm.connection.BluetoothConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.requests.DVIRReportsRequest;

import services.BluetoothService;

import tasks.UpdateDVIRTaskController;

import utils.Core;
import utils.MyActivity;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class VehicleProfileActivity extends MyActivity {
    static final String TAG = "VehicleProfileActivity";
    /**
     * Holds the VIN last read from the vehicle through BluetoothService, set in
     * saveVehicleProfile; it is blanked when it fails the checks there, keeps its earlier value
     * when no VIN was read, and starts as an empty string.
     */
    private String vin = "";
    boolean error=false;
    /**
     * Characters the VIN filter accepts: digits and the uppercase letters listed here, so
     * lowercase letters and any letter missing from this string are rejected rather than
     * converted.
     */
    private String allowCharacterSet = "0123456789WERTZUPASDFGHJKLYXCVBNM";

    // Accepts only allowed VIN characters while the VIN has fewer than 17 characters
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // source is the whole inserted chunk, so a paste passes only when it appears as one
            // unbroken run of the allowed string: "AS" passes but "1A" does not. Returning null
            // keeps the input as typed and "" drops it. An empty source, as in a deletion, is
            // contained in any string; at 17 characters the length check fails, but returning ""
            // for a deletion still removes the selected text, so shortening the VIN keeps working.
            // With etTractorVIN null every input is dropped.
            if (etTractorVIN != null && source != null && allowCharacterSet.contains("" + source)
                    && etTractorVIN.getText().toString().length() < 17)
                return null;
            return "";
        }
    };

    //region MEMBERS

    private CheckBox cbNotTractor;
    /**
     * Each trailer card holds its own edit and delete buttons and the tractor card an edit button;
     * the cards reuse the same child ids, so LoadingUI looks these up inside each card.
     */
    private LinearLayout    llNotTractor,
                            llSelectTractor, llSelectTrailer,
                            llContainerEdit, llContainerEdit2, llContainerEdit3,
                            llContainerDelete, llContainerDelete2, llContainerDelete3,
                            llContainerEditTractor;

    private ImageView ivTractor, ivTrailer;
    TextView tvConfirmation;
    private TextInputLayout tfTractorNumber;

    EditText etTractorVIN;
    // Carrier asset found by the edit dialog's OK handler for the entered values.
    Asset assetNew;
    private EditText etVisualOdometer, etVisualOdometerConfirmation;
    private CheckBox logEcmDataCheckBox;
    private Button btnSave;
    private CardView    cvTractorCollapse,
                        cvTrailerCollapse,
                        cvTrailerCollapse2,
                        cvTrailerCollapse3;

    /**
     * Tractor chosen on this screen; null means none yet, which blocks saving. While the
     * no-tractor box is checked it holds the placeholder built by AddAssetFake.
     */
    private Asset tractorSelected;
    /**
     * All assets from AssetBL, split by type in LoadingAssets; their selected flags are kept in
     * step with the current picks, with at most one tractor selected.
     */
    private List<Asset> tractorList, trailerList;
    /**
     * Where this screen was opened from, read in onCreate: "login" when extras exist without the
     * key, null when there are no extras. It decides the downloads and the next screen after a
     * save.
     */
    private String origin;

    /**
     * Chosen trailers in order; indexes 0, 1 and 2 feed trailer slots 1, 2 and 3 of the saved
     * profile. The cards do not always line up with these indexes, since deleting a card removes
     * its entry without moving the other cards.
     */
    List<Asset> trailerListSelected;


    //endregion

    //region LISTAS
    private void UpdateTrailerList(List<Asset> lstTrailerSelected)
    {
        // Clears the selected flag of every trailer, then copies each pick's flag onto the
        // trailers with the same number. Any exception, such as a null number, is swallowed and
        // leaves the flags partly updated.
        try{
            for (Asset f: trailerList)
                f.setSelected(false);
            for(Asset sf : lstTrailerSelected)
            {
                for (Asset f: trailerList)
                {
                     if(f.getNumber().equals(sf.getNumber()))
                         f.setSelected(sf.isSelected());
                }
            }
        }catch (Exception ignore){}
    }
   /**
    * Copies one trailer's selected flag onto every trailer with the same number, leaving the flags
    * of other trailers as they are.
    */
   private void UpdateTrailerList(Asset asset)
    {
        try{
            for (Asset sf: trailerList)
            {
                if(sf.getNumber().equals(asset.getNumber()))
                    sf.setSelected(asset.isSelected());
            }
        }catch (Exception ignore){}
    }
    //endregion

    //region CRUDS
    final Asset findToValidateTractor (String number, String vin, String plate){

        // Returns the first tractor matching the trimmed number, or the VIN with dashes removed on
        // both sides, or the trimmed plate. Because && binds tighter than ||, each empty check
        // guards only its own comparison, so a tractor with an empty VIN can still match by number
        // or plate. Example: a stored VIN of "1-AB" matches an input of "1AB".
        for (Asset a: tractorList)
            if(a.getNumber().trim().equals(number.trim()) || !a.getVin().isEmpty() && Utils.replaceCharacters(a.getVin(), "-", "").equals(Utils.replaceCharacters(vin, "-", "")) || !a.getPlate().isEmpty() && a.getPlate().trim().equals(plate.trim())) {
                return a;
            }
        return null;
    }
    /**
     * Returns the first tractor whose number equals the given one exactly, with no trimming; null
     * when none does or the list is empty.
     */
    private Asset findTractor (String number, String vin, String plate, String state){

        for (Asset a: tractorList)
            if(a.getNumber().equals(number)) {
                return a;
            }
        return null;
    }
    /**
     * Same exact-number lookup as findTractor, over trailerList.
     */
    final Asset findTrailer (String number, String vin, String plate, String state){

        for (Asset a: trailerList)
            if(a.getNumber().equals(number)) {
                return a;
            }
        return null;
    }

    /**
     * Builds the placeholder tractor used while the no-tractor box is checked: asset id
     * Core.ASSET_ID_NOME, every text field set to the text_none string, flagged as by carrier, and
     * the HOS client's id or 0 without a client. It is shown in the tractor card but not added to
     * tractorList. Errors go to Crashlytics under the InsertAssetFake label.
     */
    private void AddAssetFake(HosClient hosClient) {
        try {
            tractorSelected = new Asset();

            int    hosClientId = 0, assetId = Core.ASSET_ID_NOME;
            if(hosClient != null)
                hosClientId = hosClient.getHosClientId();

            tractorSelected.setAssetId(assetId);
            tractorSelected.setHosClientId(hosClientId);
            tractorSelected.setSelected(false);
            tractorSelected.setType(Core.AssetType.ASSET_TRACTOR.ordinal());
            tractorSelected.setNumber(getString(R.string.text_none));
            tractorSelected.setVin(getString(R.string.text_none));
            tractorSelected.setPlate(getString(R.string.text_none));
            tractorSelected.setRegistrationState(getString(R.string.text_none));
            tractorSelected.setByCarrier(true);
            UpdateCardView(tractorSelected, cvTractorCollapse);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".InsertAssetFake: ", e.getMessage());
        }
    }
    /**
     * Makes the given tractor the selection. A tractor with the same number in tractorList is
     * reused and marked by carrier and selected. Otherwise a new asset gets id assetIdHos, or -1
     * when assetIdHos is 0 or less, and counts as by carrier only for a positive id: assetIdHos 0
     * gives id -1 and by carrier false. A new tractor's VIN is stored without dashes. The list
     * flags, the card and tractorSelected are then updated in that order.
     */
    final void CreateTractorSelected (String number, String vin, String plate, int fuelType, String state, int subtypeId, int defaultDvirTemplate, int assetIdHos) {
        Asset a = findTractor(number, vin, plate, state);

        if(a==null){
            a = new Asset();
            a.setAssetId(assetIdHos <= 0 ? -1 : assetIdHos);
            a.setSelected(true);
            a.setType(Core.AssetType.ASSET_TRACTOR.ordinal());
            a.setNumber(number);
            a.setVin(vin.replace("-", ""));
            a.setPlate(plate);
            a.setFuelType(fuelType);
            a.setRegistrationState(state);
            a.setSubtypeId(subtypeId);
            a.setDefaultCustomDVIRTemplateId(defaultDvirTemplate);
            a.setByCarrier(assetIdHos > 0);
        }
        else
        {
            a.setByCarrier(true);
            a.setSelected(true);
        }
        UpdateTractorList(a);
        UpdateCardView(a, cvTractorCollapse);
        tractorSelected = a;
    }
    /**
     * Puts a trailer into slot 1. A trailer with the same number in trailerList is reused and
     * marked by carrier. Otherwise a new one gets asset id -2, which slots 2 and 3 replace with -3
     * and -4, and is not by carrier. Type 0 appends it to trailerListSelected; any other type
     * replaces index 0, which must already exist or set throws. The VIN keeps any dashes here;
     * saving removes them.
     */
    final void CreateTrailerSelected1 (String number, String vin, String plate, String state, int subtypeId, int defaultDvirTemplate, int type) {
        Asset a = findTrailer(number, vin, plate, state);
        if(a==null){
            a=new Asset();
        a.setAssetId(-2);
        a.setSelected(true);
        a.setType(Core.AssetType.ASSET_TRAILER.ordinal());
        a.setNumber(number);
        a.setVin(vin);
        a.setPlate(plate);
        a.setRegistrationState(state);
        a.setSubtypeId(subtypeId);
        a.setDefaultCustomDVIRTemplateId(defaultDvirTemplate);
        a.setByCarrier(false);}
        else
        {
            a.setByCarrier(true);
            a.setSelected(true);
        }
        UpdateCardView(a, cvTrailerCollapse);
        if(type==0)
            trailerListSelected.add(a);
        else
            trailerListSelected.set(0,a);
        UpdateTrailerList(a);
    }
    /**
     * Slot 2 version of CreateTrailerSelected1: new trailers get asset id -3, the second trailer
     * card is used, and a non-zero type replaces index 1.
     */
    final void CreateTrailerSelected2 (String number, String vin, String plate, String state, int subtypeId, int defaultDvirTemplate, int type) {
        Asset a = findTrailer(number, vin, plate, state);
        if(a==null){

        a=new Asset();
        a.setAssetId(-3);
        a.setSelected(true);
        a.setType(Core.AssetType.ASSET_TRAILER.ordinal());
        a.setNumber(number);
        a.setVin(vin);
        a.setPlate(plate);
        a.setRegistrationState(state);
        a.setSubtypeId(subtypeId);
        a.setDefaultCustomDVIRTemplateId(defaultDvirTemplate);
        a.setByCarrier(false);}
        else
        {
            a.setByCarrier(true);
            a.setSelected(true);
        }

        UpdateCardView(a, cvTrailerCollapse2);
        if(type==0)
        trailerListSelected.add(a);
        else
            trailerListSelected.set(1,a);
        UpdateTrailerList(a);
    }
    /**
     * Slot 3 version: new trailers get asset id -4, the third trailer card is used, and a non-zero
     * type replaces index 2.
     */
    final void CreateTrailerSelected3 (String number, String vin, String plate, String state, int subtypeId, int defaultDvirTemplate, int type) {
        Asset a = findTrailer(number, vin, plate, state);
        if(a==null){

        a=new Asset();
        a.setAssetId(-4);
        a.setSelected(true);
        a.setType(Core.AssetType.ASSET_TRAILER.ordinal());
        a.setNumber(number);
        a.setVin(vin);
        a.setPlate(plate);
        a.setRegistrationState(state);
        a.setSubtypeId(subtypeId);
        a.setDefaultCustomDVIRTemplateId(defaultDvirTemplate);
        a.setByCarrier(false);}
        else
        {
            a.setByCarrier(true);
            a.setSelected(true);
        }
        UpdateCardView(a, cvTrailerCollapse3);
        if(type==0)
            trailerListSelected.add(a);
        else
            trailerListSelected.set(2,a);
        UpdateTrailerList(a);
    }
    /**
     * Both lists are created empty first, so later loops never see null, even when no driver is
     * active or the load fails. Assets of type 0 go to tractorList and every other type to
     * trailerList. Exceptions are swallowed, leaving whatever was added so far.
     */
    private void LoadingAssets() {
        try {
            this.tractorList = new ArrayList<>();
            this.trailerList = new ArrayList<>();
            if(MySingleton.getInstance().getActiveDriver() != null) {
                List<Asset> listAux = AssetBL.GetAssets();
                if (listAux != null && listAux.size() > 0) {
                    for (Asset a : listAux) {
                        List<Asset> list = (a.getType() == 0) ? this.tractorList : this.trailerList;
                        list.add(a);
                    }
                }
            }
        } catch (Exception exception) {
        }
    }
    //endregion

    //region LAYOUT
    private void LoadingEvent() {
        // Runs every check before deciding, so each failing field shows its message at once.
        this.btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("StringFormatMatches")
            public void onClick(View view) {
                try {
                    boolean error = false;

                    String visualOdometer = etVisualOdometer.getText().toString().trim();
                    String confirmationOdometer = etVisualOdometerConfirmation.getText().toString().trim();

                    // Clears the messages left by the previous attempt.
                    tvConfirmation.setText("");
                    etVisualOdometer.setError(null);
                    etVisualOdometerConfirmation.setError(null);
                    tfTractorNumber.setError(null);

                    if (tractorSelected == null)
                    {
                        tfTractorNumber.setError(getString(R.string.field_required));
                        error = true;
                    }
                    if (visualOdometer.length() == 0) {
                        etVisualOdometer.setError(getString(R.string.field_required));
                        error = true;
                    }
                    if (!visualOdometer.equals(confirmationOdometer)) {
                        etVisualOdometer.setError(getString(R.string.error_not_valid_odometer_confirmation));
                        etVisualOdometerConfirmation.setError(getString(R.string.error_not_valid_odometer_confirmation));
                        error = true;
                    }

                    // Parses the untrimmed text. Empty or non-numeric text throws here, and the
                    // catch below shows the not-saved message; for an empty field that message
                    // comes on top of the field-required error set above.
                    double dVisualOdometer = Double.parseDouble(etVisualOdometer.getText().toString());
                    double dConfirmationOdometer = Double.parseDouble(etVisualOdometerConfirmation.getText().toString());

                    // A reading that parses to zero, such as "0.00", is rejected.
                    if (dVisualOdometer == 0 || dConfirmationOdometer == 0) {
                        etVisualOdometer.setError(getString(R.string.error_not_valid_odometer));
                        etVisualOdometerConfirmation.setError(getString(R.string.error_not_valid_odometer));
                        error = true;
                    }


                    if(!error) {
                        if(tractorSelected != null)
                            saveVehicleProfile(visualOdometer);
                    }

                } catch (Exception ignored) {
                    // Reached mostly through the parse failures above, since saveVehicleProfile
                    // catches its own exceptions.
                    tvConfirmation.setText(R.string.vehicle_profile_not_saved);
                    tvConfirmation.setTextColor(Color.RED);
                }
            }
        });
    }
    /**
     * Finds the views, restores the saved profile, decides which edit buttons and cards respond,
     * and wires their click handlers. It must run after LoadingAssets, because the restore looks
     * tractors up in tractorList.
     */
    private void LoadingUI(){


        //region FIELDS
        btnSave = findViewById(R.id.btnSave);
        llSelectTractor = findViewById(R.id.llSelectTractor);
        llSelectTrailer = findViewById(R.id.llSelectTrailer);
        ivTractor = findViewById(R.id.ivTractor);
        ivTrailer = findViewById(R.id.ivTrailer);
        tvConfirmation = findViewById(R.id.tvConfirmation);
        //endregion
        tfTractorNumber = findViewById(R.id.tfTractorNumber);

        //region CARD VIEWS
        cvTractorCollapse = findViewById(R.id.cvTractorCollapse);
        // Every card uses the same child ids, so each edit and delete button is found inside its
        // own card rather than through the activity.
        llContainerEditTractor = cvTractorCollapse.findViewById(R.id.llContainerEdit);

        cvTrailerCollapse = findViewById(R.id.cvTrailerCollapse);
        llContainerDelete = cvTrailerCollapse.findViewById(R.id.llContainerDelete);
        llContainerEdit = cvTrailerCollapse.findViewById(R.id.llContainerEdit);

        cvTrailerCollapse2 = findViewById(R.id.cvTrailerCollapse2);
        llContainerDelete2 = cvTrailerCollapse2.findViewById(R.id.llContainerDelete);
        llContainerEdit2 = cvTrailerCollapse2.findViewById(R.id.llContainerEdit);

        cvTrailerCollapse3 = findViewById(R.id.cvTrailerCollapse3);
        llContainerDelete3 = cvTrailerCollapse3.findViewById(R.id.llContainerDelete);
        llContainerEdit3 = cvTrailerCollapse3.findViewById(R.id.llContainerEdit);
        //endregion

        //region INITIALIZATION
        etVisualOdometer = findViewById(R.id.etVisualOdometer);
        etVisualOdometer.clearFocus();

        etVisualOdometerConfirmation = findViewById(R.id.etVisualOdometerConfirmation);
        etVisualOdometerConfirmation.clearFocus();

        // Each field gets its own filter because the filter reads the text of the field it was
        // built for.
        etVisualOdometer.setFilters(getFilter(etVisualOdometer));
        etVisualOdometerConfirmation.setFilters(getFilter(etVisualOdometerConfirmation));


        LinearLayout logEcmDataSupportLayout = findViewById(R.id.log_ecm_data_support_layout);
        logEcmDataCheckBox = findViewById(R.id.ecm_data_checkbox);

        //endregion

        llNotTractor = (LinearLayout)findViewById(R.id.llNotTractor);
        cbNotTractor = (CheckBox)findViewById(R.id.cbNotTractor);
        llNotTractor.setVisibility(View.GONE);

        // Checking the box swaps in the placeholder tractor, fixes both odometer fields at "1" and
        // disables them so the save checks (present, equal, non-zero) pass, and drops carrier
        // trailers while keeping manually entered ones. Unchecking clears the tractor, hides its
        // card, and empties and re-enables the odometer fields. The listener also runs when code
        // changes the box's state through setChecked.
        cbNotTractor.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    AddAssetFake(MySingleton.getInstance().getHosAppClient());
                    etVisualOdometer.setText("1");
                    etVisualOdometer.setEnabled(false);
                    etVisualOdometerConfirmation.setText("1");
                    etVisualOdometerConfirmation.setEnabled(false);

                    List<Asset> assetsToRemove = new ArrayList<>();
                    for (Asset asset: trailerListSelected)
                        if (asset.isByCarrier())
                            assetsToRemove.add(asset);

                    trailerListSelected.removeAll(assetsToRemove);

                    UpdateTrailersView();
                }
                else {
                    tractorSelected = null;
                    cvTractorCollapse.setVisibility(View.GONE);
                    etVisualOdometer.setText("");
                    etVisualOdometerConfirmation.setText("");
                    etVisualOdometer.setEnabled(true);
                    etVisualOdometerConfirmation.setEnabled(true);
                }

            }
        });

        //region DEFAULT VALUES
        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        Driver driver = MySingleton.getInstance().getActiveDriver();
        HomeBase driverHomeBase = null;

        if (driver != null)
        {
            driverHomeBase = driver.getHomeBase();
        }

        VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
        // A stored profile is discarded when no driver is active, or when the driver has a home
        // base whose id differs from the profile's; a driver without a home base keeps it.
        // Example: driver home base 5 against profile home base 7 deletes the profile.
        if(vp != null && (driver == null || driverHomeBase != null && driverHomeBase.getHomeBaseId() != vp.getHosHomeBaseId())) {
            VehicleProfileBL.DeleteVehicleProfile();
            vp = null;
        }
        // A profile tied to an asset, that is with an asset id other than -1, is also discarded
        // when no tractor in tractorList carries its tractor number.
        if(vp != null && vp.getHosAssetId() != -1 && findTractor(vp.getTractorNumber(), vp.getTractorVin(), vp.getTractorLicensePlate(), vp.getTractorRegistration()) == null )
        {
            VehicleProfileBL.DeleteVehicleProfile();
            vp = null;
        }
        if(vp != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // The tractor is reloaded from the database by the stored asset id.
            tractorSelected = AssetBL.GetAssetsById(vp.getHosAssetId());
            // If setChecked changes the box's state here, the listener above runs and replaces
            // tractorSelected with a fresh placeholder before the next line sets its asset id.
            if(vp.getHosAssetId().equals(Core.ASSET_ID_NOME) || vp.getTractorNumber().equals(getString(R.string.text_none))) {
                cbNotTractor.setChecked(true);
                tractorSelected.setAssetId(Core.ASSET_ID_NOME);
            }
            else
                cbNotTractor.setChecked(false);

            UpdateCardView(tractorSelected, cvTractorCollapse);

            // Trailers are rebuilt from the stored slots, each appended with type 0. An empty slot
            // shifts later trailers down: a profile with only trailer 2 set gives a list holding
            // that trailer at index 0, shown on the second card.
            trailerListSelected = new ArrayList<>();
            if(vp.getTrailerNumber() != null && !vp.getTrailerNumber().isEmpty())
                CreateTrailerSelected1 ( vp.getTrailerNumber (), vp.getTrailerVin (), vp.getTrailerLicensePlate (), vp.getTrailerRegistration (), 0, 0, 0);
            if(vp.getTrailerNumber2() != null && !vp.getTrailerNumber2().isEmpty())
                CreateTrailerSelected2 ( vp.getTrailerNumber2 (), vp.getTrailerVin2 (), vp.getTrailerLicensePlate2 (), vp.getTrailerRegistration2 (), 0, 0, 0);
            if(vp.getTrailerNumber3() != null && !vp.getTrailerNumber3().isEmpty())
                CreateTrailerSelected3 ( vp.getTrailerNumber3 (), vp.getTrailerVin3 (), vp.getTrailerLicensePlate3 (), vp.getTrailerRegistration3 (), 0, 0, 0);
        }

        // With a driver and forced asset selection every edit button is hidden and the card taps
        // below are not wired, so picks change only through the select rows.
        if(MySingleton.getInstance().getActiveDriver()!= null && hosClient != null && hosClient.getForceAssetSelection() == 1)
        {
            llContainerEditTractor.setVisibility(View.GONE);
            llContainerEdit.setVisibility(View.GONE);
            llContainerEdit2.setVisibility(View.GONE);
            llContainerEdit3.setVisibility(View.GONE);

        }
        else {

            if(tractorSelected!= null)
            {
                llContainerEditTractor.setVisibility(View.VISIBLE);
                UpdateCardView(tractorSelected, cvTractorCollapse);
            }

            // Trailer edit buttons are shown only when fewer than three trailers are picked; with
            // three, their visibility stays as the layout set it.
            if (trailerListSelected != null && trailerListSelected.size() <= 2) {
                llContainerEdit.setVisibility(View.VISIBLE);
                llContainerEdit2.setVisibility(View.VISIBLE);
                llContainerEdit3.setVisibility(View.VISIBLE);
            }
        }

        String distanceUnitsMessage = VehicleProfileActivity.this.getString(R.string.miles);
        TextInputLayout hintVisualOdometerConfirmation = findViewById(R.id.textView6);
        TextInputLayout hintVisualOdometer = findViewById(R.id.textView5);

        // Distance unit code 2 selects kilometers; any other code, or no driver, keeps miles.
        if (driver != null && driver.getDistanceUnitCode() == 2)
            distanceUnitsMessage = VehicleProfileActivity.this.getString(R.string.kilometers);

        hintVisualOdometer.setHint(getString(R.string.visual_odometer,distanceUnitsMessage));
        hintVisualOdometerConfirmation.setHint(getString(R.string.visual_odometer_confirmation,distanceUnitsMessage));

        etVisualOdometer.requestFocus();
        // Odometer digits show in clear only while a field has focus and are masked once it loses
        // focus.
        etVisualOdometer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                etVisualOdometer.setTransformationMethod(hasFocus ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            }
        });

        etVisualOdometerConfirmation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                etVisualOdometerConfirmation.setTransformationMethod(hasFocus ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            }
        });
        etVisualOdometer.requestFocus();
        // This replaces the hidden keyboard state set while restoring a profile, so the keyboard
        // is requested visible in both cases.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        //region LOG ECM DATA

        ELD device = MySingleton.getInstance().getEld();
        // The ECM logging option is offered only when no driver is logged in; its box starts from
        // the ELD's logEcmData flag and stays as the layout set it when no ELD is stored.
        if (driver == null)
        {
            logEcmDataSupportLayout.setVisibility(View.VISIBLE);
            if (device != null)
                logEcmDataCheckBox.setChecked(device.getLogEcmData() == 1);
        }
        else
            logEcmDataSupportLayout.setVisibility(View.GONE);

        //endregion

        //endregion

        //region EVENTS

        this.llSelectTractor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clears the tractor-required error before opening the selection screen.
                tfTractorNumber.setError(null);
                VehicleProfileActivity.this.StartSelectTractorActivity();
            }
        });

        this.llSelectTrailer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Trailers cannot be picked through this row while the no-tractor box is checked.
                if(!cbNotTractor.isChecked())
                  VehicleProfileActivity.this.StartSelectTrailerActivity();
                else
                    Toast.makeText(MyApplication.GetAppContext(), R.string.text_not_allow_to_select_trailer, Toast.LENGTH_SHORT).show();
            }
        });

        this.llContainerEditTractor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A manually entered tractor, one not by carrier, opens the edit dialog; a carrier
                // tractor, or none, sends the user back to the selection screen.
                if (tractorSelected != null && !tractorSelected.isByCarrier())
                    ShowEditTractorView(tractorSelected,0,0);
                else
                    VehicleProfileActivity.this.StartSelectTractorActivity();
            }
        });

        this.llContainerEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Does nothing when no trailer is picked.
                if (trailerListSelected != null && trailerListSelected.size() >= 1) {

                    Asset tr = trailerListSelected.get(0);

                    if(tr != null && !tr.isByCarrier())
                        ShowEditTractorView(tr, 1, 1);
                    else
                        VehicleProfileActivity.this.StartSelectTrailerActivity();
                }
            }
        });

        this.llContainerEdit2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Asset tr = null;
                // Falls back to index 0 when only one trailer is picked, as when the second card
                // shows the only trailer after a restore with slot 1 empty or after deleting card
                // 1.
                if (trailerListSelected != null && trailerListSelected.size() >= 2)
                    tr = trailerListSelected.get(1);
                else if (trailerListSelected != null && trailerListSelected.size() >= 1)
                    tr = trailerListSelected.get(0);

                if(tr != null && !tr.isByCarrier())
                    ShowEditTractorView(tr, 1, 2);
                else
                    VehicleProfileActivity.this.StartSelectTrailerActivity();
            }
        });

        this.llContainerEdit3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Asset tr = null;

                // Takes the highest index that exists, up to 2, since earlier deletions or empty
                // stored slots shift the third card's trailer to a lower index.
                if (trailerListSelected != null && trailerListSelected.size() >= 3)
                    tr = trailerListSelected.get(2);
                else if (trailerListSelected.size() >= 2)
                    tr = trailerListSelected.get(1);
                else if (trailerListSelected.size() >= 1)
                    tr = trailerListSelected.get(0);

                if(tr != null && !tr.isByCarrier())
                    ShowEditTractorView(tr, 1, 3);
                else
                    VehicleProfileActivity.this.StartSelectTrailerActivity();
            }
        });

        this.llContainerDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Hides the card, clears the trailer's selected flag in trailerList and
                    // removes it from the picks; the other cards are not redrawn. With an empty
                    // list get throws, which is ignored after the card is already hidden.
                    cvTrailerCollapse.setVisibility(View.GONE);
                    updateTrailerList(trailerListSelected.get(0));
                }catch (Exception ignored){}
            }
        });

        this.llContainerDelete2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    cvTrailerCollapse2.setVisibility(View.GONE);
                    // Earlier deletions shift later trailers down while the cards stay in place,
                    // so card 2's trailer is at index 0 once card 1 was deleted, else at index 1.
                    updateTrailerList(trailerListSelected.get(cvTrailerCollapse.getVisibility() == View.GONE ?  0 : 1));
                }catch (Exception ignored){}
            }
        });

        this.llContainerDelete3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    cvTrailerCollapse3.setVisibility(View.GONE);
                    // With three picks the third card's trailer is at index 2; with fewer it is
                    // taken as index 1. Example: after deleting card 1 out of three, two picks
                    // remain and card 3's trailer sits at index 1.
                    updateTrailerList(trailerListSelected.get(trailerListSelected.size() == 3 ?  2 : 1));
                }catch (Exception ignored){}
            }
        });

        // Card taps are wired only with no driver, or with a client that does not force asset
        // selection; a driver with no HOS client gets no card taps.
        if(MySingleton.getInstance().getActiveDriver()== null || hosClient != null && hosClient.getForceAssetSelection() == 0) {
            this.cvTractorCollapse.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (tractorSelected != null && !tractorSelected.isByCarrier())
                        ShowEditTractorView(tractorSelected, 0, 0);
                    else
                        VehicleProfileActivity.this.StartSelectTractorActivity();
                }
            });

            this.cvTrailerCollapse.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Unlike the edit buttons, card taps use the card's own index with no fallback
                    // and do nothing when that index does not exist.
                    if (trailerListSelected != null && trailerListSelected.size() >= 1) {
                        Asset tr = trailerListSelected.get(0);
                        if(tr != null && !tr.isByCarrier())
                            ShowEditTractorView(tr, 1, 1);
                        else
                            VehicleProfileActivity.this.StartSelectTrailerActivity();
                    }
                }
            });

            this.cvTrailerCollapse2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (trailerListSelected != null && trailerListSelected.size() >= 2) {
                        Asset tr = trailerListSelected.get(1);
                        if(tr != null && !tr.isByCarrier())
                            ShowEditTractorView(tr, 1, 2);
                        else
                            VehicleProfileActivity.this.StartSelectTrailerActivity();
                    }
                }
            });

            this.cvTrailerCollapse3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (trailerListSelected != null && trailerListSelected.size() >= 3) {
                        Asset tr = trailerListSelected.get(2);
                        if(tr != null && !tr.isByCarrier())
                            ShowEditTractorView(tr, 1, 3);
                        else
                            VehicleProfileActivity.this.StartSelectTrailerActivity();
                    }
                }
            });
        }

        //endregion
    }

    //endregion

    //region EVENTOS
    private void ShowEditTractorView(final Asset asset, final int type, final int position) {
        // Runs VehicleProfileEditDialog on the UI thread with the asset, its kind (0 tractor, 1
        // trailer) and its position (0 for the tractor, 1 to 3 for the trailer cards). Errors go
        // to Crashlytics.
        try {
            runOnUiThread(new VehicleProfileEditDialog(this, asset, type, position));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditTractorView: ", ex.getMessage());
        }
    }
    //endregion

    //region UTILS
    private void UpdateCardView(Asset asset, CardView cvTractor) {
        // Shows the card and fills its rows, using tractor labels for type 0 and trailer labels
        // otherwise; an empty or null value leaves the label with nothing after the colon. Rows
        // are only ever made visible here, apart from the ECM row. Any exception, such as a null
        // asset, is swallowed.
        try {
            cvTractor.setVisibility(View.VISIBLE);

            TextView tvNumberTractor, tvVinTractor, tvPlateTractor, tvStateTractor, tvEcmMAcTractor, tvForceEcmLink;
            LinearLayout llNumberTractor, llVinTractor, llPlateTractor, llStateTractor, llEcmMAcTractor, llForceEcmLink;

            tvNumberTractor = cvTractor.findViewById(R.id.tvNumber);
            tvVinTractor = cvTractor.findViewById(R.id.tvVin);
            tvPlateTractor = cvTractor.findViewById(R.id.tvPlate);
            tvStateTractor = cvTractor.findViewById(R.id.tvState);
            llNumberTractor = cvTractor.findViewById(R.id.llNumber);
            llVinTractor = cvTractor.findViewById(R.id.llVin);
            llPlateTractor = cvTractor.findViewById(R.id.llPlate);
            llStateTractor = cvTractor.findViewById(R.id.llState);
            llEcmMAcTractor = cvTractor.findViewById(R.id.llEcmMac);
            tvEcmMAcTractor = cvTractor.findViewById(R.id.tvEcmMac);

            llForceEcmLink = cvTractor.findViewById(R.id.llForceEcmLink);
            tvForceEcmLink = cvTractor.findViewById(R.id.tvForceEcmLink);

            if (asset.getNumber() != null && !asset.getNumber().isEmpty()) {

                String number = asset.getType() == 0 ? getString(R.string.tractor_number) : getString(R.string.trailer_number);
                tvNumberTractor.setText(number + ": " + asset.getNumber());
                llNumberTractor.setVisibility(View.VISIBLE);
            } else {
                String number = asset.getType() == 0 ? getString(R.string.tractor_number) : getString(R.string.trailer_number);
                tvNumberTractor.setText(number + ": ");
            }

            if (asset.getVin() != null && !asset.getVin().isEmpty())
            {
                String vin = asset.getType() == 0 ? getString(R.string.tractor_vin) : getString(R.string.tct_info_trailer_vin);
                // The VIN is shown without dashes, so a stored "-1ABC" displays as 1ABC.
                tvVinTractor.setText(vin + ": " + asset.getVin().replace("-", ""));
                llVinTractor.setVisibility(View.VISIBLE);
            }
            else {
                String vin = asset.getType() == 0 ? getString(R.string.tractor_vin) : getString(R.string.tct_info_trailer_vin);
                tvVinTractor.setText(vin + ": ");
            }

            if (asset.getPlate() != null && !asset.getPlate().isEmpty())
            {
                String plate = asset.getType() == 0 ? getString(R.string.tct_info_tractor_license_plate) : getString(R.string.tct_info_trailer_license_plate);
                tvPlateTractor.setText(plate + ": " + asset.getPlate());
                llPlateTractor.setVisibility(View.VISIBLE);
            }
            else {
                String plate = asset.getType() == 0 ? getString(R.string.tct_info_tractor_license_plate) : getString(R.string.tct_info_trailer_license_plate);
                tvPlateTractor.setText(plate + ": ");
            }

            if (asset.getRegistrationState() != null && !asset.getRegistrationState().isEmpty()) {
                String plate = asset.getType() == 0 ? getString(R.string.tct_info_tractor_registration) : getString(R.string.tct_info_trailer_registration);
                tvStateTractor.setText(plate + ": " + asset.getRegistrationState());
                llStateTractor.setVisibility(View.VISIBLE);
            }
            else {
                String state = asset.getType() == 0 ? getString(R.string.tct_info_tractor_registration) : getString(R.string.tct_info_trailer_registration);
                tvStateTractor.setText(state + ": ");
            }

            // The ECM row stays visible only for a tractor with an ECM address while the HOS
            // client forces the ECM link; then the force row is shown and the method returns. In
            // every other case the ECM row is hidden below, even when an address is present. The
            // force row is never hidden here.
            if(asset.getType() == 0 && asset.getEcmAddress()!= null && asset.getEcmAddress().length() > 0) {
                String ecmMac = getString(R.string.tractor_ecm_mac_address);
                tvEcmMAcTractor.setText(ecmMac + ": " + asset.getEcmAddress());
                llEcmMAcTractor.setVisibility(View.VISIBLE);

                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                if (hosClient != null && hosClient.getForceECMLinkConnection() == 1) {
                    llForceEcmLink.setVisibility(View.VISIBLE);
                    return;
                }
            }
            llEcmMAcTractor.setVisibility(View.GONE);

        }
        catch (Exception ignore) {}
    }
    /**
     * Gives the tractor with the same number the asset's flag and clears every other tractor, so
     * at most one stays selected.
     */
    private void UpdateTractorList(Asset asset){
        try{
            for (Asset tt: tractorList)
            {
                if(tt.getNumber().equals(asset.getNumber()))
                    tt.setSelected(asset.isSelected());
                else
                    tt.setSelected(false);

            }
        }catch (Exception ignore){}
    }
    /**
     * Redraws the cards from the picks in order. Index 0 goes on card 1, which is hidden when
     * nothing is picked; cards 2 and 3 are hidden first and shown only when indexes 1 and 2 exist.
     * The trailer flags are then resynced.
     */
    private void UpdateTrailersView(){
        if(trailerListSelected != null) {
            if (trailerListSelected.size() >= 1)
                UpdateCardView(trailerListSelected.get(0), cvTrailerCollapse);
            else
                cvTrailerCollapse.setVisibility(View.GONE);

            cvTrailerCollapse2.setVisibility(View.GONE);
            cvTrailerCollapse3.setVisibility(View.GONE);
            if (trailerListSelected.size() >= 2)
                UpdateCardView(trailerListSelected.get(1), cvTrailerCollapse2);
            if (trailerListSelected.size() >= 3)
                UpdateCardView(trailerListSelected.get(2), cvTrailerCollapse3);

            UpdateTrailerList(trailerListSelected);
        }
    }
    /**
     * Builds the odometer filter: an unsigned DigitsKeyListener that allows a decimal point, plus
     * a limit of 7 digits before the point and 2 after.
     */
    private InputFilter[] getFilter(EditText editTextFilter){
        InputFilter[] filterArray = new InputFilter[1];
        InputFilter filterEt = new DigitsKeyListener(false, true) {

            int beforeDecimal = 7, afterDecimal = 2;
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                try{
                    String test = source.toString();

                    String temp = editTextFilter.getText().toString();
                    // This branch runs when the field already has text and the insert is not the
                    // field's whole text. Otherwise, as for the first keystroke or a setText with
                    // the full value, the source passes unchanged, except that a lone "." becomes
                    // "0.".
                    if (!temp.equals(source.toString()) && dest.length() != 0) {
                        // The candidate is the current text with the source in place of the
                        // selection. It is checked before the digit rules of the parent filter run.
                        String textoTest = temp.subSequence(0, dstart) +  source.toString();
                        String textoTest0 = textoTest + temp.subSequence(dend, temp.length()).toString();
                        // Replacing all of the text with a point gives "0.".
                        if(textoTest0.equals("."))
                            return "0.";


                        // split drops trailing empty parts, so "12." gives one part and passes.
                        // Examples: typing 8 after "1234567" makes an 8-digit whole part and is
                        // dropped; typing 5 after "12.34" makes three decimals and is dropped.
                        String[]splits = textoTest0.split("\\.");
                        if(splits.length>=1) {

                            if (splits[0].length() > beforeDecimal) {
                                return "";
                            }
                            if(splits.length>=2)
                                if (splits[1].length() > afterDecimal)
                                    return "";
                        }
                        // Within the limits, the parent listener still removes anything other than
                        // digits and a single point.
                        return super.filter(source, start, end, dest, dstart, dend);
                    }
                    else if (test.equals("."))
                        return "0.";
                    return test;

                }
                catch (Exception ignore){}
                // Any exception drops the input.
                return "";
            }
        };

        filterArray[0] = filterEt;
        return filterArray;
    }
    /**
     * Saves the profile built from the picks and the visual odometer, then moves to the next
     * screen. It is called only after validation passes, with a non-null tractor.
     */
    private void saveVehicleProfile(String visualOdometer) {
        try {
                Driver driverAux = MySingleton.getInstance().getActiveDriver();
                // For a kilometer driver the reading is converted to miles and the int cast drops
                // the fraction, so a converted 62.9 is stored as 62.
                if(driverAux != null && driverAux.getDistanceUnitCode()==2)
                    visualOdometer = String.valueOf((int)Utils.ConvertKmToMiles(Double.valueOf(visualOdometer)));

                // An ECM VIN is kept unless it fails validateVin, differs from the tractor's VIN
                // and is not 17 characters long, all three at once. Example: any 17-character
                // value is kept even when validation fails. Without an ECM VIN, vin keeps its
                // earlier value.
                if (BluetoothService.getLastVINValue() != null
                        && BluetoothService.getLastVINValue().getValue() != null
                        && BluetoothService.getLastVINValue().getValue().length() > 0) {
                    vin = BluetoothService.getLastVINValue().getValue();

                    if(!Utils.validateVin(vin) && !tractorSelected.getVin().equals(vin) && vin.length() != 17)
                        vin = "";

                }

                String oldVin = "";
                // The stored VIN is compared without dashes, so a stored "-1ABC" and a tractor VIN
                // of 1ABC count as the same VIN.
                if (MySingleton.getInstance().getVehicleProfile() != null)
                    oldVin = MySingleton.getInstance().getVehicleProfile().getTractorVin().replace("-", "");

                boolean changeVIN = false;

                // A VIN change resets the ECM's last odometer and, with a driver, queues the new
                // VIN with the driver and co-driver ids (0 without a co-driver) and deletes the
                // DTC report.
                if (!this.tractorSelected.getVin().equals(oldVin)) {
                    changeVIN = true;

                    //Reset Last Odometer  Value
                    ECMDataManager.getInstance().resetLastOdometer();

                    if (driverAux != null) {
                        int coDriverId = 0;
                        if (MySingleton.getInstance().getCoDriver() != null)
                            coDriverId = MySingleton.getInstance().getCoDriver().getHosDriverId();

                        VehicleProfileBL.addNewVINToTransfer(driverAux.getHosDriverId(), coDriverId, this.tractorSelected.getVin(), driverAux.getHosClientId());
                        DTCCodeBL.deleteDTCReport();
                    }
                }

                // The VIN stored is the ECM one when they match, the previously stored form when
                // it matches the old VIN, and otherwise the VIN with its dashes removed and one
                // leading dash added, so 1ABC becomes -1ABC. The placeholder tractor keeps its
                // VIN. changeVIN was decided above, before this rewrite.
                if (this.tractorSelected.getVin().equals(vin)) {
                    this.tractorSelected.setVin(vin);
                } else if (this.tractorSelected.getVin().equals(oldVin)) {
                    if (MySingleton.getInstance().getVehicleProfile() != null)
                        this.tractorSelected.setVin(MySingleton.getInstance().getVehicleProfile().getTractorVin());
                } else if(!this.tractorSelected.getNumber().equals(getString(R.string.text_none))) {
                    this.tractorSelected.setVin("-" + this.tractorSelected.getVin().replace("-", ""));
                }

                double offsetVehicleMile = 0.0D;
                boolean changeTractor = false;
                // Without a stored profile the offset starts at 0 and the tractor counts as
                // unchanged.
                if (MySingleton.getInstance().getVehicleProfile() != null) {
                    String oldTractorNumber = MySingleton.getInstance().getVehicleProfile().getTractorNumber();// Se obtiene el numero del tractor anterior

                    offsetVehicleMile = MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile();
                    if (!oldTractorNumber.equals(this.tractorSelected.getNumber())) {
                        changeTractor = true;
                    }
                }

                double lastEcmVehicleMiles = Double.valueOf(visualOdometer);
                ECMDoubleValue lastOdometer = Utils.GetLastReadOdometerValueByTime();

                // With an ECM reading above 0 the offset is visual minus ECM: visual 120500
                // against ECM 120450 gives 50. Without one, a VIN or tractor change zeroes both
                // values; otherwise the ECM value is derived from the stored offset, 120500 - 50 =
                // 120450, and handed to BluetoothService when it is running and already holds a
                // value. A null reading object throws and ends in the not-saved message.
                if(lastOdometer.getValue()>0D)
                    offsetVehicleMile = lastEcmVehicleMiles - lastOdometer.getValue();
                else {
                    if(changeVIN || changeTractor) {
                        offsetVehicleMile = 0D;
                        lastOdometer.setValue(0D);
                    }
                    else
                        lastOdometer.setValue(lastEcmVehicleMiles - offsetVehicleMile);

                    if(BluetoothService.isRunning() &&
                            BluetoothService.getLastOdometerValue() != null)
                        BluetoothService.setLastOdometerValue(lastOdometer);
                }

                VehicleProfile vp = null;


                if(this.tractorSelected !=  null) {
                    vp = new VehicleProfile();
                    vp.setTractorNumber(this.tractorSelected.getNumber());
                    vp.setTractorVin(this.tractorSelected.getVin());
                    vp.setTractorLicensePlate(this.tractorSelected.getPlate());
                    vp.setTractorRegistration(this.tractorSelected.getRegistrationState());
                    vp.setHosAssetSubTypeId(this.tractorSelected.getSubtypeId());
                    vp.setFuelType(this.tractorSelected.getFuelType());

                    // Trailer slots follow list order, with VIN dashes removed; slots beyond the
                    // list size stay unset.
                    if(trailerListSelected != null && trailerListSelected.size() >= 1)
                    {
                        Asset f = trailerListSelected.get(0);
                        vp.setTrailerNumber(f.getNumber());
                        vp.setTrailerVin(f.getVin().replace("-", ""));
                        vp.setTrailerLicensePlate(f.getPlate());
                        vp.setTrailerRegistration(f.getRegistrationState());
                    }
                    if(trailerListSelected != null && trailerListSelected.size() >= 2)
                    {
                        Asset f = trailerListSelected.get(1);
                        vp.setTrailerNumber2(f.getNumber());
                        vp.setTrailerVin2(f.getVin().replace("-", ""));
                        vp.setTrailerLicensePlate2(f.getPlate());
                        vp.setTrailerRegistration2(f.getRegistrationState());
                    }
                    if(trailerListSelected != null && trailerListSelected.size() >= 3)
                    {
                        Asset f = trailerListSelected.get(2);
                        vp.setTrailerNumber3(f.getNumber());
                        vp.setTrailerVin3(f.getVin().replace("-", ""));
                        vp.setTrailerLicensePlate3(f.getPlate());
                        vp.setTrailerRegistration3(f.getRegistrationState());
                    }

                    // The visual reading in miles, the offset and the ECM reading worked out above
                    // are stored together.
                    vp.setVisualVehicleMile(Double.valueOf(visualOdometer));
                    vp.setOffsetVehicleMile(offsetVehicleMile);
                    vp.setEcmVehicleMiles(lastOdometer.getValue());
                    vp.setLastEcmVehicleMiles(lastOdometer);

                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    // The client id comes from the driver, else from the HOS client, else 0.
                    vp.setHosClientId(driverAux != null ? driverAux.getHosClientId() : hosClient != null ? hosClient.getHosClientId():0);
                    // Keeping the same tractor number keeps the stored home base and asset id; a
                    // different tractor takes both from the tractor, so the placeholder brings
                    // Core.ASSET_ID_NOME.
                    if (MySingleton.getInstance().getVehicleProfile() != null && vp.getTractorNumber().equals(MySingleton.getInstance().getVehicleProfile().getTractorNumber())) {
                        vp.setHomeBaseId(MySingleton.getInstance().getVehicleProfile().getHosHomeBaseId());
                        vp.setHosAssetId(MySingleton.getInstance().getVehicleProfile().getHosAssetId());
                    }
                    else {
                        vp.setHomeBaseId(this.tractorSelected.getHosHomeBaseId());
                        vp.setHosAssetId(this.tractorSelected.getAssetId());
                    }
                }

                boolean vehicleProfAdded = false;
                // The result of AddVehicleProfile decides between moving on and showing the red
                // not-saved message.
                if (vp != null)
                    vehicleProfAdded = VehicleProfileBL.AddVehicleProfile(vp);

                if (vehicleProfAdded) {
                    tvConfirmation.setText(R.string.vehicle_profile_saved);
                    tvConfirmation.setTextColor(Color.rgb(0, 153, 0));

                    //Verifica si el dispositivo tiene un conductor logeado
                    if (driverAux == null) {
                        //Loguea o borra datos de ECM
                        ELD eld = MySingleton.getInstance().getEld();
                        if (eld != null) {
                            // With logging checked, the ECM log file is deleted on every save; the
                            // ELD is written only when the flag changed.
                            int log_ecm_data = logEcmDataCheckBox.isChecked() ? 1 : 0 ;
                            if (log_ecm_data == 1)
                                Utils.DeleteECMLogFile();

                            if (log_ecm_data != eld.getLogEcmData()) {
                                eld.setLogEcmData(log_ecm_data);
                                EldBL.AddEld(eld);
                            }

                        }

                        Bundle b = new Bundle();
                        b.putString("origin", "vehicle_profile");

                        Intent intent;
                        // Without a driver the next screen is the DVIR dashboard in DVIR
                        // configuration, otherwise the device list in Bluetooth configuration,
                        // otherwise the diagnostic dashboard.
                        if(!Utils.isDVIRConfig()){
                            if(Utils.isBluetoothConfig())
                                intent = new Intent(this, DeviceListActivity.class);
                            else
                                intent = new Intent(this, DiagnosticDashboardActivity.class);
                        }
                        else
                            intent = new Intent(this, DashboardDVIRActivity.class);
                        intent.putExtras(b);
                        startActivity(intent);

                    } else {
                        if(Utils.isBluetoothConfig()) {
                            ELD device = MySingleton.getInstance().getEld();
                            if (device != null) {
                                // The forced ECM link is cleared first and set again only when the
                                // client forces it and the tractor has an ECM address. A stored
                                // device address that differs, ignoring case, is disconnected
                                // before the tractor's address replaces it. The ELD is saved in
                                // either case.
                                device.setForceECMLinkConnection(0);
                                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                                if (hosClient != null && hosClient.getForceECMLinkConnection() == 1 && tractorSelected.getEcmAddress() != null && tractorSelected.getEcmAddress().length() > 0) {

                                    if (device.getDeviceAddress() != null && !tractorSelected.getEcmAddress().toUpperCase().equals(device.getDeviceAddress().toUpperCase()))
                                        BluetoothConnectionManager.getInstance().disconnectDevice(true);

                                    device.setForceECMLinkConnection(1);
                                    device.setDeviceAddress(tractorSelected.getEcmAddress().toUpperCase());
                                }
                                EldBL.AddEld(device);
                            }
                        }

                        // Reads as (origin is login) or a tractor change or a VIN change. Outside
                        // DVIR configuration, the drivers of this vehicle are downloaded when
                        // VerifyDriversInCurrentCMV holds, else both events and drivers.
                        if (origin != null && origin.equals("login") || changeTractor || changeVIN ) {

                            int coId = 0;
                            if (MySingleton.getInstance().getCoDriver() != null)
                                coId = MySingleton.getInstance().getCoDriver().getHosDriverId();

                            if(!Utils.isDVIRConfig()) {
                                if (EventBL.VerifyDriversInCurrentCMV(driverAux.getHosDriverId(), coId, vp.getTractorNumber(), vp.getTractorVin()))
                                    VehicleProfileBL.DownloadDriversByCMV(vp);
                                else
                                    VehicleProfileBL.DownloadEventsAndDriversByCMV(vp);
                            }
                        }

                        // DVIR reports are refreshed only for drivers with DVIR access and only
                        // when the tractor or VIN changed, using the profile's client and asset
                        // ids.
                        if (driverAux.getDvirAccess() == 1 && (changeVIN || changeTractor)) {
                            //Actualiza los reportes de DVIR
                            DVIRReportsRequest dvirRequest = new DVIRReportsRequest();
                            dvirRequest.setHOSClientId(vp.getHosClientId());
                            dvirRequest.setHOSDriverId(driverAux.getHosDriverId());
                            dvirRequest.setTractorId(vp.getHosAssetId());
                            dvirRequest.setTractorNumber(vp.getTractorNumber());
                            new UpdateDVIRTaskController().execute(dvirRequest);
                        }

                        Intent intent;
                        Bundle bundle = new Bundle();
                        bundle.putString("origin", "vehicle_profile");

                        // The login flag is added only for the login origin.
                        if (origin != null && origin.equals("login"))
                            bundle.putBoolean("login", true);

                        bundle.putString("origin", "vehicle_profile");

                        if(!Utils.isDVIRConfig()) {
                            // In Bluetooth configuration the device list opens when no device is
                            // connected or the tractor or VIN changed, unless the user came from
                            // DVIR reports. Otherwise origin picks the screen: login goes to the
                            // diagnostic dashboard, dvir_reports to reports, support to login
                            // without extras, and anything else, null included, to the main
                            // screen.
                            if (Utils.isBluetoothConfig() &&
                                    (!BluetoothConnectionManager.getInstance().isDeviceConnected() || changeTractor || changeVIN)) {
                                if (origin != null && origin.equals("dvir_reports")) {
                                    intent = new Intent(this, ReportsActivity.class);
                                } else {
                                    intent = new Intent(this, DeviceListActivity.class);
                                }
                                intent.putExtras(bundle);
                            }
                            else{
                                if(origin!=null && origin.equals("login")){
                                    intent = new Intent(this, DiagnosticDashboardActivity.class);
                                    intent.putExtras(bundle);
                                }else if (origin != null && origin.equals("dvir_reports")) {
                                    intent = new Intent(this, ReportsActivity.class);
                                    intent.putExtras(bundle);
                                }
                                else if(origin!=null && origin.equals("support")){
                                    intent = new Intent(this, LoginActivity.class);
                                }else {
                                    intent = new Intent(this, PrincipalActivity.class);
                                    intent.putExtras(bundle);
                                }
                            }
                        }
                        else {
                            // In DVIR configuration the user returns to reports when they came
                            // from there, otherwise goes to the DVIR dashboard.
                            if (origin != null && origin.equals("dvir_reports")) {
                                intent = new Intent(this, ReportsActivity.class);
                            } else {
                                intent = new Intent(this, DashboardDVIRActivity.class);
                            }
                            intent.putExtras(bundle);
                        }

                        startActivity(intent);
                    }

                    // The screen closes only after a successful save; on failure it stays open
                    // with the red message.
                    finish();

                } else {
                    tvConfirmation.setText(R.string.vehicle_profile_not_saved);
                    tvConfirmation.setTextColor(Color.RED);
                }

        } catch (Exception e) {
            // Steps already taken are not undone: an exception after the VIN check can leave the
            // ECM odometer reset, the VIN queued and tractorSelected's VIN rewritten.
            tvConfirmation.setText(R.string.vehicle_profile_not_saved);
            tvConfirmation.setTextColor(Color.RED);
        }
    }
    /**
     * Clears the selected flag of the first trailer in trailerList with an equal asset id, then
     * removes the first pick equal to the asset. Unlike UpdateTrailerList, it matches by id, not
     * by number.
     */
    private void updateTrailerList(Asset asset)
    {
        try {
            for (Asset f: trailerList)
                if(f.getAssetId().equals(asset.getAssetId())) {
                    f.setSelected(false);
                    break;
                }
            trailerListSelected.remove(asset);
        } catch (Exception ignore) {}
    }
    /**
     * Dismissed in onPause when it is showing.
     */
    AlertDialog alertDialogOdometer;

    //endregion

    //region OVERRIDE
    public void StartSelectTractorActivity() {
        // Opens tractor selection with the current tractor, hiding the keyboard first, under
        // request code 200; the pick comes back through onActivityResult.
        Intent intent = new Intent(this, SelectTractorActivity.class);
        intent.setAction("action_select_tractor");
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("tractor_selected", this.tractorSelected);
        intent.putExtras(mBundle);
        Utils.hideKeyboard(this);
        startActivityForResult(intent, 200);
    }

    public void StartSelectTrailerActivity() {
        Intent intent = new Intent(this, SelectTrailerActivity.class);
        intent.setAction("action_select_trailer");
        Bundle mBundle = new Bundle();
        // trailerListSelected is always an ArrayList in the shown code, which is Serializable.
        mBundle.putSerializable("trailer_selected",(Serializable) trailerListSelected);
        intent.putExtras(mBundle);
        Utils.hideKeyboard(this);
        startActivityForResult(intent, 200);
    }

    /**
     * Android passes the request code first and the result code second, so customCode holds the
     * result code and must be 300; the action on the returned intent tells which selection it
     * answers.
     */
    @Override
    public void onActivityResult(int resultCode, int customCode, @Nullable Intent intentRet) {
        super.onActivityResult(resultCode, customCode, intentRet);
        if (customCode == 300 && intentRet != null) {
            try {
                Bundle bundle = intentRet.getExtras();
                if (bundle != null) {

                    if (intentRet.getAction() != null && intentRet.getAction().equals("action_select_tractor")) {
                        // If the box was checked, its listener clears the tractor and the odometer
                        // fields before the returned tractor is taken; a null tractor leaves none
                        // selected.
                        cbNotTractor.setChecked(false);
                        this.tractorSelected = (Asset) bundle.getSerializable("tractor_selected");
                        if (this.tractorSelected != null) {
                            UpdateTractorList(this.tractorSelected);
                            UpdateCardView(tractorSelected, cvTractorCollapse);
                        }
                    }
                    else if (intentRet.getAction() != null && intentRet.getAction().equals("action_select_trailer")) {
                        List<Asset> list = (List<Asset>)bundle.getSerializable("trailer_selected");
                        if(list != null) {
                            // If the no-tractor box was checked, unchecking it here also clears
                            // tractorSelected and the odometer fields through the listener.
                            cbNotTractor.setChecked(false);
                            // Three returned trailers replace the picks outright.
                            if(list.size() == 3)
                            {
                                trailerListSelected = new ArrayList<>();
                                trailerListSelected.addAll(list);
                            }
                            else if(list.size() == 2){
                                if(trailerListSelected.size() != 0) {
                                    List<Asset> assetsToRemove = new ArrayList<>();
                                    for (Asset asset : trailerListSelected)
                                        if (asset.isByCarrier())
                                            assetsToRemove.add(asset);

                                    trailerListSelected.removeAll(assetsToRemove);

                                    if(trailerListSelected.size() > 1) {
                                        if (trailerListSelected.size() == 2) {
                                            trailerListSelected.remove(1);
                                        } else if (trailerListSelected.size() == 3) {
                                            trailerListSelected.remove(1);
                                            trailerListSelected.remove(1);
                                        }
                                    }
                                }
                                else
                                    trailerListSelected = new ArrayList<>();

                                trailerListSelected.addAll(list);
                            }
                            else if(list.size() == 1) {


                                // With one returned, a carrier trailer first drops the carrier
                                // picks, a list still at three loses index 2, and the trailer is
                                // appended.
                                Asset asset = list.get(0);

                                if(asset.isByCarrier())
                                {
                                    List<Asset> assetsToRemove = new ArrayList<>();

                                    for (Asset as : trailerListSelected )
                                        if(as.isByCarrier())
                                            assetsToRemove.add(as);

                                    trailerListSelected.removeAll(assetsToRemove);
                                }

                                if(trailerListSelected.size() > 2)
                                    trailerListSelected.remove(2);

                                trailerListSelected.add(asset);
                            }
                            else{
                                // Any other size, such as none, keeps only the manually entered
                                // picks.
                                List<Asset> assetsToRemove = new ArrayList<>();
                                for (Asset asset : trailerListSelected)
                                    if (asset.isByCarrier())
                                        assetsToRemove.add(asset);

                                trailerListSelected.removeAll(assetsToRemove);
                            }

                        }
                        // Cards are redrawn in the new order, even when the returned list was
                        // null.
                        UpdateTrailersView();
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Back presses are consumed without calling super, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }

    //endregion

    //region OVERRIDE
    @Override
    public void onCreate(Bundle bundle) {
        // origin is read only when the intent has extras. The picks list must exist before
        // LoadingUI because the checkbox listener and the restore use it. Assets load first
        // because the restore looks tractors up in tractorList, and LoadingEvent needs the save
        // button that LoadingUI finds.
        super.onCreate(bundle);
        setContentView(R.layout.activity_vehicle_profile);
        setTitle(getString(R.string.vehicle_profile));
        if (getIntent() != null && getIntent().getExtras() != null)
            this.origin = getIntent().getExtras().getString("origin", "login");

        if(trailerListSelected == null)
            trailerListSelected = new ArrayList<>();

        LoadingAssets();
        LoadingUI();
        LoadingEvent();
    }
    /**
     * Closes the odometer dialog if it is showing when the activity pauses.
     */
    @Override
    public void onPause() {
        super.onPause();

          if (this.alertDialogOdometer != null && this.alertDialogOdometer.isShowing()) {
            this.alertDialogOdometer.dismiss();
        }
    }
    //endregion
}
