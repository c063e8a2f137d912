/*
 * Collects and records the closing part of a vehicle inspection report: odometer, seal number,
 * remarks, vehicle condition, location, photos and role signatures. Every input writes into the
 * shared static InspectionActivity.report. reportProgress, copied from InspectionActivity in
 * onViewCreated, decides which role's remark, name and signature are touched. onViewCreated wires
 * the fields and condition choices once, and onResume runs initUI each time to refresh the photo
 * and signature counters and attach the upload checks. The signature dialog saves a white-backed
 * JPEG through addSignatureToGallery and saveBitmapToJPGNew, and dialogOpenedCode survives
 * recreation so the dialog can be reopened.
 */
package apollo.hos.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import apollo.hos.InspectionActivity;
import apollo.hos.PicturesActivity;
import apollo.hos.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.gcacace.signaturepad.views.SignaturePad;

import interfaces.IUpdateLocationSelected;
import interfaces.OnReadyToUploadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.VehicleCondition;
import modelClasses.dvir.CalculateDVIRRemarksCharacterLimits;
import modelClasses.dvir.DVIRDefectsStatus;
import modelClasses.dvir.DVIRProgress;
import modelClasses.geolocation.GeoLocation;

import services.GPSService;

import utils.AlertDialogsUtils;
import utils.DialogHandler;
import utils.MySingleton;
import utils.Utils;
import utils.ViewManager;

/**
 * Implements the location-search callbacks, so the search dialog opened from ivSearchLocation
 * reports back through OnLocationSelected or CancelLocationSelected.
 */
public class InspectionRemarksFragment extends Fragment implements IUpdateLocationSelected {
    private View btnCamera;
    private View btnSigns;
    /**
     * Root view set in onViewCreated; initUI looks up its buttons here, so onViewCreated must have
     * run before onResume calls initUI.
     */
    private View container;
    private ImageView imgCamera;
    private ImageView imgSigns;
    private EditText mEditLocation;
    private EditText mEditOdometer;
    private LinearLayout llCdtGood;
    private LinearLayout llCdtCorrected;
    private LinearLayout llCdtCorrectedNotDefects;
    private LinearLayout llCdtDefectsNeedBeCorrected;
    private ImageView rbCdtGood;
    private ImageView rbCdtCorrected;
    private ImageView rbCdtCorrectedNotDefects;
    private ImageView rbCdtDefectsNeedBeCorrected;
    private ImageView ivSearchLocation;
    /**
     * Defaults to the driver stage and is replaced in onViewCreated when a report exists. Code
     * compares it with DVIRProgress codes, treating any code below CERTIFIED_BY_MECHANIC as a
     * driver stage.
     */
    private int reportProgress = DVIRProgress.CERTIFIED_BY_DRIVER.getCode();
    /**
     * Passed to ShowDialogForSign as the default signer name, which becomes the title and stored
     * name for the mechanic and other stages.
     */
    private String inspectorName = "";
    public static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Set to 1 once the signature dialog is shown, and back to 0 on Cancel or a successful Accept.
     * It is written to the saved state so onViewCreated can reopen the dialog.
     */
    private int dialogOpenedCode = 0;

    /**
     * If the current stage has no signature yet, reuses a signature image already on storage for
     * the active driver. Nothing happens when there is no active driver, the id is 0 or the file
     * is absent, and any exception is swallowed so UI setup goes on.
     */
    private void LoadStorageImageSign(){
        try{
            if(InspectionActivity.report.getSignatureList(reportProgress).size() == 0){
                Driver mDriver = MySingleton.getInstance().getActiveDriver();
                int DriverId = 0;
                if(mDriver != null){
                    DriverId = mDriver.getHosDriverId();
                }

                if(DriverId > 0){
                    // Uses the same name that addSignatureToGallery writes for the driver stage:
                    // driver id 42 gives SIGN_42.jpg, so a signature saved earlier is picked up.
                    File sign = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", DriverId));
                    if(sign.exists()){
                        InspectionActivity.report.setDriverSignature(sign);
                    }
                }
            }
        }catch(Exception e){}
    }

