/*
 * Starts the app from its manifest launcher and checks the login fields. It then follows the main
 * ways in by simulated finger touches on a 360 x 740 dp screen: the setup dialogs, the password
 * change and support screens, sign-in, the tractor pick and odometer save, the home tiles, and the
 * drawer's co-driver login. touch first asserts through onScreen that the control lies on screen,
 * then sends a press and release at its centre through the owning window, so the effect appears
 * only if nothing covers the control. opened checks which screen was started next and returns its
 * intent, from which J07VehicleTest.start builds that screen. The stub server runs around each
 * test.
 */
package apptest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import apollo.hos.ChangePasswordActivity;
import apollo.hos.LoginSupportActivity;
import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import apollo.hos.SelectTractorActivity;
import apollo.hos.VehicleProfileActivity;
import helios.hos.ui.activity.VsChangeStatusActivity;
import helios.hos.ui.activity.VsDVIRReportsActivity;
import helios.hos.ui.activity.VsLogsActivity;
import helios.hos.ui.activity.VsRoadInspectionActivity;
import helios.hos.ui.activity.VsShipmentsActivity;
import helios.hos.ui.activity.VsVehicleProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the app starts from the manifest's launcher and the login screen shows its user-name and password fields. */
@RunWith(HostRunner.class)
public class LoginScreenTest {

    @Before
    public void server() throws Exception {
        AppHost.startServer();
    }

    @After
    public void stop() {
        AppHost.stopServer();
    }

    @Test
    public void launcherShowsLoginFields() throws Exception {
        // The application class and the launcher activity are read from the manifest before
        // anything is started.
        assertEquals("utils.MyApplication", RuntimeEnvironment.getApplication().getClass().getName());
        assertEquals("apollo.hos.LoginActivity", AppHost.launcherActivity());

        // first start: the user grants what the app asks for (else its permission dialog covers the screen)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(bussinessLogic.controllers.PermissionController.getPermissions());
        // Permissions are granted before the launcher starts, so the login screen opens without
        // the permission dialog over it.
        Activity login = AppHost.startLauncher();

        View user = login.findViewById(apollo.hos.R.id.etUser);
        View pass = login.findViewById(apollo.hos.R.id.etPass);
        assertNotNull("user-name field", user);
        assertNotNull("password field", pass);
        assertTrue(user instanceof EditText);
        assertTrue(pass instanceof EditText);
        // isShown requires the field and every ancestor to be visible and attached, so a field
        // inside a hidden container fails here.
        assertTrue("user-name field shown", user.isShown());
        assertTrue("password field shown", pass.isShown());
    }

