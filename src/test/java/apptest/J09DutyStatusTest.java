/*
 * Signs in with tractor T101, opens the main screen, then goes through the change-status screen to
 * sleeper. Along the way it confirms the dialog, types a location and saves. The last active duty
 * status stored for the active driver must be SB, carrying that location and T101. The change
 * screen's OK result is then handed back to the main screen, whose status label must read Sleeper.
 */
package apptest;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import bussinessLogic.EventBL;
import helios.hos.ui.activity.VsChangeStatusActivity;
import modelClasses.event.Event;
import utils.MySingleton;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J9: from the main screen the driver changes to sleeper; the new duty-status event is stored. */
@RunWith(HostRunner.class)
public class J09DutyStatusTest {

    @Before
    public void server() throws Exception {
        AppHost.startServer();
    }

    @After
    public void stop() {
        AppHost.stopServer();
    }

    @Test
    public void changeToSleeper() throws Exception {
        Intent next = J07VehicleTest.loginWithTractor("driver1", "pass1");
        PrincipalActivity home = J07VehicleTest.start(PrincipalActivity.class, new Intent(next).setClass(RuntimeEnvironment.getApplication(), PrincipalActivity.class));
        home.findViewById(R.id.llCurrentStatus).performClick();
        // The intent is kept, because the result is later returned against this request.
        Intent open = shadowOf(home).getNextStartedActivity();
        VsChangeStatusActivity change = J07VehicleTest.start(VsChangeStatusActivity.class, open);
        change.findViewById(R.id.llSleeper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is an androidx AlertDialog, so ShadowDialog is used rather than
        // ShadowAlertDialog.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextInputLayout) change.findViewById(R.id.tilLocation)).getEditText().setText("Springfield, IL");
        // Saving needs the location entered first; the looper run lets the save finish.
        change.findViewById(R.id.mbSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Event last = EventBL.GetLastActiveDutyStatus(MySingleton.getInstance().getActiveDriver(), true);
        // The stored status code for sleeper is SB.
        assertEquals("SB", EventBL.GetNewDutyStatus(last));
        assertEquals("Springfield, IL", last.getDriverLocationDesc());
        assertEquals("T101", last.getTractorNumber());
        assertEquals(RESULT_OK, shadowOf(change).getResultCode());
        // Hands the change screen's result to the main screen, as returning from it would, so the
        // status label refreshes.
        shadowOf(home).receiveResult(open, RESULT_OK, shadowOf(change).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sleeper", J08MainScreenTest.text(home, R.id.mtvCurrentStatus));
    }
}