    @SuppressLint("SetTextI18n")
    private void ShowDialogForSign(String defaultName, int signType){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_signature, null, false);

        alertDialogBuilder.setCancelable(false).setView(view);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        TextView mtvTitle = (TextView) view.findViewById(R.id.mtvTitle);
        final SignaturePad mSignaturePad = (SignaturePad)view.findViewById(R.id.signature_pad);
        final LinearLayout mLinearLayoutSignature = (LinearLayout)view.findViewById(R.id.llSignature);
        final ImageView mImageViewSignature = (ImageView)view.findViewById(R.id.ivSignature);

        Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
        final Button btnClear = (Button)view.findViewById(R.id.btnClear);
        final Button btnSignAgain = (Button)view.findViewById(R.id.btnSignAgain);
        final Button btnAccept = (Button)view.findViewById(R.id.btnAccept);
        TextView text_signature_pad_description = (TextView)view.findViewById(R.id.signature_pad_description);

        Driver mDriver = MySingleton.getInstance().getActiveDriver();
        Driver mCoDriver = MySingleton.getInstance().getCoDriver();
        // The pad description switches to the declaration text when either the driver or the
        // co-driver has rule set 5 or 6.
        if (mDriver != null && (mDriver.getRuleSet() == 5 || mDriver.getRuleSet() == 6)) {
            text_signature_pad_description.setText(getString(R.string.text_declare));
        }

        if (mCoDriver != null && (mCoDriver.getRuleSet() == 5 || mCoDriver.getRuleSet() == 6)) {
            text_signature_pad_description.setText(getString(R.string.text_declare));
        }

        // Chooses which stored file counts as the existing signature. For the driver and
        // co-driver, the first file is used only when its name is SIGN_<that person's id>.jpg. The
        // mechanic uses index 1 and the other role index 2, and only when the list is long enough;
        // a list of size 1 for the mechanic leaves sign null, so the pad is shown.
        if(!InspectionActivity.report.getSignatureList(signType).isEmpty()){
            File sign = null;
            if(signType == DVIRProgress.CERTIFIED_BY_DRIVER.getCode()){
                if(InspectionActivity.report.getSignatureList(signType).get(0).getName().equalsIgnoreCase("SIGN_" + mDriver.getHosDriverId() + ".jpg")){
                    sign = InspectionActivity.report.getSignatureList(signType).get(0);
                }
            } else if (signType == DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode()) {
                if (mCoDriver != null) {
                    if (InspectionActivity.report.getSignatureList(signType).get(0).getName().equalsIgnoreCase("SIGN_" + mCoDriver.getHosDriverId() + ".jpg")) {
                        sign = InspectionActivity.report.getSignatureList(signType).get(0);
                    }
                }
            } else if (signType == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()){
                if(InspectionActivity.report.getSignatureList(signType).size() > 1){
                    sign = InspectionActivity.report.getSignatureList(signType).get(1);
                }
            } else if (signType == DVIRProgress.CERTIFIED_BY_OTHER.getCode()){
                if(InspectionActivity.report.getSignatureList(signType).size() > 2){
                    sign = InspectionActivity.report.getSignatureList(signType).get(2);
                }
            }

            if(sign != null){
                // Both caches are turned off, so a file rewritten under the same name is read
                // again from disk instead of showing an older image.
                Glide
                        .with(getActivity())
                        .load(sign)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(mImageViewSignature);

                mSignaturePad.setVisibility(View.GONE);
                mLinearLayoutSignature.setVisibility(View.VISIBLE);
                btnClear.setVisibility(View.GONE);
                btnAccept.setVisibility(View.GONE);
                btnSignAgain.setVisibility(View.VISIBLE);
            } else {
                // No matching file for this role, so the pad is shown for a fresh signature; the
                // Clear button keeps whatever visibility the layout gives it.
                mLinearLayoutSignature.setVisibility(View.GONE);
                mSignaturePad.setVisibility(View.VISIBLE);
                btnAccept.setVisibility(View.VISIBLE);
                btnSignAgain.setVisibility(View.GONE);
            }
        } else {
            mLinearLayoutSignature.setVisibility(View.GONE);
            mSignaturePad.setVisibility(View.VISIBLE);
            btnAccept.setVisibility(View.VISIBLE);
            btnSignAgain.setVisibility(View.GONE);
        }

