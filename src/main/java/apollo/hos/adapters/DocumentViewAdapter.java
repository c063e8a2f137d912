/*
 * Shows a driver's documents as RecyclerView rows and lets the user open each document's file,
 * downloading it first when there is no local copy. Each row's holder fills in location, reference
 * number, date, type label and a thumbnail or type icon. The holder is also the IDelegateDocument
 * listener for the DocumentTaskController it starts, so download results come back to that same
 * holder. A successful download writes the bytes to storage, stores the path on the Document,
 * persists it through DocumentBL, opens the file and rebinds all rows. animateTo brings the shown
 * list in line with a new one through removals, insertions and moves.
 */
package apollo.hos.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.DocumentBL;

import com.bumptech.glide.Glide;
import com.pnikosis.materialishprogress.ProgressWheel;

import interfaces.DocumentItemClick;
import interfaces.IDelegateDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import modelClasses.Driver;
import modelClasses.PictureFile;
import modelClasses.document.DocType;
import modelClasses.document.Document;
import modelClasses.requests.DocumentActionRequest;
import modelClasses.requests.UpdateDocumentActionRequest;

import tasks.DocumentTaskController;

import utils.Utils;

/**
 * Keeps the caller's list by reference, so animateTo, setElementList and the download callback all
 * read or edit that same list object.
 */
public class DocumentViewAdapter extends RecyclerView.Adapter<DocumentViewAdapter.DocumentViewHolder> {

