/*
 * Checks a producer's own product list after logging in as a producer account. It covers which
 * products appear, in what order, whether each row shows the active or inactive icon, and how the
 * search box filters the list. rows() renders every adapter row into one compact string, so a
 * whole list compares in one assertion. search() types into the field and clicks the search button
 * as a user would.
 */
package com.lorbevel.km30.hu.activities;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevel.km30.hu.TestSupport;
import com.lorbevel.km30.hu.managers.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hu.km30.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyProductsTest {

    private ActivityMyProducts activity;
    private ListView list;
    private EditText field;

    @Before
    public void setUp() {
        TestSupport.server();
        // Login happens before the screen starts because the list is built for the logged-in user.
        TestSupport.logIn("honey@example.com", "secret10");
        activity = TestSupport.start(ActivityMyProducts.class);
        list = (ListView) activity.findViewById(R.id.activity_my_products_list);
        field = (EditText) activity.findViewById(R.id.my_products_search_edittext);
    }

    /** The names of the rows, each followed by "+" or "-" for its active or inactive icon. */
    private String rows() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Asking the adapter for a fresh view (null convertView) renders each row without the
            // ListView laying it out.
            View row = list.getAdapter().getView(i, null, list);
            // Index 0 of getCompoundDrawables() is the left drawable; getCreatedFromResId() tells
            // which resource it came from.
            Drawable icon = ((TextView) row.findViewById(R.id.product_list_distance)).getCompoundDrawables()[0];
            s.append(((TextView) row.findViewById(R.id.product_list_subtype)).getText())
                    .append(shadowOf(icon).getCreatedFromResId() == R.drawable.active_product ? "+ " : "- ");
        }
        // trim() drops the space after the last marker, e.g. "Akácméz+ Virágméz+ Propoliszos
        // méz-".
        return s.toString().trim();
    }

    private void search(String text) {
        field.setText(text);
        activity.findViewById(R.id.my_products_search_search_button).performClick();
    }

    @Test
    public void listsSearchesAndClearsMyProducts() {
        assertEquals("Akácméz+ Virágméz+ Propoliszos méz-", rows());
        search("propolisz");
        assertEquals("Propoliszos méz-", rows());
        // An empty search shows the no-input toast and brings back the full three-row list rather
        // than keeping the filtered one.
        search("");
        assertEquals(activity.getString(R.string.exception_no_input), ShadowToast.getTextOfLatestToast());
        assertEquals("Akácméz+ Virágméz+ Propoliszos méz-", rows());
    }

    @Test
    public void aUserWhoIsNotAProducerGetsNoListAndSearchesNothing() {
        // Logging out and in as a second account checks that the screen starts again for a user
        // who is not a producer.
        UserManager.getInstance().logout(activity);
        TestSupport.logIn("bela@example.com", "secret2");
        activity = TestSupport.start(ActivityMyProducts.class); // resuming it crashed before
        field = (EditText) activity.findViewById(R.id.my_products_search_edittext);
        search("méz");
        // A null adapter means neither loading nor searching filled the list.
        assertNull(((ListView) activity.findViewById(R.id.activity_my_products_list)).getAdapter());
    }

    @Test
    public void searchIgnoresCaseLooksAtNameTagsDescriptionAndStartsFromTheWholeList() {
        // "HONEY" appears in neither matching name, so the search looks beyond names and ignores
        // case. "propoliszos" after "Budakeszi" finds a row the previous filter had removed.
        search("HONEY");
        assertEquals("Akácméz+ Virágméz+", rows());
        search("Budakeszi");
        assertEquals("Virágméz+", rows());
        search("propoliszos");
        assertEquals("Propoliszos méz-", rows());
    }
}
