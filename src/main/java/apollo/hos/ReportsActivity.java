package apollo.hos;

import helios.hos.ui.activity.VsDVIRReportsActivity;

/**
 * DVIR reports of the classic UI, opened from the widget and after a vehicle change made from
 * the DVIR dialog.
 */
public class ReportsActivity extends VsDVIRReportsActivity {
}
