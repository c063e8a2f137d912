/*
 * Lists log dates as rows with a checkbox and writes each check straight into the matching
 * LogDate's selected flag, so the caller can read the choice back from its own objects or through
 * getItem. The list is kept in a static field, so building a new adapter replaces the list seen by
 * every instance.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.LogDate;

public class VsDatesOfLogsToSendAdapter extends RecyclerView.Adapter<VsDatesOfLogsToSendAdapter.ViewHolder> {
    /**
     * Static, so it is shared by all instances and outlives any single adapter.
     */
    private static ArrayList<LogDate> dates;
    private Driver driver;

    public VsDatesOfLogsToSendAdapter(ArrayList<LogDate> dates, Driver driver) {
        VsDatesOfLogsToSendAdapter.dates = dates;
        this.driver = driver;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_logbook_to_send_dates, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // A new format on every bind, using the device's default locale and the driver's time
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
        format.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));

        // LogDate values are epoch seconds; e.g. 3600 becomes 3,600,000 ms before formatting.
        final String date = format.format(Long.valueOf(dates.get(position).getDate() * DateUtils.SECOND_IN_MILLIS));
        holder.getMtvLogDate().setText(date);

        // State comes from the model, so a reused row shows this date's own selection.
        holder.getMcbSelected().setChecked(dates.get(position).getSelected());
        holder.getMcbSelected().setOnCheckedChangeListener((compoundButton, b) -> {
            dates.get(position).setSelected(b);
            // Rebinds the row so its checkbox is set again from the updated model.
            notifyItemChanged(position);
        });
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public LogDate getItem(int position){
        return dates.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final MaterialTextView mtvLogDate;
        private final MaterialCheckBox mcbSelected;

        @SuppressLint("CutPasteId")
        public ViewHolder(View view) {
            super(view);

            mtvLogDate = view.findViewById(R.id.mtvLogDate);
            mcbSelected = view.findViewById(R.id.mcbSelected);
        }

        public MaterialCheckBox getMcbSelected() { return mcbSelected; }

        public MaterialTextView getMtvLogDate() {
            return mtvLogDate;
        }
    }
}
