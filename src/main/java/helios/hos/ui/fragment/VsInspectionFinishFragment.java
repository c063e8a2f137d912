/*
 * A fragment for the last step of a DVIR inspection. It pre-fills odometer and location, and
 * collects seal number, notes, photos, a signature and a vehicle condition. Each value is written
 * straight into the static report held by VsDVIRInspectionActivity. reportProgress, copied from
 * that activity, decides which party (driver, co-driver, mechanic or other) receives signatures,
 * names and remarks. A signature is drawn in a dialog, flattened onto white, saved as a JPEG in
 * the HOS album directory and stored Base64-encoded in the party's data. On Canadian rule sets or
 * forms the location can't be typed and is picked through VsGeolocationActivity. refreshPage
 * limits which condition switches are enabled based on the report's defect status.
 */
package helios.hos.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import apollo.hos.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.interfaces.UIRefreshPage;
import helios.hos.ui.activity.VsDVIRInspectionActivity;
import helios.hos.ui.activity.VsGeolocationActivity;
import helios.hos.ui.activity.VsPhotosActivity;

import interfaces.IUpdateLocationSelected;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.VehicleCondition;
import modelClasses.dvir.DVIRDefectsStatus;
import modelClasses.dvir.DVIRProgress;
import modelClasses.geolocation.GeoLocation;

import services.GPSService;

import utils.MySingleton;
import utils.Utils;

public class VsInspectionFinishFragment extends Fragment implements IUpdateLocationSelected, UIRefreshPage {

    private static final String TAG = "VsInspectionFinishFragment";
    /**
     * Static fields, so they hold the switch views bound by the most recent LoadingUI call.
     * changeCondition keeps exactly one of the four checked when it is given one of the four
     * conditions.
     */
    public static SwitchMaterial smSatisfactoryCondition, smDefectsCorrected, smDefectsDontNeedCorrected, smDefectsNeedCorrected;
    private View root;
    /**
     * reportProgress starts at the driver-certification code and is replaced in InitUI when the
     * activity's report exists. It then chooses the signature list, party data and remark slot
     * used by every dialog here.
     */
    private int reportProgress = DVIRProgress.CERTIFIED_BY_DRIVER.getCode(), dialogOpenedCode = 0; // 1 while a dialog is open
    private TextInputLayout tilOdometer, tilSerialNumber, tilLocation;
    private MaterialTextView mtvCounterPhotos, mtvCounterSignatures, mtvSatisfactoryCondition, mtvDefectsCorrected, mtvDefectsDontNeedCorrected, mtvDefectsNeedCorrected;
    private LinearLayoutCompat llAddNotes;
    private ConstraintLayout llPhotos, llSignDVIR;
    /**
     * Copied from the activity in InitUI. It is the signer name for the mechanic, other and
     * co-driver steps, and the dialog title for the mechanic and other steps.
     */
    private String inspectorName = "";
    /**
     * Holds the last loading dialog shown, so HideLoadingDialog can dismiss it from the location
     * callbacks.
     */
    private AlertDialog loadingDialog;

