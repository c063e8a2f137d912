package apollo.hos;

/**
 * DVIR reports of the classic UI, opened from the widget and after a vehicle change made from
 * the DVIR dialog.
 */
public class ReportsActivity extends DashboardDVIRActivity {
}