    /**
     * Receives row taps and must be set through setListener before a row is tapped, because the
     * row click handler calls it directly.
     */
    private DocumentItemClick listener;
    private List<Document> elementList;
    /**
     * Only checked for null in bind: rows are filled only when a driver was given to the
     * constructor.
     */
    private Driver driver;
    /**
     * Uses a 12-hour clock with an AM/PM marker and the US locale, so the digits and marker do not
     * follow the device language. It is shared by every holder.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US);

    @Override
    public int getItemCount() { return elementList.size(); }

    @Override
    public void onBindViewHolder(@NonNull DocumentViewHolder holder, final int position) {
        holder.bind(elementList.get(position), position, holder);
    }

    @NonNull
    @Override
    public DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_item_document2, parent, false);
        return new DocumentViewHolder(view);
    }

    public DocumentViewAdapter(List<Document> elementList, Driver driver) {
        this.elementList = elementList;
        this.driver = driver;
    }

    private void addItem(int position, Document model) {
        elementList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Inserts each model from the new list that is not yet shown, at the index it has in the new
     * list. It runs after removals, so the items left already keep their relative order.
     * Membership is tested with contains, that is, with Document.equals.
     */
    private void applyAndAnimateAdditions(List<Document> newElementsList) {
        for (int i = 0, count = newElementsList.size(); i < count; i++) {
            final Document model = newElementsList.get(i);
            if (!elementList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks the new list from the end and moves each shown model to its target index, so the list
     * ends in the new order. Models that are not found (index -1) are skipped.
     */
    private void applyAndAnimateMovedItems(List<Document> newElementsList) {
        for (int toPosition = newElementsList.size() - 1; toPosition >= 0; toPosition--) {
            final Document model = newElementsList.get(toPosition);
            final int fromPosition = elementList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Iterates backward so that removing index i does not shift the indices of items still to be
     * checked.
     */
    private void applyAndAnimateRemovals(List<Document> newElementsList) {
        for (int i = elementList.size() - 1; i >= 0; i--) {
            final Document model = elementList.get(i);
            if (!newElementsList.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void moveItem(int fromPosition, int toPosition) {
        final Document model = elementList.remove(fromPosition);
        elementList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private Document removeItem(int position) {
        final Document model = elementList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * The order matters: removals, then additions, then moves. Example: shown [A,B,C], new [C,A].
     * Removals drop B, giving [A,C], and there are no additions. For moves, position 1 wants A,
     * which is found at 0, so it moves from 0 to 1, giving [C,A]; position 0 already holds C. Each
     * step sends its own notify call, so RecyclerView animates it.
     */
    public void animateTo(List<Document> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Each holder is the callback target of the download tasks it starts, so the result updates
     * this row's spinner and button.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder implements IDelegateDocument{
        private final Context context;
        private LinearLayout item_container;
        private ImageView ivDocument;
        private ImageView ivViewDownload;
        private ImageView ivTypeDocument;
        private TextView tvDate;
        private TextView tvState;
        private TextView tvReferenceNumber;
        private TextView tvDocumentType;
        private ProgressWheel progressWheel;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            item_container = itemView.findViewById(R.id.item_container);
            ivDocument = itemView.findViewById(R.id.ivDocument);
            ivTypeDocument = itemView.findViewById(R.id.ivTypeDocument);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvState = itemView.findViewById(R.id.tvState);
            tvReferenceNumber = itemView.findViewById(R.id.tvReferenceNumber);
            tvDocumentType = itemView.findViewById(R.id.tvDocumentType);
            ivViewDownload = itemView.findViewById(R.id.ivViewDownload);
            progressWheel = itemView.findViewById(R.id.progress_wheel);
        }

        /**
         * Fills the row only when both document and driver are non-null; otherwise the views and
         * click listeners keep what an earlier bind left. The holder argument is handed on as the
         * task listener.
         */
        public void bind(final Document document, final int position, final DocumentViewHolder holder) {
            if (document != null && driver != null) {
                progressWheel.setVisibility(View.GONE);
                tvState.setText(document.getLocation());
                tvReferenceNumber.setText(document.getReferenceNumber());
                // The timestamp is in seconds. Multiplying by 1000L gives milliseconds in long
                // arithmetic, e.g. 1700000000 becomes 1700000000000, so the product does not
                // overflow int.
                String sDate = dateFormat.format(new Date(document.getTimestamp() * 1000L));
                tvDate.setText(sDate);
                DocType docTypeByCode = DocType.getDocTypeByCode(document.getDocumentType());
                tvDocumentType.setText(context.getString(docTypeByCode.getResourceId()));

                // Failures while choosing the thumbnail are only logged; the click listeners below
                // are still set.
                try{
                    if(document.getFileName() != null && document.getFileName().length() > 0) {
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        // Takes the text after the last dot: report.pdf gives pdf. With no dot,
                        // lastIndexOf is -1 and the whole name is used, which usually yields no
                        // MIME type.
                        String ext = document.getFileName().substring(document.getFileName().lastIndexOf(".") + 1);
                        // Null for an unknown extension, which sends the row to the generic doc
                        // icon branch.
                        String type = mime.getMimeTypeFromExtension(ext);
                        int resourceId = Utils.GetResourceIdByExtension(document.getFileName(), type);


                        if (type != null && type.contains("image")){
                            // load the image
                            File file = null;
                            // A saved path, set after a download, wins over the storage file
                            // looked up by name.
                            if(document.getFilePath()!= null && document.getFilePath().length() > 0)
                                file = new File(document.getFilePath());
                            else
                                file = Utils.GetDocumentMediaFileStorage(document.getFileName(), false);

                            // Image documents show their own picture only when the file is on
                            // disk; otherwise they show an image placeholder.
                            if(file != null && file.exists()) {
                                PictureFile pictureFile = new PictureFile();
                                pictureFile.setFile(file);
                                Glide.with(ivDocument.getContext())
                                        .load(pictureFile.getFile())
                                        .into(ivDocument);
                            }
                            else{
                                ivDocument.setImageResource(R.drawable.img_doc);
                            }
                        }
                        else {
                            ivDocument.setImageResource(R.drawable.doc);
                        }
                        ivTypeDocument.setImageResource(resourceId);
                    }
                    else {
                        // Clearing cancels any Glide load still pending for this recycled view, so
                        // it cannot replace the placeholder later.
                        Glide.with(ivDocument.getContext()).clear(ivDocument);
                        ivDocument.setImageResource(R.drawable.doc);
                        ivTypeDocument.setImageDrawable(null);
                    }
                }
                catch (Exception e){
                    Utils.SendErrorToFirebaseCrashlytics("DocumentViewHolder:bind:Receipt", e.getMessage());
                }

                // Listeners are set again on every bind, so they capture this row's current
                // document.
                item_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.OnClickItem(document); //sending item to parent
                    }
                });
                ivViewDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(document.getFileName() != null && document.getFileName().length() > 0) {
                            // Captured at click time and sent with the request. The success
                            // callback looks the document up again, since the list may change.
                            int indexSelected = elementList.indexOf(document);
                            // Hides the button and shows the spinner while the file is opened or
                            // fetched. The local-copy branch, the download callback and onFailure
                            // all restore them.
                            ivViewDownload.setVisibility(View.INVISIBLE);
                            progressWheel.setVisibility(View.VISIBLE);
                            File file = null;
                            if(document.getFilePath()!= null && document.getFilePath().length() > 0)
                                file = new File(document.getFilePath());
                            else
                                file = Utils.GetDocumentMediaFileStorage(document.getFileName(), false);

                            // With a local copy the file opens straight away and the button comes
                            // back at once.
                            if(file != null && file.exists()){
                                Utils.ViewDocument(file, document.getFileName());
                                ivViewDownload.setVisibility(View.VISIBLE);
                                progressWheel.setVisibility(View.INVISIBLE);
                            }
                            else {
                                // not stored locally yet: download it
                                DocumentTaskController taskController = new DocumentTaskController();
                                taskController.setListener(holder);
                                DocumentActionRequest request = new DocumentActionRequest();
                                request.setDocument(document);
                                // Action code 2, which both result callbacks treat as a download.
                                request.setAction(2);
                                request.setHosDocumentId(document.getHosDocumentId());
                                request.setHosDriverId(document.getHosDriverId());
                                request.setIndexSelected(indexSelected);
                                taskController.execute(request);
                            }
                        }
                    }
                });
            }
        }

        /**
         * Nothing to do: this holder only sends download requests.
         */
        @Override
        public void onDeleteDocumentSuccess(DocumentActionRequest request) {
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onDownloadDocumentSuccess(DocumentActionRequest request) {
            try {
                ivViewDownload.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.INVISIBLE);
                // Requires the bytes to be present and the action to be a download. Anything else,
                // including a null request, shows the download error toast.
                if(request != null && request.getImage() != null && request.getAction() == 2){
                    Document document = request.getDocument();
                    if(document != null) {
                        // Asks for the storage file with the second argument true, unlike the
                        // lookups in bind and the click handler, which pass false.
                        File file = Utils.GetDocumentMediaFileStorage(document.getFileName(), true);
                        if(file != null){
                            // On a write error the partial file is deleted and the exception is
                            // rethrown, so the outer catch logs it and shows the storing error
                            // toast.
                            try (FileOutputStream fos = new FileOutputStream(file)) {
                                fos.write(request.getImage());
                            } catch (IOException e) {
                                file.delete();
                                throw e;
                            }
                            // The path is saved and persisted after the bytes are written. Later
                            // binds and clicks read the file from this path rather than looking it
                            // up by name.
                            document.setFilePath(file.getPath());
                            DocumentBL.UpdateDocument(document);
                            // Replaces the entry only if the same document is still listed; a
                            // document that was removed meanwhile is not added back.
                            int currentIndex = elementList.indexOf(document);
                            if(currentIndex >= 0)
                                elementList.set(currentIndex, document);
                            Utils.ViewDocument(file, request.getDocument().getFileName());
                            // Rebinds every row, so the new path is read and image thumbnails load
                            // from the saved file.
                            DocumentViewAdapter.this.notifyDataSetChanged();
                        }
                    }
                }
                else
                    Toast.makeText(context, context.getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            }
            catch (Exception e){
                Utils.SendErrorToFirebaseCrashlytics("DocumentListActivity:onDownloadDocumentSuccess:", e.getMessage());
                Toast.makeText(context, context.getString(R.string.text_error_storing_document), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onDownloadAllDocumentSuccess(UpdateDocumentActionRequest request) {
        }

        /**
         * Restores the button and spinner for any action, then picks the toast by action code; any
         * other code shows no message.
         */
        @Override
        public void onFailure(Throwable throwable, int action) {
            try {
                ivViewDownload.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.INVISIBLE);
                // 1 = delete, 2 = download
                if (action == 1)
                    Toast.makeText(context, context.getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
                else if (action == 2)
                    Toast.makeText(context, context.getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            }
            catch (Exception e){
                Utils.SendErrorToFirebaseCrashlytics("DocumentListActivity:onFailure:", e.getMessage());
            }
        }
    }

    public DocumentItemClick getListener() { return listener; }

    /**
     * Replaces the list reference and rebinds all rows without animation; later animateTo calls
     * edit this new list in place.
     */
    public void setElementList(List<Document> elementList) {
        this.elementList = elementList;
        notifyDataSetChanged();
    }

    public void setListener(DocumentItemClick listener) {
        this.listener = listener;
    }

    public List<Document> getElementList() { return elementList; }
}
