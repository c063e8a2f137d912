/*
 * Signs in, stores a tractor profile, then checks that the help screen and the help, about and
 * certification pages reached through the VsMainActivity drawer show content. Pages are opened
 * with the drawer menu's performIdentifierAction followed by idle. Most checks only require
 * non-empty text or a loaded URL. The ELD id and app version are compared with MySingleton and
 * Utils.
 */
package apptest;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import apollo.hos.HelpAndSupportActivity;
import apollo.hos.R;
import bussinessLogic.VehicleProfileBL;
import helios.hos.ui.activity.VsMainActivity;
import modelClasses.VehicleProfile;
import utils.MySingleton;
import utils.Utils;

import static apptest.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J27: help opens its page; the drawer's about and certification pages show the app's and device's data. */
@RunWith(HostRunner.class)
public class J27HelpTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.signIn();
        VehicleProfile tractor = new VehicleProfile();
        tractor.setTractorNumber("T101");
        VehicleProfileBL.AddVehicleProfile(tractor);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void helpAboutAndCertificationPagesShow() throws Exception {
        HelpAndSupportActivity help = Robolectric.buildActivity(HelpAndSupportActivity.class).setup().get();
        // Only that some URL was loaded is checked, not which one.
        assertFalse(shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl().isEmpty());

        VsMainActivity main = Robolectric.buildActivity(VsMainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_about_eld, 0);
        idle();
        // The about page is expected to show the mobile id as the ELD id, next to the app's
        // version name.
        assertEquals(MySingleton.getInstance().getMobileId(), text(main, R.id.mtvEld));
        assertEquals(Utils.GetVersionName(), text(main, R.id.mtvAppVersion));
        assertFalse(text(main, R.id.mtvFirmware).isEmpty());

        drawer.getMenu().performIdentifierAction(R.id.nav_eld_certification, 0);
        idle();
        // The certification title must match its string resource, while the name and registration
        // id only need some text.
        assertEquals(main.getString(R.string.text_fmcsa_information), text(main, R.id.mtvTitleInformation));
        assertFalse(text(main, R.id.mtvName).isEmpty());
        assertFalse(text(main, R.id.mtvRegistrationId).isEmpty());

        drawer.getMenu().performIdentifierAction(R.id.nav_help_and_support, 0);
        idle();
        // The help page inside the main screen gets the same non-empty URL check as the standalone
        // help screen.
        assertFalse(shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl().isEmpty());
    }

    /**
     * Like J25's helper, it fails with an exception when the id is missing or is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

}
