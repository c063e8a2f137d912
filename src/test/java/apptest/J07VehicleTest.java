/*
 * Drives the vehicle screens end to end: sign-in from the launcher, tractor and trailer pickers,
 * the profile save and both the classic and Vs asset lists and forms. The static helpers carry the
 * shared steps. start builds an activity and runs the main looper, login answers the setup dialogs
 * and returns the next screen's intent, and loginWithTractor adds a saved profile on T101; J08 and
 * J09 reuse them. A picker is started from the intent the profile screen recorded, and its result
 * is handed back by hand with receiveResult, because Robolectric does not deliver it. Several
 * tests first copy an asset in the server's store and alter it, so the lists hold a row built from
 * those values.
 */
package apptest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import apollo.hos.SelectTractorActivity;
import apollo.hos.SelectTrailerActivity;
import apollo.hos.VehicleProfileActivity;
import bussinessLogic.VehicleProfileBL;
import helios.hos.adapters.VsTrailersAdapter;
import helios.hos.adapters.VsVehiclesAdapter;
import helios.hos.ui.activity.VsAssetFormActivity;
import helios.hos.ui.activity.VsManageTrailersActivity;
import helios.hos.ui.activity.VsManageVehiclesActivity;
import helios.hos.ui.activity.VsVehicleProfileActivity;
import modelClasses.Asset;
import modelClasses.VehicleProfile;
import stubs.hos.HosServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: a logged-in driver adds a tractor (sent to the server), picks a trailer and saves the vehicle profile. */
@RunWith(HostRunner.class)
public class J07VehicleTest {

    @Before
    public void server() throws Exception {
        AppHost.newProcess();
        AppHost.startServer();
    }

    @After
    public void stop() {
        AppHost.stopServer();
    }

