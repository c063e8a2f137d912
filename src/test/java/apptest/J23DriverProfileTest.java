package apptest;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import apollo.hos.DriverProfileActivity;
import apollo.hos.R;
import bussinessLogic.DriverBL;
import modelClasses.Driver;
import modelClasses.exemption.Exemption;
import stubs.hos.HosServer;
import utils.Core;
import utils.KeyValueSpinner;

import static apptest.AppHost.idle;
import static org.junit.Assert.assertEquals;

/** J23: the driver changes units, rule set, jurisdiction and exemption on the profile screen and they are stored. */
@RunWith(HostRunner.class)
public class J23DriverProfileTest {

    @Before
    public void setUp() throws Exception {
        // Spinners select as on a device: the listener hears a change once, after layout
        // (Robolectric's default calls it on every setSelection, so the screen's listener, which
        // sets its own selection again, would call itself without end).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        AppHost.startServer();
        // driver1 may choose exemptions; driver and carrier have Canada enabled.
        JsonObject driver = HosServer.store().getAsJsonArray("drivers").get(0).getAsJsonObject();
        driver.addProperty("d20", 1);
        driver.addProperty("d24", 1);
        HosServer.store().getAsJsonArray("clients").get(0).getAsJsonObject().addProperty("c10", 1);
        AppHost.signIn();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void unitsRuleSetJurisdictionAndExemptionAreStored() throws Exception {
        DriverProfileActivity screen = Robolectric.buildActivity(DriverProfileActivity.class).setup().get();
        idle();
        ((Spinner) screen.findViewById(R.id.spinUnitsSet)).setSelection(1);
        Spinner ruleSets = screen.findViewById(R.id.spinRuleSet);
        ruleSets.setSelection(((KeyValueSpinner) ruleSets.getAdapter()).getIndexById(5));
        idle();
        ((Spinner) screen.findViewById(R.id.spinJurisdiction)).setSelection(1);
        screen.findViewById(R.id.cbAllowDriverExemption).performClick();
        Spinner exemptions = screen.findViewById(R.id.spExemptionReason);
        exemptions.setSelection(2);
        idle();
        screen.findViewById(R.id.btnSave).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.etLocation)).setText("Springfield, IL");
        confirm.findViewById(R.id.btnSave).performClick();
        idle();

        Driver stored = DriverBL.GetDriver(101);
        assertEquals(2, stored.getDistanceUnitCode());
        assertEquals(5, stored.getRuleSet());
        assertEquals(Core.JurisdictionCoordinates.CANADA_NORTH.getCode(), stored.getJurisdictionCode());
        assertEquals(((Exemption) exemptions.getItemAtPosition(2)).getExemptionId(), stored.getExemption());
        // The screen closes once the logs are adjusted for the new rule set.
        AppHost.waitFor(screen::isFinishing);
    }

}
