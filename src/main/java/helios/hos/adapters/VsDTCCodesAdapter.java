/*
 * Lists diagnostic trouble code reports, each showing its id, name, start time in the driver's
 * time zone and, when present, its FMI value and description. Every row view gets the adapter as
 * its click listener when created, and the adapter passes clicks on to whatever listener
 * setListener installed, handing over the row view. setElements swaps in a new list and rebinds
 * everything.
 */
package helios.hos.adapters;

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

public class VsDTCCodesAdapter extends RecyclerView.Adapter<VsDTCCodesAdapter.DTCCodeViewHolder> implements View.OnClickListener {

    /**
     * Shared by all rows; the constructor moves it to the driver's time zone, and the zone name in
     * parentheses shows which zone was used, while the US locale keeps the AM/PM marker fixed.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
    private List<DTCCodeReport> codes;
    private View.OnClickListener listener;

    public VsDTCCodesAdapter (List<DTCCodeReport> codes, Driver driver) {
        this.codes = codes;
        this.dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    @NonNull
    @Override
    public DTCCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_list_dtc_code, parent, false);

        // One listener per adapter, attached at creation rather than at bind, so reused holders
        // keep it without being set again.
        view.setOnClickListener(this);

        return new DTCCodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DTCCodeViewHolder holder, int position) {
        holder.bind(this.codes.get(position));
    }

    @Override
    public int getItemCount() {
        return this.codes.size();
    }

    @Override
    public void onClick(View v) {
        // Clicks made before setListener is called are dropped.
        if(listener != null) {
            listener.onClick(v);
        }
    }

    public void setElements (List<DTCCodeReport> newCodes) {
        // Keeps the caller's list reference rather than a copy.
        codes = newCodes;
        notifyDataSetChanged();
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Not static, so bind can use the adapter's shared dateFormat.
     */
    public class DTCCodeViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvDTCCodeId;
        private final TextView tvDTCCodeName;
        private final TextView tvFMI;
        private final TextView tvFMIDesc;
        private final LinearLayout fmiLayout;
        private final LinearLayout fmiDescLayout;
        private final TextView tvStartDate;

        public DTCCodeViewHolder(View view) {
            super(view);
            this.tvDTCCodeId = view.findViewById(R.id.tvDTCCodeId);
            this.tvDTCCodeName = view.findViewById(R.id.tvDTCCodeName);
            this.tvFMI = view.findViewById(R.id.tvFMI);
            this.tvFMIDesc = view.findViewById(R.id.tvFMIDesc);
            this.fmiLayout = view.findViewById(R.id.FMILayout);
            this.fmiDescLayout = view.findViewById(R.id.FMIDescLayout);
            this.tvStartDate = view.findViewById(R.id.tvStartDate);
        }

        public void bind (DTCCodeReport codeReport) {
            this.tvDTCCodeId.setText(codeReport.getDtcCodeId());
            this.tvDTCCodeName.setText(codeReport.getDtcCodeName());

            // The timestamp goes into Date unchanged, so it must be milliseconds since the epoch.
            final String startDate = dateFormat.format(new Date(codeReport.getTimestamp()));
            this.tvStartDate.setText(startDate);

            // An FMI of -1 or below means none and hides both FMI rows; 0 and up shows the number
            // and description. Both branches set visibility because holders are reused, e.g. a row
            // that showed FMI 3 must hide it when bound to a code without one.
            if(codeReport.getFmi() > -1) {
                this.fmiLayout.setVisibility(View.VISIBLE);
                this.fmiDescLayout.setVisibility(View.VISIBLE);
                this.tvFMI.setText(String.valueOf(codeReport.getFmi()));
                this.tvFMIDesc.setText(codeReport.getFmiDesc());
            } else {
                this.fmiLayout.setVisibility(View.GONE);
                this.fmiDescLayout.setVisibility(View.GONE);
            }
        }
    }
}
