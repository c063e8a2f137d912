/*
 * Takes inspection photos through the external camera app and shows them in a grid. Photos are
 * stored in the static InspectionActivity.report, which this screen creates if it is missing. The
 * flow runs from the FAB through a camera-permission check, then takePicture and its nine-photo
 * limit, then a camera intent that writes to the file in fileNow. onActivityResult compresses that
 * file, adds it to the report and rebuilds the grid adapter, and onDeletePicture rebuilds the
 * adapter after the adapter reports a deletion.
 */
package apollo.hos;

import android.Manifest;
import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import apollo.hos.adapters.PicturesGridViewAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import interfaces.OnDeletePictureListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import modelClasses.PictureFile;
import modelClasses.Report;

import utils.MyActivity;
import utils.Utils;

public class PicturesActivity extends MyActivity implements OnDeletePictureListener
{
    private View parentLayout;

    /**
     * Select the file prefix and extension in getOutputMediaFile; any other value makes it return
     * null.
     */
    public static final int  MEDIA_TYPE_IMAGE = 1;
    public static final int  MEDIA_TYPE_VIDEO = 2;
    /**
     * Matched in onRequestPermissionsResult; onActivityResult checks only resultCode, not
     * REQUEST_FOR_PICTURE.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    public static final int  REQUEST_FOR_PICTURE = 402;

    private GridView mGridView;
    private TextView txtEmpty;
    /**
     * Target file of the capture in progress; it is kept in the saved instance state, because the
     * activity may be recreated while the camera app is in front.
     */
    private File fileNow;
    private Uri dir;

    /**
     * A null file from getOutputMediaFile, or a failure to build the content URI, throws and ends
     * in the permission-denied Toast. The authority string must match a FileProvider declared by
     * the app.
     */
    private void TakePictureWithExternalCamera() {
        try {
            fileNow = PicturesActivity.getOutputMediaFile(PicturesActivity.MEDIA_TYPE_IMAGE);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            dir = FileProvider.getUriForFile(this, "el.HoursOfService.fileprovider", fileNow);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, dir);
            startActivityForResult(intent, REQUEST_FOR_PICTURE);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    private static File getOutputMediaFile(int type) {
        // Photos go into one folder under the public Pictures directory; the method returns null
        // if the folder is missing and cannot be created.
        File file = new  File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"dvir_image_"+"eld305".toLowerCase());
        if (!file.exists())
        {
            if (!file.mkdirs())
                return null;
        }
        // Names follow IMG_yyyyMMdd_HHmmss.jpg, so two captures in the same second get the same
        // path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE)
            mediaFile = new File(file.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
        else if (type == MEDIA_TYPE_VIDEO)
            mediaFile = new File(file.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
        else
            return null;
        return mediaFile;
    }

    private void requestPermission() {

        // The permission is requested only when it is not granted and the API level is M or
        // higher; below M the click does nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        }
    }

    private void takePicture() {
        // The camera is blocked once the report holds exactly 9 pictures; with no report yet, it
        // always opens.
        if (InspectionActivity.report != null && InspectionActivity.report.getPictures().size() == 9) {//limit the number of pictures in 9
            Snackbar.make(parentLayout,getString(R.string.error_maximum_pictures) , Snackbar.LENGTH_SHORT).show();
        }
        else
            TakePictureWithExternalCamera();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves the report as it was; on success the photo is compressed
        // using the current display rotation, which is also stored on the PictureFile.
        if (resultCode == RESULT_OK) {
            try {
                if (fileNow != null) {
                    if (InspectionActivity.report == null)
                        InspectionActivity.report = new Report();
                    PictureFile pictureFile;
                    pictureFile = new PictureFile();
                    pictureFile.setFile(fileNow);
                    WindowManager wm = (WindowManager) getBaseContext().getSystemService(Activity.WINDOW_SERVICE);
                    int deviceOrientation = wm.getDefaultDisplay().getOrientation();
                    utils.Utils.CompressBitmap(fileNow,deviceOrientation,PicturesActivity.this);
                    pictureFile.setOrientation(deviceOrientation);
                    InspectionActivity.report.getPictures().add(pictureFile);
                    // The adapter is rebuilt over the shared list so that the grid shows the new
                    // picture.
                    mGridView.setAdapter(new PicturesGridViewAdapter(this, InspectionActivity.report.getPictures(),this));
                    Snackbar.make(parentLayout, getString(R.string.picture_saved), Snackbar.LENGTH_SHORT).show();
                    if (InspectionActivity.report != null &&  InspectionActivity.report.getPictures().size()>0)
                        txtEmpty.setVisibility(View.GONE);
                }
            } catch (final Exception e) {
                Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture target before the layout is set, so a result arriving after
        // recreation can still find its file.
        if (savedInstanceState != null && savedInstanceState.getString("fileNow") != null)
            fileNow = new File(savedInstanceState.getString("fileNow"));
        setContentView(R.layout.activity_pictures);
        setTitle(getString(R.string.pictures));

        parentLayout = findViewById(R.id.parent_layout);

        FloatingActionButton myFab = findViewById(R.id.fab);
        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(PicturesActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    takePicture();
                else
                    requestPermission();
            }
        });
        txtEmpty = findViewById(R.id.txt_empty_pictures);
        // The empty text is hidden only when the shared report already has pictures; the grid gets
        // an adapter only when a report exists.
        if (InspectionActivity.report != null &&  InspectionActivity.report.getPictures() != null && InspectionActivity.report.getPictures().size() > 0)
        {
            txtEmpty.setVisibility(View.GONE);
        }
        mGridView = findViewById(R.id.gridview);
        if (InspectionActivity.report != null)
            mGridView.setAdapter(new PicturesGridViewAdapter(this,  InspectionActivity.report.getPictures(),PicturesActivity.this));

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fileNow != null)
            outState.putString("fileNow", fileNow.getAbsolutePath());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Going up returns RESULT_OK to the caller.
                setResult(Activity.RESULT_OK);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Granting the permission goes straight on to the capture, so the user does not
                // have to tap again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    takePicture();
                else
                    Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onDeletePicture() {
        if (InspectionActivity.report != null) {
            if (InspectionActivity.report.getPictures().size() == 0)
                txtEmpty.setVisibility(View.VISIBLE);
            mGridView.setAdapter(new PicturesGridViewAdapter(this, InspectionActivity.report.getPictures(),PicturesActivity.this));
        }
    }
}
