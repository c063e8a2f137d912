/*
 * Shows fuel receipts as RecyclerView rows and loads a receipt thumbnail from local storage when a
 * file exists. Odometer and fuel amounts are converted to the driver's units before display.
 * animateTo brings the shown list in line with a new one through removals, insertions and moves,
 * notifying RecyclerView of each single change. Tapping a row goes to the external click listener,
 * while tapping the image or the download icon either opens a local file or starts a
 * FuelReceiptTaskController download whose result comes back to the same row holder. On success
 * the bytes are saved, the receipt's path is stored through FuelReceiptBL, and the whole list
 * redraws.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.FuelReceiptBL;

import com.bumptech.glide.Glide;
import com.pnikosis.materialishprogress.ProgressWheel;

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
import modelClasses.document.DocOrigin;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.requests.FuelReceiptActionRequest;
import modelClasses.requests.UpdateFuelReceiptActionRequest;

import tasks.FuelReceiptTaskController;

import utils.Utils;

public class FuelReceiptViewAdapter extends RecyclerView.Adapter<FuelReceiptViewAdapter.FuelReceiptViewHolder>
{
    /**
     * Live backing list. animateTo and the download callback change it in place, so the list
     * passed to the constructor or to setElementList changes too.
     */
    private List<FuelReceipt> elementList;
    /**
     * Supplies the distance and fuel unit codes read by each bind; when it is null, bind leaves
     * the row untouched.
     */
    private Driver driver;
    /**
     * Receives row taps; it must be set through setListener before a row is clicked, because the
     * click handler calls it directly.
     */
    private IFuelReceiptItemClick listener;
    /**
     * One formatter shared by all rows; hh with a gives a 12-hour clock, and Locale.US keeps the
     * AM/PM marker in English.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US);

    @Override
    public void onBindViewHolder(@NonNull FuelReceiptViewHolder holder, int position)
    {
        // The holder is passed along as itself so that bind can hand it to DownloadImage as the
        // task delegate.
        holder.bind(elementList.get(position), position, holder);
    }

    @NonNull
    @Override
    public FuelReceiptViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        // Inflated with attachToRoot false so RecyclerView attaches the row itself, while the
        // parent still supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_ifta_horizontal, parent, false);
        return new FuelReceiptViewHolder(view);
    }

    public FuelReceiptViewAdapter(List<FuelReceipt> elementList, Driver driver)
    {
        this.elementList = elementList;
        this.driver = driver;
    }

    /**
     * Inserts the item and notifies a single insertion, which gives an animated add instead of a
     * full redraw.
     */
    private void addItem(int position, FuelReceipt model)
    {
        elementList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Inserts each model that is missing from the current list at the index it has in newModels,
     * using FuelReceipt.equals for the check. Every earlier entry of newModels is already present,
     * either kept or just added, so the list holds at least i items and the index is valid.
     */
    private void applyAndAnimateAdditions(List<FuelReceipt> newModels)
    {
        for (int i = 0, count = newModels.size(); i < count; i++)
        {
            final FuelReceipt model = newModels.get(i);
            if (!elementList.contains(model))
            {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks newModels from the end and moves each item found elsewhere to its target slot. Items
     * after toPosition are already placed, so each move comes from a lower index and leaves them
     * alone, which ends with elementList in newModels order.
     */
    private void applyAndAnimateMovedItems(List<FuelReceipt> newModels)
    {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--)
        {
            final FuelReceipt model = newModels.get(toPosition);
            final int fromPosition = elementList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition)
            {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Iterates from the end so that removing index i does not shift the indices still to be
     * visited.
     */
    private void applyAndAnimateRemovals(List<FuelReceipt> newModels)
    {
        for (int i = elementList.size() - 1; i >= 0; i--)
        {
            final FuelReceipt model = elementList.get(i);
            if (!newModels.contains(model))
            {
                removeItem(i);
            }
        }
    }

    /**
     * Removes the item and reinserts it at toPosition, matching the single move that
     * notifyItemMoved reports.
     */
    private void moveItem(int fromPosition, int toPosition)
    {
        final FuelReceipt model = elementList.remove(fromPosition);
        elementList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private FuelReceipt removeItem(int position)
    {
        final FuelReceipt model = elementList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * The order matters: removals shrink the list to the kept items, additions fill it to
     * newModels' contents, and moves fix the order. Example: going from [A,B,C] to [C,A,D], B is
     * removed giving [A,C], D is added at 2 giving [A,C,D], then the move pass shifts A from 0 to
     * 1, giving [C,A,D].
     */
    public void animateTo(List<FuelReceipt> fuelReceipts)
    {
        applyAndAnimateRemovals(fuelReceipts);
        applyAndAnimateAdditions(fuelReceipts);
        applyAndAnimateMovedItems(fuelReceipts);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<FuelReceipt> getElementList()
    {
        return elementList;
    }

    @Override
    public int getItemCount()
    {
        return elementList.size();
    }

    public IFuelReceiptItemClick getListener()
    {
        return listener;
    }

    /**
     * Swaps in the new list reference and redraws every row without item animations; animateTo
     * gives per-item animations.
     */
    public void setElementList(List<FuelReceipt> elementList)
    {
        this.elementList = elementList;
        notifyDataSetChanged();
    }

    public void setListener(IFuelReceiptItemClick listener)
    {
        this.listener = listener;
    }

    /**
     * Binds one receipt row and also acts as the IDelegateFuelReceipt for downloads it starts, so
     * task results update this row's icon and spinner.
     */
    public class FuelReceiptViewHolder extends RecyclerView.ViewHolder implements IDelegateFuelReceipt
    {
        private final Context context;
        private LinearLayout item_container;
        private ImageView ivReceipt;
        private TextView tvDateValue;
        private TextView tvNumberValue;
        private TextView tvOdometerText;
        private TextView tvOdometerValue;
        private TextView tvFuelText;
        private TextView tvFuelValue;
        private TextView tvStateValue;
        private ImageView ivViewDownload;
        private ProgressWheel progressWheel;

        public FuelReceiptViewHolder(View itemView)
        {
            super(itemView);
            context = itemView.getContext();

            item_container = itemView.findViewById(R.id.item_container);
            ivReceipt = itemView.findViewById(R.id.ivReceipt);
            tvDateValue = itemView.findViewById(R.id.tvDateValue);
            tvNumberValue = itemView.findViewById(R.id.tvNumberValue);
            tvOdometerText = itemView.findViewById(R.id.tvOdometerText);
            tvOdometerValue = itemView.findViewById(R.id.tvOdometerValue);
            tvFuelText = itemView.findViewById(R.id.tvFuelText);
            tvFuelValue = itemView.findViewById(R.id.tvFuelValue);
            tvStateValue = itemView.findViewById(R.id.tvStateValue);
            ivViewDownload = itemView.findViewById(R.id.ivViewDownload);
            progressWheel = itemView.findViewById(R.id.progress_wheel);
        }

        /**
         * Shows the spinner, then opens a local copy if one exists and otherwise requests the file
         * through FuelReceiptTaskController. Only camera-origin receipts are checked locally, and
         * the stored file path is preferred over the storage lookup by name; any other origin
         * always goes to the download. A receipt with no file name does nothing.
         */
        public void DownloadImage(FuelReceipt fuelReceipt, IDelegateFuelReceipt delegate, int indexSelected)
        {
            try
            {
                if(fuelReceipt.getFileName() != null && fuelReceipt.getFileName().length() > 0)
                {
                    ivViewDownload.setVisibility(View.INVISIBLE);
                    progressWheel.setVisibility(View.VISIBLE);

                    File file = null;

                    if(fuelReceipt.getOriginDocument() == DocOrigin.CAMERA.ordinal())
                    {
                        if(fuelReceipt.getFilePath() != null && fuelReceipt.getFilePath().length() > 0)
                        {
                            file = new File(fuelReceipt.getFilePath());
                        }
                        else
                        {
                            file = Utils.GetDocumentMediaFileStorage(fuelReceipt.getFileName(), false);
                        }
                    }

                    // After a local file is viewed, the icon and spinner are restored here; on the
                    // download path the delegate callbacks restore them instead.
                    if(file != null && file.exists())
                    {
                        Utils.ViewDocument(file, fuelReceipt.getFileName());
                        ivViewDownload.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        FuelReceiptTaskController taskController = new FuelReceiptTaskController();
                        // The delegate is this holder, so onDownloadFuelReceiptSuccess or
                        // onFailure runs on this row.
                        taskController.setListener(delegate);

                        FuelReceiptActionRequest fuelReceiptActionRequest = new FuelReceiptActionRequest();
                        fuelReceiptActionRequest.setFuelReceiptItem(fuelReceipt);
                        // 2 = download action
                        fuelReceiptActionRequest.setAction(2);
                        fuelReceiptActionRequest.setHosFuelReceiptId(fuelReceipt.getHosFuelReceiptId());
                        fuelReceiptActionRequest.setHosDriverId(fuelReceipt.getHosDriverId());
                        // indexSelected is taken at click time and is -1 if the receipt had
                        // already left the list.
                        fuelReceiptActionRequest.setIndexSelected(indexSelected);
                        taskController.execute(fuelReceiptActionRequest);
                    }
                }
            }
            catch (Exception ex)
            {
                Utils.SendErrorToFirebaseCrashlytics("FuelReceiptViewHolder:DownloadImage:", ex.getMessage());
            }
        }

        /**
         * Fills the row's text, thumbnail and click handlers for one receipt. When the receipt or
         * the driver is null it returns at once, and a recycled row keeps its previous content.
         */
        public void bind(final FuelReceipt fuelReceipt, final int position, final FuelReceiptViewHolder holder)
        {
            if(fuelReceipt == null || driver == null) return;
            tvStateValue.setText(fuelReceipt.getState());

            String distanceUnit = itemView.getContext().getString(R.string.miles);
            // The stored value is in miles; unit code 2 switches both the label and the value to
            // kilometers, and any other code keeps miles.
            double vehicleMiles = fuelReceipt.getVehicleMiles();

            // Miles / Kilometers
            if(driver.getDistanceUnitCode() == 2)
            {
                distanceUnit = itemView.getContext().getString(R.string.kilometers);
                vehicleMiles =  Utils.ConvertMilesToKm(fuelReceipt.getVehicleMiles());
            }

            tvOdometerText.setText(itemView.getContext().getString(R.string.visual_odometer_ifta, distanceUnit));
            // String.valueOf renders the double as Double.toString does, without rounding to a
            // fixed number of decimals.
            tvOdometerValue.setText(String.valueOf(vehicleMiles));

            String fuelUnit = itemView.getContext().getString(R.string.gallons);
            // Fuel follows the same scheme: it is stored in gallons, and fuel unit code 2 shows
            // liters instead.
            double vehicleFuel = fuelReceipt.getFuelPurchased();
            // Gallons / Liters
            if(driver.getFuelUnitCode() == 2)
            {
                fuelUnit = itemView.getContext().getString(R.string.liters);
                vehicleFuel =  Utils.ConvertGallonsToLiters(fuelReceipt.getFuelPurchased());
            }

            tvFuelText.setText(itemView.getContext().getString(R.string.text_fuel_ifta, fuelUnit));
            tvFuelValue.setText(String.valueOf(vehicleFuel));

            // The timestamp is in seconds and Date expects milliseconds, so it is multiplied by
            // 1000L, turning 90 seconds into 90,000 ms. The long literal makes the product long
            // even if the timestamp is an int.
            String dateStr = dateFormat.format(new Date(fuelReceipt.getTimestamp() * 1000L));
            tvDateValue.setText(dateStr);
            tvNumberValue.setText(fuelReceipt.getTractorNumber());

            try
            {
                PictureFile pictureFile;

                File file;

                // Unlike DownloadImage, this thumbnail lookup does not check the document origin.
                if(fuelReceipt.getFilePath() != null && fuelReceipt.getFilePath().length() > 0)
                {
                    file = new File(fuelReceipt.getFilePath());
                }
                else
                {
                    file = Utils.GetDocumentMediaFileStorage(fuelReceipt.getFileName(), false);
                }

                // A missing file sets the placeholder drawable, which replaces any image left over
                // from a recycled row.
                if(file.exists())
                {
                    pictureFile = new PictureFile();
                    pictureFile.setFile(file);

                    Glide.with(ivReceipt.getContext()).load(pictureFile.getFile()).into(ivReceipt);
                }
                else
                {
                    ivReceipt.setImageResource(R.drawable.receip);
                }
            }
            catch (Exception ex)
            {
                // Errors are logged and binding continues, so the click handlers below are still
                // set.
                Utils.SendErrorToFirebaseCrashlytics("FuelReceiptViewHolder:bind:Receipt", ex.getMessage());
            }

            // Handlers are reassigned on every bind, replacing those set for the row's previous
            // receipt.
            item_container.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    listener.OnClickItemFuelReceipt(fuelReceipt);
                }
            });

            ivViewDownload.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The index is looked up when the click happens, because positions can change
                    // after binding.
                    int indexSelected = elementList.indexOf(fuelReceipt);
                    DownloadImage(fuelReceipt, holder, indexSelected);
                }
            });

            ivReceipt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    int indexSelected = elementList.indexOf(fuelReceipt);
                    DownloadImage(fuelReceipt, holder, indexSelected);
                }
            });
        }

        /**
         * Restores the icon first. For a download result that carries image bytes, it saves the
         * bytes to the storage file, records the path on the receipt through FuelReceiptBL, opens
         * the document and redraws the list so bind loads the new thumbnail. A missing request, a
         * missing image or another action code shows the download error toast. An exception,
         * including a rethrown write failure, shows the storing error toast.
         */
        @Override
        public void onDownloadFuelReceiptSuccess(FuelReceiptActionRequest fuelReceiptActionRequest)
        {
            try
            {
                ivViewDownload.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.INVISIBLE);

                if(fuelReceiptActionRequest != null && fuelReceiptActionRequest.getImage() != null && fuelReceiptActionRequest.getAction() == 2)
                {
                    FuelReceipt fuelReceiptItem = fuelReceiptActionRequest.getFuelReceiptItem();

                    if(fuelReceiptItem != null)
                    {
                        File file = Utils.GetDocumentMediaFileStorage(fuelReceiptItem.getFileName(), true);

                        // The downloaded bytes are written to disk before the path is stored and the
                        // document is opened. A failed write leaves no partial file behind.
                        try (FileOutputStream fos = new FileOutputStream(file))
                        {
                            fos.write(fuelReceiptActionRequest.getImage());
                        }
                        catch (IOException e)
                        {
                            file.delete();
                            throw e;
                        }

                        if(file != null)
                        {
                            // Storing the path lets later binds find the file through getFilePath
                            // without a new download.
                            fuelReceiptItem.setFilePath(file.getPath());
                            FuelReceiptBL.UpdateFuelReceipt(fuelReceiptItem);

                            // The list may have changed since the click, so the receipt is looked
                            // up again; a valid index (0 or above) replaces the list entry.
                            int currentIndex = elementList.indexOf(fuelReceiptItem);
                            if (currentIndex >= 0)
                            {
                                elementList.set(currentIndex, fuelReceiptItem);
                            }
                        }

                        Utils.ViewDocument(file, fuelReceiptActionRequest.getFuelReceiptItem().getFileName());

                        notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(context, context.getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception ex)
            {
                Utils.SendErrorToFirebaseCrashlytics("FuelReceiptViewHolder:onDownloadFuelReceiptSuccess:", ex.getMessage());
                Toast.makeText(context, context.getString(R.string.text_error_storing_document), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * No delete action is started from this adapter, so the callback has nothing to do.
         */
        @Override
        public void onDeleteFuelReceiptSuccess(FuelReceiptActionRequest fuelReceiptActionRequest)
        {

        }

        /**
         * Only single downloads are started here, so this callback is left empty.
         */
        @Override
        public void onDownloadAllFuelReceiptSuccess(UpdateFuelReceiptActionRequest fuelReceiptActionRequest)
        {

        }

        /**
         * Restores the icon and maps the action code to a toast; codes other than 1 and 2 only
         * restore the icon.
         */
        @Override
        public void onFailure(Throwable e, int action)
        {
            try
            {
                ivViewDownload.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.INVISIBLE);

                // 1 = delete action, 2 = download action
                if(action == 1)
                {
                    Toast.makeText(context, context.getString(R.string.text_error_removing_the_document), Toast.LENGTH_LONG).show();
                }
                else if(action == 2)
                {
                    Toast.makeText(context, context.getString(R.string.error_downloading_the_document), Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception ex)
            {
                Utils.SendErrorToFirebaseCrashlytics("FuelReceiptViewHolder:onFailure:", ex.getMessage());
            }
        }
    }
}
