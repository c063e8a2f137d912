/*
 * Signs driver1 in with tractor T101 through the J07 helpers, opens the main screen with the
 * intent the profile save produced, and checks each label. A driver who has just signed in shows
 * Off duty, no drive time used and the full drive, shift and cycle amounts of the USA 70 hour / 8
 * day rule set.
 */
package apptest;

import android.content.Intent;
import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import apollo.hos.PrincipalActivity;
import apollo.hos.R;

import static org.junit.Assert.assertEquals;

/** J8: the main screen shows the active driver's status and used / remaining drive, shift and cycle time. */
@RunWith(HostRunner.class)
public class J08MainScreenTest {

    @Before
    public void server() throws Exception {
        // No process reset here; the login helper brings up the device and the launcher itself.
        AppHost.startServer();
    }

    @After
    public void stop() {
        AppHost.stopServer();
    }

    @Test
    public void showsStatusAndTimes() throws Exception {
        Intent next = J07VehicleTest.loginWithTractor("driver1", "pass1");
        // The captured intent is retargeted to the main screen, so the main screen gets the extras
        // the profile save put in it.
        PrincipalActivity home = J07VehicleTest.start(PrincipalActivity.class, new Intent(next).setClass(RuntimeEnvironment.getApplication(), PrincipalActivity.class));

        assertEquals("Alex Rivera", text(home, R.id.mtvDriver));
        assertEquals("T101", text(home, R.id.mtvTractorNumber));
        assertEquals("Off duty", text(home, R.id.mtvCurrentStatus));
        assertEquals("USA 70 hour / 8 day", text(home, R.id.mtvRuleset));
        // With nothing driven yet, the amount and the remaining time both show 11:00.
        assertEquals("11:00", text(home, R.id.mtvDriveAmount));
        assertEquals("00:00", text(home, R.id.mtvDriveUsed));
        assertEquals("11:00", text(home, R.id.mtvDriveRemaining));
        assertEquals("14:00", text(home, R.id.mtvShiftRemaining));
        assertEquals("70:00", text(home, R.id.mtvCycleRemaining));
    }

    /**
     * Reads a view's text by id; J09 reuses it.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
