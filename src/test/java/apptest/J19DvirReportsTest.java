/*
 * Seeds the stub server with one pre-trip DVIR report for T101 and its PDF, then exercises the
 * classic and Vs report screens on it. serverHasReport() writes the report into the stub's store,
 * and writes the PDF bytes, by reflection, into the stub's private static file map.
 * reportsOfT101() logs in with the tractor, waits until the report has reached the local store and
 * only then builds ReportsActivity. The tests check the list row, the extras that each review
 * choice passes to InspectionActivity, recreation of the review dialog and of the trailer page,
 * and the PDF download.
 */
package apptest;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import apollo.hos.InspectionActivity;
import apollo.hos.R;
import apollo.hos.ReportsActivity;
import bussinessLogic.ReportBL;
import helios.hos.ui.activity.VsDVIRReportsActivity;
import helios.hos.ui.fragment.VsReviewDVIRDialogFragment;
import modelClasses.ReportService;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;
import utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the tractor's last DVIR comes from the server into the classic list; a review moves it to the next step; its PDF downloads. */
@RunWith(HostRunner.class)
public class J19DvirReportsTest {

    @Before
    public void server() throws Exception {
        AppHost.newProcess();
        AppHost.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() {
        AppHost.stopServer();
    }

    /** A pre-trip report of T101 with one defect, certified by driver1 on another device, and its PDF, kept by the server. */
    @SuppressWarnings("unchecked")
    static void serverHasReport(String file) throws Exception {
        long t = System.currentTimeMillis() / 1000 - 3600;
        JsonArray reports = new JsonArray();
        // Gson's parseString is lenient, so the unquoted keys and single-quoted strings parse. The
        // file name is spliced between quotes, so it must not contain a quote.
        reports.add(JsonParser.parseString("{r1:101,r2:'Alex',r3:'Rivera',r4:1,r7:" + t + ",r9:'" + file + "',r10:'',r11:2,r12:'',"
                + "r13:[{r1:'T101',r2:201,r3:0,r4:[{d1:1,d2:0,d3:1}]}],r14:1,r15:2,r17:1,r18:1,r20:900}"));
        // add() replaces any dvirReports member already in the store with this one-element array.
        stubs.hos.HosServer.store().add("dvirReports", reports);
        // The stub keeps served files in a private static map, read with get(null). The key
        // dvir/<name> matches the files/dvir/ path the download uses, and only the %PDF header of
        // these bytes is checked later.
        java.lang.reflect.Field files = stubs.hos.HosServer.class.getDeclaredField("files");
        files.setAccessible(true);
        ((Map<String, byte[]>) files.get(null)).put("dvir/" + file, "%PDF-1.4 report".getBytes("ISO-8859-1"));
    }

    /** The classic reports screen once the driver took T101, whose last report the server keeps. */
    static ReportsActivity reportsOfT101() throws Exception {
        serverHasReport("report_normal_seed_101.pdf");
        J07VehicleTest.loginWithTractor("driver1", "pass1"); // the tractor change fetches its last reports
        // The fetch does not finish within the login, so the test polls until exactly one T101
        // report is stored before building the screen.
        J16UsaExportTest.waitFor("the server's report", () -> ReportBL.GetDVIRAllReports("T101").size() == 1);
        return Robolectric.buildActivity(ReportsActivity.class).setup().get();
    }

    @Test
    public void reportsFromServerReviewAndDownload() throws Exception {
        ReportsActivity reports = reportsOfT101();
        RecyclerView list = reports.findViewById(R.id.rvReportServices);
        // Laid out so the RecyclerView creates its rows: child 0 is the header and child 1 the
        // report's row.
        J18DvirTest.layout(list);
        assertEquals("header and the report", 2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("T101", ((TextView) row.findViewById(R.id.tvTractorNumber)).getText().toString());

        // the report has a defect: the next inspection is its review, which leads to the mechanic's certification
        reports.findViewById(R.id.mbNewDVIR).performClick();
        J18DvirTest.idle();
        Dialog review = ShadowDialog.getLatestDialog();
        review.findViewById(R.id.btnContinue).performClick();
        Intent next = shadowOf(reports).getNextStartedActivity();
        assertEquals(InspectionActivity.class.getName(), next.getComponent().getClassName());
        // getCode() is boxed, and intValue() keeps assertEquals from being ambiguous between its
        // long and Object forms. The defaults 0 and -1 make a missing extra fail the comparison.
        assertEquals(DVIRProgress.CERTIFIED_BY_MECHANIC.getCode().intValue(), next.getIntExtra("ReportProgress", 0));
        assertEquals(DVIReviewer.MECHANIC.getCode().intValue(), next.getIntExtra("TypeOfInspector", 0));
        assertEquals(ReportBL.GetDVIRAllReports("T101").get(0).getLocalDVIRReportId(), next.getIntExtra("DVIRReportId", -1));

        // the report's PDF is downloaded and shown
        Application app = RuntimeEnvironment.getApplication();
        row.findViewById(R.id.iv_download_report).performClick();
        // The viewer is looked for on the application's shadow. peekNextStartedActivity() leaves
        // the intent in place for getNextStartedActivity() to take.
        J16UsaExportTest.waitFor("the PDF viewer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The download is saved in the album folder under the server's file name.
        File pdf = new File(Utils.getAlbumStorageDirHOS(), "report_normal_seed_101.pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    /** Turning the device while the review dialog shows brings it back on the same report. */
    @Test
    public void reviewDialogSurvivesRotation() throws Exception {
        // Seeds and logs in through the first screen, then finishes it so the screen built here
        // under a controller can be recreated.
        reportsOfT101().finish();
        ActivityController<ReportsActivity> reports = Robolectric.buildActivity(ReportsActivity.class).setup();
        reports.get().findViewById(R.id.mbNewDVIR).performClick();
        J18DvirTest.idle();
        // After recreate(), the new activity's fragment manager must hold the review dialog, and
        // Continue on it must still lead to the mechanic's step.
        reports.recreate();
        J18DvirTest.idle();
        DialogFragment review = (DialogFragment) reports.get().getSupportFragmentManager().findFragmentByTag(VsReviewDVIRDialogFragment.TAG);
        review.getDialog().findViewById(R.id.btnContinue).performClick();
        Intent next = shadowOf(reports.get()).getNextStartedActivity();
        assertEquals(DVIRProgress.CERTIFIED_BY_MECHANIC.getCode().intValue(), next.getIntExtra("ReportProgress", 0));
    }

    /**
     * The review of a report with a trailer inspects the report's trailer, not the profile's (none here), and
     * turning the device on that trailer page restores the page, which reads the report's trailer again.
     */
    @Test
    public void reviewInspectsTheReportsTrailer() throws Exception {
        ReportsActivity reports = reportsOfT101();
        ReportService stored = ReportBL.GetDVIRAllReports("T101").get(0);
        AssetDVIRDefect trailer = new AssetDVIRDefect();
        trailer.setAssetNumber("TR201");
        trailer.setHosAssetId(203);
        // A trailer row is appended to the stored report's defect list and saved, so the review
        // built from that report has a trailer.
        stored.getListAssetDVIRDefect().getAssetDVIRDefects().add(trailer);
        ReportBL.updateDVIRReport(stored);
        reports.findViewById(R.id.mbNewDVIR).performClick();
        J18DvirTest.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
        // The intent started by the review's Continue is consumed and used to build the inspection
        // under a controller, so it can be recreated later.
        ActivityController<InspectionActivity> inspection = Robolectric.buildActivity(InspectionActivity.class, shadowOf(reports).getNextStartedActivity()).setup();
        inspection.get().findViewById(R.id.button_next).performClick();
        J18DvirTest.idle();
        assertEquals(203, InspectionActivity.report.getListTrailerInspectionData().get(0).getAssetId());
        assertEquals("TR201", InspectionActivity.report.getListTrailerInspectionData().get(0).getAssetNumber());
        inspection.recreate();
        J18DvirTest.idle();
        assertEquals(203, InspectionActivity.report.getListTrailerInspectionData().get(0).getAssetId());
    }

    /** A reviewer other than the mechanic, named, takes a driver-certified report straight to the last step. */
    @Test
    public void otherReviewerSkipsTheMechanicStep() throws Exception {
        ReportsActivity reports = reportsOfT101();
        reports.findViewById(R.id.mbNewDVIR).performClick();
        J18DvirTest.idle();
        Dialog review = ShadowDialog.getLatestDialog();
        android.widget.Spinner inspector = review.findViewById(R.id.spInspector);
        inspector.setSelection(2); // driver, mechanic, other
        J18DvirTest.idle();
        review.findViewById(R.id.btnContinue).performClick();
        // Continue without a name must set field_required as the name field's error. getError()
        // returns a CharSequence, hence String.valueOf.
        assertEquals("a name is required", reports.getString(R.string.field_required), String.valueOf(((android.widget.EditText) review.findViewById(R.id.etNameInspector)).getError()));
        ((android.widget.EditText) review.findViewById(R.id.etNameInspector)).setText("J. Carrier");
        review.findViewById(R.id.btnContinue).performClick();
        Intent next = shadowOf(reports).getNextStartedActivity();
        assertEquals(DVIRProgress.CERTIFIED_BY_OTHER.getCode().intValue(), next.getIntExtra("ReportProgress", 0));
        assertEquals(DVIReviewer.OTHER.getCode().intValue(), next.getIntExtra("TypeOfInspector", 0));
        assertEquals("J. Carrier", next.getStringExtra("InspectorName"));
    }

    /** On the Vs review dialog, a typed name with no inspector type picked goes on as the inspector's name. */
    @Test
    public void vsReviewWithANameAndNoTypePicked() throws Exception {
        reportsOfT101().finish();
        VsDVIRReportsActivity reports = Robolectric.buildActivity(VsDVIRReportsActivity.class).setup().get();
        reports.findViewById(R.id.mbNewDVIR).performClick();
        J18DvirTest.idle();
        // The Vs screen shows the review as a DialogFragment, so its dialog is reached through the
        // fragment manager by tag after idle().
        Dialog review = ((DialogFragment) reports.getSupportFragmentManager().findFragmentByTag(VsReviewDVIRDialogFragment.TAG)).getDialog();
        ((com.google.android.material.textfield.TextInputLayout) review.findViewById(R.id.tilInspectorName)).getEditText().setText("J. Mechanic");
        // No inspector type is picked before Accept, yet the typed name must go on and the step
        // must be the mechanic's certification.
        review.findViewById(R.id.mbAccept).performClick();
        Intent next = shadowOf(reports).getNextStartedActivity();
        assertEquals(DVIRProgress.CERTIFIED_BY_MECHANIC.getCode().intValue(), next.getIntExtra("ReportProgress", 0));
        assertEquals("J. Mechanic", next.getStringExtra("InspectorName"));
    }
}
