package helios.hos.ui.activity;

import apollo.hos.RoadInspectionActivity;

/**
 * Road inspection of the Vs UI, opened from the home screen: the daily logs with the ELD data
 * file export.
 */
public class VsRoadInspectionActivity extends RoadInspectionActivity {
}
