/*
 * Shows the diagnostic trouble codes of the latest DTCReport as a list, or a message when there
 * are none or they cannot be read. On resume it draws the report cached in MySingleton at once,
 * then takes new reports and read errors from ConnectionManager until paused. Those callbacks hand
 * their work to the UI thread, where the list and the empty message are swapped.
 */
package apollo.hos;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.adapters.DTCCodesAdapter;

import ecm.connection.ConnectionManager;
import ecm.connection.IDTCListener;

import java.util.ArrayList;

import modelClasses.dtc.DTCReport;

import utils.MyActivity;
import utils.MySingleton;

public class DTCCodesActivity extends MyActivity implements IDTCListener {

    TextView tvEmptyView;

    RecyclerView rvCodes;

    LinearLayoutManager linearLayoutManager;

    DTCCodesAdapter dtcCodesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dtc_codes);

        this.setTitle(getString(R.string.dtc_codes));

        loadingUI();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The listener is added in onStart and onResume and removed in onPause. Updates are
        // received only while the screen is in front.
        ConnectionManager.getInstance().addDTCListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ConnectionManager.getInstance().addDTCListener(this);

        // The cached report is drawn at once, so the screen is not empty while it waits for the
        // next update.
        DTCReport lastDTCReport = MySingleton.getInstance().getLastDTCReport();
        updateUI(lastDTCReport);
    }

    @Override
    public void onPause() {
        super.onPause();

        ConnectionManager.getInstance().removeDTCListener(this);
    }

    /**
     * The adapter starts with an empty list and the active driver; updateUI fills it later, and
     * the dividers follow the vertical layout manager.
     */
    private void loadingUI(){
        tvEmptyView = findViewById(R.id.tv_empty_view);

        rvCodes = findViewById(R.id.rvCodes);
        linearLayoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                linearLayoutManager.getOrientation());

        dtcCodesAdapter = new DTCCodesAdapter(new ArrayList<>(),
                MySingleton.getInstance().getActiveDriver());

        rvCodes.setLayoutManager(linearLayoutManager);
        rvCodes.addItemDecoration(dividerItemDecoration);
        rvCodes.setAdapter(dtcCodesAdapter);
    }

    private void updateUI(DTCReport dtcReport){
        // A null report and a report with zero codes both show the no-errors message and hide the
        // list.
        if(dtcReport == null || dtcReport.getCodes().size() == 0){
            tvEmptyView.setVisibility(View.VISIBLE);
            rvCodes.setVisibility(View.GONE);
            tvEmptyView.setText(getString(R.string.dtc_not_errors));
        }else{
            tvEmptyView.setVisibility(View.GONE);
            rvCodes.setVisibility(View.VISIBLE);

            dtcCodesAdapter.setElements(dtcReport.getCodes());
        }
    }

    @Override
    public void onDTCCodes(DTCReport dtcReport) {
        // Reports may arrive off the main thread, so drawing is posted to the UI thread; any
        // exception while drawing is ignored.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    updateUI(dtcReport);
                }catch (Exception e){}
            }
        });
    }

    @Override
    public void onDTCCodesError() {
        // A read failure hides the list and shows the unable-to-read message; the next report with
        // codes restores the list.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    tvEmptyView.setVisibility(View.VISIBLE);
                    rvCodes.setVisibility(View.GONE);
                    tvEmptyView.setText(getString(R.string.unable_read_dtc_code));
                }catch (Exception e){}
            }
        });
    }
}
