/*
 * Robolectric test of carrier-proposed duty statuses. propose() appends transfers to HosServer's
 * hosTransfers, and after login TransferService.sendData and downloadData fetch them. The flow
 * through DeviceListActivity and DiagnosticDashboardActivity then opens CarrierEditListActivity,
 * where review() accepts the first proposal and rejects the second. The test then checks the local
 * events, the events sent back to the store and each transfer's t5. Setup only starts the server;
 * unlike J13 and J14 it does not call AppHost.newProcess().
 */
package apptest;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import apollo.hos.CarrierEditListActivity;
import apollo.hos.DeviceListActivity;
import apollo.hos.DiagnosticDashboardActivity;
import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import bussinessLogic.EventBL;
import modelClasses.event.Event;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import services.TransferService;
import stubs.hos.HosServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: the carrier proposes two duty statuses on the server; after login the driver accepts one and rejects the other. */
@RunWith(HostRunner.class)
public class J15CarrierEditsTest {

    @Before
    public void server() throws Exception {
        AppHost.startServer();
    }

    @After
    public void stop() {
        AppHost.stopServer();
    }

    /** A carrier's "add duty status" proposal for driver 101, as the server hands it on in a transfer. */
    static void propose(int transferId, long timestamp, String status, int code) {
        JsonObject e = new JsonObject();
        e.addProperty("e4", timestamp);
        e.addProperty("e5", 101);
        e.addProperty("e7", "T101");
        e.addProperty("e20", status);
        // The status ordinal INACTIVE_CHANGED_REQUESTED marks the event as a proposal awaiting the
        // driver's answer.
        e.addProperty("e25", EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
        e.addProperty("e27", 101);
        e.addProperty("e28", code);
        JsonObject data = new JsonObject();
        data.add("t1", e);
        JsonObject t = new JsonObject();
        t.addProperty("t1", transferId);
        t.addProperty("t2", 101);
        t.addProperty("t3", 1);
        // The event travels as a JSON string: data.toString() is the value of t4, not a nested
        // object. t5 starts at 0; the test later requires every transfer's t5 to be above 0.
        t.addProperty("t4", data.toString());
        t.addProperty("t5", 0);
        // Requires hosTransfers to exist in the store; with no such member getAsJsonArray gives
        // null and add fails, so acceptOneRejectOther creates it first.
        HosServer.store().getAsJsonArray("hosTransfers").add(t);
    }

    /** Ticks the list's first row and answers the review dialog; waits for the list to reload. */
    static void review(CarrierEditListActivity list, int button, int rowsLeft) throws InterruptedException {
        ListView rows = list.findViewById(R.id.lvUnidentifiedLogs);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        // The first row is always taken; after one answer, the remaining proposal becomes row 0.
        rows.getChildAt(0).performClick();
        list.findViewById(R.id.btnAssume).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // The wait ends when the adapter holds rowsLeft rows, or when the list finishes, which
        // happens instead after the last answer.
        J07VehicleTest.waitFor(() -> list.isFinishing() || rows.getAdapter().getCount() == rowsLeft, 20000);
    }

    @Test
    public void acceptOneRejectOther() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        if (!HosServer.store().has("hosTransfers")) HosServer.store().add("hosTransfers", new JsonArray());
        // Proposals at now − 1800 (ON, code 4) and now − 900 (SB, code 2) are both before login,
        // in the last half hour.
        propose(9001, now - 1800, "ON", 4);
        propose(9002, now - 900, "SB", 2);

        Intent next = J07VehicleTest.loginWithTractor("driver1", "pass1");
        TransferService.sendData();
        TransferService.downloadData();
        DeviceListActivity devices = J07VehicleTest.start(DeviceListActivity.class, next);
        devices.findViewById(R.id.btnContinue).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DiagnosticDashboardActivity diagnostic = J07VehicleTest.start(DiagnosticDashboardActivity.class, shadowOf(devices).getNextStartedActivity());
        diagnostic.findViewById(R.id.btnContinue).performClick();
        Intent open = shadowOf(diagnostic).getNextStartedActivity();
        // With carrier edits pending, the dashboard's Continue must lead to
        // CarrierEditListActivity.
        assertEquals(CarrierEditListActivity.class.getName(), open.getComponent().getClassName());

        CarrierEditListActivity list = J07VehicleTest.start(CarrierEditListActivity.class, open);
        assertEquals(2, ((ListView) list.findViewById(R.id.lvUnidentifiedLogs)).getAdapter().getCount());
        // Positive accepts the proposal at now − 1800, leaving 1 row; negative rejects the other,
        // leaving 0.
        review(list, AlertDialog.BUTTON_POSITIVE, 1);
        review(list, AlertDialog.BUTTON_NEGATIVE, 0);
        assertTrue(list.isFinishing());
        assertTrue(J14UnidentifiedTest.started().contains(PrincipalActivity.class.getName()));

        // The lookup is by driver 101 and the proposal's timestamp.
        Event accepted = EventBL.GetOriginalActiveForCarrierEdit(101, now - 1800);
        assertNotNull("the accepted status is the driver's", accepted);
        assertEquals(EventType.DUTY_STATUS.ordinal(), accepted.getEventType());
        assertEquals("ON", accepted.getNewDriverStatus());
        // A rejected proposal has no active original event at its timestamp.
        assertNull("the rejected one is not", EventBL.GetOriginalActiveForCarrierEdit(101, now - 900));
        assertTrue(EventBL.GetCarrierEditEvents(101).isEmpty());

        // This send carries the driver's answers back to the store.
        TransferService.sendData();
        int acceptedOnServer = 0, rejectedOnServer = 0;
        for (JsonElement x : HosServer.store().getAsJsonArray("events")) {
            JsonObject e = x.getAsJsonObject();
            // An event counts when its timestamp matches a proposal and its e25 holds the expected
            // status ordinal: ACTIVE for the accepted one, INACTIVE_CHANGED_REJECTED for the
            // rejected one.
            if (e.get("e4").getAsLong() == now - 1800 && e.get("e25").getAsInt() == EventStatus.ACTIVE.ordinal()) acceptedOnServer++;
            if (e.get("e4").getAsLong() == now - 900 && e.get("e25").getAsInt() == EventStatus.INACTIVE_CHANGED_REJECTED.ordinal()) rejectedOnServer++;
        }
        assertEquals("the answers reach the server", 2, acceptedOnServer + rejectedOnServer);
        // t5 was 0 when each transfer was proposed, so a value above 0 shows the app confirmed it.
        for (JsonElement t : HosServer.store().getAsJsonArray("hosTransfers"))
            assertTrue("the server's transfers are confirmed", t.getAsJsonObject().get("t5").getAsInt() > 0);
    }
}
