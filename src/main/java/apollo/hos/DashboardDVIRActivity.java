package apollo.hos;

import helios.hos.ui.activity.VsDVIRReportsActivity;

/**
 * DVIR start screen of the DVIR-only configuration: the list of DVIR reports with the button for a
 * new inspection.
 */
public class DashboardDVIRActivity extends VsDVIRReportsActivity {
}
