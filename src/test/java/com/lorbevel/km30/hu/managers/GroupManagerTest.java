/*
 * Exercises GroupManager and UserManager against the data served after TestSupport.server(),
 * acting as the user that TestSupport.logIn signs in during setUp. Each call gets a listener from
 * listener(), which stores its result or exception in answers. The test then blocks in answer()
 * before making the next call, so results are read back one per request, in the order the requests
 * were issued. The distance test also drives GPSController through Robolectric's permission,
 * location and main-looper shadows.
 */
package com.lorbevel.km30.hu.managers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lorbevel.km30.hu.TestSupport;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.moduls.GPSController;
import com.lorbevel.km30.hu.objects.Group;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupManagerTest {

    private Activity activity;
    /**
     * Shared inbox for every listener of the running test. Success values and exceptions land in
     * the same list, so a test tells them apart by type, as the own-group quit does with
     * instanceof Exception.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.server();
        activity = TestSupport.logIn("anna@example.com", "secret1");
    }

    /**
     * Generic, so one helper serves any LoadListener type. The caller casts what answer() returns,
     * for example to List<?> for memberships or to User for the distance.
     */
    private <T> LoadListener<T> listener() {
        return new LoadListener<T>() {
            @Override
            public void onLoaded(T result) {
                answers.add(result);
            }

            @Override
            public void onLoadingFailed(Exception ex) {
                answers.add(ex);
            }
        };
    }

    /**
     * Waits through TestSupport.waitUntil until a listener has answered, then removes and returns
     * the oldest entry, so the next call sees the next answer rather than the same one again.
     */
    private Object answer() {
        TestSupport.waitUntil("answer", () -> !answers.isEmpty());
        return answers.remove(0);
    }

    @Test
    public void quitFromGroupLeavesItButNotTheOwnGroup() {
        // Leaving group "2" must answer true and leave only group "1" among the memberships. Group
        // "1" is then refused with an exception and the owner toast, so the order of these calls
        // matters.
        GroupManager.getInstance().quitFromGroup(activity, "2", listener());
        assertEquals(true, answer());
        GroupManager.getInstance().getMyGroupMemberships(activity, listener());
        List<?> groups = (List<?>) answer();
        assertEquals(1, groups.size());
        assertEquals("1", ((Group) groups.get(0)).getId());
        GroupManager.getInstance().quitFromGroup(activity, "1", listener());
        assertTrue(answer() instanceof Exception);
        assertEquals("The owner cannot leave their own group.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userWithCoordinatesHasTheDistanceFromTheCurrentLocation() {
        // Permission is granted before GPSController.getInstance so that it can use the location
        // service. Idling the main looper then runs the posted connection callback before any
        // location is simulated.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GPSController gps = GPSController.getInstance(activity);
        shadowOf(Looper.getMainLooper()).idle(); // connects
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.4979);
        here.setLongitude(19.0402);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The simulated fix arrives asynchronously, so the test waits until GPSController reports
        // it before asking UserManager for user "10", whose distance is measured from that fix.
        TestSupport.waitUntil("fix", () -> gps.getCurrentLocation() != null);
        UserManager.getInstance().getUserWithCoordinates(activity, "10", listener());
        double km = ((com.lorbevel.km30.hu.objects.User) answer()).getDistance();
        // A range rather than an exact figure: the test only checks that the distance from the
        // simulated point falls between 5 and 15.
        assertTrue("distance " + km, km > 5 && km < 15);
    }
}
