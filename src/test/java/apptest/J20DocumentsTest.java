package apptest;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import apollo.hos.DocumentListActivity;
import apollo.hos.R;
import bussinessLogic.DocumentBL;
import bussinessLogic.EldBL;
import modelClasses.document.Document;
import modelClasses.ELD;
import utils.MySingleton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J20: a signed-in driver adds a document from a picked file and finds it by search. */
@RunWith(HostRunner.class)
public class J20DocumentsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        login();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void addPickedFileThenSearch() throws Exception {
        DocumentListActivity screen = Robolectric.buildActivity(DocumentListActivity.class).setup().get();
        screen.findViewById(R.id.fab).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etReferenceNumber)).setText("BOL-77");
        ((EditText) dialog.findViewById(R.id.etNotes)).setText("steel coils");
        idle();
        ((Spinner) dialog.findViewById(R.id.spDocumentType)).setSelection(1);
        dialog.findViewById(R.id.llUpload).performClick();
        File picked = new File(screen.getCacheDir(), "bol77.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        dialog.findViewById(R.id.btnSave).performClick();
        idle();

        List<Document> stored = DocumentBL.GetDocumentsByDriver(101);
        assertEquals(1, stored.size());
        assertEquals("BOL-77", stored.get(0).getReferenceNumber());
        assertEquals("bol77.png", stored.get(0).getFileName());
        RecyclerView list = screen.findViewById(R.id.rvFuelList);
        ((EditText) screen.findViewById(R.id.etSearch)).setText("coils");
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) screen.findViewById(R.id.etSearch)).setText("nothing-like-it");
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Signs driver1 in through the launcher's login screen against the server stand-in. */
    static void login() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ELD eld = new ELD();
        eld.setMobileId(MySingleton.getInstance().getMobileId());
        eld.setConfigured(1);
        EldBL.AddEld(eld);
        Activity login = AppHost.startLauncher();
        ((EditText) login.findViewById(R.id.etUser)).setText("driver1");
        ((EditText) login.findViewById(R.id.etPass)).setText("pass1");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
    }
}