        // The description becomes the name addSignatureToGallery stores. The driver stage uses the
        // active driver's full name when there is one. The mechanic and other stages also show the
        // default name as the dialog title. The co-driver stage and any other code take the
        // default name.
        final String description;
        if (signType == DVIRProgress.CERTIFIED_BY_DRIVER.getCode()){
            if (mDriver != null) {
                description = mDriver.getFirstName() + " " + mDriver.getLastName();
            } else {
                description = defaultName;
            }
        } else if (signType == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()){
            mtvTitle.setText(defaultName != null ? defaultName : "");
            description = defaultName;
        } else if (signType == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
            mtvTitle.setText(defaultName != null ? defaultName : "");
            description = defaultName;
        } else {
            description = defaultName;
        }

        // Resetting the flag stops onViewCreated from reopening the dialog after recreation.
        btnCancel.setOnClickListener(view1 -> {alertDialog.dismiss(); dialogOpenedCode = 0;});
        btnClear.setOnClickListener(view1 -> mSignaturePad.clear());
        // Swaps the shown image for an empty pad, so the role can replace an existing signature.
        btnSignAgain.setOnClickListener(view1 -> {
            mLinearLayoutSignature.setVisibility(View.GONE);
            mSignaturePad.setVisibility(View.VISIBLE);
            btnClear.setVisibility(View.VISIBLE);
            btnAccept.setVisibility(View.VISIBLE);
            btnSignAgain.setVisibility(View.GONE);
        });
        // Saves the transparent-background bitmap. On success the dialog closes, the flag resets,
        // and the signature button's badge is rebuilt from the signature count for this signType.
        // On failure the dialog stays open and a toast reports the error.
        btnAccept.setOnClickListener(view1 -> {
            boolean success = addSignatureToGallery(mSignaturePad.getTransparentSignatureBitmap(), description);
            if (success) {
                alertDialog.dismiss();
                dialogOpenedCode = 0;
                if (InspectionActivity.report.getSignatureList(signType) != null && InspectionActivity.report.getSignatureList(signType).size() > 0){
                    imgSigns.setImageDrawable(ViewManager.buildCounterDrawable(InspectionActivity.report.getSignatures(signType), R.drawable.ic_border_color_black, getContext(), R.layout.counter_menuitem_layout));
                    imgSigns.setVisibility(View.VISIBLE);
                } else{
                    imgSigns = new ImageView(getActivity());
                    imgSigns.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(getActivity(),getString(R.string.error_unable_to_store_signature), Toast.LENGTH_SHORT).show();
            }
        });

        // Clear and Accept are enabled only after something has been drawn, and are disabled and
        // dimmed again when the pad is cleared.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                // Enable save button
                btnClear.setEnabled(true);
                btnClear.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_text_button));
                btnAccept.setEnabled(true);
                btnAccept.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_text_button));
            }

            @Override
            public void onClear() {
                //Disable save button
                btnClear.setEnabled(false);
                btnClear.setTextColor(ContextCompat.getColor(getActivity(), R.color.statusDisabledTextColor));
                btnAccept.setEnabled(false);
                btnAccept.setTextColor(ContextCompat.getColor(getActivity(), R.color.statusDisabledTextColor));
            }
        });
        alertDialog.show();
        // The flag is set after show(), so a later onSaveInstanceState records the dialog as open.
        dialogOpenedCode = 1;
    }

    /**
     * Marks exactly one of the four condition images as checked and stores the condition on the
     * report. The images are updated only for these four values, but the report is always updated.
     */
    private void changeCondition(VehicleCondition condition) {
        switch (condition) {
            case SATISFACTORY:
                rbCdtGood.setImageResource(R.drawable.baseline_radio_button_checked_black);
                rbCdtCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
                rbCdtCorrectedNotDefects.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
                rbCdtDefectsNeedBeCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
                break;

            case DEFECTS_CORRECTED:
                rbCdtGood.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
                rbCdtCorrected.setImageResource(R.drawable.baseline_radio_button_checked_black);
                rbCdtCorrectedNotDefects.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
                rbCdtDefectsNeedBeCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
                break;

            case DEFECTS_NOT_CORRECTED:
                rbCdtGood.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
                rbCdtCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
                rbCdtCorrectedNotDefects.setImageResource(R.drawable.baseline_radio_button_checked_black);
                rbCdtDefectsNeedBeCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
                break;

            case DEFECTS_NEED_BE_CORRECTED:
                rbCdtGood.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
                rbCdtCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
                rbCdtCorrectedNotDefects.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
                rbCdtDefectsNeedBeCorrected.setImageResource(R.drawable.baseline_radio_button_checked_black);
                break;
        }

        InspectionActivity.report.setCondition(condition);
    }

    /**
     * Runs on every onResume, so the photo and signature counters pick up changes made while
     * another screen, such as PicturesActivity, was in front. Click listeners are set again each
     * time.
     */
    private void initUI() {
        btnCamera = container.findViewById(R.id.button_camera);
        imgCamera = btnCamera.findViewById(R.id.img_camera);
        // The camera icon carries a badge with the number of pictures already attached to the
        // report.
        imgCamera.setImageDrawable(ViewManager.buildCounterDrawable(InspectionActivity.report.getPictures().size(), R.drawable.ic_camera_alt_black, getContext(), R.layout.counter_menuitem_layout));

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens PicturesActivity only when the device reports a camera; otherwise the
                // click does nothing.
                if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    // Camera exists? Launch a new activity to take the picture
                    Intent intent = new Intent(getActivity(), PicturesActivity.class);
                    // Started from the host activity, so the result with request code 303 goes to
                    // the activity's onActivityResult, not to this fragment's.
                    getActivity().startActivityForResult(intent, 303);
                }
            }
        });
        // The button is hidden but keeps its space when the active driver's photo setting is 0. It
        // stays visible when there is no active driver.
        if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getTakeDVIRPhotoEnabled() == 0) {
            btnCamera.setVisibility(View.INVISIBLE);
        } else {
            btnCamera.setVisibility(View.VISIBLE);
        }

        btnSigns = container.findViewById(R.id.button_signs);
        imgSigns = btnSigns.findViewById(R.id.img_signs);
        // Only driver stages fall back to the stored driver signature file.
        if(reportProgress < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()){
            LoadStorageImageSign();
        }

        imgSigns.setImageDrawable(ViewManager.buildCounterDrawable(InspectionActivity.report.getSignatures(reportProgress), R.drawable.ic_border_color_black, getContext(), R.layout.counter_menuitem_layout));

        btnSigns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDialogForSign(inspectorName, reportProgress);
            }
        });

        // Upload runs its checks in a fixed order and stops at the first failure: location,
        // odometer, driver signature at driver stages, mechanic signature when the condition is
        // DEFECTS_CORRECTED at the mechanic stage, carrier signature at the other stage, then
        // total remark length.
        container.findViewById(R.id.button_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEditLocation.getText().toString().length() == 0) {
                    mEditLocation.setError(getString(R.string.location_empty));
                    return;
                } else if (mEditOdometer.getText().toString().length() == 0) {
                    mEditOdometer.setError(getString(R.string.odometer_empty));
                    return;
                }

                if(InspectionActivity.report.getDriverSignature() == null && reportProgress < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()){
                    DialogHandler.showMessage(getActivity(), getString(R.string.error_driver_signature_empty_title), getString(R.string.error_driver_signature_empty_message), false, null, null);
                    return;
                }

                if(InspectionActivity.report.getCondition() == VehicleCondition.DEFECTS_CORRECTED && InspectionActivity.report.getMechanicSignature() == null && reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()){
                    DialogHandler.showMessage(getActivity(), getString(R.string.error_mechanic_signature_empty_title), getString(R.string.error_mechanic_signature_empty_message), false, null, null);
                    return;
                }

                if(InspectionActivity.report.getCarrierSignature() == null && reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()){
                    DialogHandler.showMessage(getActivity(), getString(R.string.text_inspector_signature_empty), getString(R.string.message_inspector_signature_empty), false, null, null);
                    return;
                }
                
                // The helper counts remark characters across the report and the activity's
                // trailers; a total of 2049 is rejected, while 2048 passes.
                int totalCharactersRemarksV2 = CalculateDVIRRemarksCharacterLimits.calculateRemarksLength(InspectionActivity.report, InspectionActivity.trailers);
                if (totalCharactersRemarksV2 > 2048){
                    DialogHandler.showMessage(getActivity(), getString(R.string.alert), getString(R.string.dvir_remark_max_length_warning, 2048), false, null, null);
                    return;
                }

                // Upload goes ahead only when the current stage has at least one signature; with
                // none it returns silently. Location is copied into the report only here, and
                // onReadyToSave runs before onReadyToUpload. The host activity must be an
                // InspectionActivity that implements OnReadyToUploadListener, or the casts throw
                // ClassCastException.
                if(InspectionActivity.report.getSignatures(reportProgress) > 0){
                    InspectionActivity.report.setLocation(mEditLocation.getText().toString());
                    ((InspectionActivity) getActivity()).onReadyToSave();
                    ((OnReadyToUploadListener) getActivity()).onReadyToUpload();
                }
            }
        });
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public InspectionRemarksFragment() {

    }

    public static Fragment newInstance() {
        return new InspectionRemarksFragment();
    }

    /**
     * Writes the name both to the report's flat field and to the other-party data block; the
     * driver and mechanic setters below follow the same pattern to keep both places in step.
     */
    private void setCarrierName(String carrierName){
        InspectionActivity.report.setCarrierName(carrierName);
        InspectionActivity.report.getOtherData().setName(carrierName);
    }

    private void setDriverName(String driverName){
        InspectionActivity.report.setDriverName(driverName);
        InspectionActivity.report.getDriverData().setName(driverName);
    }

    private void setMechanicName(String mechanicName){
        InspectionActivity.report.setMechanicName(mechanicName);
        InspectionActivity.report.getMechanicData().setName(mechanicName);
    }

    /**
     * Prefills the odometer. A positive last reading is shifted by the vehicle profile's offset;
     * otherwise the profile's visual mileage is used. Example: a reading of 1000.0 with offset 5.0
     * gives 1005.0. A driver distance unit code of 2 converts the value to kilometers and switches
     * the hint's unit.
     */
    private void setupOdometer(View v) {
        mEditOdometer = v.findViewById(R.id.edit_odometer);

        Double lastReadOdometer = Utils.GetLastReadOdometer();
        Double odometer = 0.0;

        if (lastReadOdometer > 0) {
            odometer = lastReadOdometer + MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile();
        } else {
            odometer = MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile();
        }

        int unitID = R.string.miles;
        if (MySingleton.getInstance().getActiveDriver() != null) {
            if (MySingleton.getInstance().getActiveDriver().getDistanceUnitCode() == 2) {
                odometer = Utils.ConvertMilesToKm(odometer);
                unitID = R.string.kilometers;
            }
        }
        String unit = getString(unitID);
        mEditOdometer.setHint(getString(R.string.odometer_reading, unit));

        try {
            // A value of 0.0 leaves the field empty and the report's odometer untouched. The text
            // is set before the watcher is added, so the report is updated directly here.
            if (odometer != 0.0) {
                mEditOdometer.setText(String.valueOf(odometer));
                InspectionActivity.report.setOdometer(String.valueOf(odometer));
            }
        } catch (Exception e) {}

        // Keeps the report's odometer equal to whatever is typed, including an empty string.
        mEditOdometer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                InspectionActivity.report.setOdometer(editable.toString());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all wiring happens in onViewCreated and initUI.
        return inflater.inflate(R.layout.fragment_inspection_remarks, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initUI is re-run here instead of once, so counters are current each time the fragment
        // returns to the foreground.
        initUI();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Only the dialog flag is saved; the report's data lives on InspectionActivity.
        savedInstanceState.putInt("dialogOpenedCode", this.dialogOpenedCode);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View mView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(mView, savedInstanceState);
        this.container = mView;

        // Without a report, reportProgress and inspectorName keep their defaults.
        if (InspectionActivity.report != null) {
            this.reportProgress = InspectionActivity.reportProgress;
            this.inspectorName = InspectionActivity.inspectorName;
        }

        setupOdometer(mView);

        EditText edit_seal_number = mView.findViewById(R.id.edit_seal_number);
        edit_seal_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // A null editable stores an empty seal number instead of null.
                if (editable != null) {
                    InspectionActivity.report.setSealNumber(editable.toString());
                } else {
                    InspectionActivity.report.setSealNumber("");
                }
            }
        });

        EditText edit_remarks = mView.findViewById(R.id.edit_remarks);
        // The existing remarks are set before the watcher is added, so this prefill does not
        // rewrite the report.
        edit_remarks.setText(InspectionActivity.report.getRemarks());
        edit_remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (InspectionActivity.report != null) {
                    String remarks = editable != null ? editable.toString() : "";
                    // Each edit goes to the remark of the current role's data block: driver
                    // stages, mechanic or other. The flat remarks field is always updated, even
                    // for a code that matches none of the three.
                    if(reportProgress < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()){
                        InspectionActivity.report.getDriverData().setRemark(remarks);
                    } else if(reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                        InspectionActivity.report.getMechanicData().setRemark(remarks);
                    } else if(reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                        InspectionActivity.report.getOtherData().setRemark(remarks);
                    }
                    InspectionActivity.report.setRemarks(remarks);
                }
            }
        });

        llCdtGood = mView.findViewById(R.id.ll_condition_good);
        llCdtCorrected = mView.findViewById(R.id.ll_condition_defects_corrected);
        llCdtCorrectedNotDefects = mView.findViewById(R.id.ll_condition_defects_not_corrected);
        llCdtDefectsNeedBeCorrected = mView.findViewById(R.id.ll_condition_need_be_corrected);

        llCdtGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCondition(VehicleCondition.SATISFACTORY);
            }
        });
        llCdtCorrected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCondition(VehicleCondition.DEFECTS_CORRECTED);
            }
        });
        llCdtCorrectedNotDefects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCondition(VehicleCondition.DEFECTS_NOT_CORRECTED);
            }
        });
        llCdtDefectsNeedBeCorrected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCondition(VehicleCondition.DEFECTS_NEED_BE_CORRECTED);
            }
        });

        rbCdtGood = mView.findViewById(R.id.rb_condition_good);
        rbCdtCorrected = mView.findViewById(R.id.rb_condition_defects_corrected);
        rbCdtCorrectedNotDefects = (ImageView) mView.findViewById(R.id.rb_condition_defects_not_corrected);
        rbCdtDefectsNeedBeCorrected = (ImageView) mView.findViewById(R.id.rb_condition_need_be_corrected);

        // The starting condition comes from the report's defect status for the current stage.
        // REPAIR_NEED selects DEFECTS_NOT_CORRECTED, enables only the two defect options and greys
        // out the other two. REPAIR_MADE selects DEFECTS_CORRECTED, and any other status selects
        // SATISFACTORY; in both of those cases only the first two options stay enabled. This
        // replaces any condition already on the report each time the view is created.
        VehicleCondition UIcondition;
        if (InspectionActivity.report != null && InspectionActivity.report.ExistDefectiveItem(InspectionActivity.reportProgress) == DVIRDefectsStatus.REPAIR_NEED.ordinal()) {
            UIcondition = VehicleCondition.DEFECTS_NOT_CORRECTED;

            changeCondition(UIcondition);
            llCdtGood.setEnabled(false);
            llCdtCorrected.setEnabled(false);
            rbCdtGood.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));
            rbCdtCorrected.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));

            llCdtCorrectedNotDefects.setEnabled(true);
            llCdtDefectsNeedBeCorrected.setEnabled(true);
            rbCdtCorrectedNotDefects.setColorFilter(ContextCompat.getColor(getContext(), R.color.checkBoxColorTint));
            rbCdtDefectsNeedBeCorrected.setColorFilter(ContextCompat.getColor(getContext(), R.color.checkBoxColorTint));
        } else {
            if (InspectionActivity.report != null && InspectionActivity.report.ExistDefectiveItem(InspectionActivity.reportProgress) == DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                UIcondition = VehicleCondition.DEFECTS_CORRECTED;
            } else {
                UIcondition = VehicleCondition.SATISFACTORY;
            }
            changeCondition(UIcondition);
            llCdtGood.setEnabled(true);
            llCdtCorrected.setEnabled(true);
            rbCdtGood.setColorFilter(ContextCompat.getColor(getContext(), R.color.checkBoxColorTint));
            rbCdtCorrected.setColorFilter(ContextCompat.getColor(getContext(), R.color.checkBoxColorTint));

            llCdtCorrectedNotDefects.setEnabled(false);
            llCdtDefectsNeedBeCorrected.setEnabled(false);
            rbCdtCorrectedNotDefects.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));
            rbCdtDefectsNeedBeCorrected.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray));
        }
        InspectionActivity.report.setCondition(UIcondition);

        mEditLocation = (EditText) mView.findViewById(R.id.edit_location);

        // The GPS source depends on the DVIR configuration, but the rule is the same: prefill
        // "<city>, <state>" only when the city is non-empty and neither the city nor the state is
        // "Unknown".
        if(!Utils.isDVIRConfig()){
            GPSLocation gpsLocation = GPSService.getGpsLocation();
            if (gpsLocation != null && gpsLocation.getCity() != null && gpsLocation.getCity().length() > 0 && !"Unknown".equals(gpsLocation.getCity()) && !"Unknown".equals(gpsLocation.getState())) {
                mEditLocation.setText(String.format("%s, %s", gpsLocation.getCity(), gpsLocation.getState()));
            }
        } else {
            GPSLocation gpsLocation = GPSService.getGpsLocationDVIR();
            if (gpsLocation != null && gpsLocation.getCity() != null && gpsLocation.getCity().length() > 0 && !"Unknown".equals(gpsLocation.getCity()) && !"Unknown".equals(gpsLocation.getState())) {
                mEditLocation.setText(String.format("%s, %s", gpsLocation.getCity(), gpsLocation.getState()));
            }
        }

        ivSearchLocation = mView.findViewById(R.id.ivSearchLocation);
        ivSearchLocation.setVisibility(View.VISIBLE);
        // Clears focus from the location field, shows a loading dialog and opens the location
        // search with this fragment as the callback. The loading dialog is hidden in
        // OnLocationSelected or CancelLocationSelected.
        ivSearchLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditLocation.clearFocus();
                AlertDialogsUtils.ShowLoadingDialog(getActivity(), getString(R.string.text_loading_geolocations), true);
                Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "", 0, 0, MySingleton.getInstance().getActiveDriver(), InspectionRemarksFragment.this, getActivity());
            }
        });

        // Reopens the signature dialog if it was showing when the state was saved.
        if (savedInstanceState != null) {
            dialogOpenedCode = savedInstanceState.getInt("dialogOpenedCode", dialogOpenedCode);
            if (dialogOpenedCode == 1) {
                ShowDialogForSign(this.inspectorName, this.reportProgress);
            }
        }
    }

    @Override
    public void CancelLocationSelected() {
        // A failure while hiding the loading dialog is reported to Crashlytics instead of being
        // thrown.
        try{
            AlertDialogsUtils.HideLoadingDialog(getActivity());
        }catch(Exception e){
            Utils.SendErrorToFirebaseCrashlytics("InspectionRemarkFragment.CloseGeolocationDialog: ", e.getMessage());
        }
    }

    @Override
    public void OnLocationSelected(GeoLocation Item) {
        // Only the text field is updated; the report's location is written from this field when
        // Upload is pressed.
        AlertDialogsUtils.HideLoadingDialog(getActivity());
        if(null != Item){
            if (null != mEditLocation){
                mEditLocation.setText(Item.GetDescription());
            }
        }
    }

    /**
     * Saves the signature under the current stage's role and records both the file and its Base64
     * encoding in the report. Returns false when the encoding is empty or an IOException reaches
     * this method.
     */
    public boolean addSignatureToGallery(Bitmap signature, String description) {
        boolean result = false;
        String encoded = "";
        try {
            File photo;

            // Seconds since the epoch, used only in mechanic and other-party file names, so each
            // of those signings writes a new file.
            long timestamp = System.currentTimeMillis() / 1000;
            // At the driver stage the file is SIGN_<driver id>.jpg and is overwritten on each
            // signing. With no active driver the id stays 0, giving SIGN_0.jpg.
            if(reportProgress == DVIRProgress.CERTIFIED_BY_DRIVER.getCode()){
                setDriverName(description);
                Driver mDriver = MySingleton.getInstance().getActiveDriver();

                int DriverId = 0;
                if(mDriver != null){
                    DriverId = mDriver.getHosDriverId();
                }

                photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", DriverId));
                encoded = saveBitmapToJPGNew(signature, photo);
                InspectionActivity.report.setDriverSignature(photo);
                InspectionActivity.report.getDriverData().setSignature(encoded);
                InspectionActivity.report.getDriverData().setHosDriverId(DriverId);
            } else if(reportProgress == DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode()){
                setDriverName(description);
                Driver mCoDriver = MySingleton.getInstance().getCoDriver();

                int DriverId = 0;
                if (mCoDriver != null) {
                    DriverId = mCoDriver.getHosDriverId();
                }

                photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", DriverId));
                encoded = saveBitmapToJPGNew(signature, photo);
                InspectionActivity.report.setDriverSignature(photo);
                InspectionActivity.report.getDriverData().setSignature(encoded);
                InspectionActivity.report.getDriverData().setHosDriverId(DriverId);
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                setMechanicName(description);

                // Spaces are removed from the mechanic name; for example "Mech One" at timestamp
                // 1000 gives SIGN_MechOne_1000.jpg.
                photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s_%s.jpg", Utils.replaceCharacters(InspectionActivity.report.getMechanicName(), " ", ""), String.valueOf(timestamp)));
                encoded = saveBitmapToJPGNew(signature, photo);
                InspectionActivity.report.setMechanicSignature(photo);
                InspectionActivity.report.getMechanicData().setSignature(encoded);
            } else {
                setCarrierName(description);

                photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s_%s.jpg", Utils.replaceCharacters(InspectionActivity.report.getCarrierName(), " ", ""), String.valueOf(timestamp)));
                encoded = saveBitmapToJPGNew(signature, photo);
                InspectionActivity.report.setCarrierSignature(photo);
                InspectionActivity.report.getOtherData().setSignature(encoded);

                // At the other stage, when the report has no mechanic signature and an empty
                // mechanic name, and notMechanicReview is set, the same file, name and encoding
                // also fill the mechanic slot.
                if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode() && InspectionActivity.report.getMechanicSignature() == null && InspectionActivity.report.getMechanicName().length() == 0) {
                    if (InspectionActivity.notMechanicReview) {
                        setMechanicName(description);
                        InspectionActivity.report.setMechanicSignature(photo);
                        InspectionActivity.report.getMechanicData().setSignature(encoded);
                    }
                }
            }

            // Success depends only on a non-empty encoding, and saveBitmapToJPGNew returns "" on
            // any failure.
            result = !encoded.isEmpty();
        } catch (IOException e) {
            Utils.SendErrorToFirebaseCrashlytics("InspectionActivity.addSignatureToGallery ", e.getMessage());
        }

        return result;
    }

    /**
     * Writes the signature to the given file as a JPEG at quality 100 and returns the Base64 form
     * of the exact bytes written. Any existing file at that path is deleted first.
     */
    public String saveBitmapToJPGNew(Bitmap bitmap, File photo) throws IOException {
        try {
            if (photo.exists()) {
                photo.delete();
            }

            // JPEG has no alpha channel, so the signature is drawn over a white-filled copy to
            // give a white background.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            FileOutputStream fos = new FileOutputStream(photo);

            byte[] data = Utils.GeByteFromBitmap(newBitmap, Bitmap.CompressFormat.JPEG, 100);

            fos.write(data);
            fos.close();
            return Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("InspectionActivity.saveBitmapToJPGNew ", e.getMessage());
        }
        // Any failure gives an empty encoding instead of an exception, so addSignatureToGallery
        // returns false.
        return "";
    }
}
