/*
 * Shows a logbook chart with driven distance and hours for the active driver and last date of the
 * hosting DailyLogsActivity. onViewCreated finds the views, keeps the layout's default unit label
 * and calls refreshData, which the host can call again to rebuild everything; getGraph and
 * getDrivenDistance expose the latest results.
 */
package apollo.hos.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import apollo.hos.DailyLogsActivity;
import apollo.hos.R;

import com.github.mikephil.charting.charts.LineChart;

import java.util.Date;

import modelClasses.Driver;

import utils.Utils;

import utilsGraph.LogbookChart;

public class LogBookFragment extends Fragment {
    private LinearLayout lineChart;
    private TextView tvMiles;
    private TextView tvHours;
    private TextView tvDistanceUnit;
    /**
     * Unit label from the layout, kept so refreshData can restore it after showing kilometers.
     */
    private CharSequence defaultDistanceUnit;
    private LineChart graph;
    /**
     * Raw value from getDrivenMiles, stored before any unit conversion.
     */
    private double drivenDistance;
    private static final String TAG = "LogBookFragment";


    public static LogBookFragment newInstance() {
        return new LogBookFragment();
    }

    public double getDrivenDistance() {
        return drivenDistance;
    }

    /**
     * Null until a refreshData call gets as far as building the chart.
     */
    public LineChart getGraph() {
        return graph;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_logbook, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.lineChart = view.findViewById(R.id.chart_layout);
        this.tvMiles = view.findViewById(R.id.tvMiles);
        this.tvHours = view.findViewById(R.id.tvHours);
        this.tvDistanceUnit = view.findViewById(R.id.tvDistanceUnit);
        this.defaultDistanceUnit = this.tvDistanceUnit.getText();


        refreshData();

    }

    public void refreshData(){

        try {
            FragmentActivity activity = getActivity();
            if(activity!=null){

                // The host must be DailyLogsActivity; any other host makes the cast throw, and the
                // catch reports it.
                Driver activeDriver = ((DailyLogsActivity) activity).getActiveDriver();
                Date lastDate = ((DailyLogsActivity) activity).getLastDate().getTime();

                LogbookChart chart = new LogbookChart(activeDriver, lastDate);
                // Old chart views are removed so each refresh shows exactly one chart.
                lineChart.removeAllViews();
                graph = chart.getGraph();
                lineChart.addView(graph);
                drivenDistance = chart.getDrivenMiles();
                // Unit code 2 shows the converted distance in kilometers; any other code shows the
                // default unit and the raw value, so 12.6 is displayed as 13 after rounding.
                if(activeDriver.getDistanceUnitCode() == 2){
                    this.tvDistanceUnit.setText(getString(R.string.kilometers));
                    tvMiles.setText(String.valueOf(Math.round(Utils.ConvertMilesToKm(this.drivenDistance))));
                }else{
                    this.tvDistanceUnit.setText(this.defaultDistanceUnit);
                    tvMiles.setText(String.valueOf(Math.round(this.drivenDistance)));
                }
                tvHours.setText(chart.getHours());

            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".refreshData: ", ex.getMessage());
        }
    }
}
