/*
 * Shows GeoLocation entries in a RecyclerView, with one row per entry showing its name, province,
 * generic term, coordinates and a radio-style icon. The list can be replaced all at once with
 * setGeoLocationList, or changed in place by animateTo, which removes, inserts and moves entries
 * in that order so RecyclerView animates each change. When a selected item is bound, or an
 * unselected row is tapped, that item is stored in locationSelected and selected becomes true. A
 * tap also marks the item as selected and calls the listener, so setListener must be called before
 * any tap reaches a row.
 */
package apollo.hos.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import interfaces.IUpdateItemLocation;

import java.util.List;

import modelClasses.geolocation.GeoLocation;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder>{
    private List<GeoLocation> geoLocationList;
    private IUpdateItemLocation listener;
    /**
     * Holds the last item seen as selected. It is written both when a row is bound and when a row
     * is tapped, and callers read it through getLocationSelected.
     */
    private GeoLocation locationSelected;
    /**
     * Becomes true once any item is bound or tapped as selected, and only setSelected can set it
     * back to false.
     */
    private boolean selected = false;

    /**
     * The list is kept by reference, not copied, so animateTo and its helpers change the caller's
     * list directly.
     */
    public LocationAdapter(List<GeoLocation> geoLocationList) {
        this.geoLocationList = geoLocationList;
    }

    @NonNull
    @Override
    public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_location, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LocationViewHolder holder, int position) {
        // The holder is passed to itself so that bind writes to this holder's views; bind does not
        // use position.
        holder.bind(geoLocationList.get(position), position, holder);
    }

    private void addItem(int position, GeoLocation model) {
        geoLocationList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Inserts each target entry that is missing from the current list at its target index, where
     * contains relies on GeoLocation.equals. For example, current [A,C] and target [A,B,C] gives B
     * inserted at 1, producing [A,B,C].
     */
    private void applyAndAnimateAdditions(List<GeoLocation> targetList) {
        for (int i = 0, count = targetList.size(); i < count; i++) {
            GeoLocation model = targetList.get(i);
            if (!geoLocationList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks the target list from end to start and moves each shared entry from where it now sits
     * to its target index.
     */
    private void applyAndAnimateMovedItems(List<GeoLocation> targetList) {
        for (int toPosition = targetList.size() - 1; toPosition >= 0; toPosition--) {
            GeoLocation model = targetList.get(toPosition);
            int fromPosition = geoLocationList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }


    /**
     * Iterates backwards so that removing index i does not shift the entries that have not yet
     * been checked.
     */
    private void applyAndAnimateRemovals(List<GeoLocation> targetList) {
        for (int i = geoLocationList.size() - 1; i >= 0; i--) {
            GeoLocation model = geoLocationList.get(i);
            if (!targetList.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void moveItem(int fromPosition, int toPosition) {
        // Removing and then re-adding keeps the size unchanged, and notifyItemMoved reports the
        // same from and to pair.
        GeoLocation model = geoLocationList.remove(fromPosition);
        geoLocationList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private GeoLocation removeItem(int position) {
        final GeoLocation model = geoLocationList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * The order matters: removals leave only shared items, additions then insert at target
     * indices, and moves fix the order of shared items. For example, current [A,B,C] and target
     * [C,A,D] goes to [A,C] after removing B, then [A,C,D] after inserting D at 2, then A moves
     * from 0 to 1, giving [C,A,D].
     */
    public void animateTo(List<GeoLocation> targetList) {
        applyAndAnimateRemovals(targetList);
        applyAndAnimateAdditions(targetList);
        applyAndAnimateMovedItems(targetList);
    }

    @Override
    public int getItemCount() {
        return geoLocationList.size();
    }

    public IUpdateItemLocation getListener() {
        return listener;
    }

    public GeoLocation getLocationSelected() {
        return locationSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Swaps in the new list and redraws every row without any item animations.
     */
    public void setGeoLocationList(List<GeoLocation> geoLocationList) {
        this.geoLocationList = geoLocationList;
        notifyDataSetChanged();
    }

    public void setListener(IUpdateItemLocation listener) {
        this.listener = listener;
    }

    public void setLocationSelected(GeoLocation locationSelected) {
        this.locationSelected = locationSelected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * This is an inner class, not a static one, so bind can write the adapter's selection fields.
     */
    public class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView tvGeographicalName;
        private TextView tvProvince;
        private TextView tvGenericTerm;
        private TextView tvLatitude;
        private TextView tvLongitude;
        private LinearLayout llContainerRadioButton;
        private ImageView ivRadioButton;
        private CardView cardView;
        private final Context context;

        public LocationViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            cardView = itemView.findViewById(R.id.cardView);
            tvGeographicalName = itemView.findViewById(R.id.tvGeographicalName);
            tvProvince = itemView.findViewById(R.id.tvProvince);
            tvGenericTerm = itemView.findViewById(R.id.tvGenericTerm);
            tvLatitude = itemView.findViewById(R.id.tvLatitude);
            tvLongitude = itemView.findViewById(R.id.tvLongitude);
            llContainerRadioButton = itemView.findViewById(R.id.item_container);
            ivRadioButton = itemView.findViewById(R.id.ivRadioButton);
        }

        @SuppressLint("StringFormatInvalid")
        public void bind(GeoLocation geolocationItem, int position, LocationViewHolder holder) {
            // A null item leaves the row's views showing whatever the recycled holder displayed
            // before.
            if (geolocationItem != null) {
                cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                tvGeographicalName.setText(context.getString(R.string.text_geographical_name, geolocationItem.getGeoGraphicalName()));
                tvProvince.setText(context.getString(R.string.text_province, geolocationItem.getProvince()));
                tvGenericTerm.setText(context.getString(R.string.text_generic_term, geolocationItem.getGenericTerm()));
                tvLatitude.setText(context.getString(R.string.text_latitude, geolocationItem.getLatitude()));
                tvLongitude.setText(context.getString(R.string.text_longitude, geolocationItem.getLongitude()));
                // Binding a selected item also records it as the adapter's selection, so if
                // several selected items are bound, the last one bound wins.
                if (geolocationItem.isSelected()) {
                    holder.ivRadioButton.setImageResource(R.drawable.baseline_radio_button_checked_black);
                    locationSelected = geolocationItem;
                    selected = true;
                } else {
                    holder.ivRadioButton.setImageResource(R.drawable.baseline_radio_button_unchecked_black);
                }
                // A new click listener is attached on every bind and captures the current item, so
                // a recycled row acts on the item it now shows.
                holder.llContainerRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row that is already selected does nothing and fires no repeat
                        // callback; this method does not update the icon after a tap.
                        if (geolocationItem.isSelected()) {
                            return;
                        }
                        geolocationItem.setSelected(true);
                        selected = true;
                        locationSelected = geolocationItem;
                        listener.OnChangedItemLocation(geolocationItem);
                    }
                });
            }
        }
    }
}
