package apptest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.function.BooleanSupplier;

import apollo.hos.R;
import apollo.hos.RoadInspectionActivity;
import apollo.hos.export.ExportDataManagerUSA;
import bussinessLogic.TransferBL;
import modelClasses.csv.ELDDataFile;
import modelClasses.event.EventType;
import utils.MySingleton;
import utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: the road inspection screen builds the driver's ELD output file and sends it (server stand-in) or saves it. */
@RunWith(HostRunner.class)
public class J16UsaExportTest {

    @Before
    public void server() throws Exception {
        AppHost.startServer();
    }

    @After
    public void stop() {
        AppHost.stopServer();
    }

    // ---- helpers shared by the J16..J19 tests

    /** Lets the main looper and the app's background tasks run until the condition holds (at most 20 s). */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        Dialog d = shownDialog();
        throw new AssertionError("timed out waiting for " + what + (d == null ? "" : "; dialog shows " + texts(d.getWindow().getDecorView())));
    }

    /** The texts a dialog shows, joined by " | ". */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append(" | ");
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The server keeps the driver's hours record (the export needs it; the app makes one at the first status change). */
    static void seedDriverAcum(int hosDriverId) {
        JsonObject acum = new JsonObject();
        acum.addProperty("da1", hosDriverId);
        com.google.gson.JsonArray acums = new com.google.gson.JsonArray();
        acums.add(acum);
        HosServer().add("driverAcums", acums);
    }

    /** A new app process, then the driver logs in (J07VehicleTest.login) and is the active driver. */
    static void login(String user, String password) throws Exception {
        AppHost.newProcess(); // a new app process for each of the tests
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        J07VehicleTest.login(user, password);
        assertEquals(user, MySingleton.getInstance().getActiveDriver().getHosUserName());
    }

    static void clickPositive(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Export menu, the given export button, the date range, then the comment (and e-mail) dialog. */
    static void export(Activity logs, int menu, int button, boolean dates, String comment, String email) {
        shadowOf(logs).clickMenuItem(menu);
        if (shownDialog().findViewById(button) == null) clickPositive(shownDialog()); // export without an engine connection
        shownDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (dates) clickPositive(shownDialog());
        Dialog d = shownDialog();
        ((EditText) d.findViewById(R.id.tvFileComment)).setText(comment);
        if (email != null) ((EditText) d.findViewById(R.id.tvEmail)).setText(email);
        clickPositive(d);
    }

    // ---- J16

    @Test
    public void roadInspectionSendsTheEldFileToFmcsa() throws Exception {
        seedDriverAcum(101);
        login("driver1", "pass1");
        Activity road = Robolectric.buildActivity(RoadInspectionActivity.class).setup().get();
        assertTrue(((TextView) road.findViewById(R.id.tvDriver)).getText().toString().contains("Rivera, Alex"));

        export(road, R.id.ExportMenu, R.id.btnExportWS, true, "Roadside check", null);
        waitFor("the FMCSA answer", () -> shownDialog() != null && texts(shownDialog().getWindow().getDecorView()).contains("Accepted"));

        JsonObject sent = HosServer().getAsJsonArray("sentFiles").get(0).getAsJsonObject();
        assertEquals("Roadside check", sent.get("OutputFileComment").getAsString());
        String[] lines = sent.get("OutputFileBody").getAsString().split("\r");
        assertEquals("ELD File Header Segment:", lines[0]);
        assertTrue(lines[1], lines[1].startsWith("Rivera,Alex,driver1,IL,D1000001,"));
        checkSegments(lines);
        // the login just made is in the ELD Login/Logout Report
        String body = String.join("\n", lines);
        assertTrue(body, body.matches("(?s).*ELD Login/Logout Report:\n[0-9A-F]+,1,driver1,.*"));
        // the answer is kept for the server as a transfer of the driver
        assertEquals(1, TransferBL.GetTransfersByMotive(utils.Core.TransferMotive.FMCSA_WEBSERVICE_RESPONSE.ordinal()).size());
    }

    /** The sections of the ELD output file, in order, each line closed by its check value, and the file check value. */
    static void checkSegments(String[] lines) {
        String[] sections = {"ELD File Header Segment:", "User List:", "CMV List:", "ELD Event List:", "ELD Event Annotations or Comments:",
                "Driver's Certification/Recertification Actions:", "Malfunctions and Data Diagnostic Events:", "ELD Login/Logout Report:",
                "CMV Engine Power-Up and Shut Down Activity:", "Unidentified Driver Profile Records:", "End of File:"};
        int next = 0, sum = 0;
        for (int i = 0; i < lines.length - 1; i++) {
            if (next < sections.length && lines[i].equals(sections[next])) {
                next++;
                continue;
            }
            String check = lines[i].substring(lines[i].lastIndexOf(',') + 1);
            assertEquals("line check value of " + lines[i], Utils.CalculateLineCheckValue(lines[i].substring(0, lines[i].lastIndexOf(',') + 1)), check);
            sum += Integer.parseInt(check, 16);
        }
        assertEquals("all sections in order", sections.length, next);
        assertEquals("End of File:", lines[lines.length - 2]);
        assertEquals(Utils.CalculateFileCheckValue(sum), lines[lines.length - 1]);
    }

    private static JsonObject HosServer() {
        return stubs.hos.HosServer.store();
    }

    /** Local export: the file is saved and handed to a viewer through the app's file provider. */
    @Test
    public void localExportSavesTheFileAndOpensIt() throws Exception {
        seedDriverAcum(101);
        login("driver1", "pass1");
        Activity road = Robolectric.buildActivity(RoadInspectionActivity.class).setup().get();
        export(road, R.id.ExportMenu, R.id.btnExportLocal, true, "Roadside check", null);
        waitFor("the viewer", () -> shadowOf(road).peekNextStartedActivity() != null);

        Intent view = shadowOf(road).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("el.HoursOfService.fileprovider", view.getData().getAuthority());
        File saved = new File(Utils.getAlbumStorageDirHOS(), view.getData().getLastPathSegment());
        assertTrue(saved + " saved", saved.exists());
        checkSegments(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).split("\r"));
    }

    /** The PDF logbook names an engine power-up of reduced precision (code 2) a power-up. */
    @Test
    public void pdfLogbookNamesReducedPrecisionPowerUpPowerOn() throws Exception {
        seedDriverAcum(101);
        modelClasses.Driver driver = J10RulesTest.login("driver1", "pass1");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        J12EditLogTest.addEvent(driver, System.currentTimeMillis() / 1000 - 600, "", EventType.ENGINE_ON_OFF.ordinal(), 2);
        Date end = new Date();
        File pdf = ExportDataManagerUSA.getInstance().CreateELDRecordsPDF(new ELDDataFile(4, MySingleton.getInstance().getHosAppClient(), driver,
                null, "Roadside check", new Date(end.getTime() - 86400000L), end, null, null, 0, false, null));
        String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
        assertTrue(text, text.contains("PowerOn"));
        assertFalse(text, text.contains("PowerDown"));
    }

    /** USB export with no USB drive present warns instead of crashing. */
    @Test
    public void usbExportWithoutDriveWarns() throws Exception {
        login("driver1", "pass1");
        Activity logbook = Robolectric.buildActivity(apollo.hos.LogbookTabActivity.class).setup().get();
        shadowOf(logbook).clickMenuItem(R.id.ExportMenu);
        shownDialog().findViewById(R.id.btnExportUSB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(shownDialog().getWindow().getDecorView()).contains(logbook.getString(R.string.no_fmcsa_usb_detected)));
    }

    /** A comment shorter than 4 characters is refused and nothing is built. */
    @Test
    public void shortCommentIsRefused() throws Exception {
        seedDriverAcum(101);
        login("driver1", "pass1");
        Activity road = Robolectric.buildActivity(RoadInspectionActivity.class).setup().get();
        export(road, R.id.ExportMenu, R.id.btnExportWS, true, "ab", null);
        EditText comment = shownDialog().findViewById(R.id.tvFileComment);
        assertNotNull("comment dialog stays open", comment);
        assertEquals(road.getString(R.string.field_between, 4, 60), String.valueOf(comment.getError()));
        assertEquals(0, HosServer().has("sentFiles") ? HosServer().getAsJsonArray("sentFiles").size() : 0);
    }
}
