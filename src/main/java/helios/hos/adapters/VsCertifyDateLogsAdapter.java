/*
 * Lists log dates, given as epoch seconds, as checkable rows and keeps the checked ones in a
 * selection list that the caller reads back through getSelectedDates. Each bind formats a row's
 * date, sets its checkbox from whether that date is in the selection, and attaches a listener that
 * adds or removes the date. changeAllCheck rebuilds the selection for every row at once and
 * rebinds them all. Selection is matched by value, so the list holds dates, not positions.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import utils.LocaleManager;
import utils.MySingleton;

public class VsCertifyDateLogsAdapter extends RecyclerView.Adapter<VsCertifyDateLogsAdapter.ViewHolder> {
    private List<Long> dates;
    private Context context;
    private boolean[] checkBoxState;
    private List<Long> selectedDates;
    /**
     * The language is read once here, so a language change made later only shows in a newly built
     * adapter.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy", new Locale(LocaleManager.getLanguage()));

    public VsCertifyDateLogsAdapter(List<Long> dates, Context context) {
        this.dates = dates;
        this.context = context;
        // Sized to the dates at construction; changeAllCheck indexes it by the same positions, so
        // the dates list must not grow after the adapter is built.
        checkBoxState = new boolean[dates.size()];
        selectedDates = new ArrayList<>();
    }

    @NonNull
    @Override
    public VsCertifyDateLogsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_certify_date_log, parent, false);
        return new VsCertifyDateLogsAdapter.ViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull VsCertifyDateLogsAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final Long date = dates.get(position);

        //Time zone
        GregorianCalendar mCalendar = new GregorianCalendar(TimeZone.getTimeZone(MySingleton.getInstance().getActiveDriver().TimeZone()));
        // Dates are epoch seconds; multiplying by 1000 gives the milliseconds the calendar
        // expects, e.g. 86400 becomes 86,400,000.
        mCalendar.setTimeInMillis(date * DateUtils.SECOND_IN_MILLIS);

        holder.getMtvLogDate().setText(dateFormat.format(mCalendar.getTime()));
        // Removing the old listener first keeps setChecked from firing a listener left over from
        // the row this holder showed before, which would add or remove the wrong date.
        holder.getCbLogDate().setOnCheckedChangeListener(null);
        // Checked state comes from the selection list rather than the view, so a reused row shows
        // this date's own state.
        holder.getCbLogDate().setChecked(selectedDates.contains(dates.get(position)));

        holder.getCbLogDate().setOnCheckedChangeListener((compoundButton, b) -> {
            if(b) {
                selectedDates.add(dates.get(position));
            }
            else {
                // dates.get returns a Long, so this calls remove(Object) and drops the first equal
                // date instead of treating the value as an index.
                selectedDates.remove(dates.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView only hands a
        // holder back to the same position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public long getItem(int position){
        return dates.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayoutCompat llContainer;
        private final MaterialTextView mtvLogDate;
        private final MaterialCheckBox cbLogDate;

        public ViewHolder(View view) {
            super(view);

            llContainer = view.findViewById(R.id.llContainer);
            mtvLogDate = view.findViewById(R.id.mtvLogDate);
            cbLogDate = view.findViewById(R.id.cbLogDate);
        }

        public LinearLayoutCompat getLlContainer() {
            return llContainer;
        }

        public MaterialTextView getMtvLogDate() {
            return mtvLogDate;
        }

        public MaterialCheckBox getCbLogDate() { return cbLogDate; }
    }

    public void changeAllCheck(boolean state){

        // A new list replaces the old one, so with state false the selection ends up empty, and a
        // list obtained earlier from getSelectedDates no longer sees later changes.
        selectedDates = new ArrayList<Long>();

        for(int i = 0; i < dates.size(); i++){
            checkBoxState[i] = state;

            if(state){
                selectedDates.add(dates.get(i));
            }
        }
        // Rebinding every row makes each checkbox reread the new selection.
        notifyDataSetChanged();
    }

    public List<Long> getSelectedDates(){

        // Returns the live list rather than a copy, so the caller sees later checks until
        // changeAllCheck swaps it out.
        return selectedDates;
    }
}
