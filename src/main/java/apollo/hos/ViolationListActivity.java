/*
 * Shows the active driver's stored violations in a list, with an empty-state text when there are
 * none. onCreate opens login when no driver is active; otherwise it inflates the layout, lets
 * LoadingUI find the views, and then calls LoadData, which depends on those views to bind the
 * list.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apollo.hos.adapters.ViolationListAdapter;

import bussinessLogic.ViolationBL;

import java.util.List;

import modelClasses.Driver;
import modelClasses.Violation;

import utils.MyActivity;
import utils.MySingleton;

public class ViolationListActivity extends MyActivity {

    private ListView violationsListView = null;
    private TextView emptyViewTextView;
    private Driver activeDriver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeDriver = MySingleton.getInstance().getActiveDriver();

        if (activeDriver == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            setContentView(R.layout.activity_violation_list);
            setTitle(getString(R.string.violations));
            LoadingUI();
            LoadData();
        }

    }

    @SuppressLint("ResourceAsColor")
    private void LoadingUI() {
        violationsListView = (ListView) findViewById(R.id.lvViolations);
        violationsListView.setDivider(new ColorDrawable(getResources().getColor(R.color.listDivider)));
        violationsListView.setDividerHeight(1);
        emptyViewTextView = (TextView) findViewById(R.id.tv_empty_view);
    }

    public void LoadData() {
        if (activeDriver != null) {
            List<Violation> violations = ViolationBL.GetViolations(activeDriver.getHosDriverId());
            ViolationListAdapter violationListAdapter = new ViolationListAdapter(this, violations, activeDriver);
            violationsListView.setAdapter(violationListAdapter);

            // A null list skips this check and leaves the list visible; an empty one hides the
            // list and shows the empty text instead.
            if (violations != null && violations.size() == 0) {
                emptyViewTextView.setVisibility(View.VISIBLE);
                violationsListView.setVisibility(View.GONE);
            }
        }
    }


}
