/*
 * Shows fuel receipts as rows and lets the driver open each receipt's image. Each row shows the
 * state, tractor number, date, odometer and fuel amount, converted to the driver's units. Tapping
 * the thumbnail opens a stored file, or else asks the server for the image through
 * FuelReceiptTaskController. The holder handles the reply: it writes the bytes to storage, saves
 * the new path through FuelReceiptBL and opens the file. animateTo brings the shared list in line
 * with a new list through removals, then additions, then moves, and reports each step to
 * RecyclerView.
 */
package helios.hos.adapters;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.FuelReceiptBL;

import com.bumptech.glide.Glide;
import com.google.android.material.textview.MaterialTextView;

import interfaces.IDelegateFuelReceipt;
import interfaces.IFuelReceiptItemClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import modelClasses.Driver;
import modelClasses.PictureFile;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.requests.FuelReceiptActionRequest;
import modelClasses.requests.UpdateFuelReceiptActionRequest;

import tasks.FuelReceiptTaskController;

import utils.Utils;

/**
 * Adapter whose rows and download callbacks all read and change the one elementList that the
 * caller passed in.
 */
public class VsFuelReceiptAdapter extends RecyclerView.Adapter<VsFuelReceiptAdapter.FuelReceiptViewHolder> {
    /**
     * This is the caller's list itself, not a copy, so animateTo and the download callback also
     * change the caller's list.
     */
    private List<FuelReceipt> elementList;
    /**
     * Formats 12-hour times with AM/PM; Locale.US keeps the month digits and AM/PM text the same
     * on every device locale.
     */
    private SimpleDateFormat dateFormat;
    private IFuelReceiptItemClick listener;
    private Driver driver;

    @Override
    public void onBindViewHolder(@NonNull FuelReceiptViewHolder holder, final int position) {
        // bind also sets an itemView click listener, but the listener set just below replaces it
        // because it is set later.
        holder.bind(elementList.get(position), position, holder);
        // Reads the list when the row is clicked, using the holder's current adapter position, and
        // skips the call when no listener is set or the row has no position.
        holder.itemView.setOnClickListener(v -> {
            int currentPosition = holder.getAdapterPosition();
            if (listener != null && currentPosition != RecyclerView.NO_POSITION)
                listener.OnClickItemFuelReceipt(elementList.get(currentPosition));
        });
    }

