/*
 * Shows and extends the picture list of the inspection report held in VsDVIRInspectionActivity's
 * static report field, using an external camera app to capture each new photo. A tap on the camera
 * row checks the CAMERA permission and asks for it if needed. Otherwise it goes through
 * takePicture, which enforces the picture limit and starts a capture intent that writes to a
 * timestamped file under the public Pictures folder. onActivityResult appends that file to the
 * shared report and rebuilds the grid adapter. The adapter's deletions call back into
 * onDeletePicture to switch between the grid and the empty placeholder. The pending file path is
 * kept in the instance state so a recreated activity can still record the capture.
 */
package helios.hos.ui.activity;

import android.Manifest;
import android.app.Activity;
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
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import apollo.hos.R;

import com.google.android.material.button.MaterialButton;

import helios.hos.adapters.VsPicturesGridViewAdapter;

import interfaces.OnDeletePictureListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import modelClasses.PictureFile;
import modelClasses.Report;

import utils.LocaleManager;
import utils.Utils;

public class VsPhotosActivity extends AppCompatActivity implements OnDeletePictureListener {

    /**
     * Type codes accepted by getOutputMediaFile; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Request code attached to the camera intent; onActivityResult reacts to any RESULT_OK without
     * comparing this code.
     */
    public static final int REQUEST_FOR_PICTURE = 402;
    /**
     * Request code for the CAMERA runtime permission, matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private GridView mGridView;
    /**
     * Content URI for fileNow, handed to the camera app as EXTRA_OUTPUT.
     */
    private Uri dir;
    /**
     * File the camera app is told to write into; it is set before each capture, read in
     * onActivityResult and persisted in onSaveInstanceState.
     */
    private File fileNow;
    private LinearLayoutCompat llcPhotosListEmpty;
    private LinearLayoutCompat llBack;
    private MaterialButton mbBack;
    private LinearLayoutCompat llOpenCamera;


