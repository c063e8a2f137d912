/*
 * Drives the classic DVIR flow under Robolectric against the stub server. newInspection() logs in
 * with a tractor, clicks through the new-DVIR dialog on the dashboard and builds
 * InspectionActivity from the intent that dialog started. The main test then marks a defect,
 * writes a JPEG where the capture intent points, signs with synthetic touches and saves. It checks
 * the stored report, its two PDFs and the upload done by ReportTransferService. The static helpers
 * idle(), layout(), firstInList() and sign() are also used by J19DvirReportsTest. Every test
 * begins from AppHost.newProcess(), a fresh server and mounted external storage.
 */
package apptest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import apollo.hos.DashboardDVIRActivity;
import apollo.hos.InspectionActivity;
import apollo.hos.PicturesActivity;
import apollo.hos.R;
import bussinessLogic.AssetSubtypeBL;
import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.ReportBL;
import bussinessLogic.TemplateByTypeAndSubtypeBL;
import com.google.gson.JsonObject;
import modelClasses.AssetSubtype;
import modelClasses.ReportService;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.TemplateByTypeAndSubtype;
import modelClasses.dvir.DVIRProgress;
import services.ReportTransferService;
import helios.hos.ui.fragment.VsNewDVIRDialogFragment;
import utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: a classic DVIR with a defect, a picture and the driver's signature is saved, its PDF made and uploaded. */
@RunWith(HostRunner.class)
public class J18DvirTest {

    @Before
    public void server() throws Exception {
        AppHost.newProcess();
        AppHost.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a device's public folders lie in its external storage (the file provider's external path)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Declares a camera on the device, which the picture step below needs before it can start
        // an image-capture intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    @After
    public void stop() {
        AppHost.stopServer();
    }

