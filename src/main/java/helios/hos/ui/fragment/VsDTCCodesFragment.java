/*
 * Lists diagnostic trouble codes from the vehicle connection, or a message when there are none or
 * they can't be read. The list is built empty in onCreateView. onResume subscribes to the
 * connection manager and paints the last cached report. Later reports arrive through onDTCCodes
 * and onDTCCodesError, which post to the UI thread before touching views. onPause unsubscribes,
 * and the fragment holds the activity's static refresh slot until it is destroyed.
 */
package helios.hos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.textview.MaterialTextView;

import ecm.connection.ConnectionManager;
import ecm.connection.IDTCListener;

import helios.hos.adapters.VsDTCCodesAdapter;
import helios.hos.interfaces.UIRefreshPage;
import helios.hos.ui.activity.VsMainActivity;

import java.util.ArrayList;

import modelClasses.dtc.DTCReport;

import utils.MySingleton;

public class VsDTCCodesFragment extends Fragment implements IDTCListener, UIRefreshPage {
    private View root;

    private MaterialTextView txt_empty_pictures;
    private RecyclerView rvCodes;
    private LinearLayoutManager linearLayoutManager;
    private VsDTCCodesAdapter dtcCodesAdapter;

    /**
     * The adapter starts with an empty list and the active driver; updateUI later swaps in the
     * report's codes.
     */
    private void loadingUI() {
        txt_empty_pictures = root.findViewById(R.id.txt_empty_pictures);
        rvCodes = root.findViewById(R.id.rvCodes);

        linearLayoutManager = new LinearLayoutManager(getContext());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation());
        dtcCodesAdapter = new VsDTCCodesAdapter(new ArrayList<>(), MySingleton.getInstance().getActiveDriver());
        rvCodes.setLayoutManager(linearLayoutManager);
        rvCodes.addItemDecoration(dividerItemDecoration);
        rvCodes.setAdapter(dtcCodesAdapter);
    }

    /**
     * A null report and a report with zero codes are treated alike: the no-errors text replaces
     * the list. Otherwise the list is shown and handed the report's codes.
     */
    private void updateUI(DTCReport codes) {
        if (codes == null || codes.getCodes().size() == 0) {
            txt_empty_pictures.setVisibility(View.VISIBLE);
            rvCodes.setVisibility(View.GONE);
            txt_empty_pictures.setText(getString(R.string.dtc_not_errors));
        } else {
            txt_empty_pictures.setVisibility(View.GONE);
            rvCodes.setVisibility(View.VISIBLE);
            dtcCodesAdapter.setElements(codes.getCodes());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_vs_dtc_codes, container, false);
        VsMainActivity.uiRefreshPage = this;
        loadingUI();
        return root;
    }

    @Override
    public void onDTCCodes(DTCReport codes) {
        // The update is posted with runOnUiThread so views are touched on the UI thread whichever
        // thread delivers the report. Any exception while updating is caught inside the posted
        // task and does not propagate.
        getActivity().runOnUiThread(() -> {
            try {
                updateUI(codes);
            } catch (Exception e) {
            }
        });
    }

    @Override
    public void onDTCCodesError() {
        // Shows the unable-to-read text in place of the list, using the same visibility swap as an
        // empty report.
        getActivity().runOnUiThread(() -> {
            try {
                txt_empty_pictures.setVisibility(View.VISIBLE);
                rvCodes.setVisibility(View.GONE);
                txt_empty_pictures.setText(getString(R.string.unable_read_dtc_code));
            } catch (Exception e) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        ConnectionManager.getInstance().removeDTCListener(this);
    }

    @Override
    public void onDestroy() {
        if (VsMainActivity.uiRefreshPage == this)
            VsMainActivity.uiRefreshPage = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Subscribes before painting the cached report from the singleton, so the screen has data
        // before a new report arrives; refreshPage takes this same path.
        super.onResume();
        ConnectionManager.getInstance().addDTCListener(this);
        updateUI(MySingleton.getInstance().getLastDTCReport());
    }

    /**
     * The listener is added on start and on resume, and removed on pause. Between a pause and the
     * next resume, no codes arrive through the listener.
     */
    @Override
    public void onStart() {
        super.onStart();
        ConnectionManager.getInstance().addDTCListener(this);
    }

    @Override
    public void refreshPage() {
        onResume();
    }
}