    /**
     * On a 360 x 740 dp phone, the ways in from the launcher are followed by touch: each control used has a size, lies
     * on the screen once its scroll parent shows it, and takes the touch (its effect shows, so nothing covers it).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h740dp")
    public void walkFromLauncherByTouch() throws Exception {
        AppHost.device();
        Activity login = AppHost.startLauncher();
        // first start: the app asks to set up the ELD; Configure, then OK on the server's answer
        AlertDialog configure = J07VehicleTest.latestDialogWithMessage(null);
        touch(configure, configure.getButton(AlertDialog.BUTTON_POSITIVE));
        // waitFor polls until latestDialogWithMessage, given configure, returns a dialog; that
        // dialog is then confirmed with its positive button.
        AppHost.waitFor(() -> J07VehicleTest.latestDialogWithMessage(configure) != null);
        AlertDialog configured = J07VehicleTest.latestDialogWithMessage(configure);
        touch(configured, configured.getButton(AlertDialog.BUTTON_POSITIVE));

        // Touching a control on the login screen only records a start. The started screen is built
        // from its intent, and its own main button is checked to lie on screen.
        touch(login, login.findViewById(R.id.btnChangePassword));
        onScreen(J07VehicleTest.start(ChangePasswordActivity.class, opened(login, ChangePasswordActivity.class)).findViewById(R.id.btnChangePassword));
        touch(login, login.findViewById(R.id.btnSupport));
        onScreen(J07VehicleTest.start(LoginSupportActivity.class, opened(login, LoginSupportActivity.class)).findViewById(R.id.btnLogin));

        // A second launcher start gives a new login screen for the sign-in.
        Activity signIn = AppHost.startLauncher();
        ((EditText) signIn.findViewById(R.id.etUser)).setText("driver1");
        ((EditText) signIn.findViewById(R.id.etPass)).setText("pass1");
        touch(signIn, signIn.findViewById(R.id.btnLogin));
        // peekNextStartedActivity waits without taking the intent, so opened can still consume it.
        AppHost.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        VehicleProfileActivity profile = J07VehicleTest.start(VehicleProfileActivity.class, opened(signIn, VehicleProfileActivity.class));
        touch(profile, profile.findViewById(R.id.llSelectTractor));
        Intent pick = opened(profile, SelectTractorActivity.class);
        SelectTractorActivity tractors = J07VehicleTest.start(SelectTractorActivity.class, pick);
        // Row 0 of the tractor list is picked through its item_container, so the list must already
        // have laid out at least one child.
        touch(tractors, ((RecyclerView) tractors.findViewById(R.id.rvTractorList)).getChildAt(0).findViewById(R.id.item_container));
        touch(tractors, tractors.findViewById(R.id.btnSave));
        assertTrue("the tractor list closes with the picked row", tractors.isFinishing());
        // Each screen is built by hand here, so the tractor list's result is passed back to the
        // profile screen explicitly.
        shadowOf(profile).receiveResult(pick, shadowOf(tractors).getResultCode(), shadowOf(tractors).getResultIntent());
        ((EditText) profile.findViewById(R.id.etVisualOdometer)).setText("1000");
        ((EditText) profile.findViewById(R.id.etVisualOdometerConfirmation)).setText("1000");
        touch(profile, profile.findViewById(R.id.btnSave));
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertNotNull("the saved profile goes on", next);

        // The next intent is copied and pointed at PrincipalActivity, so the home screen is built
        // from its extras whatever class it named.
        PrincipalActivity home = J07VehicleTest.start(PrincipalActivity.class, new Intent(next).setClass(RuntimeEnvironment.getApplication(), PrincipalActivity.class));
        assertEquals("T101", ((TextView) home.findViewById(R.id.mtvTractorNumber)).getText().toString());
        // A summary dialog may show on top of home; when it does, its positive button1 is touched
        // so the tiles below can take touches.
        Dialog summary = ShadowDialog.getLatestDialog();
        if (summary != null && summary.isShowing()) {
            touch(summary, summary.findViewById(android.R.id.button1));
        }
        // Each pair is a home tile and the screen it opens. Null means the tile shows a dialog
        // instead, which is checked and then dismissed so it does not cover the next tile.
        Object[][] ways = {{R.id.llCurrentStatus, VsChangeStatusActivity.class}, {R.id.llStartBreak, null},
                {R.id.llRoadInspection, VsRoadInspectionActivity.class}, {R.id.llDVIR, VsDVIRReportsActivity.class},
                {R.id.llCycleRecap, null}, {R.id.llShipment, VsShipmentsActivity.class}, {R.id.llViewLogs, VsLogsActivity.class},
                {R.id.llVehicleAndTrailersProfile, VsVehicleProfileActivity.class}};
        for (Object[] way : ways) {
            touch(home, home.findViewById((Integer) way[0]));
            if (way[1] != null) {
                opened(home, (Class<?>) way[1]);
            } else {
                Dialog shown = ShadowDialog.getLatestDialog();
                assertTrue(home.getResources().getResourceEntryName((Integer) way[0]) + " opens its dialog", shown != null && shown.isShowing());
                shown.dismiss();
            }
        }
        // the menu: the toolbar's button opens the drawer, whose co-driver item opens the co-driver login
        Toolbar bar = home.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar, which includes its navigation button, is touched
        // to open the drawer.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) touch(home, bar.getChildAt(i));
        // The drawer slides in over time, so ten 100 ms steps advance the looper and draw the
        // whole window into a 360 x 740 bitmap, producing the slide's frames.
        Bitmap frame = Bitmap.createBitmap(360, 740, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) { // the frames of the drawer's slide
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            home.getWindow().getDecorView().draw(new Canvas(frame));
        }
        assertTrue("the menu opens", ((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // The co-driver item is found by id in the open drawer and touched like any other control.
        touch(home, home.findViewById(R.id.nav_co_driver_login));
        assertTrue("the co-driver login opens", ShadowDialog.getLatestDialog().isShowing());
    }

    /** Asserts the next screen the activity started and returns its intent. */
    private static Intent opened(Activity from, Class<?> screen) {
        // Consumes the next started intent, so each start is read only once. It fails with the
        // screen's name when nothing started or a different class did.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " opens", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The control is shown, has a size and lies on the 360 x 740 dp screen once its scroll parent shows it. */
    private static void onScreen(View v) {
        // Controls without an id are named by their class in failure messages.
        String name = v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the screen settles, as a finger waits for it
        // Asks each scroll parent to bring the whole control into view at once rather than
        // animated.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        AppHost.idle();
        int[] at = new int[2];
        // getLocationOnScreen gives the top-left corner in pixels, and every edge must fall inside
        // the display's pixel size; for example, on a display 720 px wide, a 100 px control at x
        // 650 fails.
        v.getLocationOnScreen(at);
        DisplayMetrics screen = v.getResources().getDisplayMetrics();
        assertTrue(name + " is shown", v.isShown());
        assertTrue(name + " has a size: " + v.getWidth() + "x" + v.getHeight(), v.getWidth() > 0 && v.getHeight() > 0);
        assertTrue(name + " lies on the screen at " + at[0] + "," + at[1], at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= screen.widthPixels && at[1] + v.getHeight() <= screen.heightPixels);
    }

    /** A finger press and release at the control's centre, dispatched to its window (activity or dialog). */
    private static void touch(Window.Callback window, View v) {
        // onScreen runs first, so a press is never sent to a point off the screen or to a control
        // without size.
        onScreen(v);
        int[] at = new int[2];
        // Window coordinates are used because the events go to the window callback of the activity
        // or dialog, not to the screen.
        v.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so the pair is a tap with no movement and no long
        // press.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // For example, a 200 x 48 control at 20,300 in its window is pressed at 120,324.
            MotionEvent event = MotionEvent.obtain(time, time, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
            window.dispatchTouchEvent(event);
            // Each event is returned to the MotionEvent pool once it has been dispatched.
            event.recycle();
        }
        // Runs what the click posted, so its effect can be checked as soon as touch returns.
        AppHost.idle();
    }
}
