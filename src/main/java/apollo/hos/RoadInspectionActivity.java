package apollo.hos;

/**
 * Road inspection screen: the daily logs with the ELD data file export (local, USB, web service,
 * print and email).
 */
public class RoadInspectionActivity extends DailyLogsActivity {
}