    /** Idles the main looper until done holds or the time is up. */
    static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        // Wall-clock deadline. Each pass runs the main looper, then sleeps 20 ms so work on other
        // threads can post its callbacks.
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last run of the looper, for callbacks posted after the condition turned true or the
        // time ran out. No exception on timeout: the caller asserts afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume; the idle runs whatever those
        // steps posted to the main looper.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static AlertDialog latestDialogWithMessage(AlertDialog not) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Yields the newest alert dialog only if it is showing, differs from not and has a
        // non-empty message; otherwise null. This lets login tell a second prompt from the one it
        // already answered.
        return d != null && d != not && d.isShowing() && shadowOf(d).getMessage() != null && shadowOf(d).getMessage().length() > 0 ? d : null;
    }

    /**
     * Logs in from the launcher the way a driver does on a fresh device: permissions granted,
     * "Configure" on the ELD prompt, then the credentials. Returns the intent of the next screen.
     */
    static Intent login(String user, String password) throws Exception {
        AppHost.device();
        LoginActivity login = (LoginActivity) AppHost.startLauncher();
        ((EditText) login.findViewById(R.id.etUser)).setText(user);
        ((EditText) login.findViewById(R.id.etPass)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The prompt may not appear at all; when it doesn't, the first click on login is the one
        // that counts.
        AlertDialog configure = latestDialogWithMessage(null);
        if (configure != null) {
            configure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Waits up to 15 s for the follow-up dialog. Passing configure keeps the answered
            // dialog from satisfying the wait.
            waitFor(() -> latestDialogWithMessage(configure) != null, 15000);
            latestDialogWithMessage(configure).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // After the prompts, login is clicked again, since the first click was taken up by the
            // dialogs.
            login.findViewById(R.id.btnLogin).performClick();
        }
        // Up to 20 s for the sign-in to start its next screen. The intent is then taken off the
        // queue and asserted.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 20000);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("login opens the next screen", next);
        return next;
    }

    /** Logs in and saves a vehicle profile with the first tractor of the list; returns the profile's next intent. */
    static Intent loginWithTractor(String user, String password) throws Exception {
        // Assumes the sign-in leads to the vehicle profile screen.
        VehicleProfileActivity profile = start(VehicleProfileActivity.class, login(user, password));
        profile.findViewById(R.id.llSelectTractor).performClick();
        // The picker's intent is kept, because receiveResult must be given the same request.
        Intent pick = shadowOf(profile).getNextStartedActivity();
        SelectTractorActivity tractors = start(SelectTractorActivity.class, pick);
        clickRow(tractors.findViewById(R.id.rvTractorList), "T101");
        tractors.findViewById(R.id.btnSave).performClick();
        // Hands the tractor screen's result code and intent to the profile screen as its activity
        // result.
        shadowOf(profile).receiveResult(pick, shadowOf(tractors).getResultCode(), shadowOf(tractors).getResultIntent());
        ((EditText) profile.findViewById(R.id.etVisualOdometer)).setText("1000");
        ((EditText) profile.findViewById(R.id.etVisualOdometerConfirmation)).setText("1000");
        profile.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null if the save started no screen.
        return shadowOf(profile).getNextStartedActivity();
    }

    static void clickRow(RecyclerView list, String text) {
        // Without a measure and layout the RecyclerView has no child views to search. Only rows
        // that fit in the 1000 by 4000 area are checked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            android.widget.TextView number = row.findViewById(R.id.tvNumber);
            // A substring match on tvNumber, so the first row containing the text wins. T101 would
            // also match T1010.
            if (number != null && number.getText().toString().contains(text)) {
                // The click goes to the row's item_container view, not to the row itself.
                row.findViewById(R.id.item_container).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void addTractorPickTrailerSaveProfile() throws Exception {
        Intent next = login("driver1", "pass1");
        // A fresh sign-in lands on the classic vehicle profile screen.
        assertEquals(VehicleProfileActivity.class.getName(), next.getComponent().getClassName());
        VehicleProfileActivity profile = start(VehicleProfileActivity.class, next);

        // tractor: a new one, added through the form of the tractor list
        profile.findViewById(R.id.llSelectTractor).performClick();
        Intent pickTractor = shadowOf(profile).getNextStartedActivity();
        SelectTractorActivity tractors = start(SelectTractorActivity.class, pickTractor);
        // The add-asset menu item opens the tractor form as an AlertDialog, taken next as the
        // latest one.
        shadowOf(tractors).clickMenuItem(R.id.action_add_asset);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.etTractorNumber)).setText("T900");
        ((EditText) form.findViewById(R.id.etTractorVIN)).setText("1FUJGLDR9CLBP8899");
        ((EditText) form.findViewById(R.id.etTractorPlate)).setText("P9000");
        ((Spinner) form.findViewById(R.id.spFuelType)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spTractorState)).setSelection(14);
        ((Spinner) form.findViewById(R.id.spAssetSubtype)).setSelection(1);
        // Lets the spinner selections post their callbacks before the form is submitted.
        shadowOf(Looper.getMainLooper()).idle();
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The tractor list finishes once the new tractor is saved. That can take a server round
        // trip, hence the 15 s wait.
        waitFor(tractors::isFinishing, 15000);
        assertTrue("the tractor list closes with the new tractor", tractors.isFinishing());
        boolean onServer = false;
        // Scans every asset in the server's store for an a3 value of T900.
        for (JsonElement a : HosServer.store().getAsJsonArray("assets"))
            onServer |= a.getAsJsonObject().get("a3").getAsString().equals("T900");
        assertTrue("the new tractor reached the server", onServer);
        // Without this hand-back the profile screen would never learn the new tractor.
        shadowOf(profile).receiveResult(pickTractor, shadowOf(tractors).getResultCode(), shadowOf(tractors).getResultIntent());

        // trailer: one from the list
        profile.findViewById(R.id.llSelectTrailer).performClick();
        Intent pickTrailer = shadowOf(profile).getNextStartedActivity();
        SelectTrailerActivity trailers = start(SelectTrailerActivity.class, pickTrailer);
        // TR201 must already be among the server's assets.
        clickRow(trailers.findViewById(R.id.rvTrailerList), "TR201");
        trailers.findViewById(R.id.btnSave).performClick();
        shadowOf(profile).receiveResult(pickTrailer, shadowOf(trailers).getResultCode(), shadowOf(trailers).getResultIntent());

        ((EditText) profile.findViewById(R.id.etVisualOdometer)).setText("120500");
        ((EditText) profile.findViewById(R.id.etVisualOdometerConfirmation)).setText("120500");
        profile.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        VehicleProfile saved = VehicleProfileBL.GetVehicleProfile();
        assertEquals("T900", saved.getTractorNumber());
        assertEquals("TR201", saved.getTrailerNumber());
        // The odometer is compared as a number, within 0.1.
        assertEquals(120500, saved.getVisualVehicleMile(), 0.1);
        assertNotNull("the profile opens the next screen", shadowOf(profile).getNextStartedActivity());
    }

    /** The new profile screen opened on its own: typing over selected odometer digits, then saving goes on. */
    @Test
    public void newProfileScreenWithoutExtrasSavesAndGoesOn() throws Exception {
        // Run for its side effects: a signed-in driver with a saved T101 profile, which the Vs
        // screen needs.
        loginWithTractor("driver1", "pass1");
        // An empty intent: the screen has to work with no extras.
        VsVehicleProfileActivity profile = start(VsVehicleProfileActivity.class, new Intent());
        for (int id : new int[]{R.id.tietOdometer, R.id.tietOdometerConfirmation}) {
            EditText odometer = profile.findViewById(id);
            odometer.setText("1234567");
            // Replacing characters 0 to 7 covers all seven digits, as typing over a full selection
            // does, and leaves 1000.
            odometer.getText().replace(0, 7, "1000");
            assertEquals("1000", odometer.getText().toString());
        }
        profile.findViewById(R.id.mbSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the profile opens the next screen", shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void deletingTheSecondOfThreeTrailersKeepsTheFirstAndThird() throws Exception {
        // A deep copy of the fourth asset in the server's store with a new id 205 and number
        // TR203, so the copy is independent of the original.
        JsonObject third = HosServer.store().getAsJsonArray("assets").get(3).getAsJsonObject().deepCopy();
        third.addProperty("a1", 205);
        third.addProperty("a3", "TR203");
        // Added before the sign-in that follows.
        HosServer.store().getAsJsonArray("assets").add(third);
        VehicleProfileActivity profile = start(VehicleProfileActivity.class, login("driver1", "pass1"));
        profile.findViewById(R.id.llSelectTractor).performClick();
        Intent pickTractor = shadowOf(profile).getNextStartedActivity();
        SelectTractorActivity tractors = start(SelectTractorActivity.class, pickTractor);
        clickRow(tractors.findViewById(R.id.rvTractorList), "T101");
        tractors.findViewById(R.id.btnSave).performClick();
        shadowOf(profile).receiveResult(pickTractor, shadowOf(tractors).getResultCode(), shadowOf(tractors).getResultIntent());

        profile.findViewById(R.id.llSelectTrailer).performClick();
        Intent pickTrailer = shadowOf(profile).getNextStartedActivity();
        SelectTrailerActivity trailers = start(SelectTrailerActivity.class, pickTrailer);
        // Each click adds another trailer: TR201, TR202 and TR203 end up selected in that order.
        for (String number : new String[]{"TR201", "TR202", "TR203"})
            clickRow(trailers.findViewById(R.id.rvTrailerList), number);
        trailers.findViewById(R.id.btnSave).performClick();
        shadowOf(profile).receiveResult(pickTrailer, shadowOf(trailers).getResultCode(), shadowOf(trailers).getResultIntent());
        // Deletes the trailer in the second card, TR202.
        profile.findViewById(R.id.cvTrailerCollapse2).findViewById(R.id.llContainerDelete).performClick();

        ((EditText) profile.findViewById(R.id.etVisualOdometer)).setText("1000");
        ((EditText) profile.findViewById(R.id.etVisualOdometerConfirmation)).setText("1000");
        profile.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VehicleProfile saved = VehicleProfileBL.GetVehicleProfile();
        assertEquals("TR201", saved.getTrailerNumber());
        // After the delete, TR203 moves up into the second trailer slot.
        assertEquals("TR203", saved.getTrailerNumber2());
    }

    /** On the Vs and the classic trailer lists, a search runs over a trailer that the server sent without a VIN. */
    @Test
    public void vsTrailerSearchWithATrailerWithoutVin() throws Exception {
        // The same kind of copy, with id 206, number TR206 and a4 set to JSON null.
        JsonObject noVin = HosServer.store().getAsJsonArray("assets").get(3).getAsJsonObject().deepCopy();
        noVin.addProperty("a1", 206);
        noVin.addProperty("a3", "TR206");
        noVin.add("a4", JsonNull.INSTANCE);
        HosServer.store().getAsJsonArray("assets").add(noVin);
        AppHost.signIn();
        // An empty trailer_selected list: no trailer starts out selected.
        VsManageTrailersActivity screen = start(VsManageTrailersActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VsManageTrailersActivity.class).putExtra("trailer_selected", new ArrayList<Asset>()));
        RecyclerView list = screen.findViewById(R.id.rvTrailers);
        ((VsTrailersAdapter) list.getAdapter()).getFilter().filter("tr202");
        waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);
        assertEquals(1, list.getAdapter().getItemCount());

        SelectTrailerActivity classic = start(SelectTrailerActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelectTrailerActivity.class));
        // The classic screen's search handler is called directly, with the same query.
        classic.onQueryTrailerSearchChanged("tr202");
        assertEquals(1, ((RecyclerView) classic.findViewById(R.id.rvTrailerList)).getAdapter().getItemCount());
    }

    /** On the Vs tractor list, deleting letters of a search brings back the tractors it hid, one without a VIN too. */
    @Test
    public void vsTractorSearchBroadensAgain() throws Exception {
        // Copies the first asset as T107 (id 207) with a null a4.
        JsonObject noVin = HosServer.store().getAsJsonArray("assets").get(0).getAsJsonObject().deepCopy();
        noVin.addProperty("a1", 207);
        noVin.addProperty("a3", "T107");
        noVin.add("a4", JsonNull.INSTANCE);
        HosServer.store().getAsJsonArray("assets").add(noVin);
        AppHost.signIn();
        VsManageVehiclesActivity screen = start(VsManageVehiclesActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.rvVehicles);
        ((VsVehiclesAdapter) list.getAdapter()).getFilter().filter("t101");
        waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);
        ((VsVehiclesAdapter) list.getAdapter()).getFilter().filter("t10");
        // t10 matches three tractors again, the new T107 among them.
        waitFor(() -> list.getAdapter().getItemCount() == 3, 5000);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** Lays the Vs tractor list out, as a redraw does, and returns it. */
    static RecyclerView laidOut(RecyclerView list) {
        // Runs the looper first, so pending adapter changes are applied before the layout.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /** Taps the Vs tractor row of the given number, then lets the list redraw. */
    static void tapVsRow(RecyclerView list, String number) {
        // laidOut runs on each pass of the loop, so the child views are current. The number must
        // match mtVehicleName exactly.
        for (int i = 0; i < laidOut(list).getChildCount(); i++)
            if (((android.widget.TextView) list.getChildAt(i).findViewById(R.id.mtVehicleName)).getText().toString().equals(number)) {
                list.getChildAt(i).performClick();
                // A second layout rebinds the rows, so the views show the new selection.
                laidOut(list);
                return;
            }
        throw new AssertionError("no row " + number);
    }

    /** On the Vs tractor list, T101 picked, then a search for T102 and a tap on it: T102 alone is picked. */
    @Test
    public void vsTractorPickAfterSearch() throws Exception {
        AppHost.signIn();
        RecyclerView list = start(VsManageVehiclesActivity.class, new Intent()).findViewById(R.id.rvVehicles);
        VsVehiclesAdapter adapter = (VsVehiclesAdapter) list.getAdapter();
        // The first row's item, T101, is kept as an object so its flag can be checked after the
        // search hides it.
        Asset t101 = adapter.getItem(0);
        tapVsRow(list, "T101");
        adapter.getFilter().filter("t102");
        waitFor(() -> adapter.getItemCount() == 1, 5000);
        tapVsRow(list, "T102");
        // After the search the single visible row is T102.
        assertTrue("T102 is picked", adapter.getItem(0).isSelected());
        assertFalse("T101 is no longer picked", t101.isSelected());
    }

    /** On the Vs tractor list, T102 (the last row) picked, then T101: T102's radio button is cleared. */
    @Test
    public void vsTractorPickClearsTheLastRow() throws Exception {
        AppHost.signIn();
        RecyclerView list = start(VsManageVehiclesActivity.class, new Intent()).findViewById(R.id.rvVehicles);
        tapVsRow(list, "T102");
        tapVsRow(list, "T101");
        // Child 1 is the second laid-out row, T102's. Its radio button has to be cleared on
        // screen, not only in the data.
        assertFalse("T102 is not shown picked", ((android.widget.RadioButton) list.getChildAt(1).findViewById(R.id.rbSelectVehicle)).isChecked());
    }

    /** The Vs asset form shows a trailer the server sent without VIN and plate, then adds a tractor beside it. */
    @Test
    public void vsAssetFormWithATrailerWithoutVinAndPlate() throws Exception {
        // A trailer copy, TR206 (id 206), with both a4 and a5 set to JSON null.
        JsonObject bare = HosServer.store().getAsJsonArray("assets").get(3).getAsJsonObject().deepCopy();
        bare.addProperty("a1", 206);
        bare.addProperty("a3", "TR206");
        bare.add("a4", JsonNull.INSTANCE);
        bare.add("a5", JsonNull.INSTANCE);
        HosServer.store().getAsJsonArray("assets").add(bare);
        AppHost.signIn();
        Intent form = new Intent(RuntimeEnvironment.getApplication(), VsAssetFormActivity.class).putExtra("action", 0).putExtra("type", 1);
        // The form is opened on asset 206. Opening it without failing is all that is checked.
        start(VsAssetFormActivity.class, form.putExtra("assetId", 206));
        // Copies the first intent and overrides action and type; assetId 206 stays among the
        // extras.
        VsAssetFormActivity add = start(VsAssetFormActivity.class, new Intent(form).putExtra("action", 1).putExtra("type", 0));
        ((com.google.android.material.textfield.TextInputLayout) add.findViewById(R.id.tilName)).getEditText().setText("T900");
        ((com.google.android.material.textfield.TextInputLayout) add.findViewById(R.id.tilVin)).getEditText().setText("11111111111111111");
        // The three dropdown fields are given the text picked.
        for (int id : new int[]{R.id.actvFuelType, R.id.actvPlateStateProv, R.id.actvSubtype})
            ((EditText) add.findViewById(id)).setText("picked");
        add.findViewById(R.id.mbSave).performClick();
        // The form finishes once the tractor is saved, which is allowed up to 15 s.
        waitFor(add::isFinishing, 15000);
        boolean onServer = false;
        for (JsonElement a : HosServer.store().getAsJsonArray("assets"))
            onServer |= a.getAsJsonObject().get("a3").getAsString().equals("T900");
        assertTrue("the new tractor reached the server", onServer);
    }
}