    /**
     * Runs the tasks queued on the main looper, so posted clicks, dialog shows and fragment
     * transactions have finished before the next lookup or assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives a view a real size: exactly 1000 px wide, up to 4000 px tall when measured, and at
     * least 600 px tall when laid out. A list measuring 250 px is placed at 1000x600, while one
     * measuring 900 px keeps 900. A RecyclerView creates its rows only during layout, which is why
     * the list helpers call this.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1000, Math.max(v.getMeasuredHeight(), 600));
    }

    /** The first view with the id inside the lists of the page (rows of nested lists laid out first). */
    static View firstInList(View root, int id) {
        // Laying a RecyclerView out before looking at its children creates its rows. The walk is
        // depth first and pre-order, so a list nested in a row is laid out when the walk reaches
        // it, and the first match in that order wins. Returns null when no view has the id.
        if (root instanceof RecyclerView) layout(root);
        if (root.getId() == id) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = firstInList(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    /** A finger drawn across the pad. */
    static void sign(View pad) {
        // A pad not yet laid out has width 0, and the strokes would fall outside it.
        if (pad.getWidth() == 0) layout(pad);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // All events share the down time t and are 20 ms apart. Move i goes to (20+30i, 20+8i), so
        // the path runs from (50,28) to (320,100), where the up event ends it at t+240.
        for (int i = 1; i <= 10; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 30, 20 + i * 8, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 320, 100, 0));
    }

    /** The DVIR screen of the classic UI: a new inspection, United States form, pre-trip, by the driver. */
    static InspectionActivity newInspection() throws Exception {
        J07VehicleTest.loginWithTractor("driver1", "pass1");
        DashboardDVIRActivity dashboard = Robolectric.buildActivity(DashboardDVIRActivity.class).setup().get();
        dashboard.findViewById(R.id.mbNewDVIR).performClick();
        idle();
        Dialog newDvir = ShadowDialog.getLatestDialog();
        newDvir.findViewById(R.id.btnContinue).performClick();
        idle();
        // getNextStartedActivity() removes the intent from the shadow's queue. The inspection is
        // built with that same intent so the dialog's extras reach it.
        Intent start = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(InspectionActivity.class.getName(), start.getComponent().getClassName());
        InspectionActivity inspection = Robolectric.buildActivity(InspectionActivity.class, start).setup().get();
        idle();
        return inspection;
    }

    @Test
    public void inspectionWithDefectPictureAndSignatureIsSavedAsPdfAndUploaded() throws Exception {
        InspectionActivity inspection = newInspection();

        // a defect on the tractor, with a picture taken for it
        View page = inspection.findViewById(R.id.fragment);
        // The inspection page's rows sit in lists, so its controls are found with firstInList(),
        // which takes the first match in walk order.
        firstInList(page, R.id.ll_minor).performClick();
        idle();
        firstInList(page, R.id.ivPhotoMinor).performClick();
        Intent pictures = shadowOf(inspection).getNextStartedActivity();
        assertEquals(PicturesActivity.class.getName(), pictures.getComponent().getClassName());
        PicturesActivity camera = Robolectric.buildActivity(PicturesActivity.class, pictures).setup().get();
        camera.findViewById(R.id.fab).performClick();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        android.net.Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture goes under the public Pictures folder, named by the last segment of the
        // output Uri the app chose. The result delivered below carries no data, so the picture
        // must already be in that file.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "dvir_image_eld305/" + out.getLastPathSegment());
        try (FileOutputStream o = new FileOutputStream(photo)) { // what the camera app writes
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
        }
        // RESULT_OK with a null data intent, as a camera writing to EXTRA_OUTPUT returns. The
        // static InspectionActivity.report must then hold exactly one picture.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(1, InspectionActivity.report.getPictures().size());

        // remarks page: location, odometer, condition and the driver's signature; then save
        inspection.findViewById(R.id.button_next).performClick();
        idle();
        ((EditText) inspection.findViewById(R.id.edit_location)).setText("Chicago, IL");
        ((EditText) inspection.findViewById(R.id.edit_odometer)).setText("1000");
        inspection.findViewById(R.id.ll_condition_defects_not_corrected).performClick();
        inspection.findViewById(R.id.button_signs).performClick();
        idle();
        Dialog signDialog = ShadowDialog.getLatestDialog();
        sign(signDialog.findViewById(R.id.signature_pad));
        signDialog.findViewById(R.id.btnAccept).performClick();
        idle();
        assertNotNull("driver signature kept", InspectionActivity.report.getDriverSignature());
        inspection.findViewById(R.id.button_upload).performClick();
        // The confirmation may not show at once, so the test polls. The instanceof check guards
        // the cast, and the button check waits until the AlertDialog has its positive button.
        J16UsaExportTest.waitFor("the PDF", () -> {
            Dialog d = J16UsaExportTest.shownDialog();
            return d instanceof AlertDialog && ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE) != null
                    && J16UsaExportTest.texts(d.getWindow().getDecorView()).contains(inspection.getString(R.string.upload_file_content));
        });
        J16UsaExportTest.clickPositive(J16UsaExportTest.shownDialog());

        // saved: certified by the driver, with the defect, and its PDF files
        List<ReportService> reports = ReportBL.GetDVIRAllReports("T101");
        // Reports are looked up by tractor number; exactly one must exist for T101.
        assertEquals(1, reports.size());
        ReportService saved = reports.get(0);
        assertEquals(DVIRProgress.CERTIFIED_BY_DRIVER.getCode(), saved.getReportProgress());
        assertTrue("defect kept", saved.getListAssetDVIRDefect().getAssetDVIRDefects().get(0).existDefect());
        File pdf = new File(Utils.getAlbumStorageDirHOS(), saved.getFileName());
        // ISO-8859-1 maps each byte to one char, so the slice is exactly the first four bytes. The
        // second file, named by getFileNameFull(), is only checked for existence.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));
        assertTrue("the PDF with pictures", new File(Utils.getAlbumStorageDirHOS(), saved.getFileNameFull()).exists());

        // uploaded by the report transfer service
        ReportTransferService.runService();
        JsonObject onServer = stubs.hos.HosServer.store().getAsJsonArray("dvirReports").get(0).getAsJsonObject();
        // The record must hold 101, driver1's id as draftKeepsTheDriversId shows, and the same
        // file name as the local report.
        assertEquals(101, onServer.get("r1").getAsInt());
        assertEquals(saved.getFileName(), onServer.get("r9").getAsString());
        // The file URL is the stored server base followed by files/dvir/ and the name, so the base
        // is expected to end with a slash.
        String base = Utils.GetValue(webServices.URLConnections.KEY_HOS_SERVER_URL);
        try (InputStream in = new URL(base + "files/dvir/" + saved.getFileName()).openStream()) {
            assertEquals("%PDF", new String(in.readNBytes(4), "ISO-8859-1"));
        }
        assertTrue("server id kept", ReportBL.GetDVIRAllReports("T101").get(0).getHosDVIRReportId() > 0);
    }

