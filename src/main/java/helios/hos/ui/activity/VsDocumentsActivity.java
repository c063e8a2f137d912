/*
 * Shows the active driver's documents in a searchable list and lets the user add, edit or delete
 * one through a dialog with a camera photo or a picked image attached. onCreate takes the driver
 * from MySingleton and then loads originalList and filterList from DocumentBL before binding the
 * adapter to filterList. The dialog, the camera and file results, and the save handler share the
 * fields fileName, fileNow, docType and documentOrigin; a capture is held in pendingFile until
 * onActivityResult accepts it. Deletion and swipe-to-refresh run task controllers that report back
 * through the listener callbacks, and an "updateDocuments" broadcast also reloads the list while
 * the activity is started.
 */
package helios.hos.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apollo.hos.R;

import bussinessLogic.DocumentBL;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.adapters.VsDocumentAdapter;

import interfaces.DocumentItemClick;
import interfaces.IDelegateDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import modelClasses.Driver;
import modelClasses.PictureFile;
import modelClasses.document.DocOrigin;
import modelClasses.document.DocType;
import modelClasses.document.DocUploadStatus;
import modelClasses.document.Document;
import modelClasses.requests.DocumentActionRequest;
import modelClasses.requests.DocumentUpdateRequest;
import modelClasses.requests.UpdateDocumentActionRequest;

import tasks.DocumentTaskController;
import tasks.UpdateDocumentTaskController;

import utils.FileUtils;
import utils.MySingleton;
import utils.Utils;

/**
 * Acts as the adapter's item-click listener, the document tasks' result listener and the
 * swipe-refresh listener, so all of those callbacks land in this one instance.
 */
