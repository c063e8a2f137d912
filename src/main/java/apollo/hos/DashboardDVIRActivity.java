package apollo.hos;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.adapters.ReportsAdapter;
import apollo.hos.fragments.NewDVIRDialogFragment;
import apollo.hos.fragments.ReviewDVIRDialogFragment;

import helios.hos.ui.activity.VsDVIRReportsActivity;

import java.util.List;

import modelClasses.ReportService;

import utils.MySingleton;

/**
 * DVIR start screen of the DVIR-only configuration: the list of DVIR reports with the button for a
 * new inspection. It shows the classic list, dialogs and inspection screen.
 */
public class DashboardDVIRActivity extends VsDVIRReportsActivity {
    @Override
    protected DialogFragment newDVIRDialog() {
        return new NewDVIRDialogFragment(this);
    }

    @Override
    protected DialogFragment reviewDVIRDialog(ReportService rs) {
        return new ReviewDVIRDialogFragment(this, rs);
    }

    @Override
    protected Class<?> inspectionActivity() {
        return InspectionActivity.class;
    }

    @Override
    protected RecyclerView.Adapter<?> reportsAdapter(List<ReportService> reportServices) {
        // The classic list draws its header row from a placeholder entry at index 0.
        reportServices.add(0, new ReportService());
        return new ReportsAdapter(reportServices, MySingleton.getInstance().getActiveDriver());
    }
}
