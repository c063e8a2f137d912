/*
 * Shows the trailers in a caller-owned list as rows of number, plate and VIN, with a remove button
 * that deletes the trailer from that same list and a row tap that opens the asset form for it.
 * Removal edits the passed ArrayList directly, so the caller's list shrinks along with the view.
 * The context must be an Activity, because the tap handler casts it to set the screen transition.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.textview.MaterialTextView;

import helios.hos.ui.activity.VsAssetFormActivity;

import java.util.ArrayList;

import modelClasses.Asset;

public class VsCurrentTrailersAdapter extends RecyclerView.Adapter<VsCurrentTrailersAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Asset> trailers;

    public VsCurrentTrailersAdapter(ArrayList<Asset> trailers, Context context) {
        this.trailers = trailers;
        this.context = context;
    }

    @NonNull
    @Override
    public VsCurrentTrailersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_current_trailers, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Asset trailer = trailers.get(position);

        // A null entry sets nothing, so the row keeps whatever text its holder was last bound
        // with; null fields of a trailer are shown as empty strings.
        if (trailer != null) {
            holder.getMtvName().setText(trailer.getNumber() == null ? "" : trailer.getNumber());
            holder.getMtvPlate().setText(trailer.getPlate() == null ? "" : trailer.getPlate());
            holder.getMtvVin().setText(trailer.getVin() == null ? "" : trailer.getVin());

            holder.getAcivRemoveTrailer().setOnClickListener(v -> {
                // position is the one captured at bind time, so the range notification below
                // rebinds the rows after it and their listeners capture their new positions.
                trailers.remove(position);
                notifyItemRemoved(position);
                // Example: removing index 1 of 4 notifies a removal at 1, then rebinds from 1 on,
                // so the row that moved from 2 to 1 removes index 1 the next time it is tapped.
                notifyItemRangeChanged(position, trailers.size());
            });

            holder.itemView.setOnClickListener(v -> {
                // Opens the form for this trailer's asset id, with action 0 and type 1 as fixed
                // extras.
                context.startActivity(new Intent(context, VsAssetFormActivity.class)
                        .putExtra("assetId", trailer.getAssetId())
                        .putExtra("action", 0)
                        .putExtra("type", 1));
                ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            });
        }

    }

    @Override
    public int getItemCount() {
        return trailers.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final MaterialTextView mtvName;
        private final MaterialTextView mtvPlate;
        private final MaterialTextView mtvVin;
        private final AppCompatImageView acivRemoveTrailer;

        @SuppressLint("CutPasteId")
        public ViewHolder(View view) {
            super(view);
            mtvName = view.findViewById(R.id.mtTrailerName);
            mtvPlate = view.findViewById(R.id.mtTrailerPlate);
            mtvVin = view.findViewById(R.id.mtTrailerVin);
            acivRemoveTrailer = view.findViewById(R.id.acivRemoveTrailer);
        }

        public AppCompatImageView getAcivRemoveTrailer() {
            return acivRemoveTrailer;
        }

        public MaterialTextView getMtvName() { return mtvName; }

        public MaterialTextView getMtvPlate() { return mtvPlate; }

        public MaterialTextView getMtvVin() { return mtvVin; }

    }
}