    @SuppressLint("UseCompatLoadingForDrawables")
    ActivityResultLauncher<Intent> GeoLocationActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            GeoLocation geoLocation = (GeoLocation) result.getData().getSerializableExtra("LOCATION");
            if (geoLocation != null && geoLocation.getGeoGraphicalName().length() > 0) {
                tilLocation.getEditText().setText(geoLocation.getGeoGraphicalName());
            }
        }
        result.getResultCode();
    });

    @SuppressLint("SetTextI18n")
    private void LoadingEvent() {
        // Load TextBox
        setupOdometer();
        ShowLocation();

        tilSerialNumber.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable stores an empty seal number rather than leaving the previous
                // value.
                if (s != null) {
                    VsDVIRInspectionActivity.report.setSealNumber(s.toString());
                } else {
                    VsDVIRInspectionActivity.report.setSealNumber("");
                }
            }
        });

        // Add Notes
        llAddNotes.setOnClickListener(v -> ShowDialogForRemark());

        // Photos
        if (VsDVIRInspectionActivity.report.getPictures() != null && VsDVIRInspectionActivity.report.getPictures().size() > 0) {
            // The badge shows the picture count, for example "3" for three pictures. A null or
            // empty list hides it.
            mtvCounterPhotos.setText(Integer.toString(VsDVIRInspectionActivity.report.getPictures().size()));
            mtvCounterPhotos.setVisibility(View.VISIBLE);
        } else {
            mtvCounterPhotos.setVisibility(View.GONE);
        }

        // Verify permission settings for photos
        if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getTakeDVIRPhotoEnabled() == 0) {
            // Photos are hidden only when there is an active driver whose photo flag is 0. With no
            // active driver the tile stays visible.
            llPhotos.setVisibility(View.GONE);
        } else {
            llPhotos.setVisibility(View.VISIBLE);
        }

        llPhotos.setOnClickListener(v -> {
            // Taps do nothing on devices without any camera. Request code 303 goes through the
            // host activity's startActivityForResult, so the result is delivered to that activity
            // rather than to this fragment.
            PackageManager packageManager = getActivity().getPackageManager();
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                Intent intent = new Intent(getActivity(), VsPhotosActivity.class);
                getActivity().startActivityForResult(intent, 303);
            }
        });

        // Load the stored driver signature before the mechanic step
        if (reportProgress < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
            // This runs before the signature badge below is computed, so the badge reflects the
            // report after any stored file has been attached.
            LoadStorageImageSign();
        }

        // Signatures
        if (VsDVIRInspectionActivity.report.getSignatureList(reportProgress) != null && VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size() > 0) {
            mtvCounterSignatures.setText(Integer.toString(VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size()));
            mtvCounterSignatures.setVisibility(View.VISIBLE);
        } else {
            mtvCounterSignatures.setVisibility(View.GONE);
        }

        // Passes the fields captured by InitUI. ShowDialogForSign's parameters shadow these fields
        // of the same name.
        llSignDVIR.setOnClickListener(v -> ShowDialogForSign(inspectorName, reportProgress));

        // DVIR Condition
        smSatisfactoryCondition.setOnClickListener(v -> changeCondition(VehicleCondition.SATISFACTORY));
        // Each switch goes through changeCondition instead of its own toggle, so tapping an
        // already checked switch leaves it checked and the four behave as a single choice.
        smDefectsCorrected.setOnClickListener(v -> changeCondition(VehicleCondition.DEFECTS_CORRECTED));
        smDefectsDontNeedCorrected.setOnClickListener(v -> changeCondition(VehicleCondition.DEFECTS_NOT_CORRECTED));
        smDefectsNeedCorrected.setOnClickListener(v -> changeCondition(VehicleCondition.DEFECTS_NEED_BE_CORRECTED));
    }

    private void LoadingUI() {
        // Must run after root is inflated and before LoadingEvent, which uses every view bound
        // here.
        tilOdometer = root.findViewById(R.id.tilOdometer);
        tilSerialNumber = root.findViewById(R.id.tilSerialNumber);
        tilLocation = root.findViewById(R.id.tilLocation);
        llAddNotes = root.findViewById(R.id.llAddNotes);
        llPhotos = root.findViewById(R.id.llPhotos);

        llSignDVIR = root.findViewById(R.id.llSignDVIR);

        mtvCounterPhotos = root.findViewById(R.id.mtvCounterPhotos);
        mtvCounterSignatures = root.findViewById(R.id.mtvCounterSignatures);

        mtvSatisfactoryCondition = root.findViewById(R.id.mtvSatisfactoryCondition);
        mtvDefectsCorrected = root.findViewById(R.id.mtvDefectsCorrected);
        mtvDefectsDontNeedCorrected = root.findViewById(R.id.mtvDefectsDontNeedCorrected);
        mtvDefectsNeedCorrected = root.findViewById(R.id.mtvDefectsNeedCorrected);

        smSatisfactoryCondition = root.findViewById(R.id.smSatisfactoryCondition);
        smDefectsCorrected = root.findViewById(R.id.smDefectsCorrected);
        smDefectsDontNeedCorrected = root.findViewById(R.id.smDefectsDontNeedCorrected);
        smDefectsNeedCorrected = root.findViewById(R.id.smDefectsNeedCorrected);
    }

    public static VsInspectionFinishFragment newInstance() {
        return new VsInspectionFinishFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // InitUI must come first, because LoadingEvent reads reportProgress and inspectorName to
        // pick signature lists and remark slots.
        root = inflater.inflate(R.layout.fragment_vs_inspection_finish, container, false);
        // Init UI
        InitUI();
        // Loading UI
        LoadingUI();
        // Loading Events
        LoadingEvent();

        // This flag is restored after recreation. A saved 1 reopens the signature dialog, and
        // ShowLoadingDialog sets it to 0.
        if (savedInstanceState != null) {
            dialogOpenedCode = savedInstanceState.getInt("dialogOpenedCode", dialogOpenedCode);
            if (dialogOpenedCode == 1) {
                // Only the open flag is saved in the bundle. The dialog is rebuilt from the
                // report's signature list as it stands now.
                ShowDialogForSign(inspectorName, reportProgress);
            }
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();

        // Signatures Counter
        if (VsDVIRInspectionActivity.report.getSignatureList(reportProgress) != null && VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size() > 0) {
            mtvCounterSignatures.setText(Integer.toString(VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size()));
            mtvCounterSignatures.setVisibility(View.VISIBLE);
        } else {
            mtvCounterSignatures.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the dialog flag is saved here. Everything else the screen edits lives in the static
        // report.
        outState.putInt("dialogOpenedCode", dialogOpenedCode);
        super.onSaveInstanceState(outState);
    }

    private void changeCondition(VehicleCondition vehicleCondition) {
        // Checks the chosen switch and clears the other three. A value matching none of the four,
        // such as null, leaves the switches untouched but is still stored in the report.
        if (vehicleCondition == VehicleCondition.SATISFACTORY) {
            smSatisfactoryCondition.setChecked(true);
            smDefectsCorrected.setChecked(false);
            smDefectsDontNeedCorrected.setChecked(false);
            smDefectsNeedCorrected.setChecked(false);
        } else if (vehicleCondition == VehicleCondition.DEFECTS_CORRECTED) {
            smSatisfactoryCondition.setChecked(false);
            smDefectsCorrected.setChecked(true);
            smDefectsDontNeedCorrected.setChecked(false);
            smDefectsNeedCorrected.setChecked(false);
        } else if (vehicleCondition == VehicleCondition.DEFECTS_NOT_CORRECTED) {
            smSatisfactoryCondition.setChecked(false);
            smDefectsCorrected.setChecked(false);
            smDefectsDontNeedCorrected.setChecked(true);
            smDefectsNeedCorrected.setChecked(false);
        } else if (vehicleCondition == VehicleCondition.DEFECTS_NEED_BE_CORRECTED) {
            smSatisfactoryCondition.setChecked(false);
            smDefectsCorrected.setChecked(false);
            smDefectsDontNeedCorrected.setChecked(false);
            smDefectsNeedCorrected.setChecked(true);
        }

        VsDVIRInspectionActivity.report.setCondition(vehicleCondition);
    }

    private void ShowLoadingDialog(String message) {
        // The dialog cannot be cancelled by the user, so only HideLoadingDialog removes it.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View view = layoutInflater.inflate(R.layout.dialog_vs_loading, null);

        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(false);

        MaterialTextView mtvMessage = view.findViewById(R.id.mtvMessage);
        mtvMessage.setText(message);

        loadingDialog = dialogBuilder.create();
        loadingDialog.show();

        // Resetting the flag means a fragment recreated while this dialog is up does not reopen
        // the signature dialog.
        dialogOpenedCode = 0;
    }

    private void HideLoadingDialog() {
        // The null and isShowing checks make repeated calls, or a call before any loading dialog
        // exists, a no-op.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void CloseGeolocationDialog() {
        HideLoadingDialog();
    }

    private void InitUI() {
        // With no report, the default driver-certification code and an empty inspector name
        // remain.
        if (VsDVIRInspectionActivity.report != null) {
            reportProgress = VsDVIRInspectionActivity.reportProgress;
            inspectorName = VsDVIRInspectionActivity.inspectorName;
        }
    }

    /**
     * Runs only when the current signature list is empty. It looks for SIGN_<hosDriverId>.jpg in
     * the HOS album directory, for example SIGN_1234.jpg for id 1234, and attaches it as the
     * driver signature if the file exists. A missing driver or an id of 0 skips the lookup. Any
     * exception, such as a null list, is reported to Crashlytics instead of being thrown.
     */
    private void LoadStorageImageSign() {
        try {
            if (VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size() == 0) {
                Driver driver = MySingleton.getInstance().getActiveDriver();
                File file;
                int hosDriverId = 0;
                if (driver != null) {
                    hosDriverId = driver.getHosDriverId();
                }

                if (hosDriverId > 0) {
                    file = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", hosDriverId));
                    if (file.exists()) {
                        VsDVIRInspectionActivity.report.setDriverSignature(file);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".LoadStorageImageSign: ", e.getMessage());
        }
    }

    @SuppressLint("SetTextI18n")
    private void ShowDialogForSign(String inspectorName, int reportProgress) {
        // Builds a non-cancellable signature dialog. It either previews an already stored
        // signature with a Sign Again button, or shows an empty pad with Accept. Only Accept
        // writes to the report.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View view = layoutInflater.inflate(R.layout.dialog_vs_signature, null, false);

        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(view);

        AlertDialog alertDialog = dialogBuilder.create();

        MaterialTextView mtvTitle = view.findViewById(R.id.mtvTitle);
        SignaturePad signaturePad = view.findViewById(R.id.signature_pad);
        LinearLayoutCompat llSignature = view.findViewById(R.id.llSignature);
        AppCompatImageView acivSignature = view.findViewById(R.id.acivSignature);
        MaterialButton mbCancel = view.findViewById(R.id.mbCancel);
        MaterialButton mbClear = view.findViewById(R.id.mbClear);
        MaterialButton mbSignAgain = view.findViewById(R.id.mbSignAgain);
        MaterialButton mbAccept = view.findViewById(R.id.mbAccept);
        TextView tvDesc = view.findViewById(R.id.signature_pad_description);

        Driver mainDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();

        // Rule set 5 or 6 on either the main driver or the co-driver switches the description to
        // the declaration text. Both checks set the same string.
        if (mainDriver != null && (mainDriver.getRuleSet() == 5 || mainDriver.getRuleSet() == 6)) {
            tvDesc.setText(getString(R.string.text_declare));
        }

        if (coDriver != null && (coDriver.getRuleSet() == 5 || coDriver.getRuleSet() == 6)) {
            tvDesc.setText(getString(R.string.text_declare));
        }

        boolean showSignPad = true;

        // The previewed file depends on progress. The mechanic step uses index 1 and the other
        // step index 2, each only if the list is long enough. The driver and co-driver steps use
        // index 0 only when its name matches SIGN_<their id>.jpg ignoring case, for example
        // "sign_77.JPG" for id 77.
        File sign = null;
        if (!VsDVIRInspectionActivity.report.getSignatureList(reportProgress).isEmpty()) {
            if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                if (VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size() > 1) {
                    sign = VsDVIRInspectionActivity.report.getSignatureList(reportProgress).get(1);
                }
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) {
                if (VsDVIRInspectionActivity.report.getSignatureList(reportProgress).get(0).getName().equalsIgnoreCase("SIGN_" + mainDriver.getHosDriverId() + ".jpg")) {
                    sign = VsDVIRInspectionActivity.report.getSignatureList(reportProgress).get(0);
                }
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode()) {
                if (coDriver != null) {
                    if (VsDVIRInspectionActivity.report.getSignatureList(reportProgress).get(0).getName().equalsIgnoreCase("SIGN_" + coDriver.getHosDriverId() + ".jpg")) {
                        sign = VsDVIRInspectionActivity.report.getSignatureList(reportProgress).get(0);
                    }
                }
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                if (VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size() > 2) {
                    sign = VsDVIRInspectionActivity.report.getSignatureList(reportProgress).get(2);
                }
            }
            if (sign != null) {
                // Both Glide caches are skipped because re-signing deletes and rewrites the same
                // SIGN_<id>.jpg path, and a cached copy would show the earlier signature.
                Glide.with(getActivity()).load(sign).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(acivSignature);
                showSignPad = false;
            }
        }

        // The pad branch does not set Clear's visibility, so it keeps the layout's setting until
        // Sign Again makes it visible.
        if (showSignPad) {
            llSignature.setVisibility(View.GONE);
            signaturePad.setVisibility(View.VISIBLE);
            mbAccept.setVisibility(View.VISIBLE);
            mbSignAgain.setVisibility(View.GONE);
        } else {
            llSignature.setVisibility(View.VISIBLE);
            signaturePad.setVisibility(View.GONE);
            mbClear.setVisibility(View.GONE);
            mbAccept.setVisibility(View.GONE);
            mbSignAgain.setVisibility(View.VISIBLE);
        }

        String inspectorNameTmp = "";
        // The mechanic and other steps show and record inspectorName. The driver step records the
        // main driver's first and last name. Every remaining case records inspectorName, and those
        // branches leave the title unset.
        if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
            inspectorNameTmp = inspectorName;
            mtvTitle.setText(inspectorName != null ? inspectorName : "");
        } else if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
            inspectorNameTmp = inspectorName;
            mtvTitle.setText(inspectorName != null ? inspectorName : "");
        } else {
            if (mainDriver != null && reportProgress == DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) {
                inspectorNameTmp = mainDriver.getFirstName() + " " + mainDriver.getLastName();
            } else {
                inspectorNameTmp = inspectorName;
            }
        }

        // Copied into an effectively final local so the Accept lambda can capture it.
        String finalInspectorName = inspectorNameTmp;
        mbCancel.setOnClickListener(v -> {
            alertDialog.dismiss();
            // Cancel and a successful Accept reset the dialog flag to 0.
            dialogOpenedCode = 0;
        });
        mbClear.setOnClickListener(v -> signaturePad.clear());
        // Swaps the preview for an empty pad. The stored file is replaced only when Accept later
        // succeeds.
        mbSignAgain.setOnClickListener(v -> {
            llSignature.setVisibility(View.GONE);
            signaturePad.setVisibility(View.VISIBLE);
            mbClear.setVisibility(View.VISIBLE);
            mbAccept.setVisibility(View.VISIBLE);
            mbSignAgain.setVisibility(View.GONE);
        });
        mbAccept.setOnClickListener(v -> {
            // On failure the dialog stays open and a toast is shown, so the driver can retry
            // without losing the drawing.
            if (addSignatureToGallery(signaturePad.getTransparentSignatureBitmap(), finalInspectorName)) {
                alertDialog.dismiss();
                dialogOpenedCode = 0;
                // Signatures Counter
                if (VsDVIRInspectionActivity.report.getSignatureList(reportProgress) != null && VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size() > 0) {
                    mtvCounterSignatures.setText(Integer.toString(VsDVIRInspectionActivity.report.getSignatureList(reportProgress).size()));
                    mtvCounterSignatures.setVisibility(View.VISIBLE);
                } else {
                    mtvCounterSignatures.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_unable_to_store_signature), Toast.LENGTH_SHORT).show();
            }
        });

        // Clear and Accept are enabled only while the pad holds strokes, so an empty pad cannot be
        // accepted once it has been cleared.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onClear() {
                // Disable Clear and Accept buttons

                mbClear.setEnabled(false);
                mbClear.setTextColor(ContextCompat.getColor(getActivity(), R.color.statusDisabledTextColor));

                mbAccept.setEnabled(false);
                mbAccept.setTextColor(ContextCompat.getColor(getActivity(), R.color.statusDisabledTextColor));
            }

            @Override
            public void onSigned() {
                // Enable Clear and Accept buttons

                mbClear.setEnabled(true);
                mbClear.setTextColor(ContextCompat.getColor(getActivity(), R.color.saveTextColor));

                mbAccept.setEnabled(true);
                mbAccept.setTextColor(ContextCompat.getColor(getActivity(), R.color.saveTextColor));
            }
        });

        alertDialog.show();
        // Set after show(). onSaveInstanceState stores it, and Cancel, a successful Accept or
        // ShowLoadingDialog reset it.
        dialogOpenedCode = 1;
    }

    /**
     * Deletes any existing file and draws the bitmap over a white canvas of the same size, since
     * JPEG has no alpha and transparent strokes would otherwise lose their background. It writes
     * the JPEG bytes at quality 100 and returns the Base64 of those same bytes. Any exception is
     * logged and yields an empty string instead of being thrown.
     */
    public String saveBitmapToJPGNew(Bitmap bitmap, File photo) throws IOException {
        String encodedImage = "";
        try {
            if (photo.exists()) {
                photo.delete();
            }
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            FileOutputStream out = new FileOutputStream(photo);
            byte[] imageBytes = Utils.GeByteFromBitmap(newBitmap, Bitmap.CompressFormat.JPEG, 100);
            out.write(imageBytes);
            out.close();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".saveBitmapToJPGNew: ", e.getMessage());
        }

        return encodedImage;
    }

    /**
     * The file name depends on progress. The driver and co-driver use SIGN_<hosDriverId>.jpg, with
     * id 0 giving SIGN_0.jpg when no driver is set. The mechanic and other use the name with
     * spaces removed plus a seconds timestamp, for example "A B" at 1000 gives SIGN_AB_1000.jpg.
     * Co-driver signatures are written to the report's driver signature and driver data, like the
     * main driver's.
     */
    public boolean addSignatureToGallery(Bitmap signature, String inspectorName) {
        boolean result = false;
        String signSaved = "";
        try {
            File photo = null;
            // Seconds resolution means two saves for the same name within one second share a file,
            // which saveBitmapToJPGNew deletes and rewrites.
            long timestampInSeconds = System.currentTimeMillis() / 1000;

            if (reportProgress == DVIRProgress.CERTIFIED_BY_DRIVER.getCode()) {
                setDriverName(inspectorName);

                Driver driver = MySingleton.getInstance().getActiveDriver();
                int hosDriverId = 0;
                if (driver != null) {
                    hosDriverId = driver.getHosDriverId();
                }

                photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", hosDriverId));
                signSaved = saveBitmapToJPGNew(signature, photo);
                VsDVIRInspectionActivity.report.setDriverSignature(photo);
                VsDVIRInspectionActivity.report.getDriverData().setSignature(signSaved);
                VsDVIRInspectionActivity.report.getDriverData().setHosDriverId(hosDriverId);

            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode()) {
                setDriverName(inspectorName);

                Driver coDriver = MySingleton.getInstance().getCoDriver();
                int hosDriverId = 0;
                if (coDriver != null) {
                    hosDriverId = coDriver.getHosDriverId();
                }

                photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", hosDriverId));
                signSaved = saveBitmapToJPGNew(signature, photo);
                VsDVIRInspectionActivity.report.setDriverSignature(photo);
                VsDVIRInspectionActivity.report.getDriverData().setSignature(signSaved);
                VsDVIRInspectionActivity.report.getDriverData().setHosDriverId(hosDriverId);

            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                // The name is set before the file path is built, so the file name uses the name
                // being signed now.
                setMechanicName(inspectorName);

                photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s_%s.jpg", Utils.replaceCharacters(VsDVIRInspectionActivity.report.getMechanicName(), " ", ""), String.valueOf(timestampInSeconds)));
                signSaved = saveBitmapToJPGNew(signature, photo);
                VsDVIRInspectionActivity.report.setMechanicSignature(photo);
                VsDVIRInspectionActivity.report.getMechanicData().setSignature(signSaved);
            } else {
                // Every progress code other than driver, co-driver and mechanic lands here and is
                // recorded as the carrier or other party.
                setCarrierName(inspectorName);

                photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s_%s.jpg", Utils.replaceCharacters(VsDVIRInspectionActivity.report.getCarrierName(), " ", ""), String.valueOf(timestampInSeconds)));
                signSaved = saveBitmapToJPGNew(signature, photo);
                VsDVIRInspectionActivity.report.setCarrierSignature(photo);
                VsDVIRInspectionActivity.report.getOtherData().setSignature(signSaved);

                // On the other step, when no mechanic has signed or been named and the activity's
                // notMechanicReview flag is set, the same file, name and Base64 are also copied
                // into the mechanic slot.
                if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode() && VsDVIRInspectionActivity.report.getMechanicSignature() == null && VsDVIRInspectionActivity.report.getMechanicName().length() == 0 && VsDVIRInspectionActivity.notMechanicReview) {
                    setMechanicName(inspectorName);
                    VsDVIRInspectionActivity.report.setMechanicSignature(photo);
                    VsDVIRInspectionActivity.report.getMechanicData().setSignature(signSaved);
                }
            }

            // Failures inside saveBitmapToJPGNew are caught there and leave an empty result, so
            // this method returns false when that happens or when an IOException escapes.
            result = !signSaved.isEmpty();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the last read odometer plus the vehicle profile's offset when that reading is above 0,
     * otherwise the profile's visual mileage. Distance unit code 2 converts the value to
     * kilometres and switches the hint label.
     */
    private void setupOdometer() {
        Double vehicleMile;
        Double lastOdometerWithOffset = Utils.GetLastReadOdometer();
        if (lastOdometerWithOffset > 0) {
            vehicleMile = lastOdometerWithOffset + MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile();
        } else {
            vehicleMile = MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile();
        }

        int resMilesOrKilometers = R.string.miles;
        if (MySingleton.getInstance().getActiveDriver() != null) {
            if (MySingleton.getInstance().getActiveDriver().getDistanceUnitCode() == 2) {
                vehicleMile = Utils.ConvertMilesToKm(vehicleMile);
                resMilesOrKilometers = R.string.kilometers;
            }
        }

        String distUnitsS = getString(resMilesOrKilometers);

        tilOdometer.getEditText().setHint(getString(R.string.odometer_reading, distUnitsS));
        try {
            // A zero reading leaves the field empty and the report's odometer unchanged. Any other
            // value is rounded to two decimals.
            if (vehicleMile != 0) {
                tilOdometer.getEditText().setText(String.valueOf(round(vehicleMile)));
                VsDVIRInspectionActivity.report.setOdometer(String.valueOf(round(vehicleMile)));
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setupOdometer: ", e.getMessage());
        }

        // The watcher is added after the pre-fill, so the pre-fill does not trigger it, which is
        // why the report is set explicitly above. Each edit then stores the raw text, including an
        // empty string.
        tilOdometer.getEditText().addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                VsDVIRInspectionActivity.report.setOdometer(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    private double round(double value) {
        // Going through Double.toString keeps the decimal digits as printed, so 12.345 becomes
        // "12.345" and rounds HALF_UP to 12.35 instead of being affected by the double's binary
        // error.
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private void setDriverName(String driverName) {
        // Each of these setters keeps the report's top-level name and the matching party data in
        // step.
        VsDVIRInspectionActivity.report.setDriverName(driverName);
        VsDVIRInspectionActivity.report.getDriverData().setName(driverName);
    }

    private void setCarrierName(String carrierName) {
        VsDVIRInspectionActivity.report.setCarrierName(carrierName);
        VsDVIRInspectionActivity.report.getOtherData().setName(carrierName);
    }

    private void setMechanicName(String mechanicName) {
        VsDVIRInspectionActivity.report.setMechanicName(mechanicName);
        VsDVIRInspectionActivity.report.getMechanicData().setName(mechanicName);
    }

    /**
     * Progress codes below the mechanic step read and write the driver's remark, the mechanic code
     * uses the mechanic's and the other code uses the other party's. Other codes only update the
     * report-wide remarks. A whitespace-only entry shows a toast and still closes the dialog.
     * Non-blank text is stored untrimmed.
     */
    public void ShowDialogForRemark() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View view = layoutInflater.inflate(R.layout.dialog_vs_remark_dvir, null, false);

            TextInputLayout tilRemark = view.findViewById(R.id.tilRemark);
            MaterialButton mbCancel = view.findViewById(R.id.mbCancel);
            MaterialButton mbSave = view.findViewById(R.id.mbSave);

            if (reportProgress < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                if (VsDVIRInspectionActivity.report.getDriverData().getRemark() != null && !VsDVIRInspectionActivity.report.getDriverData().getRemark().isEmpty()) {
                    tilRemark.getEditText().setText(VsDVIRInspectionActivity.report.getDriverData().getRemark());
                }
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                if (VsDVIRInspectionActivity.report.getMechanicData().getRemark() != null && !VsDVIRInspectionActivity.report.getMechanicData().getRemark().isEmpty()) {
                    tilRemark.getEditText().setText(VsDVIRInspectionActivity.report.getMechanicData().getRemark());
                }
            } else if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                if (VsDVIRInspectionActivity.report.getOtherData().getRemark() != null && !VsDVIRInspectionActivity.report.getOtherData().getRemark().isEmpty()) {
                    tilRemark.getEditText().setText(VsDVIRInspectionActivity.report.getOtherData().getRemark());
                }
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setView(view);

            AlertDialog alertDialog = dialogBuilder.create();
            mbCancel.setOnClickListener(v -> alertDialog.cancel());
            mbSave.setOnClickListener(v -> {
                if (!tilRemark.getEditText().getText().toString().trim().isEmpty()) {
                    if (VsDVIRInspectionActivity.report != null) {
                        if (reportProgress < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                            VsDVIRInspectionActivity.report.getDriverData().setRemark(tilRemark.getEditText().getText().toString());
                        } else if (reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                            VsDVIRInspectionActivity.report.getMechanicData().setRemark(tilRemark.getEditText().getText().toString());
                        } else if (reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                            VsDVIRInspectionActivity.report.getOtherData().setRemark(tilRemark.getEditText().getText().toString());
                        }

                        VsDVIRInspectionActivity.report.setRemarks(tilRemark.getEditText().getText().toString());
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.text_description_remark), Toast.LENGTH_SHORT).show();
                }

                alertDialog.dismiss();
            });
            alertDialog.show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowDialogForRemark: ", e.getMessage());
        }
    }

    private void ShowLocation() {
        // Chooses the DVIR-specific GPS fix when DVIR config is on. The field is filled as "City,
        // State", for example "Austin, TX", only when the city is non-empty and neither city nor
        // state is "Unknown". Otherwise the field keeps its text.
        if (!Utils.isDVIRConfig()) {
            GPSLocation gpsLocation = GPSService.getGpsLocation();
            if (gpsLocation != null && gpsLocation.getCity() != null && gpsLocation.getCity().length() > 0 && !"Unknown".equals(gpsLocation.getCity()) && !"Unknown".equals(gpsLocation.getState())) {
                tilLocation.getEditText().setText(String.format("%s, %s", gpsLocation.getCity(), gpsLocation.getState()));
            }
        } else {
            GPSLocation gpsLocationDVIR = GPSService.getGpsLocationDVIR();
            if (gpsLocationDVIR != null && gpsLocationDVIR.getCity() != null && gpsLocationDVIR.getCity().length() > 0 && !"Unknown".equals(gpsLocationDVIR.getCity()) && !"Unknown".equals(gpsLocationDVIR.getState())) {
                tilLocation.getEditText().setText(String.format("%s, %s", gpsLocationDVIR.getCity(), gpsLocationDVIR.getState()));
            }
        }

        if (Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet()) || Utils.isCanadaDVIR(VsDVIRInspectionActivity.formTemplate)) {
            // Removing the key listener stops typing, so on Canadian setups the location comes
            // only from the picker. The custom end icon is the way to open it.
            Objects.requireNonNull(tilLocation.getEditText()).setKeyListener(null);
            tilLocation.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        } else {
            tilLocation.setEndIconMode(TextInputLayout.END_ICON_NONE);
        }

        // The error icon opens the same picker as the end icon, so a location flagged as missing
        // can be picked directly.
        tilLocation.setErrorIconOnClickListener(v -> {
            if (Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet()) || Utils.isCanadaDVIR(VsDVIRInspectionActivity.formTemplate)) {
                tilLocation.setError(null);
                tilLocation.clearFocus();
                // The loading dialog is hidden again by openGeoLocationActivityForResult right
                // after launching, and ShowLoadingDialog also clears the signature dialog flag.
                ShowLoadingDialog(getString(R.string.text_loading_geolocations));
                openGeoLocationActivityForResult();
            }
        });

        tilLocation.setEndIconOnClickListener(v -> {
            if (Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet()) || Utils.isCanadaDVIR(VsDVIRInspectionActivity.formTemplate)) {
                tilLocation.setError(null);
                tilLocation.clearFocus();
                ShowLoadingDialog(getString(R.string.text_loading_geolocations));
                openGeoLocationActivityForResult();
            }
        });
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void refreshPage() {
        // REPAIR_NEED forces DEFECTS_NOT_CORRECTED and enables only the two defect switches. Any
        // other status, or a null report, picks DEFECTS_CORRECTED for REPAIR_MADE and SATISFACTORY
        // otherwise, and enables only the first two switches. The fragment must be attached
        // because colours are read through getActivity().
        if (VsDVIRInspectionActivity.report != null && VsDVIRInspectionActivity.report.ExistDefectiveItem(reportProgress) == DVIRDefectsStatus.REPAIR_NEED.ordinal()) {
            changeCondition(VehicleCondition.DEFECTS_NOT_CORRECTED);

            mtvSatisfactoryCondition.setTextColor(ContextCompat.getColor(getActivity(), R.color.backgroundDarkGray));
            smSatisfactoryCondition.setEnabled(false);

            mtvDefectsCorrected.setTextColor(ContextCompat.getColor(getActivity(), R.color.backgroundDarkGray));
            smDefectsCorrected.setEnabled(false);

            mtvDefectsDontNeedCorrected.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
            smDefectsDontNeedCorrected.setEnabled(true);

            mtvDefectsNeedCorrected.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
            smDefectsNeedCorrected.setEnabled(true);
        } else {
            changeCondition(VsDVIRInspectionActivity.report != null && VsDVIRInspectionActivity.report.ExistDefectiveItem(reportProgress) == DVIRDefectsStatus.REPAIR_MADE.ordinal() ? VehicleCondition.DEFECTS_CORRECTED : VehicleCondition.SATISFACTORY);

            mtvSatisfactoryCondition.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
            smSatisfactoryCondition.setEnabled(true);

            mtvDefectsCorrected.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
            smDefectsCorrected.setEnabled(true);

            mtvDefectsDontNeedCorrected.setTextColor(ContextCompat.getColor(getActivity(), R.color.backgroundDarkGray));
            smDefectsDontNeedCorrected.setEnabled(false);

            mtvDefectsNeedCorrected.setTextColor(ContextCompat.getColor(getActivity(), R.color.backgroundDarkGray));
            smDefectsNeedCorrected.setEnabled(false);
        }
    }

    @Override
    public void CancelLocationSelected() {
        // Closing the picker without a choice only removes the loading dialog and keeps the
        // field's text.
        HideLoadingDialog();
    }

    @Override
    public void OnLocationSelected(GeoLocation geoLocation) {
        HideLoadingDialog();

        if (geoLocation != null) {
            if (tilLocation != null) {
                // Uses the location's description text, while the result launcher above uses its
                // geographic name.
                tilLocation.getEditText().setText(geoLocation.GetDescription());
            }
        }
    }

    public void openGeoLocationActivityForResult() {
        Intent intent = new Intent(getContext(), VsGeolocationActivity.class);
        // The launch is asynchronous, so the loading dialog is dismissed right after it and the
        // slide transition is applied to the host activity.
        GeoLocationActivityResultLauncher.launch(intent);
        HideLoadingDialog();
        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    public boolean validateOdometerAndLocationFields() {
        // Returns true when a field is empty, checking the odometer first and setting an error
        // only on the first empty one. It returns false only when both have text, after storing
        // the location in the report.
        boolean validate = true;
        if (tilOdometer.getEditText().getText().toString().length() == 0) {
            tilOdometer.setError(getString(R.string.odometer_empty));
        } else {
            if (tilLocation.getEditText().getText().toString().length() == 0) {
                tilLocation.setError(getString(R.string.location_empty));
            } else {
                VsDVIRInspectionActivity.report.setLocation(tilLocation.getEditText().getText().toString());
                validate = false;
            }
        }
        return validate;
    }
}