public class VsDocumentsActivity extends AppCompatActivity implements DocumentItemClick, IDelegateDocument, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = VsDocumentsActivity.class.getSimpleName();
    /**
     * Type codes for getOutputMediaFile; the camera path in this class passes MEDIA_TYPE_IMAGE.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a picked file.
     */
    public static final int REQUEST_FOR_PICTURE = 402;
    public static final int REQUEST_FOR_FILE = 403;
    /**
     * Matched in onRequestPermissionsResult to resume the capture after the camera permission is
     * granted.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Stored into the document on save. An edit sets it from the stored document, and each
     * accepted capture or pick overwrites it; opening a new document does not reset it.
     */
    private int documentOrigin = DocOrigin.CAMERA.ordinal();
    private String filterQuery;//Query returned by search field
    private Driver activeDriver;
    /**
     * originalList holds every loaded document and feeds the search. filterList is the list object
     * given to the adapter. Add, update and delete change both lists so they stay in step.
     */
    private List<Document> filterList, originalList;
    /**
     * fileName is the attachment name that save writes. fileNameOld is the name when an edit
     * dialog opened; if the two still match at save, the update is sent as one without an image.
     */
    private String fileName = "";
    private String fileNameOld = "";
    /**
     * Content URI handed to the camera app as the output target.
     */
    private Uri dir;
    /**
     * The attachment the save button needs. It is cleared on each dialog open and set by loadFile
     * or by an accepted capture.
     */
    private File fileNow;
    private File pendingFile;
    private String pendingFileName;

    /**
     * alertDialog is the open document dialog, which cancel, save and a successful delete dismiss.
     * loadingDialog is dismissed by the refresh broadcast receiver.
     */
    private AlertDialog alertDialog, loadingDialog;

    /**
     * Views of the current dialog, held in fields so loadFile and onActivityResult can update its
     * preview after the camera or picker returns.
     */
    private AppCompatImageView acivDoc, acivDocType;
    private DocType docType;

    private PictureFile pictureFile;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView rvDocuments;
    private VsDocumentAdapter vsDocumentAdapter;

    /**
     * The lists must exist before initRecyclerView, because the adapter is built around the
     * filterList reference.
     */
    private void LoadingEvents() {
        swipeRefresh.setOnRefreshListener(this);
        initCollection();
        initRecyclerView();
    }

    /**
     * Builds a new dialog on every call. A null document opens an empty "new" form; otherwise the
     * form is filled from the document and saving updates it in place.
     */
    private void ShowDocumentView(Document document) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService((Context.LAYOUT_INFLATER_SERVICE));
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.dialog_vs_document, null, false);

        builder.setView(layout);
        alertDialog = builder.create();

        MaterialTextView mtvTitle = layout.findViewById(R.id.mtvTitle);
        TextInputLayout tilDocType = layout.findViewById(R.id.tilDocType);
        AutoCompleteTextView actvDocType = layout.findViewById(R.id.actvDocType);
        TextInputLayout tilRefNo = layout.findViewById(R.id.tilRefNo);
        TextInputLayout tilNote = layout.findViewById(R.id.tilNote);
        acivDoc = layout.findViewById(R.id.acivDoc);
        acivDocType = layout.findViewById(R.id.acivDocType);
        LinearLayoutCompat llPhoto = layout.findViewById(R.id.llPhoto);
        LinearLayoutCompat llFile = layout.findViewById(R.id.llFile);
        MaterialButton mbCancel = layout.findViewById(R.id.mbCancel);
        MaterialButton mbDelete = layout.findViewById(R.id.mbDelete);
        MaterialButton mbSave = layout.findViewById(R.id.mbSave);


        mtvTitle.setText(document != null ? R.string.document_info : R.string.new_document);

        mbCancel.setOnClickListener(view -> {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        //Document types shown in the drop down
        ArrayAdapter<DocType> docTypeArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, DocType.values());
        actvDocType.setAdapter(docTypeArrayAdapter);
        // docType starts as the stored type for an edit and as none for a new document.
        actvDocType.setOnItemClickListener((AdapterView<?> av, View argView, int i, long l) -> {
            docType = (DocType) av.getItemAtPosition(i);
        });

        // Finds the enum entry whose code matches the stored type.
        if (document != null) { //In this case is edit
            //We have to select old Document Type
            for (DocType dType : DocType.values()) {
                if (dType.getCode() == document.getDocumentType()) {
                    docType = dType;
                    break;
                }
            }

            // Passing false sets the text without filtering the drop-down against it.
            actvDocType.setText(docType.getValue(), false);

            tilRefNo.getEditText().setText(document.getReferenceNumber());
            tilNote.getEditText().setText(document.getNotes());

            //Set object icon
            if (document.getFileName() != null && !document.getFileName().isEmpty()) {
                // Treats the name as a path and decodes it directly; loadFile, called further
                // down, sets the preview again from the file name and path.
                File file = new File(document.getFileName());
                if (file.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    acivDoc.setImageBitmap(myBitmap);
                }
            }
        }

        // Without this reset, a file left by an earlier dialog would pass the save check for a new
        // document.
        fileNow = null;

        if (document != null) {
            tilRefNo.getEditText().setText(document.getReferenceNumber());
            tilNote.getEditText().setText(document.getNotes());

            // fileName and fileNameOld start equal, so only a new capture or pick makes the update
            // carry an image.
            fileName = document.getFileName();
            fileNameOld = document.getFileName();
            documentOrigin = document.getOriginDocument();

            mbDelete.setVisibility(View.VISIBLE);

            //A document that can't be edited is shown read-only
            if (document.getCanEdit() == 0) {
                tilNote.setEnabled(false);
                tilRefNo.setEnabled(false);
                tilDocType.setEnabled(false);
                mbDelete.setVisibility(View.GONE);
                mbSave.setVisibility(View.GONE);
                llPhoto.setVisibility(View.GONE);
                llFile.setVisibility(View.GONE);
            } else {
                tilNote.setEnabled(true);
                tilRefNo.setEnabled(true);
                tilDocType.setEnabled(true);
                mbDelete.setVisibility(View.VISIBLE);
                mbSave.setVisibility(View.VISIBLE);
                llPhoto.setVisibility(View.VISIBLE);
                llFile.setVisibility(View.VISIBLE);
            }

            // loadFile catches its own exceptions. If this block fails, the generic document icon
            // is shown instead.
            try {
                if (document.getFileName() != null && !document.getFileName().isEmpty()) {
                    loadFile(document.getFileName(), document.getFilePath());
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("DocumentViewHolder:bind:Receipt", e.getMessage());
                acivDoc.setImageResource(R.drawable.doc);
            }
        } else { //New Record
            mbDelete.setVisibility(View.GONE);
            // A new document has no type until the user picks one, which the save check enforces.
            docType = null;
        }

        // Nothing happens on a device without a camera. Without the permission, the request's
        // result handler starts the capture once it is granted.
        llPhoto.setOnClickListener((View view) -> {
            if (this.getPackageManager().
                    hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) { //Validate if the device has a camera
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    TakePictureWithExternalCamera();
                } else {
                    requestPermission();
                }
            }
        });

        llFile.setOnClickListener((view) -> {
            doBrowseFile();
        });

        // Deletion goes to the server first. The local record and list entries are removed only in
        // onDeleteDocumentSuccess, and a failure is reported through onFailure.
        mbDelete.setOnClickListener((View view) -> {
            new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setCancelable(false)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.text_delete_document)
                    .setPositiveButton(R.string.yes, (DialogInterface dialogInterface, int i) -> {
                        if (document != null) {
                            DocumentTaskController taskController = new DocumentTaskController();
                            taskController.setListener(this);
                            DocumentActionRequest documentActionRequest = new DocumentActionRequest();
                            documentActionRequest.setDocument(document);
                            // Action 1 is the value onDeleteDocumentSuccess checks before removing
                            // anything.
                            documentActionRequest.setAction(1);
                            documentActionRequest.setHosDocumentId(document.getHosDocumentId());
                            documentActionRequest.setHosDriverId(document.getHosDriverId());
                            taskController.execute(documentActionRequest);
                        } else {
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.no, (DialogInterface dialogInterface, int i) -> {
                        dialogInterface.dismiss();
                    })
                    .show();

        });

        // Checks run in order (type, reference number, attachment) and stop at the first failure,
        // so only one error is shown at a time and the dialog stays open.
        mbSave.setOnClickListener((View v) -> {
            boolean updateWithoutImage = false;

            // Clears errors left by the previous attempt before validating again.
            tilDocType.setError(null);
            tilRefNo.setError(null);
            tilNote.setError(null);

            //A type is required: none picked, or the placeholder, is refused
            if (docType == null || docType.getCode() == 0) {
                tilDocType.setError(getString(R.string.field_required));
                return;
            }

            if (tilRefNo.getEditText().getText().toString().isEmpty()) {
                tilRefNo.setError(getString(R.string.field_required));
                return;
            }

            // Save needs an existing file plus a file name. The name is set by onActivityResult
            // for captures and picked files.
            if (fileNow == null || !fileNow.exists() || fileName == null || fileName.isEmpty()) {
                Toast.makeText(this, getString(R.string.document_required), Toast.LENGTH_LONG).show();
                return;
            }

            String referenceNo = tilRefNo.getEditText().getText().toString().trim();
            String notes = tilNote.getEditText().getText().toString().trim();

            // A new document is written to the local store first, and the id the store returns
            // becomes its local id before it is added to both lists.
            if (document == null) { //Add New
                Document newDocument = new Document();
                newDocument.setStatus(DocUploadStatus.ADD_NEW_DOCUMENT.ordinal());
                newDocument.setDocumentType(docType.getCode());
                // The timestamp is in whole seconds: 12345678 ms becomes 12345.
                newDocument.setTimestamp(System.currentTimeMillis() / 1000L);
                newDocument.setNotes(notes);
                // Without an active driver, the driver, account and client ids are stored as 0.
                newDocument.setHosDriverId(activeDriver != null ? activeDriver.getHosDriverId() : 0);
                newDocument.setHosAccountId(activeDriver != null ? activeDriver.getHOSAccountId() : 0);
                newDocument.setHosClientId(activeDriver != null ? activeDriver.getHosClientId() : 0);
                newDocument.setReferenceNumber(referenceNo);
                newDocument.setFileName(fileName);
                newDocument.setFilePath(fileNow.getPath());
                newDocument.setOriginDocument(documentOrigin);
                newDocument.setCanEdit(1);
                newDocument.setLocalDocumentId(DocumentBL.AddDocument(newDocument));

                originalList.add(newDocument);
                filterList.add(newDocument);
            } else { //update
                // The positions are taken before the document is changed. indexOf gives -1 when
                // the document is absent, and the checks below then skip that list.
                int indexInOriginalList = originalList.indexOf(document);
                int indexInFilterList = filterList.indexOf(document);

                if (fileNameOld != null && fileNameOld.equals(fileName)) {
                    updateWithoutImage = true;
                }

                // Reloads the stored record by local id and copies its server id onto the document
                // when the two differ, so the update carries the id the store now holds.
                Document tempDocument = DocumentBL.GetDocumentByLocalId(document.getLocalDocumentId());

                if (tempDocument != null && !document.getHosDocumentId().equals(tempDocument.getHosDocumentId())) {
                    document.setHosDocumentId(tempDocument.getHosDocumentId());
                }

                // An unchanged file name marks the update as one without an image; a new capture
                // or pick marks it as a full update.
                document.setStatus(updateWithoutImage ? DocUploadStatus.UPDATE_DOCUMENT_WITHOUT_IMAGE.ordinal() : DocUploadStatus.UPDATE_DOCUMENT.ordinal());
                document.setDocumentType(docType.getCode());
                document.setTimestamp(System.currentTimeMillis() / 1000L);
                document.setNotes(notes);
                document.setHosDriverId(activeDriver != null ? activeDriver.getHosDriverId() : 0);
                document.setHosAccountId(activeDriver != null ? activeDriver.getHOSAccountId() : 0);
                document.setHosClientId(activeDriver != null ? activeDriver.getHosClientId() : 0);
                document.setReferenceNumber(referenceNo);
                document.setFileName(fileName);
                document.setFilePath(fileNow.getPath());
                document.setOriginDocument(documentOrigin);

                // The changes go to the local store here. The status set above is what tells the
                // upload which kind of update this is.
                DocumentBL.UpdateDocument(document);

                if (indexInOriginalList >= 0) {
                    originalList.set(indexInOriginalList, document);
                }

                if (indexInFilterList >= 0) {
                    filterList.set(indexInFilterList, document);
                }
            }

            // Refreshes the whole list because an entry may have been added or changed in place.
            vsDocumentAdapter.notifyDataSetChanged();

            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Builds a dialog that cannot be cancelled and keeps it in loadingDialog, so the broadcast
     * receiver can close it when the documents are reloaded.
     */
    private void ShowLoadingDialog(String message) {
        LayoutInflater inflater = (LayoutInflater) getSystemService((Context.LAYOUT_INFLATER_SERVICE));
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.dialog_vs_loading, null, false);

        MaterialTextView mtvMessage = layout.findViewById(R.id.mtvMessage);
        mtvMessage.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        builder.setView(layout)
                .setCancelable(false);
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    @SuppressLint("InlinedApi")
    private void TakePictureWithExternalCamera() {
        try {
            // The capture target and its name stay pending until the camera returns, so a
            // cancelled capture keeps the current file. If it returns null, getUriForFile throws
            // and the catch shows the camera toast.
            String currentFileName = fileName;
            // getOutputMediaFile assigns the new name to fileName as a side effect. That name is
            // copied to pendingFileName and the previous value is put back.
            pendingFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            pendingFileName = fileName;
            fileName = currentFileName;
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The authority string has to match a FileProvider declared for the app, or
            // getUriForFile throws and the toast below is shown.
            dir = FileProvider.getUriForFile(this, "el.HoursOfService.fileprovider", pendingFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, dir);
            // The result comes back to onActivityResult with REQUEST_FOR_PICTURE.
            this.startActivityForResult(intent, REQUEST_FOR_PICTURE);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers only images available on the device through a chooser. The result arrives in
     * onActivityResult with REQUEST_FOR_FILE.
     */
    private void doBrowseFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        startActivityForResult(Intent.createChooser(intent, getString(R.string.text_choose_file)), REQUEST_FOR_FILE);
    }

    @Override
    public void OnClickItem(Document document) {
        ShowDocumentView(document);
    }

    @Override
    public void OnClickItemDownload(Document document) {
    }
    /**
     * Used to create a file by type (image or video)
     *
     * @param type type to create
     * @return File created
     */
    private File getOutputMediaFile(int type) {
        //We get the path when the files are going to be stored
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "document_image_" + "eld305".toLowerCase());

        //We create the directory if it doesn't exist
        if (!mediaStorageDir.exists()) {
            // If the folder cannot be created, the method returns null, which makes the caller's
            // getUriForFile fail.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        //We finally create the file but it depends of the type
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            // Sets the fileName field as well as returning the file, which is why the caller saves
            // and restores fileName around this call.
            fileName = Utils.getDocumentFileName(activeDriver, ".jpg");
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + fileName);
        } else if (type == MEDIA_TYPE_VIDEO) {
            fileName = Utils.getDocumentFileName(activeDriver, ".mp4");
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + fileName);
        } else {
            // Any type other than image or video gives null.
            return null;
        }

        return mediaFile;
    }

    /**
     * If loading throws, for example when there is no active driver, the error is logged and both
     * lists stay empty but non-null, so the adapter can still be built.
     */
    private void initCollection() {
        try {
            originalList = new ArrayList<>();
            filterList = new ArrayList<>();
            List<Document> list = DocumentBL.GetDocumentsByDriver(activeDriver.getHosDriverId());
            for (Document a : list) {
                originalList.add(a);
                filterList.add(a);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ":initCollection", e.getMessage());
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void initRecyclerView() {
        // The adapter receives filterList itself, so changes to that list followed by
        // notifyDataSetChanged reach the screen.
        vsDocumentAdapter = new VsDocumentAdapter(filterList, this, activeDriver);
        vsDocumentAdapter.setListener(this);

        rvDocuments.setAdapter(vsDocumentAdapter);
        rvDocuments.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Sets fileNow and the preview for a stored or picked file. Images are loaded from filePath,
     * or from document storage when the path is empty, and so are other types, which show a
     * generic icon.
     */
    private void loadFile(String fileName, String filePath) {
        try {
            // Takes the text after the last dot as the extension, so "receipt.jpg" gives "jpg" and
            // "image/jpeg". A name without a dot has lastIndexOf -1, so the whole name is looked
            // up.
            String mimeTypeByFileName = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf('.') + 1));
            int idResourceImage = Utils.GetResourceIdByExtension(fileName, mimeTypeByFileName);
            if (mimeTypeByFileName != null && mimeTypeByFileName.contains("image")) {
                // A non-empty filePath is used as is; otherwise the file is looked up in document
                // storage by name.
                fileNow = (filePath != null && filePath.length() > 0) ? new File(filePath) : Utils.GetDocumentMediaFileStorage(fileName, false);

                if (fileNow != null && fileNow.exists()) {
                    PictureFile pictureFile = new PictureFile();
                    pictureFile.setFile(fileNow);

                    // Glide loads the image into the preview asynchronously.
                    Glide.with(acivDoc.getContext()).load(pictureFile.getFile()).into(acivDoc);
                } else {
                    acivDoc.setImageResource(R.drawable.img_doc);
                }
            } else {
                fileNow = (filePath != null && filePath.length() > 0) ? new File(filePath) : Utils.GetDocumentMediaFileStorage(fileName, false);
                acivDoc.setImageResource(R.drawable.doc);
            }
            // The type icon is chosen by extension and MIME type, whatever branch ran above.
            acivDocType.setImageResource(idResourceImage);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ":loadFile", e.getMessage());
        }
    }

    /**
     * Clears and refills the same list objects rather than replacing them, so the adapter keeps
     * its reference to filterList.
     */
    private void refreshCollection() {
        try {
            originalList.clear();
            filterList.clear();

            List<Document> list = DocumentBL.GetDocumentsByDriver(activeDriver.getHosDriverId());
            for (Document a : list) {
                originalList.add(a);
                filterList.add(a);
            }
            vsDocumentAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ":refreshCollection", e.getMessage());
        }
    }

    /**
     * Get list of documents filtered by key
     *
     * @param items list of Document values
     * @param query the query value
     * @return return list of Documents filtered
     */
    public List<Document> filter(List<Document> items, String query) {
        // A null query becomes "", and every string contains "", so every item then matches.
        query = query != null ? query.toLowerCase() : "";
        final List<Document> filteredModelList = new ArrayList<>();
        if (!items.isEmpty()) {
            for (Document itDocument : items) {
                // Both sides are lowercased, so the match ignores case: query "inv" matches
                // reference "INV-12".
                final String customerName = itDocument.getReferenceNumber().toLowerCase();
                final String subject = itDocument.getNotes().toLowerCase();
                final String text = itDocument.getNotes().toLowerCase();

                if (customerName.contains(query) || customerName.contains(query)
                        || subject.contains(query) || subject.contains(query)
                        || text.contains(query) || text.contains(query)) {
                    filteredModelList.add(itDocument);
                }
            }
        }
        return filteredModelList;
    }

    /**
     * Request permission to access to camera device
     */
    private void requestPermission() {
        // Below API 23 permissions are granted at install time, so no runtime request is made.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int message;
        try {
            if (resultCode == RESULT_OK) {
                // The capture is accepted only here: the pending file and name become fileNow and
                // fileName, so the save check passes.
                if (requestCode == REQUEST_FOR_PICTURE && pendingFile != null) {
                    fileNow = pendingFile;
                    fileName = pendingFileName;
                    pictureFile = new PictureFile();
                    pictureFile.setFile(fileNow);

                    // The current display rotation is passed to the compression step and stored
                    // with the picture.
                    Display display = ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    int orientation = display.getOrientation();

                    //Compress Image
                    Utils.CompressBitmap(fileNow, orientation, this);
                    pictureFile.setOrientation(orientation);

                    if (acivDoc != null) {
                        Glide.with(this).load(pictureFile.getFile()).into(acivDoc);
                    }
                    acivDocType.setImageResource(R.drawable.image);
                    // Marks the attachment as a camera capture; a picked file sets DIRECTORY
                    // instead.
                    documentOrigin = DocOrigin.CAMERA.ordinal();

                    message = R.string.picture_saved;
                } else if (requestCode == REQUEST_FOR_FILE) {
                    Uri uriCurrent = data.getData();
                    if (uriCurrent == null) {
                        return;
                    }
                    try {
                        // Turns the picked URI into a file path. A null path, or one without a
                        // '/', is refused with an error toast.
                        String filePath = FileUtils.getPath(this, uriCurrent); // the path of the file

                        if (filePath == null || !filePath.contains("/")) { //Invalid file value
                            Toast.makeText(this, R.string.text_error_loading_file, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The last path segment is the file name, for example
                        // "/storage/pics/a.png" gives "a.png".
                        String[] splitURI = filePath.split("/");
                        if (splitURI.length <= 0) {
                            Toast.makeText(this, R.string.text_error_loading_file, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        String pickedName = splitURI[splitURI.length - 1];

                        String mimeTypeByFileName = MimeTypeMap.getSingleton().getMimeTypeFromExtension(pickedName.substring(pickedName.lastIndexOf('.') + 1));
                        // Only names that Utils.ValidateFormatExtension accepts replace the
                        // current attachment. A rejected name leaves fileName and fileNow as they
                        // were.
                        if (Utils.ValidateFormatExtension(pickedName, mimeTypeByFileName)) {
                            fileName = pickedName;
                            // loadFile sets fileNow to the picked path, so a document saved
                            // afterwards points at the original file.
                            loadFile(fileName, filePath);

                            documentOrigin = DocOrigin.DIRECTORY.ordinal();
                            message = R.string.text_file_uploaded;
                        } else {
                            message = R.string.text_wrong_file_format_extension;
                        }

                        // Returns right after its own toast so the shared toast at the end is not
                        // shown as well.
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        return;
                    } catch (Exception e) {
                        // An exception while reading the pick falls through to the shared error
                        // toast below.
                        message = R.string.text_error_loading_file;
                    }
                } else {
                    // Other request codes, or a picture result with no pending file, end without a
                    // message.
                    return;
                }
            } else if (resultCode == RESULT_CANCELED) {
                return;
            } else {
                // Any result code other than OK or CANCELED is reported as a loading error.
                message = R.string.text_error_loading_file;
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, R.string.text_error_loading_file, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_documents);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        //noinspection ConstantConditions
        getSupportActionBar().setTitle(getString(R.string.title_activity_documents));

        // Records in the shared singleton that this activity is in the foreground; onPause and
        // onResume set the same values, and onDestroy clears the flag.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        rvDocuments = findViewById(R.id.rvDocuments);

        activeDriver = MySingleton.getInstance().getActiveDriver();

        LoadingEvents();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vs_menu_documents, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.svSearchMenu);
        rvDocuments = findViewById(R.id.rvDocuments);
        vsDocumentAdapter = (VsDocumentAdapter) rvDocuments.getAdapter();

        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText != null) {
                    // Each keystroke filters again with the lowercased text; submit is left to the
                    // default handling.
                    onQuerySearchChanged(newText.toLowerCase());
                }

                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDeleteDocumentSuccess(DocumentActionRequest request) {
        try {
            if (request != null && request.getResponseCode() == 1 &&
                    request.getAction() == 1) {
                DocumentBL.DeleteDocumentByLocalId(request.getDocument().getLocalDocumentId());
                originalList.remove(request.getDocument());
                filterList.remove(request.getDocument());
                vsDocumentAdapter.notifyDataSetChanged();

                if (alertDialog != null) {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            } else {
                Toast.makeText(this, getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsDocumentsActivity::onDeleteDocumentSuccess::", e.getMessage());
        }
    }

    @Override
    public void onDownloadDocumentSuccess(DocumentActionRequest request) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rvDocuments != null) {
            rvDocuments.setAdapter(null);
        }
        MySingleton.getInstance().setFlagStartActivity(false);
    }

    @Override
    public void onDownloadAllDocumentSuccess(UpdateDocumentActionRequest request) {
        try {
            if (request != null && request.getResponseCode() == 1 &&
                    request.getAction() == 3) {
                refreshCollection();
            } else {
                Toast.makeText(this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsDocumentsActivity:onDownloadAllDocumentSuccess:", e.getMessage());
        }
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Used to catch the error and show a message to user
     *
     * @param t Exception throws in the failure event
     * @param actionType integer to define the action where is going to show the error message
     */
    @Override
    public void onFailure(Throwable t, int actionType) {
        try {
            if (actionType == 1) {
                Toast toast = Toast.makeText(this, getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG);
                toast.show();
            } else if (actionType == 2) {
                Toast toast = Toast.makeText(this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG);
                toast.show();
            } else if (actionType == 3) {
                Toast.makeText(this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
                swipeRefresh.setRefreshing(false);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DocumentListActivity::onFailure::", e.getMessage());
        }
        // Stops the refresh spinner for every action type.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Use to define behavior when an activity option selected
     *
     * @param item The selected menu item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
        else if(item.getItemId() == R.id.add_doc){
            ShowDocumentView(null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    /**
     * Use to update the query value in the filter and create the new filter value
     *
     * @param filter String with the filter value
     */
    public void onQuerySearchChanged(String filter) {
        List<Document> filteredModelList = new ArrayList<>();
        if (!filter.isEmpty()) {
            filteredModelList = filter(originalList, filter);
        } else {
            filteredModelList.addAll(originalList);
        }
        if (vsDocumentAdapter != null) {
            vsDocumentAdapter.animateTo(filteredModelList);
        }
    }

    @Override
    public void onRefresh() {
        if (activeDriver != null) {
            Document document = DocumentBL.GetLastDocument();

            DocumentUpdateRequest req = new DocumentUpdateRequest();
            req.setHOSDriverId(activeDriver.getHosDriverId());
            req.setLastServerTimestampUpdate(document != null ? document.getServerTimestamp() : 0L);

            UpdateDocumentTaskController tc = new UpdateDocumentTaskController();
            tc.setListener(this);
            UpdateDocumentActionRequest r = new UpdateDocumentActionRequest();
            r.setRequest(req);
            r.setAction(3);
            tc.execute(r);
        } else {
            // Without a driver there is nothing to sync, so the spinner is stopped at once.
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Check if the request code matches the one we used for requesting the permission
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Check if the permission was granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The capture starts automatically once the permission is granted, so the user
                // does not have to tap again.
                TakePictureWithExternalCamera();
            } else {
                Toast.makeText(this, getString(R.string.error_camera_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        // The foreground flags are set before the superclass call.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        super.onResume();
    }

    /**
     * Set filter value query
     *
     * @param filterQuery String with the filter value
     */
    public void setFilterQuery(String filterQuery) {
        this.filterQuery = filterQuery;
    }

    @Override
    public void onStart() {
        super.onStart();
        registerReceiver(refreshViewReceiver, new IntentFilter("updateDocuments"));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(refreshViewReceiver);
    }

    /**
     * On "updateDocuments", reloads the list from the local store and closes the loading dialog if
     * it is showing.
     */
    private BroadcastReceiver refreshViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("updateDocuments".equals(action)) {
                    refreshCollection();

                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }
            }
        }
    };
}
