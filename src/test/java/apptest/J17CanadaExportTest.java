/*
 * Checks the ELD-record export for a driver put on Canadian rules against the stub HOS server. The
 * first test exports from a road-inspection screen, polls the stub's stored e-mails, downloads
 * each attachment by its URL and inspects the CSV rows and the PDF text. The second builds
 * unidentified-driver report data directly through ExportBL. The third runs
 * ELDDataFileCreatorTaskController and reads the response its listener receives. Each test gets a
 * server started in server() and stopped in stop().
 */
package apptest;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

import apollo.hos.R;
import apollo.hos.RoadInspectionActivity;
import modelClasses.csv.ELDDataFile;
import modelClasses.csv.ELDDataFileResponse;
import tasks.ELDDataFileCreatorTaskController;
import utils.MySingleton;

import static apptest.J16UsaExportTest.export;
import static apptest.J16UsaExportTest.login;
import static apptest.J16UsaExportTest.seedDriverAcum;
import static apptest.J16UsaExportTest.shownDialog;
import static apptest.J16UsaExportTest.texts;
import static apptest.J16UsaExportTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J17: for a driver on Canadian rules the ELD records are built as CSV and PDF and e-mailed through the server. */
@RunWith(HostRunner.class)
public class J17CanadaExportTest {

    @Before
    public void server() throws Exception {
        AppHost.startServer();
        // The stub's store is edited in place, so this must come after startServer() and before
        // the test logs in.
        stubs.hos.HosServer.store().getAsJsonArray("drivers").get(0).getAsJsonObject().addProperty("d5", 5); // driver1 on Canada 7 day
        seedDriverAcum(101);
    }

    @After
    public void stop() {
        AppHost.stopServer();
    }

    /**
     * Gson gives null for a missing member, so before the first e-mail this returns an empty array
     * and the polls can call size() without a null check.
     */
    private static JsonArray emails() {
        JsonObject db = stubs.hos.HosServer.store();
        return db.has("emails") ? db.getAsJsonArray("emails") : new JsonArray();
    }

