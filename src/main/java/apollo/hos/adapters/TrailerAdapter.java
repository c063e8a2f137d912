/*
 * Backs a RecyclerView list of Asset records that the user can tick, showing number, VIN, plate
 * and registration state in one of two layouts chosen by Utils.isNewDesignConfig(). Type 0 assets
 * get tractor labels and any other type gets trailer labels. The adapter edits the list it was
 * given in place: animateTo brings it in line with a new list through removals, then additions,
 * then moves, notifying the view after each single change. The selected flag lives on each Asset,
 * while one counter shared by all rows caps how many can be ticked. Every accepted or rejected tap
 * is reported to the IUpdateItemTrailer listener.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import interfaces.IUpdateItemTrailer;

import java.util.List;

import modelClasses.Asset;

import utils.Utils;

public class TrailerAdapter extends RecyclerView.Adapter<TrailerAdapter.EquipmentViewHolder> {

    /**
     * Kept by reference, not copied: animateTo and its helpers insert, remove and move entries in
     * the caller's own list.
     */
    private List<Asset> assetList;
    /**
     * Number of assets currently ticked, shared by every row. It changes only through row taps and
     * setCountTrailerSelected, so after loading a new list the caller has to set it to match the
     * selected flags in that list.
     */
    private int countTrailerSelected = 0;
    /**
     * onClick calls this directly for every tap result, so it has to be set before the first row
     * is tapped.
     */
    private IUpdateItemTrailer listener;

    public TrailerAdapter(List<Asset> assetList) {
        this.assetList = assetList;
    }

    @NonNull
    @Override
    public EquipmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_equipment, parent, false);
        return new EquipmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EquipmentViewHolder holder, int position) {
        // Passes the holder as its own last argument, so inside bind the direct fields and the
        // holder.* fields belong to the same object.
        holder.bind(assetList.get(position), position, holder);
    }

    /**
     * Changes the backing list before notifying, so the view reads a list that already holds the
     * new row.
     */
    private void addItem(int position, Asset trailer) {
        assetList.add(position, trailer);
        notifyItemInserted(position);
    }

    /**
     * Walks the target order and inserts each asset that has no equal entry in the list at the
     * index it has in newModels. This pass runs after removals, and index i stays within the list
     * size as long as every earlier entry of newModels is already present.
     */
    private void applyAndAnimateAdditions(List<Asset> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Asset trailer = newModels.get(i);
            if (!assetList.contains(trailer)) {
                addItem(i, trailer);
            }
        }
    }

    /**
     * Runs last and walks newModels from the end down, moving each asset from its current index to
     * its target index. Example: list [A, B, C] and target [C, A, B]. At 2, B moves 1→2, giving
     * [A, C, B]. At 1, A moves 0→1, giving [C, A, B]. At 0, C is already in place.
     */
    private void applyAndAnimateMovedItems(List<Asset> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Asset trailer = newModels.get(toPosition);
            final int fromPosition = assetList.indexOf(trailer);
            // indexOf returns -1 when no equal asset is found, and then nothing is moved. Equal
            // positions need no move either.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Walks backwards so that removing index i never shifts the entries still to be checked, all
     * of which lie below i.
     */
    private void applyAndAnimateRemovals(List<Asset> newModels) {
        for (int i = assetList.size() - 1; i >= 0; i--) {
            final Asset trailer = assetList.get(i);
            if (!newModels.contains(trailer)) {
                removeItem(i);
            }
        }
    }

    /**
     * Removing and then adding at toPosition puts the asset at its final index directly, which is
     * the pair of positions notifyItemMoved is given.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final Asset equipment = assetList.remove(fromPosition);
        assetList.add(toPosition, equipment);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Returns the removed asset; applyAndAnimateRemovals ignores it.
     */
    private Asset removeItem(int position) {
        final Asset equipment = assetList.remove(position);
        notifyItemRemoved(position);
        return equipment;
    }

    /**
     * The order matters. Removals leave only assets that are in newModels, additions then fill in
     * the missing ones in target order, and moves fix the positions of assets that were already
     * there. Each step sends its own notify call, so RecyclerView can animate every change.
     */
    public void animateTo(List<Asset> newModels) {
        applyAndAnimateRemovals(newModels);
        applyAndAnimateAdditions(newModels);
        applyAndAnimateMovedItems(newModels);
    }

    public int getCountTrailerSelected() {
        return countTrailerSelected;
    }

    @Override
    public int getItemCount() {
        return assetList.size();
    }

    public IUpdateItemTrailer getListener() {
        return listener;
    }

    /**
     * Swaps in a new list and redraws every row without animation. The selection counter is not
     * recalculated here.
     */
    public void setAssetList(List<Asset> assetList) {
        this.assetList = assetList;
        notifyDataSetChanged();
    }

    public void setCountTrailerSelected(int countTrailerSelected) {
        this.countTrailerSelected = countTrailerSelected;
    }

    public void setListener(IUpdateItemTrailer listener) {
        this.listener = listener;
    }

    /**
     * Looks up one row's views once and binds an Asset into them on each reuse.
     */
    public class EquipmentViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private TextView tvNumber;
        private TextView tvVin;
        private TextView tvPlate;
        private TextView tvState;
        private ImageView ivRadioButton;
        private LinearLayout llNumber;
        private LinearLayout llVin;
        private LinearLayout llPlate;
        private LinearLayout llState;
        private LinearLayout llContainerRadioButton;
        private ImageView ivNumberLogo;
        private TextView tvEcmMac, tvForceEcmLink;
        private LinearLayout llEcmMac, llForceEcmLink;

        public EquipmentViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvVin = itemView.findViewById(R.id.tvVin);
            tvPlate = itemView.findViewById(R.id.tvPlate);
            tvState = itemView.findViewById(R.id.tvState);
            llNumber = itemView.findViewById(R.id.llNumber);
            llVin = itemView.findViewById(R.id.llVin);
            llPlate = itemView.findViewById(R.id.llPlate);
            llState = itemView.findViewById(R.id.llState);
            llContainerRadioButton = itemView.findViewById(R.id.item_container);
            ivRadioButton = itemView.findViewById(R.id.ivRadioButton);
            ivNumberLogo = itemView.findViewById(R.id.ivNumberLogo);


            tvEcmMac = itemView.findViewById(R.id.tvEcmMac);
            tvForceEcmLink = itemView.findViewById(R.id.tvForceEcmLink);
            llEcmMac = itemView.findViewById(R.id.llEcmMac);
            llForceEcmLink = itemView.findViewById(R.id.llForceEcmLink);


            // The ECM MAC row is hidden once, when the holder is created; bind never changes it.
            llEcmMac.setVisibility(View.GONE);
        }

        /**
         * For number, VIN, plate and registration state alike, a null or empty value shows only
         * the label and a colon in the old design, and "---" in the new one. A present value shows
         * the label plus the value in the old design, making that row visible, and the value alone
         * in the new one.
         */
        public void bind(Asset asset, int position, EquipmentViewHolder holder) {
            boolean isNewUI = Utils.isNewDesignConfig();
            if (asset != null) {
                if (asset.getNumber() == null || asset.getNumber().isEmpty()) {
                    if (!isNewUI) {
                        String unit = asset.getType() == 0 ? context.getString(R.string.tractor_number) : context.getString(R.string.trailer_number);
                        tvNumber.setText(unit + ": ");
                    } else {
                        tvNumber.setText("---");
                    }
                } else {
                    if (!isNewUI) {
                        String unit = asset.getType() == 0 ? context.getString(R.string.tractor_number) : context.getString(R.string.trailer_number);
                        holder.llNumber.setVisibility(View.VISIBLE);
                        holder.tvNumber.setText(unit + ": " + asset.getNumber());
                    } else {
                        holder.tvNumber.setText(asset.getNumber());
                    }
                    // The logo is set only when a number is present; a recycled row bound to an
                    // asset without a number keeps whatever image it had.
                    holder.ivNumberLogo.setImageResource(R.drawable.trailer_image_2);
                }

                if (asset.getVin() == null || asset.getVin().isEmpty()) {
                    if (!isNewUI) {
                        String text = asset.getType() == 0 ? context.getString(R.string.tractor_vin) : context.getString(R.string.tct_info_trailer_vin);
                        tvVin.setText(text + ": ");
                    } else {
                        tvVin.setText("---");
                    }
                } else {
                    if (!isNewUI) {
                        String text = asset.getType() == 0 ? context.getString(R.string.tractor_vin) : context.getString(R.string.tct_info_trailer_vin);
                        // Hyphens are stripped from the VIN, so "AB-12-34" shows as "AB1234".
                        holder.tvVin.setText(text + ": " + asset.getVin().replace("-", ""));
                        holder.llVin.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvVin.setText(asset.getVin().replace("-", ""));
                    }
                }

                if (asset.getPlate() == null || asset.getPlate().isEmpty()) {
                    if (!isNewUI) {
                        String text = asset.getType() == 0 ? context.getString(R.string.tct_info_tractor_license_plate) : context.getString(R.string.tct_info_trailer_license_plate);
                        tvPlate.setText(text + ": ");
                    } else {
                        tvPlate.setText("---");
                    }
                } else {
                    if (!isNewUI) {
                        String text = asset.getType() == 0 ? context.getString(R.string.tct_info_tractor_license_plate) : context.getString(R.string.tct_info_trailer_license_plate);
                        holder.tvPlate.setText(text + ": " + asset.getPlate());
                        holder.llPlate.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvPlate.setText(asset.getPlate());
                    }
                }

                if (asset.getRegistrationState() == null || asset.getRegistrationState().isEmpty()) {
                    if (!isNewUI) {
                        String text = asset.getType() == 0 ? context.getString(R.string.tct_info_tractor_registration) : context.getString(R.string.tct_info_trailer_registration);
                        tvState.setText(text + ": ");
                    } else {
                        tvState.setText("---");
                    }
                } else {
                    if (!isNewUI) {
                        String text = asset.getType() == 0 ? context.getString(R.string.tct_info_tractor_registration) : context.getString(R.string.tct_info_trailer_registration);
                        holder.tvState.setText(text + ": " + asset.getRegistrationState());
                        holder.llState.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvState.setText(asset.getRegistrationState());
                    }
                }

                // In the old design the icon is a filled or an empty checkbox. In the new design
                // it is hidden for unselected assets and shown as a green check for selected ones.
                if (!isNewUI) {
                    if (asset.isSelected())
                        holder.ivRadioButton.setImageResource(R.drawable.baseline_check_box_black);
                    else
                        holder.ivRadioButton.setImageResource(R.drawable.baseline_check_box_outline_blank_black);
                } else {
                    if (!asset.isSelected())
                        holder.ivRadioButton.setVisibility(View.GONE);
                    else {
                        holder.ivRadioButton.setVisibility(View.VISIBLE);
                        holder.ivRadioButton.setImageResource(R.drawable.check_green);
                    }
                }


                // At most three trailers can be selected at once
                holder.llContainerRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A tap toggles the asset's selected flag and adjusts the shared counter.
                        // The icon is not redrawn here; it changes only when the row is bound
                        // again.
                        if (!asset.isSelected()) {
                            // Example: with three assets ticked, tapping a fourth reports failure
                            // and leaves both its flag and the count at 3. Tapping one of the
                            // ticked assets drops the count to 2.
                            if (countTrailerSelected >= 3) {
                                listener.OnFailSelectedItemTrailer();
                                return;
                            }

                            asset.setSelected(true);
                            countTrailerSelected++;
                        } else {
                            asset.setSelected(false);
                            countTrailerSelected--;
                        }

                        // Reached after both a select and a deselect; the rejected case has
                        // already returned.
                        listener.OnChangedItemTrailer(asset);
                    }
                });
            }
        }
    }
}