    @NonNull
    @Override
    public FuelReceiptViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_fuel_receipt, parent, false);
        return new FuelReceiptViewHolder(view);
    }

    public VsFuelReceiptAdapter(List<FuelReceipt> elementList, Driver driver) {
        this.elementList = elementList;
        // One formatter is shared by all rows; SimpleDateFormat is not thread-safe, so it is only
        // used from bind on the UI thread.
        this.dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        this.driver = driver;
    }

    /**
     * Inserts into the backing list and reports the insertion so the new row animates in.
     */
    private void addItem(int position, FuelReceipt item) {
        elementList.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Inserts each target element that is missing at its index in the target; this works because
     * removals have already run. Example: with [A,C] and target [C,A,D], only D is missing and it
     * goes to index 2, giving [A,C,D].
     */
    private void applyAndAnimateAdditions(List<FuelReceipt> elements) {
        for (int i = 0, count = elements.size(); i < count; i++) {
            final FuelReceipt model = elements.get(i);
            if (!elementList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks the target from the end and moves each element from its current index to the target
     * index. Continuing the example, A moves from 0 to 1, turning [A,C,D] into [C,A,D].
     */
    private void applyAndAnimateMovedItems(List<FuelReceipt> elements) {
        for (int toPosition = elements.size() - 1; toPosition >= 0; toPosition--) {
            final FuelReceipt model = elements.get(toPosition);
            final int fromPosition = elementList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Walks backward so that removing an index does not shift the items still to be checked.
     * Example: [A,B,C] against target [C,A,D] removes only B, leaving [A,C].
     */
    private void applyAndAnimateRemovals(List<FuelReceipt> elements) {
        for (int i = elementList.size() - 1; i >= 0; i--) {
            final FuelReceipt model = elementList.get(i);
            if (!elements.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Removing and then inserting makes the backing list match the single move that is reported to
     * RecyclerView.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final FuelReceipt model = elementList.remove(fromPosition);
        elementList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private FuelReceipt removeItem(int position) {
        final FuelReceipt model = elementList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * The order matters: removals first, so that additions land at valid indexes, then moves, to
     * fix the order that is left. Matching uses contains and indexOf, so it depends on FuelReceipt
     * equality.
     */
    public void animateTo(List<FuelReceipt> elements) {
        applyAndAnimateRemovals(elements);
        applyAndAnimateAdditions(elements);
        applyAndAnimateMovedItems(elements);
    }

    public List<FuelReceipt> getElementList() {
        return elementList;
    }

    @Override
    public int getItemCount() {
        return elementList.size();
    }

    public IFuelReceiptItemClick getListener() {
        return listener;
    }

    /**
     * Replaces the reference and redraws every row without animation; later animateTo calls then
     * change this new list.
     */
    public void setElementList(List<FuelReceipt> elements) {
        this.elementList = elements;
        notifyDataSetChanged();
    }

    public void setListener(IFuelReceiptItemClick listener) {
        this.listener = listener;
    }

    /**
     * Binds one receipt row and also acts as the delegate that receives the download task's
     * results for that row.
     */
    public class FuelReceiptViewHolder extends RecyclerView.ViewHolder implements IDelegateFuelReceipt {
        private final Context context;
        private MaterialTextView tvStateValue, tvNumberValue, tvDateValue, tvFuelValue, tvOdometerValue, tvOdometerText, tvFuelText;
        private AppCompatImageView acivReceipt;
        private ProgressBar pbReceipt;

        public FuelReceiptViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            acivReceipt = itemView.findViewById(R.id.acivReceipt);
            pbReceipt = itemView.findViewById(R.id.pbReceipt);
            tvDateValue = itemView.findViewById(R.id.tvDateValue);
            tvNumberValue = itemView.findViewById(R.id.tvNumberValue);
            tvOdometerText = itemView.findViewById(R.id.tvOdometerText);
            tvOdometerValue = itemView.findViewById(R.id.tvOdometerValue);
            tvFuelText = itemView.findViewById(R.id.tvFuelText);
            tvFuelValue = itemView.findViewById(R.id.tvFuelValue);
            tvStateValue = itemView.findViewById(R.id.tvStateValue);
        }

        /**
         * Does nothing when the item has no file name. It prefers the item's stored path and falls
         * back to the document storage file for that name. It opens the file if it exists, and
         * otherwise starts a download with this delegate.
         */
        public void DownloadImage (FuelReceipt item, IDelegateFuelReceipt listener){
            try {
                if (item.getFileName() != null && item.getFileName().length() > 0) {
                    // The index is captured when the tap happens and sent with the request; the
                    // success handler looks the item up again instead of trusting it.
                    int selected = elementList.indexOf(item);
                    // The spinner stays visible until the file opens, the download callback hides
                    // it, or onFailure hides it.
                    pbReceipt.setVisibility(View.VISIBLE);
                    File file;

                    if (item.getFilePath() != null && item.getFilePath().length() > 0)
                        file = new File(item.getFilePath());
                    else
                        file = Utils.GetDocumentMediaFileStorage(item.getFileName(), false);

                    if (file != null && file.exists()) {
                        Utils.ViewDocument(file, item.getFileName());
                        pbReceipt.setVisibility(View.INVISIBLE);
                    }else {
                        // Not stored locally: request the receipt image from the server (action 2)
                        FuelReceiptTaskController task = new FuelReceiptTaskController();
                        // The delegate passed in is the holder itself (bind passes holder), so its
                        // onDownloadFuelReceiptSuccess and onFailure handle the reply.
                        task.setListener(listener);
                        FuelReceiptActionRequest request = new FuelReceiptActionRequest();
                        request.setFuelReceiptItem(item);
                        request.setAction(2);
                        request.setHosFuelReceiptId(item.getHosFuelReceiptId());
                        request.setHosDriverId(item.getHosDriverId());
                        request.setIndexSelected(selected);
                        task.execute(request);
                    }
                }
            }catch (Exception ex){
                // Any exception, including one from starting the task, is only logged, so the
                // spinner may stay visible.
                Utils.SendErrorToFirebaseCrashlytics("VsFuelReceiptViewHolder:DownloadImage:", ex.getMessage());
            }
        }

        /**
         * Rows with a null item or no driver are left as their recycled views showed them, because
         * unit conversion needs the driver's settings.
         */
        public void bind(final FuelReceipt item, int index, FuelReceiptViewHolder holder) {
            if (item != null && driver != null) {
                tvStateValue.setText(item.getState());
                String odometerTextSuffix = context.getString(R.string.miles);
                String fuelTextSuffix = context.getString(R.string.gallons);
                // The stored values are in miles and gallons, and these are shown unchanged unless
                // the driver's unit code selects metric.
                double odometer = item.getVehicleMiles();
                double fuel = item.getFuelPurchased();

                // Unit code 2 selects metric units
                if (driver.getDistanceUnitCode() == 2) {
                    odometerTextSuffix = context.getString(R.string.kilometers);
                    odometer = Utils.ConvertMilesToKm(item.getVehicleMiles());
                }

                if (driver.getFuelUnitCode() == 2) {
                    fuelTextSuffix = context.getString(R.string.liters);
                    fuel = Utils.ConvertGallonsToLiters(item.getFuelPurchased());
                }

                tvOdometerText.setText(context.getString(R.string.visual_odometer_ifta, odometerTextSuffix));
                // String.valueOf prints the double unrounded, so 100 shows as "100.0" and a
                // converted value can show many decimals.
                tvOdometerValue.setText(String.valueOf(odometer));

                tvFuelText.setText(context.getString(R.string.text_fuel_ifta, fuelTextSuffix));
                tvFuelValue.setText(String.valueOf(fuel));

                // The timestamp is in seconds; it is multiplied by 1000 as a long to get the
                // milliseconds that Date expects.
                String date = dateFormat.format(new Date(item.getTimestamp() * 1000L));
                tvDateValue.setText(date);
                tvNumberValue.setText(item.getTractorNumber());
                try {
                    // The thumbnail is looked up only by file name in the Pictures folder where
                    // the add screen saves its photos, not at the item's stored file path. If
                    // nothing is there, the placeholder is shown.
                    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "document_image_" + "eld305".toLowerCase());
                    File file = new File(mediaStorageDir.getPath() + File.separator +
                            item.getFileName());

                    if(file.exists()) {
                        PictureFile invoiceFile = new PictureFile();
                        invoiceFile.setFile(file);
                        // Glide loads the file off the main thread and is bound to the image
                        // view's context.
                        Glide.with(acivReceipt.getContext())
                                .load(invoiceFile.getFile())
                                .into(acivReceipt);
                    }
                    else
                        acivReceipt.setImageResource(R.drawable.receip);
                } catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics("VsFuelReceiptViewHolder:bind:Receipt", ex.getMessage());
                }

                itemView.setOnClickListener(v -> listener.OnClickItemFuelReceipt(item));
                // The thumbnail tap starts the open-or-download flow and passes this holder as the
                // delegate for the result.
                acivReceipt.setOnClickListener(v -> DownloadImage(item, holder));
            }
        }

        @Override
        public void onDownloadFuelReceiptSuccess(FuelReceiptActionRequest data) {
            try{
                pbReceipt.setVisibility(View.INVISIBLE);
                if (data != null && data.getImage() != null && data.getAction().intValue() == 2) {
                    FuelReceipt item = data.getFuelReceiptItem();

                    if (item != null) {
                        File file = Utils.GetDocumentMediaFileStorage(item.getFileName(), true);
                        if (file != null) {
                            // Any exception while writing falls to the catch and shows the storing
                            // error. The bytes are written before the path is stored, and a failed
                            // write leaves no partial file behind.
                            try (FileOutputStream inputStream = new FileOutputStream(file)) {
                                inputStream.write(data.getImage());
                            } catch (IOException e) {
                                file.delete();
                                throw e;
                            }

                            item.setFilePath(file.getPath());
                            // Persists the new local path, so the next tap finds the file and does
                            // not download it again.
                            FuelReceiptBL.UpdateFuelReceipt(item);
                            // The list may have changed since the click, so the item is looked up
                            // again. Any valid index (0 or above) replaces the list entry.
                            int currentIndex = elementList.indexOf(item);
                            if (currentIndex >= 0)
                                elementList.set(currentIndex, item);

                            // The file name is read from the request's item, which is the same
                            // item updated above.
                            Utils.ViewDocument(file, data.getFuelReceiptItem().getFileName());
                        }
                    }
                } else
                    Toast.makeText(context, context.getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            }catch (Exception e){
                Utils.SendErrorToFirebaseCrashlytics("FuelReceiptViewHolder:onDownloadFuelReceiptSuccess:", e.getMessage());
                Toast.makeText(context, context.getString(R.string.text_error_storing_document), Toast.LENGTH_LONG).show();
            }
        }
        @Override
        public void onDeleteFuelReceiptSuccess(FuelReceiptActionRequest data) {        }

        @Override
        public void onDownloadAllFuelReceiptSuccess(UpdateFuelReceiptActionRequest data){        }

        @Override
        public void onFailure(Throwable t, int action) {
            try {
                pbReceipt.setVisibility(View.INVISIBLE);
                // Action 1 is a delete, action 2 a download
                if (action == 1)
                    Toast.makeText(context, context.getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
                else if (action == 2)
                    Toast.makeText(context, context.getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
            }catch (Exception ex){
                Utils.SendErrorToFirebaseCrashlytics("FuelReceiptViewHolder:onFailure:", ex.getMessage());
            }
        }
    }
}