    /**
     * The stub records each attachment as a URL under "file". The bytes are read to the end, and
     * try-with-resources closes the stream.
     */
    private static byte[] download(JsonObject email) throws Exception {
        try (InputStream in = new URL(email.get("file").getAsString()).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void csvAndPdfAreEmailed() throws Exception {
        modelClasses.Driver driver = J10RulesTest.login("driver1", "pass1"); // on tractor T101
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // One on-duty event an hour back (epoch seconds, now minus 3600) gives the export a
        // duty-status record for the pattern checked below.
        J12EditLogTest.addEvent(driver, System.currentTimeMillis() / 1000 - 3600, "ON", 4);
        Activity road = Robolectric.buildActivity(RoadInspectionActivity.class).setup().get();

        // ExportMenu with true yields the CSV e-mail and DisplayMenu with false yields the PDF
        // e-mail, as the file-name checks after each export show.
        export(road, R.id.ExportMenu, R.id.btnExportEmail, true, "Canada check", "officer@example.org");
        // Both conditions must hold: the e-mail may be stored before the confirmation shows, and
        // the later dismiss() needs that dialog.
        waitFor("the CSV e-mail", () -> emails().size() == 1 && shownDialog() != null
                && texts(shownDialog().getWindow().getDecorView()).contains(road.getString(R.string.email_sent)));
        JsonObject csv = emails().get(0).getAsJsonObject();
        assertEquals("officer@example.org", csv.get("to").getAsString());
        assertTrue(csv.get("fileName").getAsString().endsWith(".csv"));
        String records = new String(download(csv), StandardCharsets.UTF_8);
        assertTrue(records, records.contains("Rivera,Alex,driver1,"));
        // a duty-status line: sequence, status, origin, then event type 1, its code, date and time
        assertTrue(records, java.util.regex.Pattern.compile("(?m)^[0-9A-F]+,1,\\d,1,\\d,\\d{6},\\d{6},").matcher(records).find());

        shownDialog().dismiss();
        export(road, R.id.DisplayMenu, R.id.btnExportEmail, false, "Canada check", "officer@example.org");
        // The second stored e-mail is read as the PDF; the CSV one stays at index 0.
        waitFor("the PDF e-mail", () -> emails().size() == 2);
        JsonObject pdf = emails().get(1).getAsJsonObject();
        assertTrue(pdf.get("fileName").getAsString().endsWith(".pdf"));
        byte[] bytes = download(pdf);
        // Only the four header bytes are decoded here; the text is then read from page 1 with
        // OpenPDF's extractor.
        assertEquals("%PDF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
        String text = new PdfTextExtractor(new PdfReader(bytes)).getTextFromPage(1);
        assertTrue(text, text.contains("Rivera"));
    }

    /** The unidentified driver's hours on the vehicle count on-duty time only: 4 hours off, 2 on, then off give 2 hours. */
    @Test
    public void unidentifiedHoursLeaveOffDutyTimeOut() throws Exception {
        modelClasses.Driver driver = J10RulesTest.login("driver1", "pass1"); // on tractor T101
        modelClasses.Driver nobody = new modelClasses.Driver(); // driver id 0: unidentified
        // Copies driver1's client id so the unidentified events and the report below use the same
        // client.
        nobody.setHosClientId(driver.getHosClientId());
        long now = System.currentTimeMillis() / 1000;
        J12EditLogTest.addEvent(nobody, now - 20 * 3600, "OFF", 1);
        J12EditLogTest.addEvent(nobody, now - 16 * 3600, "ON", 4);
        J12EditLogTest.addEvent(nobody, now - 14 * 3600, "OFF", 1);
        MySingleton app = MySingleton.getInstance();
        // The window starts 24 hours back, so it holds all three events. The on-duty span runs
        // from now-57600 to now-50400, which is 7200 seconds, giving 02:00 for both totals.
        Date start = new Date((now - 86400) * 1000);
        ELDDataFile file = new ELDDataFile(4, app.getHosAppClient(), driver, bussinessLogic.DriverBL.GetDriverUnidentified(app.getHosAppClient(), driver, app.getVehicleProfile()),
                "Canada check", start, new Date(now * 1000), null, null, 0, false, null);
        bussinessLogic.ExportBL.CreateUnidentifiedLogbookReportData(file, start, utils.Core.ReportType.PRINT_DISPLAY_LOGS);
        assertEquals("02:00", file.getLogbookReportUnidentified().getHeader().getTotalHoursShift());
        assertEquals("02:00", file.getLogbookReportUnidentified().getHeader().getTotalHoursCycle());
    }

    /** E-mail to an agent (the action Canadian-certified builds offer): every file goes through the Canada call and its messages come back. */
    @Test
    public void emailToAgentReturnsTheServersMessages() throws Exception {
        login("driver1", "pass1");
        MySingleton app = MySingleton.getInstance();
        Date end = new Date(), start = new Date(end.getTime() - 7 * 86400000L);
        ELDDataFile file = new ELDDataFile(7, app.getHosAppClient(), app.getActiveDriver(), null, "Canada check", start, end,
                null, null, 0, false, "agent@example.org");
        // A one-element array lets the listener lambda store the response, since captured locals
        // must be effectively final.
        ELDDataFileResponse[] result = {null};
        ELDDataFileCreatorTaskController task = new ELDDataFileCreatorTaskController();
        task.setListener(r -> result[0] = r);
        task.execute(file);
        waitFor("the export", () -> result[0] != null);

        assertEquals(7, result[0].getResponse());
        // Exactly two messages are expected, one per requested file, in the same order as
        // getFilesRequestList().
        assertEquals(new ArrayList<>(java.util.List.of(result[0].getFilesRequestList().get(0).getName() + " sent to agent@example.org",
                result[0].getFilesRequestList().get(1).getName() + " sent to agent@example.org")), result[0].getMessageList());
        assertEquals(2, emails().size());
    }
}
