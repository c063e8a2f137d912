/*
 * Lists tractor and trailer assets in a RecyclerView and lets the user pick one by tapping its
 * row. Each EquipmentViewHolder fills its row from an Asset in one of two layouts: the new design
 * shows bare values, and the old design prefixes translated labels chosen by asset type. While
 * binding and on taps, the holder writes the chosen asset and a selected flag back into the
 * adapter, which callers read through getTractorSelected and isSelected. animateTo changes the
 * held list in place into a new one, using removals, then additions, then moves, so the
 * RecyclerView can animate each change.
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

import interfaces.IUpdateItemTractor;

import java.util.List;

import modelClasses.Asset;
import modelClasses.HosClient;

import utils.MySingleton;
import utils.Utils;

public class TractorAdapter extends RecyclerView.Adapter<TractorAdapter.EquipmentViewHolder> {

    /**
     * Held by reference and changed in place by animateTo, so the caller's list object changes
     * with it.
     */
    private List<Asset> assetList;
    /**
     * The last asset seen as selected, either while binding a row whose asset is flagged selected
     * or when the user taps a row.
     */
    private Asset tractorSelected;

    private boolean selected = false;
    /**
     * Called when the user selects an unselected row. It has to be set through setListener before
     * any row is tapped, because the tap handler calls it without a null check.
     */
    private IUpdateItemTractor listener;

    public TractorAdapter(List<Asset> assetList) {
        this.assetList = assetList;
    }

    @Override
    public EquipmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_equipment, parent, false);
        return new EquipmentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull EquipmentViewHolder holder, int position) {
        // The holder is passed in as its own third argument, so inside bind the names holder.x and
        // x refer to the same views.
        holder.bind(assetList.get(position), position, holder);
    }

    private void addItem(int position, Asset model) {
        assetList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Inserts each new model that is missing at its index in the target list. Because removals
     * have already run, the list holds only models also in the target, and in their old order.
     */
    private void applyAndAnimateAdditions(List<Asset> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            Asset model = newModels.get(i);
            if (!assetList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Asset> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            Asset model = newModels.get(toPosition);
            int fromPosition = assetList.indexOf(model);
            // Only models that are present and out of place are moved. Equality is as Asset
            // defines it, through indexOf and contains.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private void applyAndAnimateRemovals(List<Asset> newModels) {
        // Runs from the last index down, so removing an item never shifts the indices still to be
        // checked.
        for (int i = assetList.size() - 1; i >= 0; i--) {
            final Asset model = assetList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void moveItem(int fromPosition, int toPosition) {
        final Asset model = assetList.remove(fromPosition);
        assetList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private Asset removeItem(int position) {
        final Asset model = assetList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * The three passes must run in this order. Trace from [A,B,C] to [C,A,D]: removals drop B,
     * giving [A,C]. Additions insert D at index 2, giving [A,C,D]. Moves, walking from the end,
     * shift A from index 0 to 1, giving [C,A,D].
     */
    public void animateTo(List<Asset> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    @Override
    public int getItemCount() {
        return assetList.size();
    }

    /**
     * Swaps in a whole new list and redraws every row without per-item animation.
     */
    public void setAssetList(List<Asset> assetList) {
        this.assetList = assetList;
        notifyDataSetChanged();
    }

    public class EquipmentViewHolder extends RecyclerView.ViewHolder {
        private final Context context;

        private TextView tvNumber;
        private TextView tvVin;
        private TextView tvPlate;
        private TextView tvState;

        private TextView tvEcmMac;
        private TextView tvForceEcmLink;


        private LinearLayout llNumber;
        private LinearLayout llVin;
        private LinearLayout llPlate;
        private LinearLayout llState;

        private LinearLayout llEcmMac;
        private LinearLayout llForceEcmLink;

        private LinearLayout llContainerRadioButton;

        private ImageView ivRadioButton;
        private ImageView ivNumberLogo;

        /**
         * Looks up every view once per holder. The ECM row starts hidden and is shown only by
         * bind, when the asset has an ECM address.
         */
        public EquipmentViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();

            this.tvNumber = itemView.findViewById(R.id.tvNumber);
            this.tvVin = itemView.findViewById(R.id.tvVin);
            this.tvPlate = itemView.findViewById(R.id.tvPlate);
            this.tvState = itemView.findViewById(R.id.tvState);

            this.llNumber = itemView.findViewById(R.id.llNumber);
            this.llVin = itemView.findViewById(R.id.llVin);
            this.llPlate = itemView.findViewById(R.id.llPlate);
            this.llState = itemView.findViewById(R.id.llState);
            this.llContainerRadioButton = itemView.findViewById(R.id.item_container);

            this.ivRadioButton = itemView.findViewById(R.id.ivRadioButton);
            this.ivNumberLogo = itemView.findViewById(R.id.ivNumberLogo);

            this.tvEcmMac = itemView.findViewById(R.id.tvEcmMac);
            this.tvForceEcmLink = itemView.findViewById(R.id.tvForceEcmLink);

            this.llEcmMac = itemView.findViewById(R.id.llEcmMac);
            this.llForceEcmLink = itemView.findViewById(R.id.llForceEcmLink);
            this.llEcmMac.setVisibility(View.GONE);
        }

        /**
         * Each field follows the same pattern. A non-empty value is shown as is in the new design,
         * or after a type-based label in the old design, where its row is also made visible. An
         * empty or null value shows "---" in the new design, or the label alone in the old design.
         * Type 0 picks the tractor labels and any other type picks the trailer labels.
         */
        public void bind(
                final Asset asset,
                final int position,
                EquipmentViewHolder holder) {
            // Read once per bind, so every field of a row is laid out in the same design.
            boolean isNewConfig = Utils.isNewDesignConfig();

            if (asset != null) {
                if (((asset.getNumber() != null) && (!asset.getNumber().isEmpty()))) {
                    if (isNewConfig){
                        holder.tvNumber.setText(asset.getNumber());
                    }else{
                        String numberText = context.getString((asset.getType() == 0) ? R.string.tractor_number : R.string.trailer_number);
                        holder.llNumber.setVisibility(View.VISIBLE);
                        holder.tvNumber.setText(numberText + ": " + asset.getNumber());
                        holder.ivNumberLogo.setImageResource(R.drawable.baseline_local_shipping_black);
                    }

                }else{
                    if(!isNewConfig) {
                        String numberText = context.getString((asset.getType() == 0) ? R.string.tractor_number : R.string.trailer_number);
                        tvNumber.setText(numberText + ": ");
                    } else tvNumber.setText("---");
                }
                if (((asset.getVin() != null) && (!asset.getVin().isEmpty()))) {
                    if (isNewConfig){
                        // Hyphens are stripped from the VIN before display, so "AB-12-CD" is shown
                        // as "AB12CD".
                        holder.tvVin.setText(asset.getVin().replace("-", ""));
                    }else{
                        String vinText = context.getString((asset.getType() == 0) ? R.string.tractor_vin : R.string.tct_info_trailer_vin);
                        holder.tvVin.setText(vinText + ": " + asset.getVin().replace("-", ""));
                        holder.llVin.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(!isNewConfig) {
                        String vinText = context.getString((asset.getType() == 0) ? R.string.tractor_vin : R.string.tct_info_trailer_vin);
                        tvVin.setText(vinText + ": ");
                    } else tvVin.setText("---");
                }
                if (((asset.getPlate() != null) && (!asset.getPlate().isEmpty()))) {
                    if (isNewConfig){
                        holder.tvPlate.setText(asset.getPlate());
                    }else{
                        String plateText = context.getString((asset.getType() == 0) ? R.string.tct_info_tractor_license_plate : R.string.tct_info_trailer_license_plate);
                        holder.tvPlate.setText(plateText + ": " + asset.getPlate());
                        holder.llPlate.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(!isNewConfig) {
                        String plateText = context.getString((asset.getType() == 0) ? R.string.tct_info_tractor_license_plate : R.string.tct_info_trailer_license_plate);
                        tvPlate.setText(plateText + ":");
                    }else tvPlate.setText("---");
                }
                // For type 0 this block writes the plate without checking whether it is empty. The
                // block after it repeats the first plate check, though, so the plate text left on
                // screen comes from that later block.
                if (((asset.getType() == 0))) {
                    if (isNewConfig){
                        holder.tvPlate.setText(asset.getPlate());
                    }else{
                        String plateText = context.getString((asset.getType() == 0) ? R.string.tct_info_tractor_license_plate : R.string.tct_info_trailer_license_plate);
                        holder.tvPlate.setText(plateText + ": " + asset.getPlate());
                        holder.llPlate.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(!isNewConfig) {
                        String plateText = context.getString((asset.getType() == 0) ? R.string.tct_info_tractor_license_plate : R.string.tct_info_trailer_license_plate);
                        tvPlate.setText(plateText + ":");
                    }else tvPlate.setText("---");
                }
                if (((asset.getPlate() != null) && (!asset.getPlate().isEmpty()))) {
                    if (isNewConfig){
                        holder.tvPlate.setText(asset.getPlate());
                    }else{
                        String plateText = context.getString((asset.getType() == 0) ? R.string.tct_info_tractor_license_plate : R.string.tct_info_trailer_license_plate);
                        holder.tvPlate.setText(plateText + ": " + asset.getPlate());
                        holder.llPlate.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(!isNewConfig) {
                        String plateText = context.getString((asset.getType() == 0) ? R.string.tct_info_tractor_license_plate : R.string.tct_info_trailer_license_plate);
                        tvPlate.setText(plateText + ":");
                    }else tvPlate.setText("---");
                }
                // In the empty case the text is set through this rather than holder, which is the
                // same holder object, as the call in onBindViewHolder shows.
                if (((asset.getRegistrationState() != null) && (!asset.getRegistrationState().isEmpty()))) {
                    if (isNewConfig){
                        holder.tvState.setText(asset.getRegistrationState());
                    }else{
                        String stateText = context.getString((asset.getType() == 0) ? R.string.tct_info_tractor_registration : R.string.tct_info_trailer_registration);
                        holder.tvState.setText(stateText + ": " + asset.getRegistrationState());
                        holder.llState.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(!isNewConfig) {
                        String stateText = context.getString((asset.getType() == 0) ? R.string.tct_info_tractor_registration : R.string.tct_info_trailer_registration);
                        this.tvState.setText(stateText + ": ");
                    }else this.tvState.setText("---");
                }
                // Binding a selected asset also records it in the adapter, so getTractorSelected
                // reflects what is on screen even if the user never taps.
                if (asset.isSelected()) {
                    if(!isNewConfig){
                        holder.ivRadioButton.setImageResource(R.drawable.baseline_radio_button_checked_black);
                        TractorAdapter.this.tractorSelected = asset;
                        TractorAdapter.this.selected = true;
                        holder.ivRadioButton.setVisibility(View.VISIBLE);
                    }else {
                        holder.ivRadioButton.setImageResource(R.drawable.check_green);
                        TractorAdapter.this.tractorSelected = asset;
                        TractorAdapter.this.selected = true;
                        holder.ivRadioButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    // An unselected row shows an empty radio button in the old design but hides
                    // the indicator entirely in the new design.
                    if(!isNewConfig){
                        holder.ivRadioButton.setVisibility(View.VISIBLE);
                        holder.ivRadioButton.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
                    }else holder.ivRadioButton.setVisibility(View.GONE);

                }

                // A non-empty ECM address shows its row first. That row is then hidden again
                // unless the HOS client has the force-ECM-link value 1, in which case the
                // force-link row is shown as well.
                if((null != asset.getEcmAddress()) && (asset.getEcmAddress().length() > 0)) {
                    String macAddress = context.getString(R.string.tractor_ecm_mac_address);
                    if (isNewConfig)holder.tvEcmMac.setText(asset.getEcmAddress());
                    else holder.tvEcmMac.setText(macAddress + ": " + asset.getEcmAddress());
                    holder.llEcmMac.setVisibility(View.VISIBLE);

                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    if((hosClient != null) && (hosClient.getForceECMLinkConnection().intValue() ==  1)){
                        llForceEcmLink.setVisibility(View.VISIBLE);
                    }
                    else{
                        // The new design keeps the space with INVISIBLE, while the old design
                        // collapses it with GONE.
                        llEcmMac.setVisibility(Utils.isNewDesignConfig() ? View.INVISIBLE: View.GONE);
                    }
                } else {
                    llEcmMac.setVisibility(Utils.isNewDesignConfig() ? View.INVISIBLE: View.GONE);
                }

                // Tapping a row that is already selected does nothing. Otherwise the asset is
                // flagged, the adapter fields are updated and the listener gets the asset. No
                // other asset's flag is changed here and no rebind is requested.
                holder.llContainerRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!asset.isSelected()) {
                            asset.setSelected(true);
                            selected = true;
                            tractorSelected = asset;
                            listener.OnChangedItemTractor(tractorSelected);
                        }
                    }
                });

            }
        }
    }

    /**
     * Returns null until a selected asset has been bound or a row tapped, unless it was set
     * through setTractorSelected.
     */
    public Asset getTractorSelected() {
        return tractorSelected;
    }

    public void setTractorSelected(Asset tractorSelected) {
        this.tractorSelected = tractorSelected;
    }

    public IUpdateItemTractor getListener() {
        return listener;
    }

    public void setListener(IUpdateItemTractor listener) {
        this.listener = listener;
    }

    /**
     * True once any selected asset has been bound or tapped. Only setSelected sets it back to
     * false.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
