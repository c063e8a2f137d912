/*
 * Shows log dates, held as epoch milliseconds, as tappable cards labelled with the weekday and
 * full date in the driver's time zone. Tapping a card opens the log details screen and passes only
 * the row's index as POSITION, not the date itself, so that index only means something against the
 * same ordering of dates. The context must be an Activity, because the tap handler casts it to set
 * the transition.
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
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.ui.activity.VsLogDetailsActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;

import utils.LocaleManager;

public class VsDatesOfLogsAdapter extends RecyclerView.Adapter<VsDatesOfLogsAdapter.ViewHolder> {
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd yyyy", new Locale(LocaleManager.getLanguage()));
    private List<Long> dates;
    private Driver driver;
    private Context context;

    public VsDatesOfLogsAdapter(List<Long> dates, Driver driver, Context context) {
        this.dates = dates;
        this.driver = driver;
        this.context = context;
        this.dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    @NonNull
    @Override
    public VsDatesOfLogsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_logbook_dates, parent, false);
        return new VsDatesOfLogsAdapter.ViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull VsDatesOfLogsAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final Long date = dates.get(position);
        // DateFormat.format accepts a Number and reads it as milliseconds, so the Long is
        // formatted directly with no seconds conversion.
        holder.getMtvLogDate().setText(this.dateFormat.format(date));

        holder.getMcvDate().setOnClickListener(v -> {
            // The index captured at bind time is the value the details screen receives.
            context.startActivity(new Intent(context, VsLogDetailsActivity.class)
                    .putExtra("POSITION", position));
            ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        });

    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are only reused for the same row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Long getItem(int position){
        return dates.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final MaterialTextView mtvLogDate;
        private final MaterialCardView mcvDate;

        @SuppressLint("CutPasteId")
        public ViewHolder(View view) {
            super(view);

            mtvLogDate = view.findViewById(R.id.mtvLogDate);
            mcvDate = view.findViewById(R.id.mcvDate);
        }

        public MaterialCardView getMcvDate() {
            return mcvDate;
        }

        public MaterialTextView getMtvLogDate() {
            return mtvLogDate;
        }
    }
}
