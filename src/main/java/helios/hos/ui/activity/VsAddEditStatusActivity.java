package helios.hos.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import apollo.hos.EditLogActivity;

/**
 * Adds or edits a duty status from the Vs log details. The event comes under "EVENT", or the day
 * to add to under "EVENT_DATE" (milliseconds); both are handed to the classic editor under the
 * extras it reads.
 */
public class VsAddEditStatusActivity extends EditLogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("EVENT")) {
            intent.putExtra("event", intent.getSerializableExtra("EVENT"));
        } else if (intent != null && intent.hasExtra("EVENT_DATE")) {
            // The editor works in seconds; the day runs 24 hours from its start.
            long startTimestamp = intent.getLongExtra("EVENT_DATE", 0) / 1000;
            intent.putExtra("startTimeStamp", Long.valueOf(startTimestamp));
            intent.putExtra("endTimeStamp", Long.valueOf(startTimestamp + 86400));
        }
        super.onCreate(savedInstanceState);
    }
}