    /**
     * Attach base context.
     */
    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context so resources resolve in the language chosen through
        // LocaleManager.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    /**
     * Take picture with the external camera app.
     */
    private void TakePictureWithExternalCamera() {
        try {
            fileNow = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            dir = FileProvider.getUriForFile(this,"el.HoursOfService.fileprovider", fileNow);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, dir);
            startActivityForResult(intent, REQUEST_FOR_PICTURE);
        }
        catch (Exception ex) {
            // Any failure while building the path, the URI or the intent lands here and only shows
            // a toast; no capture is started.
            Toast.makeText(VsPhotosActivity.this,
                    getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds, but does not create, a path of the form IMG_yyyyMMdd_HHmmss.jpg or
     * VID_yyyyMMdd_HHmmss.mp4 inside a fixed subfolder of the public Pictures directory. It
     * creates only the folder, and returns null when that folder cannot be made or the type is
     * unknown.
     */
    private static File getOutputMediaFile(int type) {

        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(
                Environment        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "dvir_image_" + "eld305".toLowerCase());
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", new Locale(LocaleManager.getLanguage())).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Asks only when the permission is missing, and the answer arrives in
     * onRequestPermissionsResult; below API 23 nothing is requested because the permission is
     * granted at install time.
     */
    private void requestPermission() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Take Pictures for the Driver Vehicle.
     */
    private void takePicture(){
        // With exactly 9 pictures already in the shared report, the tap shows an error toast
        // instead of opening the camera; a null report counts as no pictures, so capture proceeds.
        if (VsDVIRInspectionActivity.report != null && VsDVIRInspectionActivity.report.getPictures().size() == 9) {
            Toast.makeText(VsPhotosActivity.this, getString(R.string.error_maximum_pictures), Toast.LENGTH_SHORT).show();
            return;
        }
        TakePictureWithExternalCamera();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        PictureFile pictureInfo;

        // When a picture has been taken
        if (resultCode == Activity.RESULT_OK) {
            // Store the captured file in the report
            try {
                // Without a pending file there is nothing to record, so the result is ignored.
                if (fileNow != null) {
                    // Creates the shared report on the first capture so the picture has a list to
                    // join.
                    if (VsDVIRInspectionActivity.report == null)
                        VsDVIRInspectionActivity.report = new Report();

                    pictureInfo = new PictureFile();
                    pictureInfo.setFile(fileNow);
                    // Current display rotation; it is passed to Utils.CompressBitmap with the file
                    // and stored on the picture.
                    int display_mode = ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay().getOrientation();

                    Utils.CompressBitmap(fileNow, display_mode, this);
                    pictureInfo.setOrientation(display_mode);

                    VsDVIRInspectionActivity.report.getPictures().add(pictureInfo);
                    // A fresh adapter over the same list replaces the old one so the grid shows
                    // the new item; passing this as listener routes deletions to onDeletePicture.
                    VsPicturesGridViewAdapter adapter = new VsPicturesGridViewAdapter(VsPhotosActivity.this,
                            VsDVIRInspectionActivity.report.getPictures(), this);
                    mGridView.setAdapter(adapter);

                    Toast.makeText(VsPhotosActivity.this, getString(R.string.picture_saved),
                            Toast.LENGTH_SHORT).show();

                    if (VsDVIRInspectionActivity.report != null && VsDVIRInspectionActivity.report.getPictures().size() > 0) {
                        llcPhotosListEmpty.setVisibility(View.GONE);
                        mGridView.setVisibility(View.VISIBLE);
                    } else {
                        mGridView.setVisibility(View.GONE);
                        llcPhotosListEmpty.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (Exception ex) {
                // Errors from compression or from the adapter setup show the camera error toast,
                // and the picture may already be in the report by then.
                Toast.makeText(VsPhotosActivity.this,
                        getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Back button function. Come back to the previous activity.
     */
    @Override
    public void onBackPressed() {
        // After the superclass handling, the activity finishes explicitly and swaps the default
        // exit animation for a slide to the right.
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending capture path saved by onSaveInstanceState, so a result that arrives
        // after recreation still finds its file.
        if (savedInstanceState != null && savedInstanceState.getString("fileNow") != null)
            fileNow = new File(savedInstanceState.getString("fileNow"));
        setContentView(R.layout.activity_vs_photos);


        ActionBar actionBar = getSupportActionBar();
        // Fails fast if the theme provides no action bar, since the Up button depends on it.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.pictures);


        llcPhotosListEmpty = (LinearLayoutCompat) findViewById(R.id.llcPhotosListEmpty);
        mGridView = (GridView) findViewById(R.id.gridview);
        llBack = (LinearLayoutCompat) findViewById(R.id.llBack);
        llOpenCamera = (LinearLayoutCompat) findViewById(R.id.llOpenCamera);

        // The permission is checked on every tap because the user can revoke it at any time.
        llOpenCamera.setOnClickListener((View.OnClickListener) v -> {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                takePicture();
            }else {
                requestPermission();
            }
        });

        // Back button
        llBack.setOnClickListener(v -> {
            // Sets RESULT_OK before leaving, the same as the Up button does in
            // onOptionsItemSelected.
            setResult(RESULT_OK);
            onBackPressed();
        });

        // Initial state: the grid with an adapter when the shared report already has pictures,
        // otherwise the empty placeholder.
        if (VsDVIRInspectionActivity.report != null && VsDVIRInspectionActivity.report.getPictures() != null && VsDVIRInspectionActivity.report.getPictures().size() > 0) {
            llcPhotosListEmpty.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            mGridView.setAdapter(new VsPicturesGridViewAdapter(this, VsDVIRInspectionActivity.report.getPictures(), this));
        }else {
            mGridView.setVisibility(View.GONE);
            llcPhotosListEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the pending path is saved; the pictures themselves live in the shared static
        // report.
        if (fileNow != null)
            outState.putString("fileNow", fileNow.getAbsolutePath());
    }

    /**
     * Called by the grid adapter after a picture is removed from the shared list: an empty list
     * shows the placeholder, and anything else rebinds a new adapter.
     */
    @Override
    public void onDeletePicture() {
        if (VsDVIRInspectionActivity.report != null) {
            if (VsDVIRInspectionActivity.report.getPictures().size() == 0){
                mGridView.setVisibility(View.GONE);
                llcPhotosListEmpty.setVisibility(View.VISIBLE);
            }
            else{
                llcPhotosListEmpty.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
                VsPicturesGridViewAdapter adapter = new VsPicturesGridViewAdapter(this, VsDVIRInspectionActivity.report.getPictures(), this);
                mGridView.setAdapter(adapter);
            }
        }
    }

    // Back button event from action bar items ( back button )
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                setResult(RESULT_OK);
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults is treated like a denial; on a grant the capture starts at
                // once, so the user need not tap again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                } else {
                    Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