    /** A new inspection left and kept as a draft, with no co-driver, carries the driver's own id with the driver's name. */
    @Test
    public void draftKeepsTheDriversId() throws Exception {
        InspectionActivity inspection = newInspection();
        // Leaving the inspection asks whether to keep it; the positive button keeps it as an
        // in-progress draft.
        inspection.onBackPressed();
        idle();
        J16UsaExportTest.clickPositive(J16UsaExportTest.shownDialog());
        ReportService draft = ReportBL.GetDVIRAllReports("T101").get(0);
        assertEquals(DVIRProgress.IN_PROGRESS.getCode(), draft.getReportProgress());
        assertEquals(101, draft.getDriverData().getHosDriverId());
        assertEquals(utils.MySingleton.getInstance().getActiveDriver().getFullName(), draft.getDriverData().getName());
    }

    /** Turning the device while the new-DVIR dialog shows brings the dialog back. */
    @Test
    public void newDvirDialogSurvivesRotation() throws Exception {
        J07VehicleTest.loginWithTractor("driver1", "pass1");
        ActivityController<DashboardDVIRActivity> dashboard = Robolectric.buildActivity(DashboardDVIRActivity.class).setup();
        dashboard.get().findViewById(R.id.mbNewDVIR).performClick();
        idle();
        // recreate() destroys and rebuilds the activity as a rotation does. get() then returns the
        // new instance, whose fragment manager must hold the restored dialog under its tag.
        dashboard.recreate();
        idle();
        DialogFragment restored = (DialogFragment) dashboard.get().getSupportFragmentManager().findFragmentByTag(VsNewDVIRDialogFragment.TAG);
        assertTrue(restored.getDialog().isShowing());
    }

    /** Without the driver's signature the report is refused and no PDF is made. */
    @Test
    public void unsignedReportIsRefused() throws Exception {
        InspectionActivity inspection = newInspection();
        inspection.findViewById(R.id.button_next).performClick();
        idle();
        ((EditText) inspection.findViewById(R.id.edit_location)).setText("Chicago, IL");
        ((EditText) inspection.findViewById(R.id.edit_odometer)).setText("1000");
        // Upload is pressed with location and odometer filled but no signature; the refusal is
        // read from the shown dialog's text.
        inspection.findViewById(R.id.button_upload).performClick();
        idle();
        String shown = J16UsaExportTest.texts(J16UsaExportTest.shownDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains(inspection.getString(R.string.error_driver_signature_empty_message)));
        // Nothing is stored, and the static report has no file name, which is how the test sees
        // that no PDF was made.
        assertEquals(0, ReportBL.GetDVIRAllReports("T101").size());
        assertEquals(null, InspectionActivity.report.getFilename());
    }

    /** A report whose defect list is missing is not sent half converted: the upload fails and the report stays pending. */
    @Test
    public void reportThatFailsToConvertIsNotUploaded() throws Exception {
        J07VehicleTest.loginWithTractor("driver1", "pass1");
        ReportService report = new ReportService();
        report.setHosDriverId(101);
        modelClasses.dvir.ListAssetDVIRDefect defects = new modelClasses.dvir.ListAssetDVIRDefect();
        defects.setAssetDVIRDefects(null);
        report.setListAssetDVIRDefect(defects);
        // The defect wrapper exists but its list is null. With a one-byte file, the upload call
        // must return 0.
        assertEquals(0, webServices.WebServiceControl.UploadDVIRReportWithDefectsSoup(new byte[]{1}, report));
    }

    /** A template for any asset (type 2) that the carrier turned off is not offered for a trailer. */
    @Test
    public void inactiveTemplateIsNotOffered() {
        AssetSubtypeBL.AddSubtype(new AssetSubtype(901, "Van", 1, 1));
        CustomDVIRTemplateBL.AddTemplate(new CustomDVIRTemplate(801, "Van", 1, 1, 1, 1, 0, 1, null, null));
        CustomDVIRTemplateBL.AddTemplate(new CustomDVIRTemplate(802, "Old", 1, 1, 2, 0, 0, 1, null, null));
        TemplateByTypeAndSubtypeBL.AddTemplateTypeSubtype(new TemplateByTypeAndSubtype(801, 1, 901));
        TemplateByTypeAndSubtypeBL.AddTemplateTypeSubtype(new TemplateByTypeAndSubtype(802, 2, 901));
        // Both templates are linked to subtype 901, 801 under type 1 and 802 under type 2. Yet the
        // query for type 1 and subtype 901 must return only 801.
        List<CustomDVIRTemplate> offered = CustomDVIRTemplateBL.GetAllTemplatesByTypeAndSubtype(1, 901, 1);
        assertEquals(1, offered.size());
        assertEquals(801, offered.get(0).getTemplateId());
    }
}
