/*
 * Binds diagnostic trouble code reports into recycler rows showing code id, name, start time and,
 * when present, the FMI value and description. Every row view uses the adapter as its click
 * handler, and the adapter forwards each click to whichever listener was last set. setElements
 * swaps the whole report list and redraws all rows.
 */
package apollo.hos.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.dtc.DTCCodeReport;

public class DTCCodesAdapter extends RecyclerView.Adapter<DTCCodesAdapter.DTCCodeViewHolder> implements View.OnClickListener {
    private View.OnClickListener listener;
    /**
     * Its zone is set to the driver's zone in the constructor and shared by every holder, since
     * the holder is an inner class.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
    private List<DTCCodeReport> codes;

    /**
     * Not static, so bind can reach the adapter's shared formatter.
     */
    public class DTCCodeViewHolder extends RecyclerView.ViewHolder{
        private final TextView tvDTCCodeId;
        private final TextView tvDTCCodeName;
        private final TextView tvFMI;
        private final TextView tvFMIDesc;
        private final LinearLayout fmiLayout;
        private final LinearLayout fmiDescLayout;
        private final TextView tvStartDate;

        public DTCCodeViewHolder(View itemView){
            super(itemView);
            tvDTCCodeId = (TextView)itemView.findViewById(R.id.tvDTCCodeId);
            tvDTCCodeName = (TextView)itemView.findViewById(R.id.tvDTCCodeName);
            tvFMI = (TextView)itemView.findViewById(R.id.tvFMI);
            tvFMIDesc = (TextView)itemView.findViewById(R.id.tvFMIDesc);
            fmiLayout = (LinearLayout)itemView.findViewById(R.id.FMILayout);
            fmiDescLayout = (LinearLayout)itemView.findViewById(R.id.FMIDescLayout);
            tvStartDate = (TextView)itemView.findViewById(R.id.tvStartDate);
        }

        public void bind(DTCCodeReport item){
            tvDTCCodeId.setText(item.getDtcCodeId());
            tvDTCCodeName.setText(item.getDtcCodeName());
            // Date takes the timestamp as milliseconds since the epoch.
            String startTime = dateFormat.format(new Date(item.getTimestamp()));
            tvStartDate.setText(startTime);
            // An FMI below zero means there is none, so both FMI rows are hidden. Both branches
            // set visibility because holders are recycled; e.g. an FMI of 0 shows "0" with its
            // description.
            if(item.getFmi() > -1) {
                fmiLayout.setVisibility(View.VISIBLE);
                fmiDescLayout.setVisibility(View.VISIBLE);
                tvFMI.setText(String.valueOf(item.getFmi()));
                tvFMIDesc.setText(item.getFmiDesc());
            }else{
                fmiLayout.setVisibility(View.GONE);
                fmiDescLayout.setVisibility(View.GONE);
            }
        }
    }

    public DTCCodesAdapter(List<DTCCodeReport> items, Driver driver){
        this.codes = items;
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
        this.dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    @NonNull
    @Override
    public DTCCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dtc_code, parent, false);
        // Routes clicks on the row view to the adapter's onClick, which forwards them on.
        view.setOnClickListener(this);
        return new DTCCodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DTCCodeViewHolder holder, int position) {
        holder.bind(codes.get(position));
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    @Override
    public void onClick(View view) {
        // With no listener set, row clicks are ignored.
        if(listener != null)
            listener.onClick(view);
    }

    public void setElements(List<DTCCodeReport> elements){
        // Keeps the new list by reference and redraws every row.
        this.codes = elements;
        notifyDataSetChanged();
    }

    public void setListener(View.OnClickListener listener){
        this.listener = listener;
    }
}
