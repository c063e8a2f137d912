/*
 * Lists the active driver's violations, or an empty text when there are none. When its view is
 * made it registers as VsMainActivity.uiRefreshPage, so the main screen can call refreshPage,
 * which reruns onResume: the driver is read again from MySingleton and the views are looked up and
 * reloaded. With no active driver it opens the login screen in a cleared task and returns no view.
 */
package helios.hos.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.ViolationBL;

import helios.hos.adapters.VsViolationListAdapter;
import helios.hos.interfaces.UIRefreshPage;
import helios.hos.ui.activity.VsMainActivity;

import java.util.List;

import modelClasses.Driver;
import modelClasses.Violation;

import utils.MySingleton;

/**
 * Violations page of the Vs main screen: the active driver's violations, or the empty text when
 * there are none.
 */
public class VsViolationsFragment extends Fragment implements UIRefreshPage {

    private ListView lvViolations;
    private TextView tvEmptyView;
    private Driver activeDriver;
    private View root;

    /**
     * Looks the views up again from root before each load.
     */
    private void LoadingUI() {
        lvViolations = root.findViewById(R.id.lvViolations);
        tvEmptyView = root.findViewById(R.id.tv_empty_view);
    }

    public void LoadData() {
        if (activeDriver != null) {
            List<Violation> violations = ViolationBL.GetViolations(activeDriver.getHosDriverId());
            // A null result leaves the list and empty text as they were.
            if (violations != null) {
                lvViolations.setAdapter(new VsViolationListAdapter((AppCompatActivity) getContext(), violations, activeDriver));
                // Only one of the list and the empty text is visible: with zero violations the
                // list is hidden.
                lvViolations.setVisibility(violations.size() == 0 ? View.GONE : View.VISIBLE);
                tvEmptyView.setVisibility(violations.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Set before the driver check, so it is registered even when the login redirect follows.
        VsMainActivity.uiRefreshPage = this;

        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // NEW_TASK with CLEAR_TASK removes the existing task, so Back cannot return to this
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        } else {
            root = inflater.inflate(R.layout.activity_violation_list, container, false);
            LoadingUI();
            LoadData();
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        activeDriver = MySingleton.getInstance().getActiveDriver();
        // Root is null after the login redirect, so there is nothing to reload.
        if (root != null) {
            LoadingUI();
            LoadData();
        }
    }

    @Override
    public void refreshPage() {
        // A refresh reloads the driver and the list the same way a resume does.
        onResume();
    }
}
