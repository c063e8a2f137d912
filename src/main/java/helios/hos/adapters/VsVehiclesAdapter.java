/*
 * Backs a RecyclerView of vehicles that can be narrowed by a text filter, where one vehicle is
 * chosen with a radio button. The full list vehicles feeds the Filter, whose results replace the
 * shown list filteredVehicles; binding, clicks and getItem all index into the shown list. The
 * selection is stored in each Asset's selected flag, while prevPosition tracks where the selected
 * row sits in the shown list. prevPosition is recorded when a selected item is bound and reset to
 * -1 whenever the shown list is rebuilt. Click listeners are attached at bind time and act on that
 * binding's item and holder.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.AssetSubtypeBL;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.interfaces.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.HosClient;

import utils.LocaleManager;
import utils.MySingleton;

public class VsVehiclesAdapter extends RecyclerView.Adapter<VsVehiclesAdapter.ViewHolder> implements Filterable {
    /**
     * Full list that the filter always searches. The constructor stores the caller's list itself,
     * not a copy.
     */
    private List<Asset> vehicles;
    private List<AssetSubtype> assetSubtypes;

    /**
     * Rows actually shown, kept as a separate list so that filtering never changes vehicles.
     */
    private List<Asset> filteredVehicles;

    /**
     * Position in filteredVehicles of the selected row, or -1 when it is not known.
     */
    private int prevPosition = -1;

    public VsVehiclesAdapter(List<Asset> _vehicles) {
        this.vehicles = _vehicles;
        this.filteredVehicles = new ArrayList<>(_vehicles);
        // Subtype names are loaded once, for asset type 0 in the current language, so this adapter
        // does not pick up a later language change.
        assetSubtypes = AssetSubtypeBL.GetAllSubtypesByAssetTypeAndLang(0, LocaleManager.getLangId());
    }

    @Override
    public Filter getFilter() {
        return filteredVehicle;
    }

    private Filter filteredVehicle = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            List<Asset> vhs = new ArrayList<>();

            // A null or empty constraint restores the full list. Whitespace-only input trims to
            // "", which matches every vehicle.
            if (constraint != null && constraint.length() != 0) {
                String filterPattern = constraint.toString().trim().toLowerCase();

                // Matches run over the full list, so a broader query brings vehicles back.
                // Case-insensitive substring match.
                for (Asset vh : vehicles) {
                    // A vehicle with a null number or VIN is matched on the other field alone. For
                    // example, the query "12" keeps the number "A12" or any VIN that contains
                    // "12".
                    if ((vh.getNumber() != null && vh.getNumber().toLowerCase().contains(filterPattern)) ||
                            (vh.getVin() != null && vh.getVin().toLowerCase().contains(filterPattern))) {
                        vhs.add(vh);
                    }
                }
            } else {
                vhs.addAll(vehicles);
            }

            FilterResults results = new FilterResults();
            results.values = vhs;

            return results;
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // The list is refilled in place, then fully redrawn. The old position no longer holds;
            // the rebind records the selected row again if it is shown.
            filteredVehicles.clear();
            // The results always carry the List built by performFiltering, so the raw cast holds.
            filteredVehicles.addAll((List) results.values);
            prevPosition = -1;
            notifyDataSetChanged();
        }
    };

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position and never shares holders between rows.
        return position;
    }

    @Override
    public VsVehiclesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_manage_vehicles, parent, false);

        return new VsVehiclesAdapter.ViewHolder(v);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(VsVehiclesAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Asset item = filteredVehicles.get(position);
        if (item != null) {
            //Numero de unidad
            holder.getMtvVehicleName().setText(item.getNumber() == null ? "" : item.getNumber());

            //Numero de placa
            holder.getMtvVehiclePlate().setText(item.getPlate() == null ? "" : item.getPlate());

            //VIN
            holder.getMtvVehicleVin().setText(item.getVin() == null ? "" : item.getVin());

            //Sub Tipo de Unidad
            for (AssetSubtype subtype : assetSubtypes) {
                // The loop does not stop at a match, so with duplicate ids the last one wins. With
                // no match, the subtype text is left as it was.
                if (item.getSubtypeId() == subtype.getSubtypeId().intValue()) {
                    holder.getMtvSubtype().setText(subtype.getSubtypeText());
                }
            }

            //EcmMacAddress
            if (item.getEcmAddress() != null && item.getEcmAddress().length() > 0) {
                holder.getMtvEcmMac().setText(item.getEcmAddress());
                holder.getLlEcmMac().setVisibility(View.VISIBLE);

                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                // The force-link block is shown only when the client flag is exactly 1, and a null
                // client hides it.
                if (hosClient != null && hosClient.getForceECMLinkConnection().intValue() == 1) {
                    holder.getmtvEcmMacLabel().setVisibility(View.VISIBLE);
                    holder.getLlForceEcmLink().setVisibility(View.VISIBLE);
                } else
                    holder.getLlForceEcmLink().setVisibility(View.GONE);

            } else {
                holder.getLlEcmMac().setVisibility(View.GONE);
                holder.getmtvEcmMacLabel().setVisibility(View.GONE);
            }

            // Binding a selected item is how prevPosition gets recorded, including after a filter
            // has reset it to -1.
            if (item.isSelected()) {
                setPrevPosition(position);

                holder.getRbSelectVehicle().setChecked(true);
            } else
                holder.getRbSelectVehicle().setChecked(false);

            // The lambda keeps this binding's item and holder, so it has to be set again on each
            // bind.
            holder.setItemClickListener((v, pos, isLongClick) -> {
                // A click on the row that is already selected does nothing, so its radio button
                // cannot be unchecked by tapping it.
                if (pos != prevPosition) {
                    item.setSelected(true);
                    holder.getRbSelectVehicle().setChecked(true);

                    // The rebind scheduled here runs later and calls setPrevPosition, so in the
                    // check below prevPosition still points at the old row.
                    notifyItemChanged(pos); //item nuevo seleccionado

                    // A known previous position is unselected directly. Otherwise, e.g. when the
                    // selected vehicle is hidden by the filter, every vehicle in the full list is
                    // reset, so only this item stays selected.
                    if (prevPosition >= 0 && prevPosition < filteredVehicles.size()) {
                        filteredVehicles.get(prevPosition).setSelected(false); //item seleccionado anteriormente
                        notifyItemChanged(prevPosition);
                    } else {
                        for (Asset vh : vehicles) {
                            vh.setSelected(vh.equals(item));
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return filteredVehicles.size();
    }

    public Asset getItem(int position) {
        return filteredVehicles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setFilteredVehicles(List<Asset> _vhs) {
        // Replaces both lists and drops the recorded position. Any filter text in effect is not
        // applied again, so all vehicles are shown.
        vehicles = _vhs;

        filteredVehicles = new ArrayList<>(vehicles);
        prevPosition = -1;

        notifyDataSetChanged();
    }

    public void setPrevPosition(int prevPosition) {
        this.prevPosition = prevPosition;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final MaterialTextView mtvVehicleName;
        private final MaterialTextView mtvVehiclePlate;
        private final MaterialTextView mtvVehicleVin;
        private final MaterialTextView mtvSubtype;

        private final MaterialRadioButton rbSelectVehicle;

        private final MaterialTextView mtvEcmMacLabel;
        private final MaterialTextView mtvEcmMac;
        private final LinearLayoutCompat llForceEcmLink;
        private final LinearLayoutCompat llEcmMac;

        private ItemClickListener itemClickListener;

        @SuppressLint("CutPasteId")
        public ViewHolder(View view) {
            super(view);

            mtvVehicleName = view.findViewById(R.id.mtVehicleName);
            mtvVehiclePlate = view.findViewById(R.id.mtVehiclePlate);
            mtvVehicleVin = view.findViewById(R.id.mtVehicleVin);
            mtvSubtype = view.findViewById(R.id.mtVehicleSubtype);
            rbSelectVehicle = view.findViewById(R.id.rbSelectVehicle);

            mtvEcmMacLabel = view.findViewById(R.id.ecmMacLabel);
            mtvEcmMac = view.findViewById(R.id.mtvEcmMac);
            llEcmMac = view.findViewById(R.id.llEcmMac);
            llForceEcmLink = view.findViewById(R.id.llForceEcmLink);

            itemView.setTag(view);

            itemView.setOnClickListener(this);
        }

        public LinearLayoutCompat getLlEcmMac() {
            return llEcmMac;
        }

        public LinearLayoutCompat getLlForceEcmLink() {
            return llForceEcmLink;
        }

        public MaterialTextView getMtvEcmMac() {
            return mtvEcmMac;
        }

        public MaterialTextView getMtvSubtype() {
            return mtvSubtype;
        }

        public MaterialTextView getMtvVehicleName() {
            return mtvVehicleName;
        }

        public MaterialTextView getMtvVehiclePlate() {
            return mtvVehiclePlate;
        }

        public MaterialTextView getMtvVehicleVin() {
            return mtvVehicleVin;
        }

        public MaterialRadioButton getRbSelectVehicle() {
            return rbSelectVehicle;
        }

        public MaterialTextView getmtvEcmMacLabel() {
            return mtvEcmMacLabel;
        }

        public void setItemClickListener(ItemClickListener ic) {
            itemClickListener = ic;
        }

        @Override
        public void onClick(View v) {
            // getPosition gives the holder's current position. onBindViewHolder must have set the
            // listener before a click arrives.
            itemClickListener.onClick(v, getPosition(), false);
        }
    }
}
