/*
 * Exercises fuel receipts on the older FuelReceiptActivity, with its add and edit dialogs, and on
 * the newer Vs list and add/edit screens, against a stub HOS server. setUp seeds the server with
 * one receipt for driver 101 on tractor T101, signs in, stores a T101 vehicle profile and
 * downloads, so every test starts with that receipt in FuelReceiptBL. Tests add, edit and delete
 * receipts and check the stored rows, the server's copy and the totals, where gas adds up across
 * receipts but expenses count only the currency selected on screen. Camera results are faked by
 * writing a JPEG into the output Uri the app puts in the camera intent.
 */
package apptest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import apollo.hos.FuelReceiptActivity;
import apollo.hos.R;
import bussinessLogic.FuelReceiptBL;
import bussinessLogic.VehicleProfileBL;
import helios.hos.adapters.VsFuelReceiptAdapter;
import helios.hos.ui.activity.VsAddAndEditFuelReceiptActivity;
import helios.hos.ui.activity.VsFuelReceiptsActivity;
import modelClasses.VehicleProfile;
import modelClasses.fuelReceipt.FuelReceipt;
import services.TransferService;
import stubs.hos.HosServer;
import utils.MySingleton;
import utils.Utils;

import static apptest.AppHost.idle;
import static apptest.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: the driver's receipt comes from the server; one is added with its photo, one edited and deleted; totals per tractor and currency. */
@RunWith(HostRunner.class)
public class J21FuelReceiptsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.startServer();
        // The seeded receipt: fr5 101 and fr8 T101 match the signed-in driver and the tractor
        // stored below, fr16 R-1 is the reference later looked up, and fr18 50.0 and fr19 200.0
        // are the gas and expense totals first shown.
        JsonObject own = new JsonObject();
        own.addProperty("fr1", 501);
        own.addProperty("fr5", 101);
        own.addProperty("fr8", "T101");
        own.addProperty("fr13", "TX");
        own.addProperty("fr16", "R-1");
        own.addProperty("fr17", 2);
        own.addProperty("fr18", 50.0);
        own.addProperty("fr19", 200.0);
        own.addProperty("fr23", 1);
        own.addProperty("fr24", 1);
        JsonArray receipts = new JsonArray();
        receipts.add(own);
        HosServer.store().add("fuelReceipts", receipts);
        AppHost.signIn();
        VehicleProfile tractor = new VehicleProfile();
        tractor.setTractorNumber("T101");
        // The T101 profile is stored before the download; the screen later shows it as the tractor
        // number.
        VehicleProfileBL.AddVehicleProfile(tractor);
        // The download puts the seeded receipt in the local store, which every test reads from its
        // start.
        TransferService.downloadData();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void addEditDeleteWithTotalsPerTractorAndCurrency() throws Exception {
        FuelReceiptActivity screen = Robolectric.buildActivity(FuelReceiptActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvFuelList);
        // One row and the seeded totals for T101: gas 50.0 and expenses 200.0.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("T101", text(screen, R.id.tvTractorNumber));
        assertEquals("50.0", text(screen, R.id.tvGasValue));
        assertEquals("200.0", text(screen, R.id.tvExpensesValue));

        // Add: 10 gallons for 40 CAD, with the camera's picture.
        screen.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idling lets the dialog finish its setup before fields are filled.
        idle();
        fill(dialog, "R-2", "10", "40");
        ((Spinner) dialog.findViewById(R.id.spFuelType)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.spCurrencyUnit)).setSelection(1);
        // The camera features and the provider must be in place before the receipt click, because
        // that click builds the camera intent and its output Uri.
        camera(screen);
        dialog.findViewById(R.id.llReceipt).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picture has to be written to this Uri for the receipt to end up with a non-empty
        // file.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes through the descriptor the provider opens (closing it through
        // ParcelFileDescriptor needs java.io opened to Robolectric, which the JVM here doesn't).
        try (OutputStream picture = new FileOutputStream(screen.getContentResolver().openFileDescriptor(out, "w").getFileDescriptor())) {
            // A 40 by 60 bitmap compressed as JPEG gives a file with some bytes, which is all the
            // length check needs.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        }
        // RESULT_OK comes with no data intent, so only the Uri already handed to the camera
        // carries the photo.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        dialog.findViewById(R.id.btnSave).performClick();
        idle();
        List<FuelReceipt> stored = FuelReceiptBL.GetFuelReceiptsByDriver(101);
        assertEquals(2, stored.size());
        // The added receipt is second, after the server's.
        FuelReceipt added = stored.get(1);
        assertEquals("R-2", added.getReferenceNumber());
        assertEquals(2, added.getCurrencyUnit());
        assertTrue(new java.io.File(added.getFilePath()).length() > 0);
        // Gas rises from 50.0 to 60.0 with the 10 gallons, but expenses stay 200.0 because the 40
        // is in the other currency; selecting spinner position 2 then shows 40.0.
        assertEquals("60.0", text(screen, R.id.tvGasValue));
        assertEquals("200.0", text(screen, R.id.tvExpensesValue));
        ((Spinner) screen.findViewById(R.id.spSelectCurrency)).setSelection(2);
        idle();
        assertEquals("40.0", text(screen, R.id.tvExpensesValue));

        // Edit the server's receipt: 250 USD.
        item(list, 0).performClick();
        // Row 0 is still the server's receipt, R-1.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        idle();
        ((EditText) dialog.findViewById(R.id.etExpense)).setText("250");
        ((EditText) dialog.findViewById(R.id.etOdometer)).setText("1200");
        // Nulls keep the shown reference and gas; the odometer already reads 1200, which does not
        // match the zero pattern, so fill keeps it.
        fill(dialog, null, null, null);
        dialog.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals(250.0, FuelReceiptBL.GetFuelReceiptsByDriver(101).get(0).getFuelExpenses(), 0.001);

        // Delete it: the server drops it, then the screen and the store.
        item(list, 0).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        idle();
        // Remove opens a second, confirming dialog, whose positive button performs the delete.
        dialog.findViewById(R.id.btnRemove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete goes through the server, so the wait polls until the list drops to one row;
        // afterwards the server's array is empty and only R-2 is stored.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(0, HosServer.store().getAsJsonArray("fuelReceipts").size());
        stored = FuelReceiptBL.GetFuelReceiptsByDriver(101);
        assertEquals(1, stored.size());
        assertEquals("R-2", stored.get(0).getReferenceNumber());
    }

    /** A new receipt starts at now after an older one was viewed; a deleted receipt leaves the totals. */
    @Test
    public void newReceiptStartsNowAndDeletingUpdatesTheTotals() throws Exception {
        FuelReceiptActivity screen = Robolectric.buildActivity(FuelReceiptActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvFuelList);
        // An existing receipt is opened and closed first, so the new dialog below follows a viewed
        // one.
        item(list, 0).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBack).performClick();
        screen.findViewById(R.id.fab).performClick();
        idle();
        // The expected date is today as yyyy-MM-dd in the active driver's zone, compared with the
        // new dialog's tvDate.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone(MySingleton.getInstance().getActiveDriver().TimeZone()));
        assertEquals(day.format(new Date()), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDate)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBack).performClick();

        item(list, 0).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRemove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // Deleting the only receipt brings both totals to 0.0.
        assertEquals("0.0", text(screen, R.id.tvGasValue));
        assertEquals("0.0", text(screen, R.id.tvExpensesValue));
    }

    @Test
    public void newScreensAddInGallonsAndLitersThenDelete() throws Exception {
        VsFuelReceiptsActivity screen = Robolectric.buildActivity(VsFuelReceiptsActivity.class).setup().get();
        // camera() runs once before any add, since each add clicks llTakePicture.
        camera(screen);
        RecyclerView list = screen.findViewById(R.id.rvFuelReceipts);
        // 10 gallons for 30 USD, then 20 liters for 40 CAD: both show at once, beside the server's.
        addReceipt(screen, "R-2", "10", 0, "30", 0);
        addReceipt(screen, "R-3", "20", 1, "40", 1);
        // Three rows: the server's and the two added.
        assertEquals(3, list.getAdapter().getItemCount());
        // 20 liters converted to gallons through Utils; gas is then 50 + 10 + that, and expenses
        // 230.0 is 200 + 30 USD, leaving the 40 CAD out.
        double liters = Utils.ConvertLitersToGallons(20);
        assertEquals(60.0 + liters, Double.parseDouble(text(screen, R.id.mtvGasValue)), 0.001);
        assertEquals("230.0", text(screen, R.id.mtvExpensesValue));

        // Delete the server's receipt from its edit screen.
        screen.OnClickItemFuelReceipt(((VsFuelReceiptAdapter) list.getAdapter()).getElementList().stream()
                .filter(r -> r.getReferenceNumber().equals("R-1")).findFirst().get());
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The edit activity is built from the exact intent the list started, so its result can be
        // matched back to that request.
        VsAddAndEditFuelReceiptActivity edit = Robolectric.buildActivity(VsAddAndEditFuelReceiptActivity.class, open).setup().get();
        edit.findViewById(R.id.mbDelete).performClick();
        // As on a phone, the list gets the screen's result before the server answers the delete.
        synchronized (HosServer.class) {
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The result reaches the list while HosServer's class monitor is still held, in the
            // same block where the delete was confirmed.
            shadowOf(screen).receiveResult(open, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        }
        // Once the server's delete reaches the store, gas drops by the seeded 50 to 10 plus the
        // liters, and expenses to 30.0.
        waitFor(() -> FuelReceiptBL.GetFuelReceiptsByDriver(101).size() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(10.0 + liters, Double.parseDouble(text(screen, R.id.mtvGasValue)), 0.001);
        assertEquals("30.0", text(screen, R.id.mtvExpensesValue));
    }

    /** Editing a gasoline receipt on the new screen while the tractor runs on diesel keeps gasoline. */
    @Test
    public void newEditScreenKeepsTheReceiptsFuelType() {
        // The tractor's profile says fuel type 2 while the receipt says 1; the save must keep 1.
        MySingleton.getInstance().getVehicleProfile().setFuelType(2);
        FuelReceipt own = FuelReceiptBL.GetFuelReceiptsByDriver(101).get(0);
        own.setFuelType(1);
        Intent open = new Intent().putExtra("FUEL_RECEIPT", own);
        VsAddAndEditFuelReceiptActivity edit = Robolectric.buildActivity(VsAddAndEditFuelReceiptActivity.class, open).setup().get();
        // Only these four fields are set; every other field keeps what the screen showed on
        // opening.
        int[] fields = {R.id.tilAddress, R.id.tilCity, R.id.tilComments, R.id.tilOdometer};
        String[] values = {"1 Main St", "Austin", "fuel", "1000"};
        for (int i = 0; i < fields.length; i++)
            ((TextInputLayout) edit.findViewById(fields[i])).getEditText().setText(values[i]);
        edit.findViewById(R.id.mbSave).performClick();
        // RESULT_OK shows the save passed its checks before the stored fuel type is read.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(1, FuelReceiptBL.GetFuelReceiptsByDriver(101).get(0).getFuelType());
    }

    /** Adds a receipt on the new add screen, picking the unit and currency by their place in the choices. */
    private static void addReceipt(VsFuelReceiptsActivity screen, String reference, String gas, int unit, String cost, int currency) {
        // The add screen is started for result; its intent is used both to build it and to return
        // its result.
        shadowOf(screen).clickMenuItem(R.id.add_fuel_receipt);
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        VsAddAndEditFuelReceiptActivity add = Robolectric.buildActivity(VsAddAndEditFuelReceiptActivity.class, open).setup().get();
        // The photo is required: its file is named as the camera opens (the camera's intent is taken off).
        add.findViewById(R.id.llTakePicture).performClick();
        shadowOf(add).getNextStartedActivityForResult();
        int[] fields = {R.id.tilReferenceNumber, R.id.tilTotalFuel, R.id.tilTotalCost, R.id.tilAddress, R.id.tilCity, R.id.tilComments, R.id.tilOdometer};
        String[] values = {reference, gas, cost, "1 Main St", "Austin", "fuel", "1000"};
        for (int i = 0; i < fields.length; i++)
            ((TextInputLayout) add.findViewById(fields[i])).getEditText().setText(values[i]);
        // Fuel type is always position 1; unit and currency use the caller's positions, 0 or 1 in
        // the test above.
        pick(add.findViewById(R.id.actvFuelType), 1);
        pick(add.findViewById(R.id.actvFuelUnit), unit);
        pick(add.findViewById(R.id.actvCurrency), currency);
        add.findViewById(R.id.mbSave).performClick();
        // The add screen's result code and intent go back to the list, and idling lets the list
        // show the new row.
        shadowOf(screen).receiveResult(open, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
    }

    private static void pick(AutoCompleteTextView choices, int position) {
        // The dropdown is shown and the looper idled so its list exists before a row is selected;
        // performCompletion then puts that row's item in the field.
        choices.showDropDown();
        idle();
        choices.setListSelection(position);
        choices.performCompletion();
    }

    /** A camera, and as on a device the public Pictures folder in external storage (Robolectric keeps them apart); the provider is attached again to see it. */
    private static void camera(Activity screen) {
        // Both camera features are set so the screens find a camera on the device.
        shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // External storage is pointed at the parent of the public Pictures folder, so that folder
        // lies inside it as it does on a device.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // A new FileProvider is created from the app's registered provider info, so it picks up
        // the external storage set just above.
        Robolectric.buildContentProvider(FileProvider.class).create(
                screen.getPackageManager().resolveContentProvider("el.HoursOfService.fileprovider", 0));
    }

    /** Fills the dialog's required fields the test doesn't vary; null keeps what is shown. */
    private static void fill(AlertDialog dialog, String reference, String gas, String expense) {
        if (reference != null) ((EditText) dialog.findViewById(R.id.etReferenceNumber)).setText(reference);
        if (gas != null) ((EditText) dialog.findViewById(R.id.etGas)).setText(gas);
        if (expense != null) ((EditText) dialog.findViewById(R.id.etExpense)).setText(expense);
        EditText odometer = dialog.findViewById(R.id.etOdometer);
        // The odometer is replaced only when blank or made of zeros and dots, e.g. "", "0" or
        // "0.0"; a "1200" set before an edit is kept.
        if (odometer.getText().toString().matches("[0.]*")) odometer.setText("1000");
        ((EditText) dialog.findViewById(R.id.etAddress)).setText("1 Main St");
        ((EditText) dialog.findViewById(R.id.etCity)).setText("Austin");
        ((EditText) dialog.findViewById(R.id.etNotes)).setText("fuel");
        ((Spinner) dialog.findViewById(R.id.spState)).setSelection(3);
    }

    private static View item(RecyclerView list, int position) {
        // Measure and layout create the view holders; without them the lookup below returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_container);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

}
