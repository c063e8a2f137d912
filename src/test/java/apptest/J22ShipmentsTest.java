/*
 * Checks that signing in brings only the signed-in driver's shipments from the stub server, that
 * the list screen adds a new shipment with a picked end date and time, and that a shipment's start
 * time shows in the driver's time zone whatever the device's default. setUp seeds two shipments
 * under different e5 values before signing in, and tearDown stops the server.
 */
package apptest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import apollo.hos.R;

import static apptest.AppHost.idle;
import static org.junit.Assert.assertEquals;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import apollo.hos.ShipmentActivity;
import apollo.hos.ShipmentListActivity;
import bussinessLogic.ShipmentBL;
import modelClasses.Shipment;
import stubs.hos.HosServer;
import utils.MySingleton;

/** J22: the driver's shipments come with the login, show in the list, and a new one is added there. */
@RunWith(HostRunner.class)
public class J22ShipmentsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        JsonObject own = new JsonObject();
        own.addProperty("e5", 101);
        own.addProperty("shipmentNumber", "SH-1");
        own.addProperty("commodity", "grain");
        // Timestamps are in seconds, as the start-time test multiplies by 1000 to build a Date.
        own.addProperty("startTimeStamp", 1700000000L);
        own.addProperty("endTimeStamp", 1700090000L);
        // The copy differs only in e5, 102 instead of the queried 101, and in its number; the list
        // showing one row means it was left out.
        JsonObject other = own.deepCopy();
        other.addProperty("e5", 102);
        other.addProperty("shipmentNumber", "SH-2");
        JsonArray shipments = new JsonArray();
        shipments.add(own);
        shipments.add(other);
        HosServer.store().add("shipments", shipments);
        AppHost.signIn();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void loginBringsOwnShipmentsAndTheListAddsOne() throws Exception {
        ShipmentListActivity screen = Robolectric.buildActivity(ShipmentListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvShipments);
        assertEquals(1, list.getAdapter().getItemCount());

        screen.findViewById(R.id.mbNewShipment).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.tilDocNumber)).getEditText().setText("SH-3");
        ((TextInputLayout) dialog.findViewById(R.id.tilCommodity)).getEditText().setText("lumber");
        ((TextInputLayout) dialog.findViewById(R.id.tilEndDate)).getEditText().performClick();
        // Clicking the end-date field opens a date picker, and confirming it opens a time picker;
        // the date is moved to tomorrow first.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dialog.findViewById(R.id.mbSave).performClick();
        idle();

        // Under "DESC" the new SH-3 comes first, and it is stored for driver 101.
        List<Shipment> stored = ShipmentBL.GetShipments(101, "DESC");
        assertEquals(2, stored.size());
        assertEquals("SH-3", stored.get(0).getShipmentNumber());
        assertEquals(101, stored.get(0).getHosDriverId());
        // The list shows the new shipment without reopening the screen.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** A shipment's start shows in the driver's zone, the pickers' zone, also when the device is in another. */
    @Test
    public void startTimeShowsInTheDriversZone() throws Exception {
        TimeZone device = TimeZone.getDefault();
        // Forcing the device zone to UTC checks that the display follows the driver's zone
        // instead; the finally block restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Shipment own = ShipmentBL.GetShipments(101, "DESC").get(0);
            Intent open = new Intent(RuntimeEnvironment.getApplication(), ShipmentActivity.class).putExtra("shipment", own);
            ShipmentActivity screen = Robolectric.buildActivity(ShipmentActivity.class, open).setup().get();
            idle();
            SimpleDateFormat driverZone = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
            driverZone.setTimeZone(TimeZone.getTimeZone(MySingleton.getInstance().getActiveDriver().TimeZone()));
            // The start timestamp times 1000, formatted as MM/dd/yyyy hh:mm a in the driver's
            // zone, must equal the start field's text.
            assertEquals(driverZone.format(new Date(own.getStartTimeStamp() * 1000)),
                    ((TextInputLayout) screen.findViewById(R.id.tilStartDate)).getEditText().getText().toString());
        } finally {
            TimeZone.setDefault(device);
        }
    }

}
