/*
 * Drives the place picker against the local stub server: a search narrows the list to one row and
 * the tapped row comes back as the picker's result. A second check covers the distance that the
 * nearest-place lookup sets. Each test starts the server and signs in first, and the server is
 * stopped afterwards.
 */
package apptest;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import apollo.hos.R;

import static apptest.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import android.location.Location;

import java.util.Collections;

import bussinessLogic.GeoLocationBL;
import helios.hos.ui.activity.VsGeolocationActivity;
import modelClasses.geolocation.GeoLocation;

/** J28: the picker lists the driver's country, narrows it by search and returns the place tapped. */
@RunWith(HostRunner.class)
public class J28GeolocationTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.signIn();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void searchAndPickReturnsThePlace() throws Exception {
        // setup() takes the picker through create, start and resume, so the list has its adapter
        // and first contents before they are counted.
        VsGeolocationActivity picker = Robolectric.buildActivity(VsGeolocationActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.rvLocations);
        // The unfiltered count is read before typing, so the later check can show that the search
        // narrowed a larger list down to one row.
        int all = list.getAdapter().getItemCount();
        ((TextInputLayout) picker.findViewById(R.id.tilSearch)).getEditText().setText("dalla");
        // Runs pending main-looper work so that the search has changed the list before it is
        // counted.
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(true, all > 1);
        // The list is measured and laid out into an 800 x 1200 area so that row 0 has a bound view
        // holder that can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 800, 1200);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(true, picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker hands the chosen place back as a Serializable under the LOCATION extra.
        GeoLocation chosen = (GeoLocation) result.getSerializableExtra("LOCATION");
        assertEquals("Dallas", chosen.getGeoGraphicalName());
        assertEquals("US", chosen.getCountryCode());
    }

    @Test
    public void nearestPlaceGetsItsDistanceWhenItIsFirst() {
        GeoLocation place = new GeoLocation();
        place.setLatitude(32.78);
        place.setLongitude(-96.80);
        Location fix = new Location("gps");
        fix.setLatitude(32.78);
        fix.setLongitude(-96.70);
        // The fix and the place share a latitude and differ by 0.1 degree of longitude. At 32.78
        // degrees that is about 0.1 × 111.32 km × 0.841 ≈ 9.4 km, or about 5.8 miles, which lands
        // inside the 5 to 7 window.
        GeoLocation near = GeoLocationBL.GetNearGeolocation(fix, Collections.singletonList(place));
        assertEquals(true, near.getDistance() > 5 && near.getDistance() < 7);
    }
}
