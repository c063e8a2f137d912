/*
 * Shows a list of documents in a RecyclerView and lets the user open or download each one's file.
 * Each row shows the document's type label, reference number, date, location and file icons.
 * animateTo brings the shared documents list in line with a new list by running removals, then
 * additions, then moves, notifying the adapter of each change. A tap on the download icon opens a
 * local copy if one exists; otherwise it starts a DocumentTaskController request with action 2.
 * The row's ViewHolder is the listener for that request: on success it writes the bytes, saves the
 * record, updates the list and opens the file.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.DocumentBL;

import com.bumptech.glide.Glide;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import interfaces.DocumentItemClick;
import interfaces.IDelegateDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import modelClasses.Driver;
import modelClasses.PictureFile;
import modelClasses.document.DocType;
import modelClasses.document.Document;
import modelClasses.requests.DocumentActionRequest;
import modelClasses.requests.UpdateDocumentActionRequest;

import tasks.DocumentTaskController;

import utils.Utils;

public class VsDocumentAdapter extends RecyclerView.Adapter<VsDocumentAdapter.ViewHolder> {

    //region Private Members
    private List<Document> documents;
    /**
     * Used for string resources, Glide loads and Toasts in both the adapter and its holders.
     */
    private Context context;
    /**
     * Supplies the HOS driver id sent with each download request.
     */
    private Driver driver;
    /**
     * May be null; a row click reads it at click time and does nothing when it is unset.
     */
    private DocumentItemClick listener;
    //endregion

    //region Constructors
    public VsDocumentAdapter(List<Document> documents, Context cont, Driver driver) {
        // Keeps the caller's list reference, so animateTo and the download callback change the
        // caller's list in place.
        this.documents = documents;
        this.context = cont;
        this.driver = driver;
    }
    //endregion

    //region List Updating
    private void addItem(int position, Document item) {
        // Inserting shifts every later item down by one; notifyItemInserted lets RecyclerView
        // animate just that row.
        this.documents.add(position, item);
        this.notifyItemInserted(position);
    }

    /**
     * After removals, the current list holds only items that are in newData. Each missing item is
     * inserted at its index in newData, found with contains and so with Document.equals. Example:
     * current [A, C] and new [A, B, C]: at i = 1, B is missing and is inserted at 1, giving [A, B,
     * C].
     */
    private void applyAndAnimateAdditions(List<Document> newData) {
        for (int i = 0, count = newData.size(); i < count; i++) {
            final Document item = newData.get(i);
            if (!this.documents.contains(item)) {
                this.addItem(i, item);
            }
        }
    }

    /**
     * Works from the last target position back to the first and moves each item found elsewhere.
     * Example: current [B, A] and new [A, B]: at toPosition 1, B is found at 0 and moved to 1,
     * giving [A, B]; at toPosition 0, A is already in place.
     */
    private void applyAndAnimateMovedItems(List<Document> newData) {
        for (int toPosition = newData.size() - 1; toPosition >= 0; toPosition--) {
            final Document item = newData.get(toPosition);
            final int fromPosition = this.documents.indexOf(item);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                this.moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Walks backwards so that removing index i never shifts an index the loop has yet to visit.
     */
    private void applyAndAnimateRemovals(List<Document> newData) {
        for (int i = this.documents.size() - 1; i >= 0; i--) {
            final Document item = this.documents.get(i);
            if (!newData.contains(item)) {
                this.removeItem(i);
            }
        }
    }

    /**
     * A remove followed by an add, reported as one move so the row animates instead of being
     * redrawn.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final Document item = this.documents.remove(fromPosition);
        this.documents.add(toPosition, item);
        this.notifyItemMoved(fromPosition, toPosition);
    }

    private Document removeItem(int position) {
        final Document item = this.documents.remove(position);
        this.notifyItemRemoved(position);
        return item;
    }

    /**
     * The order matters: moves and additions use indexes that assume the stale items are already
     * gone, and additions must run before moves so that every target item is present.
     */
    public void animateTo(List<Document> docs) {
        applyAndAnimateRemovals(docs);
        applyAndAnimateAdditions(docs);
        applyAndAnimateMovedItems(docs);
    }
    //endregion

    //region Override
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_vs_recyclerview_document, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null entry leaves the holder unbound for this position.
        final Document document = this.documents.get(position);

        if (document != null) {
            // The stored type code is mapped to a DocType, whose string resource gives the label.
            DocType type = DocType.getDocTypeByCode(document.getDocumentType());
            holder.getMtvDocType().setText(this.context.getString(type.getResourceId()));

            //region Reference number
            holder.getMtvRefNo().setText(document.getReferenceNumber());
            //endregion

            //region Date
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
            // The timestamp is taken as seconds and multiplied by 1000 as a long to get
            // milliseconds. For example, 60 becomes 60000 ms, one minute after the epoch, shown in
            // the device's default time zone as a 12-hour time with AM/PM.
            holder.getMtvDate().setText(sdf.format(new Date(document.getTimestamp() * 1000L)));
            //endregion

            //region State
            holder.getMtvState().setText(document.getLocation());
            //endregion

            //region Document Type
            try {
                // Rows whose file name is empty or null take the else branch: placeholder image,
                // no type badge.
                if (document.getFileName() != null && document.getFileName().length() > 0) {
                    MimeTypeMap mime = MimeTypeMap.getSingleton();

                    // Takes the text after the last dot, so "scan.jpg" gives "jpg". A name with no
                    // dot gives -1 + 1 = 0, so the whole name is used.
                    String ext = document.getFileName().substring(document.getFileName().lastIndexOf('.') + 1);
                    // Returns null for an unknown extension, which sends the row to the generic
                    // placeholder below.
                    String type_file = mime.getMimeTypeFromExtension(ext);
                    int resource_id = Utils.GetResourceIdByExtension(document.getFileName(), type_file);

                    // Only image MIME types get a thumbnail, and only when a local copy exists.
                    if (type_file != null && type_file.contains("image")) {
                        File file = Utils.GetDocumentMediaFileStorage(document.getFileName(), false);

                        if (file != null && file.exists()) {
                            PictureFile pictureFile = new PictureFile();
                            pictureFile.setFile(file);

                            Glide.with(this.context).load(pictureFile.getFile()).into(holder.getAcivDoc());
                        } else {
                            // Clearing first stops an earlier Glide load on this recycled view
                            // from replacing the placeholder later.
                            Glide.with(this.context).clear(holder.getAcivDoc());
                            holder.getAcivDoc().setImageResource(R.drawable.doc);
                        }
                    } else {
                        holder.getAcivDoc().setImageResource(R.drawable.doc);
                    }

                    holder.getAcivDocType().setImageResource(resource_id);
                } else {
                    Glide.with(this.context).clear(holder.getAcivDoc());
                    holder.getAcivDoc().setImageResource(R.drawable.doc);
                    holder.getAcivDocType().setImageDrawable(null);
                }
            } catch (Exception e) {
                // Any failure in this block is reported. The remaining listeners are still set.
                Utils.SendErrorToFirebaseCrashlytics("DocumentViewHolder:bind:Receipt", e.getMessage());
            }
            //endregion

            //region Download
            holder.getAcivDownload().setOnClickListener(v -> {
                if (document.getFileName() != null && document.getFileName().length() > 0) {
                    // Found again at click time rather than taken from position, and sent with the
                    // request. The success callback looks the document up again, since the list
                    // may change.
                    final int index = VsDocumentAdapter.this.documents.indexOf(document);

                    // Shows progress in place of the icon. Each branch below, or the task
                    // callbacks, restore it.
                    holder.getAcivDownload().setVisibility(View.GONE);
                    holder.getProgressWheel().setVisibility(View.VISIBLE);

                    File file = null;

                    // A stored path, set after a successful download, takes precedence over the
                    // storage location derived from the file name.
                    if (document.getFilePath() != null && document.getFilePath().length() > 0) {
                        file = new File(document.getFilePath());
                    } else {
                        file = Utils.GetDocumentMediaFileStorage(document.getFileName(), false);
                    }

                    // A local copy opens at once, with no network request.
                    if(file != null && file.exists()) {
                        Utils.ViewDocument(file, document.getFileName());

                        holder.getProgressWheel().setVisibility(View.GONE);
                        holder.getAcivDownload().setVisibility(View.VISIBLE);
                    } else {
                        // A new controller is made for each tap. Its callbacks go to this holder,
                        // which restores the icon and handles the result.
                        DocumentTaskController taskController = new DocumentTaskController();
                        taskController.setListener(holder);

                        DocumentActionRequest request = new DocumentActionRequest();
                        request.setDocument(document);
                        // Action 2 is the download action. onDownloadDocumentSuccess and onFailure
                        // both check for this value.
                        request.setAction(2);
                        request.setHosDocumentId(document.getHosDocumentId());
                        request.setHosDriverId(this.driver.getHosDriverId());
                        request.setIndexSelected(index);

                        taskController.execute(request);
                    }
                }
            });
            //endregion

            holder.itemView.setOnClickListener(v -> {
                if (this.listener != null)
                    this.listener.OnClickItem(document);
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.documents.size();
    }

    @Override
    public long getItemId(int position) {
        // Keeps the default, so no stable ids are reported.
        return super.getItemId(position);
    }
    //endregion

    //region Properties
    public List<Document> getDocuments() {
        // Returns the live list, not a copy; changes to it bypass the adapter's notifications.
        return documents;
    }
    public void setDocuments(List<Document> documents) {
        // Replaces the list and rebinds every row, with no per-item animation.
        this.documents = documents;
        notifyDataSetChanged();
    }
    public void setDocumentItemClick(DocumentItemClick documentItemClick) {
        // Rebinds all rows. setListener does not, but both take effect on later clicks because the
        // row click reads the field at click time.
        this.listener = documentItemClick;
        notifyDataSetChanged();
    }
    public DocumentItemClick getListener() {
        return this.listener;
    }
    public void setListener(DocumentItemClick listener) {
        this.listener = listener;
    }
    //endregion

    //region ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder implements IDelegateDocument {

        //region Private Members
        private AppCompatImageView acivDocument;
        private MaterialTextView mtvDocType;
        private MaterialTextView mtvRefNo;
        private MaterialTextView mtvDate;
        private MaterialTextView mtvState;
        private AppCompatImageView acivDocType;
        private AppCompatImageView acivDownload;
        private CircularProgressIndicator progressWheel;
        //endregion

        //region Constructors
        public ViewHolder(View v) {
            super(v);

            // Each view is looked up once per holder and reused on every bind.
            this.acivDocument = v.findViewById(R.id.acivDocument);
            this.acivDownload = v.findViewById(R.id.acivDownload);
            this.acivDocType = v.findViewById(R.id.acivDocumentType);
            this.mtvDocType = v.findViewById(R.id.mtvDocumentType);
            this.mtvRefNo = v.findViewById(R.id.mtvReferenceNo);
            this.mtvDate = v.findViewById(R.id.mtvDate);
            this.mtvState = v.findViewById(R.id.mtvState);
            this.progressWheel = v.findViewById(R.id.progressWheel);
        }
        //endregion

        //region Properties
        public AppCompatImageView getAcivDoc() {
            return this.acivDocument;
        }
        public AppCompatImageView getAcivDocType() {
            return this.acivDocType;
        }
        public AppCompatImageView getAcivDownload() {
            return acivDownload;
        }
        public MaterialTextView getMtvDate() {
            return mtvDate;
        }
        public MaterialTextView getMtvDocType() {
            return this.mtvDocType;
        }
        public MaterialTextView getMtvRefNo() {
            return mtvRefNo;
        }
        public MaterialTextView getMtvState() {
            return mtvState;
        }
        public CircularProgressIndicator getProgressWheel() {
            return progressWheel;
        }
        //endregion

        //region IDelegateDocument
        public void onDownloadDocumentSuccess(DocumentActionRequest request) {
            try {
                // Restores the download icon before checking the result, so the spinner stops on
                // both success and error.
                this.acivDownload.setVisibility(View.VISIBLE);
                this.progressWheel.setVisibility(View.INVISIBLE);

                // The callback needs both the downloaded bytes and the download action. Anything
                // else is treated as a download error.
                if (request != null && request.getImage() != null && request.getAction() == 2) {
                    Document document = request.getDocument();

                    if (document != null) {
                        File file = Utils.GetDocumentMediaFileStorage(document.getFileName(), true);

                        if (file != null) {
                            // The file bytes are written before the record is saved with its new
                            // path, and a failed write leaves no partial file behind.
                            try (FileOutputStream fos = new FileOutputStream(file)) {
                                fos.write(request.getImage());
                            } catch (IOException e) {
                                file.delete();
                                throw e;
                            }

                            // Storing the path lets the next tap open the file through the
                            // filePath branch without downloading it again.
                            document.setFilePath(file.getPath());
                            DocumentBL.UpdateDocument(document);

                            // The list may have changed since the click, so the document is looked
                            // up again. When it is gone, the list entry is left as is.
                            int currentIndex = VsDocumentAdapter.this.documents.indexOf(document);
                            if (currentIndex >= 0)
                                VsDocumentAdapter.this.documents.set(currentIndex, document);

                            // The file is opened only after it has been written and the record
                            // saved.
                            Utils.ViewDocument(file, request.getDocument().getFileName());

                            // Rebinds all rows so the updated document's thumbnail and state are
                            // shown.
                            VsDocumentAdapter.this.notifyDataSetChanged();
                        }
                    }
                } else
                    Toast.makeText(VsDocumentAdapter.this.context, "Error downloading the document file", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                // Catches every failure here, including the rethrown write error, and reports it
                // along with a storage error message.
                Utils.SendErrorToFirebaseCrashlytics("DocumentListActivity::onDownloadDocumentSuccess::", e.getMessage());

                Toast.makeText(VsDocumentAdapter.this.context, "Error storing the document file", Toast.LENGTH_LONG).show();
            }
        }

        public void onDownloadAllDocumentSuccess(UpdateDocumentActionRequest request) {

        }

        public void onDeleteDocumentSuccess(DocumentActionRequest request) {

        }
        /**
         * Restores the icon and spinner for any action. Only action codes 1 and 2 also show a
         * message.
         */
        public void onFailure(Throwable t, int action) {
            try {
                this.acivDownload.setVisibility(View.VISIBLE);
                this.progressWheel.setVisibility(View.INVISIBLE);

                switch (action) {
                    case 1:
                        Toast.makeText(VsDocumentAdapter.this.context, "Error removing the document file", Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        Toast.makeText(VsDocumentAdapter.this.context, "Error downloading the document file", Toast.LENGTH_LONG).show();
                        break;
                }
            }
            catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("DocumentListActivity::onFailure::", ex.getMessage());
            }
        }

        //endregion
    }
    //endregion

}
