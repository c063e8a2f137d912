/*
 * Shows the active driver's documents from local storage in a searchable list, and lets the user
 * add, edit or delete entries through a dialog. ShowDocumentView builds the dialog and its button
 * handlers. Camera and file-picker results arrive in onActivityResult and are stored in fileNow,
 * fileName and documentOrigin, which the dialog's Save handler then reads. Saves go straight to
 * DocumentBL and update the two in-memory lists. Deletes and server refreshes run through task
 * controllers, which report back through the IDelegateDocument callbacks. onCreate must run
 * setupView, initCollection and initRecyclerView in that order, so the adapter receives lists that
 * already exist.
 */
package apollo.hos;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apollo.hos.adapters.DocumentViewAdapter;

import bussinessLogic.DocumentBL;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import interfaces.DocumentItemClick;
import interfaces.IDelegateDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

import utils.DialogHandler;
import utils.FileUtils;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Receives item taps from DocumentViewAdapter, results from DocumentTaskController and
 * UpdateDocumentTaskController, and pull-to-refresh gestures from the SwipeRefreshLayout. Each of
 * these is wired to this instance as its listener.
 */
public class DocumentListActivity extends MyActivity implements DocumentItemClick, IDelegateDocument, SwipeRefreshLayout.OnRefreshListener{
    /**
     * Request codes passed to startActivityForResult. onActivityResult compares against them to
     * tell a camera capture from a picked file.
     */
    public static final int REQUEST_FOR_PICTURE = 402;
    public static final int REQUEST_FOR_FILE = 403;

    /**
     * Selectors for getOutputMediaFile: 1 gives a .jpg under Pictures, 2 gives a .mp4 under
     * Downloads, and any other value gives null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * File that the open dialog will save. loadFile sets it for an existing document, and the
     * camera or picker result sets it for a new one. Save refuses to continue unless it is
     * non-null and exists on disk.
     */
    private File fileNow;
    /**
     * Capture target and its name, held while the camera app runs. They are copied into fileNow
     * and fileName only after a RESULT_OK.
     */
    private File pendingFile;
    private String pendingFileName;
    /**
     * File name the document had when the dialog opened. Save compares it with fileName to decide
     * whether the stored status says the image changed.
     */
    String fileNameOld= "";
    String fileName="";

    /**
     * DocOrigin ordinal recorded on the saved document. The camera result sets it to CAMERA and a
     * picked file sets it to DIRECTORY.
     */
    int documentOrigin= DocOrigin.CAMERA.ordinal();
    private static final int PERMISSION_REQUEST_CODE = 1;
    private Uri imageUri;
    private View parentLayout;
    PictureFile pictureFile;

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView rvDocumentList;
    EditText etSearch;
    ImageView ivSearch;
    FloatingActionButton fab;
    AlertDialog alertDialog;
    Driver activeDriver;
    /**
     * originalList holds every document loaded for the driver. filterList is the list given to the
     * adapter. Both get the same add, replace and remove operations, so positions stay in step
     * until a search narrows the view.
     */
    List<Document> originalList;
    List<Document> filterList;

    private static final String TAG = "DocumentListActivity";
    /**
     * Lowercased text from the search box, stored by the text watcher before filtering runs.
     */
    String filterQuery;
    ImageView ivDocument, ivTypeDocument;
    Spinner spDocumentType;
    DocumentViewAdapter adapter;

