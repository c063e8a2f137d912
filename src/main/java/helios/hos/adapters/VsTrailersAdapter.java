/*
 * Lists trailers in a RecyclerView with a text search and lets the user tick at most three of
 * them. trailers holds every asset and filteredTrailers the ones shown; the filter rebuilds the
 * shown list from the full one. Ticking flips the selected flag on the Asset object itself, which
 * both lists share, so choices survive a new search, and maxSelected tracks how many are ticked.
 * Subtype names are loaded once and matched to each row by subtype id.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.AssetSubtypeBL;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.interfaces.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.AssetSubtype;

import utils.LocaleManager;

public class VsTrailersAdapter extends RecyclerView.Adapter<VsTrailersAdapter.ViewHolder> implements Filterable {
    private ArrayList<Asset> trailers;
    private ArrayList<Asset> filteredTrailers;
    private List<AssetSubtype> assetSubtypes;
    /**
     * Despite its name this is the number of trailers currently selected; the cap of three is
     * checked against it.
     */
    private int maxSelected = 0;

    public VsTrailersAdapter(ArrayList<Asset> trailers) {
        this.trailers = trailers;
        // A separate copy, so clearing and refilling it in publishResults never touches the full
        // list.
        this.filteredTrailers = new ArrayList<>(trailers);
        // Subtypes for asset type 1 in the current language, fetched once here rather than on each
        // bind.
        assetSubtypes = AssetSubtypeBL.GetAllSubtypesByAssetTypeAndLang(1, LocaleManager.getLangId());
        // Count the trailers already selected once, not on every bind
        for (Asset trailer : trailers) {
            if (trailer != null && trailer.isSelected()) {
                this.maxSelected = this.maxSelected + 1;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_manage_trailers, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Asset asset = filteredTrailers.get(position);
        if (asset != null) {
            holder.getMtvTrailerName().setText(asset.getNumber() == null ? "" : asset.getNumber());
            holder.getMtvTrailerPlate().setText(asset.getPlate() == null ? "" : asset.getPlate());
            holder.getMtvTrailerVin().setText(asset.getVin() == null ? "" : asset.getVin());
            holder.getMcbSelected().setChecked(asset.isSelected());
            // Cleared first so a recycled row does not keep the previous trailer's subtype when no
            // id matches.
            holder.getMtvTrailerSubType().setText("");
            for (AssetSubtype assetSubtype : assetSubtypes) {
                if (asset.getSubtypeId() == assetSubtype.getSubtypeId().intValue()) {
                    holder.getMtvTrailerSubType().setText(assetSubtype.getSubtypeText());
                    break;
                }
            }

            // The listener is replaced on each bind and acts on the asset captured here, not on
            // pos. With three ticked, tapping an unticked trailer shows the error and changes
            // nothing; tapping a ticked one clears it and drops the count to two, never below
            // zero.
            holder.setItemClickListener((v, pos, isLongClick) -> {
                if (asset.isSelected())
                {
                    asset.setSelected(false);
                    this.maxSelected = this.maxSelected > 0 ? this.maxSelected - 1 : 0;
                }
                else
                {
                    if (this.maxSelected == 3) {
                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.error_you_can_only_select_up_to_3_trailers), Toast.LENGTH_SHORT).show();
                    } else {
                        asset.setSelected(true);
                        this.maxSelected = this.maxSelected + 1;
                    }
                }
                // Only this row's checkbox is updated; no notify call is made.
                holder.getMcbSelected().setChecked(asset.isSelected());
            });
        } else {
            // A null entry returns without setting any view or listener.
            return;
        }
    }

    @Override
    public int getItemCount() {
        return filteredTrailers.size();
    }

    /**
     * Routes a tap anywhere on the row to the listener set by onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final MaterialTextView mtvTrailerName;
        private final MaterialTextView mtvTrailerPlate;
        private final MaterialTextView mtvTrailerVin;
        private final MaterialTextView mtvTrailerSubType;
        private final MaterialCheckBox mcbSelected;
        private ItemClickListener itemClickListener;

        @SuppressLint("CutPasteId")
        public ViewHolder(View view) {
            super(view);
            this.mtvTrailerName = view.findViewById(R.id.mtTrailerName);
            this.mtvTrailerPlate = view.findViewById(R.id.mtTrailerPlate);
            this.mtvTrailerVin = view.findViewById(R.id.mtTrailerVin);
            this.mtvTrailerSubType = view.findViewById(R.id.mtTrailerSubtype);
            this.mcbSelected = view.findViewById(R.id.mcbSelected);

            itemView.setTag(view);
            itemView.setOnClickListener(this);
        }

        public MaterialCheckBox getMcbSelected() {
            return mcbSelected;
        }

        public MaterialTextView getMtvTrailerName() {
            return mtvTrailerName;
        }

        public MaterialTextView getMtvTrailerPlate() {
            return mtvTrailerPlate;
        }

        public MaterialTextView getMtvTrailerSubType() {
            return mtvTrailerSubType;
        }

        public MaterialTextView getMtvTrailerVin() {
            return mtvTrailerVin;
        }

        @Override
        public void onClick(View view) {
            // Passes the holder's position and false for the long-click flag; the bound listener
            // uses neither.
            this.itemClickListener.onClick(view, getPosition(), false);
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }
    }

    /**
     * FILTER
     */
    private Filter filteredTrailer = new Filter() {
        // Android runs this on a worker thread; it reads only the full trailers list and returns a
        // new list, leaving filteredTrailers to publishResults.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Asset> filteredList = new ArrayList<>();
            // A null or empty query shows every trailer.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(trailers);
            } else {
                // Matching is a case-insensitive substring test on number, VIN and plate after
                // trimming the query: " ab1 " matches a number of XAB12. Null fields never match.
                String filterPattern = constraint.toString().trim().toLowerCase();
                for (Asset asset : trailers) {
                    if ((asset.getNumber() != null && asset.getNumber().toLowerCase().contains(filterPattern))
                            || (asset.getVin() != null && asset.getVin().toLowerCase().contains(filterPattern))
                            || (asset.getPlate() != null && asset.getPlate().toLowerCase().contains(filterPattern))) {
                        filteredList.add(asset);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread and refills the same list object the adapter reads, then
            // redraws all rows.
            filteredTrailers.clear();
            filteredTrailers.addAll((List) filterResults.values);
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        // Always returns the one Filter created with the adapter.
        return filteredTrailer;
    }

    /**
     * Positions refer to the filtered list, so they match what is on screen.
     */
    public Asset getItem(int position) {
        return filteredTrailers.get(position);
    }
}
