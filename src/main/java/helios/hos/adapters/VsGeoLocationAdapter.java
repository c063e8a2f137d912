/*
 * Lists geographic locations as selectable rows, each with its name, province, generic term and
 * coordinates. A map icon is picked by country code. The row whose id matches the current
 * selection shows a checked radio button. Tapping a row makes it the selection, redraws all rows
 * so that only that row's radio stays checked, and notifies the IUpdateItemLocation listener.
 * animateTo brings the backing list in line with a new one through removals, then additions, then
 * moves.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.textview.MaterialTextView;

import interfaces.IUpdateItemLocation;

import java.util.List;

import modelClasses.geolocation.GeoLocation;

public class VsGeoLocationAdapter extends RecyclerView.Adapter<VsGeoLocationAdapter.ViewHolder> {

    private List<GeoLocation> geoLocationList;
    private IUpdateItemLocation listener;
    /**
     * The current selection; it may start as an object passed in from outside the list, because
     * rows are matched to it by id and not by reference.
     */
    private GeoLocation geoLocationSelected;
    private Boolean isSelect = false;
    private Context context;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(geoLocationList.get(position), position, holder);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_geolocation, parent, false);
        return new VsGeoLocationAdapter.ViewHolder(view);
    }

    /**
     * Stores the given list itself, so animateTo also changes the caller's list; the context is
     * used to format every row's labels.
     */
    public VsGeoLocationAdapter(GeoLocation geoLocation, List<GeoLocation> geoLocationList, Context mContext){
        this.geoLocationSelected = geoLocation;
        this.context = mContext;
        this.geoLocationList = geoLocationList;
    }

    private void addItem(int position, GeoLocation item) {
        geoLocationList.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Runs after removals, so each missing element can be inserted at its target index.
     */
    private void applyAndAnimateAdditions(List<GeoLocation> elements) {
        for (int i = 0, count = elements.size(); i < count; i++) {
            final GeoLocation model = elements.get(i);
            if (!geoLocationList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Goes from the last target index down, moving each element that is present but out of place.
     */
    private void applyAndAnimateMovedItems(List<GeoLocation> elements) {
        for (int toPosition = elements.size() - 1; toPosition >= 0; toPosition--) {
            final GeoLocation model = elements.get(toPosition);
            final int fromPosition = geoLocationList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Walks backward so that each removal leaves the indexes still to be checked unchanged.
     */
    private void applyAndAnimateRemovals(List<GeoLocation> elements) {
        for (int i = geoLocationList.size() - 1; i >= 0; i--) {
            final GeoLocation model = geoLocationList.get(i);
            if (!elements.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void moveItem(int fromPosition, int toPosition) {
        final GeoLocation model = geoLocationList.remove(fromPosition);
        geoLocationList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private GeoLocation removeItem(int position) {
        final GeoLocation model = geoLocationList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * Removals come first so that additions land at valid indexes, and moves then fix the
     * remaining order; matching relies on GeoLocation equality.
     */
    public void animateTo(List<GeoLocation> elements) {
        applyAndAnimateRemovals(elements);
        applyAndAnimateAdditions(elements);
        applyAndAnimateMovedItems(elements);
    }

    @Override
    public int getItemCount() {
        return geoLocationList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private MaterialTextView mtvGeographicalName, mtvProvince, mtvGenericTerm, mtvLatitude, mtvLongitude;
        private AppCompatImageView acivProvince;
        private AppCompatRadioButton rbSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            mtvGeographicalName = itemView.findViewById(R.id.mtvGeographicalName);
            mtvProvince = itemView.findViewById(R.id.mtvProvince);
            mtvGenericTerm = itemView.findViewById(R.id.mtvGenericTerm);
            mtvLatitude = itemView.findViewById(R.id.mtvLatitude);
            mtvLongitude = itemView.findViewById(R.id.mtvLongitude);
            acivProvince = itemView.findViewById(R.id.acivProvince);
            rbSelect = itemView.findViewById(R.id.rbSelect);

            itemView.setTag(itemView);
        }

        @SuppressLint("StringFormatInvalid")
        public void bind(GeoLocation item, int position, ViewHolder holder) {
            // Each label comes from a format string resource filled with the item's value.
            mtvGeographicalName.setText(context.getString(R.string.text_geographical_name, item.getGeoGraphicalName()));
            mtvProvince.setText(context.getString(R.string.text_province, item.getProvince()));
            mtvGenericTerm.setText(context.getString(R.string.text_generic_term, item.getGenericTerm()));
            mtvLatitude.setText(context.getString(R.string.text_latitude, item.getLatitude()));
            mtvLongitude.setText(context.getString(R.string.text_longitude, item.getLongitude()));

            // A switch on a String throws NullPointerException if the country code is null. Codes
            // other than "CA" and "MX" get the USA map.
            switch (item.getCountryCode()) {
                case "CA":
                    acivProvince.setImageResource(R.drawable.ic_vs_canada_map);
                    break;
                case "MX":
                    acivProvince.setImageResource(R.drawable.ic_vs_mexico_map);
                    break;
                default:
                    acivProvince.setImageResource(R.drawable.ic_vs_usa_map);
                    break;
            }

            // The radio state comes from comparing ids, not from the item's selected flag, so it
            // is set on every bind to undo recycled state.
            if (geoLocationSelected != null && geoLocationSelected.getGeoLocationId() == item.getGeoLocationId())
                rbSelect.setChecked(true);
            else
                rbSelect.setChecked(false);

            // The old selection's flag is cleared before the check. Clicking the row that is
            // already selected therefore selects it again and notifies the listener again.
            holder.itemView.setOnClickListener(v -> {
                if (geoLocationSelected != null)
                    geoLocationSelected.setSelected(false);
                if (!item.isSelected()) {
                    item.setSelected(true);
                    isSelect = true;
                    geoLocationSelected = item;
                    // Redraws every row so the previously checked radio button is cleared.
                    notifyDataSetChanged();
                    if(listener!= null)
                        listener.OnChangedItemLocation(item);
                }
            });
        }
    }

    public void setListener(IUpdateItemLocation listener) {
        this.listener = listener;
    }
}
