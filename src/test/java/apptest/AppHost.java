package apptest;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-side helpers: start the HOS server stand-in on loopback and point the app at it, start the
 * app from its manifest's launcher, and describe what a screen shows.
 */
public final class AppHost {

    private AppHost() {
    }

    // ===== HOS server stand-in hook: stubs/server (the server part owns it). =====
    // Starts it on a free loopback port and stores its base URL in the app's "data" settings
    // (URLConnections.KEY_HOS_SERVER_URL), so no call goes to the fixed hosts of ConnectionConst.
    public static String startServer() throws IOException {
        String base = stubs.hos.HosServer.start(0);
        utils.Utils.SaveKey(webServices.URLConnections.KEY_HOS_SERVER_URL, base);
        return base;
    }

    public static void stopServer() {
        stubs.hos.HosServer.stop();
    }
    // ===== end of hook =====

    // ===== login helpers shared by the job tests =====

    /** A new app process for the next test of a class: the app's process-wide singletons start empty. */
    public static void newProcess() throws Exception {
        for (String[] f : new String[][]{{"utils.MySingleton", "ourInstance"}, {"dataAccess.MySQLClass", "instance"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            if (field.get(null) instanceof android.database.sqlite.SQLiteOpenHelper) {
                ((android.database.sqlite.SQLiteOpenHelper) field.get(null)).close();
            }
            field.set(null, null);
        }
    }

    /** The host device: the manifest's permissions granted, overlay allowed and an Android id, as on a phone. */
    public static void device() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    public static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while the app's background tasks run, until done holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
    }

    /** Opens the launcher with a configured ELD, types the credentials and presses Login; returns the login screen. */
    public static Activity login(String user, String password) throws Exception {
        modelClasses.ELD eld = new modelClasses.ELD();
        eld.setMobileId(utils.MySingleton.getInstance().getMobileId());
        eld.setConfigured(1);
        bussinessLogic.EldBL.AddEld(eld);
        Activity login = startLauncher();
        ((EditText) login.findViewById(apollo.hos.R.id.etUser)).setText(user);
        ((EditText) login.findViewById(apollo.hos.R.id.etPass)).setText(password);
        login.findViewById(apollo.hos.R.id.btnLogin).performClick();
        return login;
    }

    /** On the device, driver1 signs in against the server stand-in; returns the intent of the screen login opens. */
    public static Intent signIn() throws Exception {
        device();
        Activity login = login("driver1", "pass1");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }
    // ===== end of login helpers =====

    /** The activity the manifest names for MAIN/LAUNCHER. */
    public static String launcherActivity() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        return found.get(0).activityInfo.name;
    }

    /** Starts the launcher activity as the launcher would (created, started, resumed, visible). */
    @SuppressWarnings("unchecked")
    public static Activity startLauncher() throws ClassNotFoundException {
        String name = launcherActivity();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** One line per shown text, field, button and choice of the screen, in layout order. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder();
        out.append("screen: ").append(activity.getClass().getName());
        if (activity.getTitle() != null) {
            out.append(" (title: ").append(activity.getTitle()).append(')');
        }
        out.append('\n');
        walk(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void walk(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        String id = idName(v);
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            out.append("  field ").append(id).append(": \"").append(e.getText())
                    .append("\" hint \"").append(e.getHint() == null ? "" : e.getHint()).append('"')
                    .append(isPassword(e) ? " (password)" : "").append('\n');
        } else if (v instanceof CompoundButton) {
            CompoundButton c = (CompoundButton) v;
            out.append("  check ").append(id).append(": \"").append(c.getText()).append("\" ")
                    .append(c.isChecked() ? "[x]" : "[ ]").append('\n');
        } else if (v instanceof android.widget.Button) {
            out.append("  button ").append(id).append(": \"").append(((TextView) v).getText()).append("\"\n");
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.append("  text ").append(id).append(": \"").append(t).append("\"\n");
            }
        } else if (v instanceof Spinner) {
            Object sel = ((Spinner) v).getSelectedItem();
            out.append("  choice ").append(id).append(": \"").append(sel == null ? "" : sel).append("\"\n");
        }
        if (v instanceof ViewGroup && !(v instanceof Spinner)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                walk(g.getChildAt(i), out);
            }
        }
    }

    private static boolean isPassword(EditText e) {
        int variation = e.getInputType() & android.text.InputType.TYPE_MASK_VARIATION;
        return variation == android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == android.text.InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                || variation == android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
                || e.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "-";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(v.getId());
        }
    }
}
