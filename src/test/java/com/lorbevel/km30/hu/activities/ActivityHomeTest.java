/*
 * Tests the home screen against the seeded ApiServer. A simulated GPS fix starts a search around
 * it, and the results fill both a map (markers, a circle and the camera) and a list page sorted by
 * distance. Later searches come from keywords with filter checkboxes, a long press on the map, or
 * the my-location button. waitForRows recognises each new result set by a new list adapter with
 * the expected row count and the same number of markers. Other tests cover the list/map toggle,
 * fixes after a stop and restart, opening producer and product screens, and a drawer menu whose
 * my-products row is enabled only for a producer account.
 */
package com.lorbevel.km30.hu.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lorbevel.km30.hu.TestSupport;
import com.lorbevel.km30.hu.fragments.FragmentHomeList;
import com.lorbevel.km30.hu.fragments.FragmentHomeMap;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.Distance;
import com.lorbevel.km30.hu.objects.Product;
import com.lorbevel.km30.hu.objects.UserProducer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import hu.km30.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityHomeTest {

    /**
     * FIX is the first fix and the expected circle centre; SZEGED is the point used for the long
     * press and for the later fix.
     */
    private static final LatLng FIX = new LatLng(47.4989, 19.0437), SZEGED = new LatLng(46.253, 20.1414);
    private ActivityController<ActivityHome> controller;
    private ActivityHome home;
    private GoogleMap map;
    /**
     * Holds the list adapter seen by the last waitForRows. A result counts as new only when the
     * adapter differs from it, so a wait cannot pass on older rows of the same size.
     */
    private Object shownAdapter;

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** Logs in as anna, opens home and gives it a GPS fix near Budapest; the first search finds 5 producers. */
    private void openHomeWithFix() {
        TestSupport.logIn("anna@example.com", "secret1");
        // Granted before setup, so the activity is built with location permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(ActivityHome.class).setup();
        home = controller.get();
        // The map fragment is found among the home fragments; its markers, circle and camera
        // target are read from this map object.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentHomeMap)
                map = ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.fragment_home_map_map)).getMap();
        fix(FIX);
        waitForRows(5);
    }

    private void fix(LatLng at) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(at.latitude);
        fix.setLongitude(at.longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling the main looper runs the location callbacks and the search work they post.
        shadowOf(home.getMainLooper()).idle();
    }

    private ListView list() {
        return (ListView) home.findViewById(R.id.fragment_home_list_listview);
    }

    /** Waits for new results: a new list adapter with this many rows, and as many markers. */
    private void waitForRows(final int rows) {
        TestSupport.waitUntil(rows + " results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // list() can be null before the list page exists, so it is checked first; all four
                // conditions must hold in the same check.
                return list() != null && list().getAdapter() != shownAdapter && list().getAdapter().getCount() == rows
                        && map.getMarkers().size() == rows;
            }
        });
        shownAdapter = list().getAdapter();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(a.getMainLooper()).idle();
    }

    private void search(String word) {
        ((EditText) home.findViewById(R.id.fragment_search_edittext)).setText(word);
        click(home, R.id.fragment_search_search);
    }

    private String next(Activity a, String extra) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Strips the package and appends the extra, so a producer screen started with producerID
        // "10" reads "ActivityProducer 10".
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + (extra == null ? "" : " " + i.getStringExtra(extra));
    }

    private static List<Double> distances(ListView l) {
        List<Double> out = new ArrayList<>();
        // Every list item is read as a Distance, whether it is a product or a producer.
        for (int i = 0; i < l.getAdapter().getCount(); i++) out.add(((Distance) l.getAdapter().getItem(i)).getDistance());
        return out;
    }

    @Test
    public void fixDrawsCircleSearchesAroundItAndFillsMapAndSortedList() {
        openHomeWithFix();
        // The search circle has a radius of 30000 metres, centred on the fix.
        assertEquals(30000.0, map.getCircle().getRadius(), 0);
        assertEquals(FIX, map.getCircle().getCenter());
        assertEquals(View.GONE, home.findViewById(R.id.fragment_home_map_waiting_gps).getVisibility());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.home_viewpager)).getAdapter().getCount());
        List<Double> shown = distances(list());
        List<Double> sorted = new ArrayList<>(shown);
        Collections.sort(sorted);
        assertEquals(sorted, shown);
        assertEquals("Budaörsi Pékség", ((UserProducer) list().getAdapter().getItem(0)).getCompanyName());
        // the list page orders by distance whatever order it is handed
        List<Distance> reversed = new ArrayList<>(home.getTargetList());
        // Reversing gives refreshList the farthest item first, so the list must sort it again
        // itself.
        Collections.sort(reversed, Collections.<Distance>reverseOrder());
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentHomeList) ((FragmentHomeList) f).refreshList(reversed);
        assertEquals(sorted, distances(list()));
    }

    @Test
    public void keywordSearchWithFiltersAndDiscountNeedsProduct() {
        openHomeWithFix();
        View filter = home.findViewById(R.id.fragment_home_search_filter_checkbox_discount);
        // The filter checkboxes stay hidden until the options button is pressed, and they are
        // hidden again after a search.
        assertFalse(filter.isShown());
        click(home, R.id.fragment_search_options);
        assertTrue(filter.isShown());
        CheckBox product = (CheckBox) home.findViewById(R.id.fragment_home_search_filter_checkbox_products);
        CheckBox producer = (CheckBox) home.findViewById(R.id.fragment_home_search_filter_checkbox_producers);
        CheckBox discount = (CheckBox) filter;
        // Products and producers both start checked. Turning products off makes discount refused
        // with a toast; with producers off and products back on, discount can be checked.
        product.performClick();
        discount.performClick();
        assertEquals(home.getString(R.string.exception_searching_for_discount_without_product_activation), ShadowToast.getTextOfLatestToast());
        assertFalse(discount.isChecked());
        producer.performClick();
        product.performClick();
        discount.performClick();
        assertTrue(discount.isChecked());
        // With only products and discount on, "honey" finds a single product.
        search("honey");
        waitForRows(1);
        assertEquals("Akácméz", ((Product) list().getAdapter().getItem(0)).getName());
        assertFalse(filter.isShown());
        click(home, R.id.fragment_search_options);
        // Turning products off also clears discount. With producers back on, the same word finds a
        // producer.
        product.performClick();
        assertFalse(discount.isChecked());
        producer.performClick();
        search("honey");
        waitForRows(1);
        assertEquals("Kovács Méhészet", ((UserProducer) list().getAdapter().getItem(0)).getCompanyName());
    }

    @Test
    public void listButtonSwitchesBetweenListAndMap() {
        openHomeWithFix();
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_viewpager);
        ImageButton button = (ImageButton) home.findViewById(R.id.fragment_search_list);
        click(home, R.id.fragment_search_list);
        assertEquals(1, pager.getCurrentItem());
        // On the list page the button shows the map icon, and back on the map page it shows the
        // list icon.
        assertEquals(R.drawable.icon_map_view, shadowOf(button.getDrawable()).getCreatedFromResId());
        click(home, R.id.fragment_search_list);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.icon_list_view, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void longPressSearchesThereAndMyLocationComesBack() {
        openHomeWithFix();
        // A long press searches around the pressed point and moves the marker, circle and camera
        // there; the my-location button brings back the fix and its 5 results.
        map.longPress(SZEGED);
        waitForRows(1);
        assertEquals(SZEGED, map.getMarkers().get(0).getPosition());
        assertEquals(SZEGED, map.getCircle().getCenter());
        assertEquals(SZEGED, map.getCameraTarget());
        map.clickMyLocationButton();
        waitForRows(5);
        assertEquals(FIX, map.getCircle().getCenter());
        assertEquals(FIX, map.getCameraTarget());
    }

    @Test
    public void fixesAreTakenAgainAfterComingBackToHome() {
        openHomeWithFix();
        // After a full stop and restart, a new fix must still move the circle and the camera, so
        // fixes are taken again on return.
        controller.pause().stop().restart().start().resume();
        shadowOf(home.getMainLooper()).idle();
        fix(SZEGED);
        assertEquals(SZEGED, map.getCircle().getCenter());
        map.clickMyLocationButton();
        assertEquals(SZEGED, map.getCameraTarget());
    }

    @Test
    public void infoWindowOpensProducerAndListRowsOpenProductOrProducer() {
        openHomeWithFix();
        // The marker is found by its coordinates; clicking it and then its info window opens that
        // producer's screen.
        for (Marker m : map.getMarkers())
            if (m.getPosition().equals(new LatLng(47.5136, 18.93))) {
                map.clickMarker(m);
                map.clickInfoWindow(m);
            }
        assertEquals("ActivityProducer 10", next(home, "producerID"));
        search("bread");
        waitForRows(2);
        // For "bread", row 0 is a product and row 1 a producer, and the click position picks the
        // row.
        list().performItemClick(null, 0, 0);
        assertEquals("ActivityProduct 113", next(home, "productID"));
        list().performItemClick(null, 1, 0);
        assertEquals("ActivityProducer 14", next(home, "producerID"));
    }

    @Test
    public void drawerMenuStartsScreensAndMyProductsNeedsAProducer() {
        // Logs in as the seeded producer account and drops the activities the login started, so
        // next() reads only what the menu starts.
        shadowOf(TestSupport.logIn("honey@example.com", "secret10")).clearNextStartedActivities();
        home = TestSupport.start(ActivityHome.class);
        ListView menu = (ListView) home.findViewById(android.R.id.list);
        assertTrue(menu.getAdapter().isEnabled(1));
        // Entry 0 is null because row 0 starts nothing, which is checked below; rows 1 to 4 start
        // the named screens.
        String[] screens = {null, "ActivityMyProducts", "ActivityGroups", "ActivityProfile", "ActivityImpressum"};
        for (int i = 1; i < screens.length; i++) {
            menu.performItemClick(null, i, 0);
            assertEquals(screens[i], next(home, null));
        }
        menu.performItemClick(null, 0, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        // The home options item opens the impressum screen, and the first row of that screen's
        // list goes back to home.
        shadowOf(home).clickMenuItem(R.id.menu_home);
        assertEquals("ActivityImpressum", next(home, null));
        ActivityImpressum impressum = TestSupport.start(ActivityImpressum.class);
        ((ListView) impressum.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        assertEquals("ActivityHome", next(impressum, null));

        // Logs in again as an account that is not a producer, for which the my-products row is
        // disabled.
        UserManager.getInstance().logout(home);
        TestSupport.logIn("anna@example.com", "secret1");
        home = TestSupport.start(ActivityHome.class);
        menu = (ListView) home.findViewById(android.R.id.list);
        assertFalse(menu.getAdapter().isEnabled(1));
        // Row 1's disabled view is handed back as the recycled view for row 2.
        View greyRow = menu.getAdapter().getView(1, null, menu);
        TextView text = (TextView) menu.getAdapter().getView(2, greyRow, menu).findViewById(R.id.layout_menu_item_text);
        assertEquals(home.getColor(R.color.dark_grey), text.getCurrentTextColor()); // the recycled row is not left grey
    }
}