    /**
     * Inflates the add/edit dialog. A null document opens an empty form, and a non-null one
     * pre-fills it. Every click handler is attached here. Save and Remove close over the document
     * argument, so each dialog acts only on the document it was opened for. Any exception during
     * setup dismisses the dialog and is reported to Crashlytics.
     */
    private void ShowDocumentView(Document document){
        try{
            LayoutInflater inflater = (LayoutInflater) getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            View dialogLayout = inflater.inflate(R.layout.custom_add_document, null, false);

            LinearLayout llDocument = (LinearLayout) dialogLayout.findViewById(R.id.llDocument);
            ivDocument = (ImageView) dialogLayout.findViewById(R.id.ivDocument);
            ivTypeDocument = (ImageView) dialogLayout.findViewById(R.id.ivTypeDocument);

            EditText etReferenceNumber = (EditText) dialogLayout.findViewById(R.id.etReferenceNumber);
            EditText etNotes = (EditText) dialogLayout.findViewById(R.id.etNotes);
            spDocumentType = (Spinner) dialogLayout.findViewById(R.id.spDocumentType);
            LinearLayout llUpload = (LinearLayout)dialogLayout.findViewById(R.id.llUpload);
            Button btnBack = (Button)dialogLayout.findViewById(R.id.btnBack);
            Button btnSave = (Button)dialogLayout.findViewById(R.id.btnSave);
            Button btnRemove = (Button)dialogLayout.findViewById(R.id.btnRemove);
            // Cleared so that a file chosen in an earlier dialog cannot satisfy the file check on
            // Save. For an existing document, loadFile below sets it again.
            fileNow = null;

            // Copies the document's values into the form and remembers its file name twice:
            // fileName can change, while fileNameOld keeps the starting value for the later
            // comparison.
            if (document != null){
                etReferenceNumber.setText(document.getReferenceNumber());
                etNotes.setText(document.getNotes());
                this.fileName=document.getFileName();
                this.fileNameOld = document.getFileName();
                this.documentOrigin = document.getOriginDocument();

                btnRemove.setVisibility(View.VISIBLE);
                // When getCanEdit is 0 the dialog is read-only: the fields are disabled and Save,
                // Remove, camera and upload are hidden, leaving only Back. When it is editable,
                // those controls appear only if the document already has a server id (greater than
                // 0).
                if(document.getCanEdit() == 0){
                    etNotes.setEnabled(false);
                    etReferenceNumber.setEnabled(false);
                    spDocumentType.setEnabled(false);

                    btnRemove.setVisibility(View.GONE);
                    btnSave.setVisibility(View.GONE);
                    llDocument.setVisibility(View.GONE);
                    llUpload.setVisibility(View.GONE);
                }else {
                    etNotes.setEnabled(true);
                    etReferenceNumber.setEnabled(true);
                    spDocumentType.setEnabled(true);

                    if (document.getHosDocumentId()>0) {
                        btnRemove.setVisibility(View.VISIBLE);
                        btnSave.setVisibility(View.VISIBLE);
                        llDocument.setVisibility(View.VISIBLE);
                        llUpload.setVisibility(View.VISIBLE);
                    }else {
                        btnRemove.setVisibility(View.GONE);
                        btnSave.setVisibility(View.GONE);
                        llDocument.setVisibility(View.GONE);
                        llUpload.setVisibility(View.GONE);
                    }
                }
                try {
                    // Only a non-empty file name triggers loadFile, which sets fileNow and the
                    // preview. A failure there falls back to the generic document icon instead of
                    // closing the dialog.
                    if(document.getFileName() != null  && document.getFileName().length() >0){
                        loadFile(document.getFileName(),document.getFilePath());
                    }
                }catch (Exception ex){
                    Utils.SendErrorToFirebaseCrashlytics("DocumentViewHolder:bind:Receipt", ex.getMessage());
                    ivDocument.setImageResource(R.drawable.doc);
                }

            }else {
                // For a new document only Remove is hidden. The other controls keep the visibility
                // the layout gives them.
                btnRemove.setVisibility(View.GONE);
            }

            // Tapping the preview area starts the camera only on devices that report a camera. If
            // permission is missing, the request goes out and onRequestPermissionsResult starts
            // the camera once it is granted. Devices without a camera ignore the tap.
            llDocument.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PackageManager pm = getPackageManager();
                    if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        if (ContextCompat.checkSelfPermission(DocumentListActivity.this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            TakePictureWithExternalCamera();
                        } else {
                            requestPermission();
                        }
                    }
                }
            });

            llUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doBrowseFile();
                }
            });

            // Builds the spinner entries keyed by DocType ordinal, so a selected id maps straight
            // back to a DocType. Ordinal 0 always gets the UNKNOWN label. Save rejects id 0, so
            // that first entry works as the "no type chosen" choice.
            ArrayList<KeyValue> items = new ArrayList<>();
            for (DocType type:DocType.values()) {
                if(type.ordinal() == 0)
                    items.add(new KeyValue(type.ordinal(), getString(DocType.UNKNOWN.getResourceId()))  );
                else
                    items.add(new KeyValue(type.ordinal(), getString(type.getResourceId())));
            }

            // Drops the entry at list position 7 (the eighth) by index. Later entries shift up one
            // position, but their ids still hold their ordinals.
            items.remove(7);
            KeyValueSpinner spinnerAdapter = new KeyValueSpinner(this, items);
            spDocumentType.setAdapter(spinnerAdapter);
            // Selection is posted to the spinner's message queue so it runs after the adapter is
            // attached. An existing document selects the entry whose id matches its type; a result
            // of -1 (no match) leaves the default. A new document selects position 0.
            spDocumentType.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(document!=null){
                            KeyValueSpinner adapter = (KeyValueSpinner) spDocumentType.getAdapter();
                            int position = adapter.getIndexById(document.getDocumentType());
                            if(position != -1) {
                                spDocumentType.setSelection(position);
                            }
                        }else{
                            spDocumentType.setSelection(0);
                        }
                    }catch (Exception ex){
                        Utils.SendErrorToFirebaseCrashlytics(TAG+". : " ,ex.getMessage());
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setView(dialogLayout)
                    .setTitle(getString(R.string.text_document_info))
                    .setCancelable(true);
            alertDialog = builder.create();
            alertDialog.show();

            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            // Back closes the dialog without saving; nothing written to the form is kept.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(alertDialog!= null && alertDialog.isShowing()){
                        alertDialog.dismiss();
                    }
                }
            });
            // Remove asks for confirmation first. On confirm it sends a delete request (action 1)
            // to DocumentTaskController. The local row and list entries are removed only later, in
            // onDeleteDocumentSuccess, once the server answers with success.
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHandler.showMessage(DocumentListActivity.this,
                            getString(R.string.warning),
                            getString(R.string.text_delete_document),
                            true,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(document != null){
                                        DocumentTaskController controller = new DocumentTaskController();
                                        controller.setListener(DocumentListActivity.this);
                                        DocumentActionRequest actionRequest = new DocumentActionRequest();
                                        actionRequest.setDocument(document);
                                        // Action 1 is the value onDeleteDocumentSuccess checks
                                        // before deleting anything locally.
                                        actionRequest.setAction(1);
                                        actionRequest.setHosDocumentId(document.getHosDocumentId());
                                        actionRequest.setHosDriverId(document.getHosDriverId());
                                        controller.execute(actionRequest);
                                    }else{
                                        dialog.dismiss();
                                    }
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            });
            // Checks the inputs in order: document type, reference number, an existing fileNow,
            // then a non-empty fileName. The first check that fails shows a toast and leaves the
            // dialog open. When all pass, it inserts or updates through DocumentBL, refreshes the
            // adapter and closes the dialog.
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String referenceNumber=etReferenceNumber.getText().toString().trim();
                    String notes=etNotes.getText().toString().trim();
                    etReferenceNumber.setError(null);
                    etNotes.setError(null);

                    KeyValue documentType = (KeyValue) spDocumentType.getSelectedItem();
                    // A null selection or id 0 (the first spinner entry) both count as a missing
                    // document type.
                    if(documentType != null && documentType.getId()!=0)
                    {
                        if(!referenceNumber.isEmpty()){

                            // Both the "no file on disk" case and the "no file name" case show the
                            // same document_required message.
                            if(fileNow != null && fileNow.exists()){
                                if(fileName != null && !fileName.isEmpty()){
                                    // A null document means this dialog was opened from the
                                    // floating button, so a new record is inserted.
                                    if(document == null){

                                        Document documentTemp = new Document();
                                        documentTemp.setStatus(DocUploadStatus.ADD_NEW_DOCUMENT.ordinal());
                                        documentTemp.setDocumentType(documentType.getId());
                                        // Converts milliseconds to whole seconds with integer
                                        // division, e.g. 1700000000123 ms becomes 1700000000.
                                        long serverTimestamp =  System.currentTimeMillis() / 1000L;
                                        documentTemp.setTimestamp(serverTimestamp);
                                        documentTemp.setNotes(notes);
                                        documentTemp.setHosDriverId(activeDriver != null ? activeDriver.getHosDriverId():0);
                                        documentTemp.setHosAccountId(activeDriver != null ? activeDriver.getHOSAccountId():0);
                                        documentTemp.setHosClientId(activeDriver != null ? activeDriver.getHosClientId():0);
                                        documentTemp.setReferenceNumber(referenceNumber);
                                        documentTemp.setFileName(fileName);
                                        documentTemp.setFilePath(fileNow.getPath());
                                        documentTemp.setOriginDocument(documentOrigin);
                                        documentTemp.setCanEdit(1);

                                        // AddDocument returns the local id. It is stored on the
                                        // object so that later edits and deletes can find the row
                                        // through GetDocumentByLocalId and
                                        // DeleteDocumentByLocalId. The new item is appended to
                                        // both lists, so it shows up even while a search is
                                        // active.
                                        int localDocumentID = DocumentBL.AddDocument(documentTemp);
                                        documentTemp.setLocalDocumentId(localDocumentID);
                                        originalList.add(documentTemp);
                                        filterList.add(documentTemp);

                                    }else {
                                        // The indexes are found before any setter runs. If indexOf
                                        // uses Document.equals, changing fields first could stop
                                        // the lookup from matching.
                                        int index = originalList.indexOf(document);
                                        int indexByFilter = filterList.indexOf(document);

                                        // True when the file name is the same as when the dialog
                                        // opened. In that case the status is set to
                                        // UPDATE_DOCUMENT_WITHOUT_IMAGE; otherwise it is
                                        // UPDATE_DOCUMENT.
                                        boolean isChangeFileName = fileNameOld!=null && fileNameOld.equals(fileName);

                                        // Re-reads the stored row so that a server id stored there
                                        // after this dialog opened is copied onto the in-memory
                                        // object before the update is written.
                                        Document documentTemp = DocumentBL.GetDocumentByLocalId(document.getLocalDocumentId());
                                        if(documentTemp != null && !document.getHosDocumentId().equals(documentTemp.getHosDocumentId())){
                                            document.setHosDocumentId(documentTemp.getHosDocumentId());
                                        }

                                        document.setStatus(isChangeFileName ? DocUploadStatus.UPDATE_DOCUMENT_WITHOUT_IMAGE.ordinal() : DocUploadStatus.UPDATE_DOCUMENT.ordinal());
                                        document.setDocumentType(documentType.getId());
                                        long serverTimestamp =  System.currentTimeMillis() / 1000L;
                                        document.setTimestamp(serverTimestamp);
                                        document.setNotes(notes);
                                        document.setHosDriverId(activeDriver != null ? activeDriver.getHosDriverId():0);
                                        document.setHosAccountId(activeDriver != null ? activeDriver.getHOSAccountId():0);
                                        document.setHosClientId(activeDriver != null ? activeDriver.getHosClientId():0);
                                        document.setReferenceNumber(referenceNumber);
                                        document.setFileName(fileName);
                                        document.setFilePath(fileNow.getPath());
                                        document.setOriginDocument(documentOrigin);
                                        DocumentBL.UpdateDocument(document);
                                        // A document not found in a list (index -1) is not put
                                        // back into that list. The row is still updated in
                                        // storage.
                                        if(index >=0){
                                            originalList.set(index, document);
                                        }
                                        if(indexByFilter >=0){
                                            filterList.set(indexByFilter, document);
                                        }
                                    }
                                    // A full refresh is needed because an insert and an in-place
                                    // replace can both happen through this one path.
                                    adapter.notifyDataSetChanged();

                                    if(alertDialog!= null && alertDialog.isShowing()){
                                        alertDialog.dismiss();
                                    }



                                } else{
                                    Toast.makeText(DocumentListActivity.this,getString(R.string.document_required),Toast.LENGTH_LONG).show();
                                }
                            }else{
                                Toast.makeText(DocumentListActivity.this,getString(R.string.document_required),Toast.LENGTH_LONG).show();
                            }


                        }else{
                            String msg = getString(R.string.reference_number) + "." + getString(R.string.field_required);
                            Toast.makeText(DocumentListActivity.this,msg,Toast.LENGTH_LONG).show();
                        }

                    }else{
                        String msg = getString(R.string.text_document_type) + "." + getString(R.string.field_required);
                        Toast.makeText(DocumentListActivity.this,msg,Toast.LENGTH_LONG).show();
                    }

                }
            });
        }catch (Exception ex){
            // Closes a half-built dialog so the user is not left with a dialog that is only partly
            // set up.
            if(alertDialog!= null && alertDialog.isShowing()){
                alertDialog.dismiss();
            }
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowDocumentView: " , ex.getMessage());
        }
    }

    /**
     * Requests a full-size capture into a FileProvider URI, so the camera app writes directly into
     * pendingFile. Any failure, including a URI that cannot be built, shows the camera-permission
     * toast.
     */
    private void TakePictureWithExternalCamera(){
        try {

            // The capture target and its name stay pending until the camera returns, so a
            // cancelled capture keeps the current file.
            String currentFileName = fileName;
            pendingFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            pendingFileName = fileName;
            fileName = currentFileName;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = FileProvider.getUriForFile(this, "el.HoursOfService.fileprovider", pendingFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takePictureIntent, REQUEST_FOR_PICTURE);
        }catch (Exception ex){
            Toast.makeText(this,getString(R.string.error_camera_permission_denied),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a system chooser limited to local, openable image content. The picked item comes back
     * in onActivityResult under REQUEST_FOR_FILE.
     */
    private void doBrowseFile(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult( Intent.createChooser(intent, getString(R.string.text_choose_file)), REQUEST_FOR_FILE);
    }

    /**
     * Assigns the fileName field as a side effect: the generated name from
     * Utils.getDocumentFileName with a .jpg or .mp4 suffix. This is why
     * TakePictureWithExternalCamera saves and restores fileName around the call. The path is the
     * public Pictures or Downloads directory joined with that name.
     */
    private File getOutputMediaFile(int type) {
        File mediaFile = null;


        if (type == MEDIA_TYPE_IMAGE) {
            fileName = Utils.getDocumentFileName(activeDriver , ".jpg");
            mediaFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + fileName);
            return mediaFile;
        } else if (type == MEDIA_TYPE_VIDEO) {
            fileName = Utils.getDocumentFileName(activeDriver , ".mp4");
            mediaFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + File.separator +  fileName);
            return mediaFile;
        } else {
            return null;
        }
    }

    /**
     * Builds fresh lists with the driver's stored documents. With no active driver, the
     * NullPointerException is caught and both lists stay empty, so the screen still opens.
     */
    private void initCollection()
    {
        try{
            originalList = new ArrayList<>();
            filterList = new ArrayList<>();

            List<Document> documentList = DocumentBL.GetDocumentsByDriver(activeDriver.getHosDriverId());
           for (Document document:documentList) {
               originalList.add(document);
               filterList.add(document);
           }
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".initCollection:", ex.getMessage());
        }
    }

    /**
     * Hands filterList to the adapter, so this must run after initCollection has created it. The
     * adapter reports taps back through OnClickItem.
     */
    private void initRecyclerView()
    {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        final DividerItemDecoration mDividerDecoration = new DividerItemDecoration(this, linearLayoutManager.getOrientation());

        adapter = new DocumentViewAdapter(filterList, MySingleton.getInstance().getActiveDriver());
        adapter.setListener(this);
        rvDocumentList.setAdapter(adapter);
        rvDocumentList.setLayoutManager(linearLayoutManager);
        rvDocumentList.addItemDecoration(mDividerDecoration);
    }

    /**
     * Sets fileNow and the dialog previews for a stored file. A non-empty stored path is used as
     * is; otherwise the file is located from its name through Utils.GetDocumentMediaFileStorage.
     * Image files are drawn with Glide when present on disk. Other types show the generic document
     * icon.
     */
    private void loadFile(String fileName, String filePath){
        try{
            // Takes the text after the last dot, e.g. "scan.PDF" gives "PDF". A name without a dot
            // gives lastIndexOf -1, plus 1 is 0, so the whole name is used as the extension.
            String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeType = mime.getMimeTypeFromExtension(extension);
            int resIcon = Utils.GetResourceIdByExtension(fileName,mimeType);
            // Image types get a real preview if the file exists, otherwise the img_doc
            // placeholder. A null MIME type, from an unknown extension, follows the non-image
            // branch.
            if(mimeType != null && mimeType.contains("image")){
                if(filePath != null && filePath.length() >0){
                    this.fileNow = new File(filePath);
                }else{
                    this.fileNow = Utils.GetDocumentMediaFileStorage(fileName, false);
                }

                if(this.fileNow != null && this.fileNow.exists()){
                    PictureFile pictureFile = new PictureFile();
                    pictureFile.setFile(this.fileNow);
                    Glide.with(ivDocument.getContext()).load(pictureFile.getFile()).into(ivDocument);
                }else {
                    ivDocument.setImageResource(R.drawable.img_doc);
                }
            }else{
                if(filePath != null && filePath.length() >0){
                    this.fileNow = new File(filePath);
                }else{
                    this.fileNow = Utils.GetDocumentMediaFileStorage(fileName, false);
                }
                ivDocument.setImageResource(R.drawable.doc);
            }

            // The small type badge comes from the name and MIME type, whichever branch ran above.
            ivTypeDocument.setImageResource(resIcon);


        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".loadFile: " , ex.getMessage());
        }
    }
    /**
     * Reloads the driver's documents into the same list objects, clearing them first so that
     * nothing is duplicated. It then notifies the adapter and stops the refresh spinner. An active
     * search is not reapplied, so the whole list is shown.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refreshCollection(){
        try{
            originalList.clear();
            filterList.clear();

            List<Document> documentList = DocumentBL.GetDocumentsByDriver(activeDriver.getHosDriverId());
            for (Document document:documentList) {
                originalList.add(document);
                filterList.add(document);
            }

            if(adapter != null)
                adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);

        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".refreshCollection:", ex.getMessage());
        }
    }

    /**
     * Only API 23 and later ask at runtime. On older versions nothing happens here, so the camera
     * does not start from this path.
     */
    private void requestPermission() {
        if ( ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.CAMERA},PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Looks up the views, then wires the refresh listener, the add button and the search box.
     * Called from onCreate before any data is loaded.
     */
    private void setupView(){
        parentLayout = findViewById(R.id.parent_layout);
        rvDocumentList = (RecyclerView)findViewById(R.id.rvFuelList);
        etSearch =(EditText)findViewById(R.id.etSearch);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        fab =(FloatingActionButton) findViewById(R.id.fab);
        swipeRefreshLayout =(SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorScheme(android.R.color.holo_red_dark, android.R.color.holo_blue_dark, android.R.color.holo_green_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setSize(100);

        // The floating button opens an empty dialog for a new document.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDocumentView(null);
            }
        });
        // Each keystroke lowercases the text, stores it and filters at once. Clearing the box
        // restores the full list through onQuerySearchChanged.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setFilterQuery(charSequence.toString().toLowerCase());
                onQuerySearchChanged(charSequence.toString().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        etSearch.clearFocus();
    }

    /**
     * Opens the dialog only when none is currently showing. This blocks a second dialog from a
     * quick double tap on the list.
     */
    @Override
    public void OnClickItem(Document document) {
        if(alertDialog== null ||  !(alertDialog!= null && alertDialog.isShowing()))
            ShowDocumentView(document);

    }

    /**
     * Does nothing when the adapter reports a download tap.
     */
    @Override
    public void OnClickItemDownload(Document document) {

    }

    /**
     * Returns the documents whose reference number or notes contain the lowercased query. For
     * example, "abc" matches a reference "ABC-12". A null query becomes "", which every item
     * contains. An empty input returns an empty list.
     */
    public List<Document> filter(List<Document>input, String query) {
        List<Document> result = new ArrayList<>();
        String filterPattern = query != null ? query.toLowerCase() : "";

        if( !input.isEmpty()) {
            for (Document item : input) {
                String notes = item.getReferenceNumber().toLowerCase();
                String filtered = item.getNotes().toLowerCase();
                String filteredby = item.getNotes().toLowerCase();
                if (notes.contains(filterPattern) || filtered.contains(filterPattern) || filteredby.contains(filterPattern)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Handles the camera and file picker results for the dialog that is currently open. A
     * successful result updates fileNow, fileName, documentOrigin and the previews.
     * RESULT_CANCELED changes nothing. Any other code, or an exception, shows the loading-error
     * toast.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            if (resultCode == RESULT_OK) {
                // pendingFile is the target set in TakePictureWithExternalCamera. When it is null
                // the camera result is ignored.
                if(requestCode == REQUEST_FOR_PICTURE && pendingFile != null){
                    fileNow = pendingFile;
                    fileName = pendingFileName;

                    pictureFile = new PictureFile();
                    pictureFile.setFile(fileNow);

                    // Reads the current display rotation, which CompressBitmap uses when shrinking
                    // the captured file in place. The same rotation is recorded on pictureFile.
                    WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
                    int rotation = wm.getDefaultDisplay().getOrientation();
                    Utils.CompressBitmap(fileNow, rotation,this);
                    pictureFile.setOrientation(rotation);

                    if(ivDocument != null)
                        Glide.with(ivDocument.getContext()).load(pictureFile.getFile()).into(ivDocument);
                    ivTypeDocument.setImageResource(R.drawable.image);

                    // Marks the document as coming from the camera, overriding a DIRECTORY origin
                    // left by an earlier pick in the same dialog.
                    this.documentOrigin = DocOrigin.CAMERA.ordinal();

                    Toast.makeText(this, R.string.picture_saved, Toast.LENGTH_SHORT).show();

                }else if(requestCode == REQUEST_FOR_FILE ){
                    Uri uri =data.getData();
                    if(uri == null)
                        return;
                    try{
                        // FileUtils.getPath turns the content URI into a file system path. The
                        // last "/" segment is used as the name, e.g. ".../Download/receipt.png"
                        // gives "receipt.png" with extension "png" and MIME type image/png. A path
                        // without "/" is reported as a loading error.
                        String filePath = FileUtils.getPath(this,uri);

                        if(filePath != null && filePath.contains("/") ){
                            String[] arrayStrings = filePath.split("/");
                            if(arrayStrings.length >0){
                                String pickedName = arrayStrings[arrayStrings.length - 1];
                                String extension = pickedName.substring(pickedName.lastIndexOf(".")+ 1);
                                MimeTypeMap mime = MimeTypeMap.getSingleton();
                                String mimeType = mime.getMimeTypeFromExtension(extension);

                                // The file is accepted only if its name and MIME type pass the
                                // format check and the size check with a limit of 10. Only then
                                // are fileName, fileNow (through loadFile) and the origin changed.
                                if(Utils.ValidateFormatExtension(pickedName, mimeType)){
                                    File file = new File(filePath);
                                    if(Utils.ValidateFileSizeInMB(file, 10)){
                                        this.fileName = pickedName;
                                        loadFile(fileName, filePath);
                                        this.documentOrigin = DocOrigin.DIRECTORY.ordinal();
                                        Toast.makeText(this, R.string.text_file_uploaded, Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(this, R.string.text_max_size_file, Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    Toast.makeText(this, R.string.text_wrong_file_format_extension, Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(this, R.string.text_error_loading_file, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(this, R.string.text_error_loading_file, Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception ex){
                        Toast.makeText(this, R.string.text_error_loading_file, Toast.LENGTH_SHORT).show();
                    }

                }
            } else if (resultCode == RESULT_CANCELED) {}
            else{
                Toast.makeText(this, R.string.text_error_loading_file, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex){
            Toast.makeText(this, R.string.text_error_loading_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * finish is called after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Registers this activity in MySingleton, caches the active driver, and then builds views,
     * data and adapter in the order the adapter needs. The cached activeDriver is used later for
     * saves, refreshes and generated file names.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_list);
        setTitle(getString(R.string.title_activity_documents));
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        setupView();
        initCollection();
        initRecyclerView();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_documents, menu);
        return true;
    }

    /**
     * The document leaves local storage and both lists only when the response code is 1 and the
     * action is the delete action (1). It is removed by object, so this depends on the request
     * carrying the same Document instance that the lists hold. Any other response keeps the data
     * and shows an error toast.
     */
    @Override
    public void onDeleteDocumentSuccess(DocumentActionRequest actionRequest) {
        try{
            if(actionRequest != null && actionRequest.getResponseCode() == 1 && actionRequest.getAction() == 1){
                DocumentBL.DeleteDocumentByLocalId(actionRequest.getDocument().getLocalDocumentId());
                originalList.remove(actionRequest.getDocument());
                filterList.remove(actionRequest.getDocument());
                adapter.notifyDataSetChanged();

                if(alertDialog!= null && alertDialog.isShowing()){
                    alertDialog.dismiss();
                }
            }else{
                Toast.makeText(this, getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
            }
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".:onDeleteDocumentSuccess::", ex.getMessage());
        }
    }

    /**
     * Detaching the adapter releases the list from the RecyclerView. The singleton flag is cleared
     * so that other code sees this screen as gone.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if(rvDocumentList != null){
            rvDocumentList.setAdapter(null);
        }
        MySingleton.getInstance().setFlagStartActivity(false);

    }

    /**
     * Completion of the refresh started in onRefresh. Only response code 1 with action 3 reloads
     * from local storage. The spinner is stopped in every case, including after an exception.
     */
    @Override
    public void onDownloadAllDocumentSuccess(UpdateDocumentActionRequest actionRequest) {
        try{
            if(actionRequest != null && actionRequest.getResponseCode() == 1 && actionRequest.getAction() == 3){
                refreshCollection();
            }else{
                Toast.makeText(this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            }

        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onDownloadAllDocumentSuccess:", ex.getMessage());
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDownloadDocumentSuccess(DocumentActionRequest actionRequest) { }

    /**
     * Flag 1 is a failed delete. Flags 2 and 3 both show the download error. The refresh spinner
     * is always stopped afterward.
     */
    @Override
    public void onFailure(Throwable ex, int flag) {
        try{
            if(flag == 1){
                Toast.makeText(this, getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
            }else if(flag == 2){
                Toast.makeText(this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            }else if(flag == 3){
                Toast.makeText(this, getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            }
        }catch (Exception ex2){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".:onFailure::", ex2.getMessage());
        }
        swipeRefreshLayout.setRefreshing(false);
    }
    /**
     * The refresh menu item shows the spinner by hand, because onRefresh called directly does not
     * start it. Every selection returns true.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        try{
            int id = item.getItemId();
            if(id == R.id.refreshDocument){
                swipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onOptionsItemSelected: " , ex.getMessage());
        }
        return true;
    }

    /**
     * Re-registers this activity in the singleton on pause, the same as onResume does.
     */
    @Override
    public void onPause() {
        super.onPause();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    /**
     * Sends the adapter a new list: the full originalList for empty text, otherwise the filter
     * result. originalList itself is never narrowed.
     */
    public void onQuerySearchChanged(String newText){
        final List<Document> filteredModelList = new ArrayList<>();
        if (!newText.isEmpty()) {
            List<Document> filters = filter(originalList, newText);
            filteredModelList.addAll(filters);
        } else {
            filteredModelList.addAll(originalList);
        }

        if(adapter != null)
            adapter.animateTo(filteredModelList);
    }

    public void setFilterQuery(String filterQuery) {
        this.filterQuery = filterQuery;
    }

    /**
     * Asks the server for documents newer than the server timestamp of the last stored document,
     * or 0 when none is stored. The request runs as action 3, and the result comes back through
     * onDownloadAllDocumentSuccess or onFailure. Without an active driver the spinner simply
     * stops.
     */
    @Override
    public void onRefresh() {
        if(activeDriver != null){
            Document lastDocumentLocal = DocumentBL.GetLastDocument();
            DocumentUpdateRequest documentRequest = new DocumentUpdateRequest();
            documentRequest.setHOSDriverId(activeDriver.getHosDriverId());
            documentRequest.setLastServerTimestampUpdate(lastDocumentLocal != null ? lastDocumentLocal.getServerTimestamp() : 0L );

            UpdateDocumentTaskController documentTaskController = new UpdateDocumentTaskController();
            documentTaskController.setListener(this);
            UpdateDocumentActionRequest actionRequest = new UpdateDocumentActionRequest();
            actionRequest.setRequest(documentRequest);
            actionRequest.setAction(3);
            documentTaskController.execute(actionRequest);
        }else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }
    /**
     * Only the camera request code is handled. A grant starts the capture that the earlier tap
     * asked for; a denial or an empty result shows a toast.
     */
    @Override public void onRequestPermissionsResult(int requestCode,
                                                     @NonNull String permissions[],
                                                     @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TakePictureWithExternalCamera();
            }else {
                Toast.makeText(this,getString(R.string.error_camera_permission_denied),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registers this activity in the singleton before calling super.onResume.
     */
    @Override public void onResume()
    {
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        super.onResume();
    }
}
