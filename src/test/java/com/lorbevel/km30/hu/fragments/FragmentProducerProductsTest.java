/*
 * Tests for the products page of a producer's screen. The first opens producer 17 on page 1
 * through ActivityProducerTest's helper, picks positions in the category and type spinners, and
 * checks how many products the list keeps and whether the no-results toast appears. The second
 * destroys the screen while the page's categories are still loading, then asks CategoryManager for
 * categories again and waits until that answer arrives, with no crash in between.
 */
package com.lorbevel.km30.hu.fragments;

import android.content.Intent;
import android.widget.ListView;

import com.lorbevel.km30.hu.TestSupport;
import com.lorbevel.km30.hu.activities.ActivityProducer;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.managers.CategoryManager;
import com.lorbevel.km30.hu.objects.Category;
import com.lorbevel.km30.hu.objects.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import hu.km30.R;

import static com.lorbevel.km30.hu.activities.ActivityProducerTest.open;
import static com.lorbevel.km30.hu.activities.ActivityProducerTest.pick;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FragmentProducerProductsTest {

    @Test
    public void categoryAndTypeFilterTheProducersProducts() {
        TestSupport.server();
        TestSupport.logIn("anna@example.com", "secret1");
        ActivityProducer a = open("17", 1); // Bio Äpfel (Gyümölcs/Alma), Bio Bergkäse (Tejtermék/Sajt)
        int category = R.id.fragment_producer_products_spinner_category, type = R.id.fragment_producer_products_spinner_type;
        ListView list = pick(a, category, 3); // Tejtermék
        assertEquals(1, list.getCount());
        assertEquals("Bio Bergkäse", ((Product) list.getAdapter().getItem(0)).getName());
        // While results exist, no toast is shown.
        assertNull(ShadowToast.getTextOfLatestToast());
        // A type with none of the producer's products empties the list and shows the no-results
        // toast.
        assertEquals(0, pick(a, type, 2).getCount()); // Tej
        assertEquals(a.getString(R.string.exception_no_results), ShadowToast.getTextOfLatestToast());
        // The toast count is remembered so the next pick can be shown to add no toast.
        int toasts = ShadowToast.shownToastCount();
        assertEquals(1, pick(a, category, 2).getCount()); // Gyümölcs: a new category starts from all its types
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Position 0 stands for all categories, which brings both products back.
        assertEquals(2, pick(a, category, 0).getCount()); // all categories
    }

    @Test
    public void leavingBeforeTheCategoriesArriveIsNoCrash() {
        TestSupport.server();
        TestSupport.logIn("anna@example.com", "secret1");
        ActivityController<ActivityProducer> producer = Robolectric.buildActivity(ActivityProducer.class,
                new Intent().putExtra(ActivityProducer.PRODUCER_ID, "17")).setup();
        // Waits until the products page's list is in the view hierarchy, so the page has started
        // loading its categories.
        TestSupport.waitUntil("products page", () -> producer.get().findViewById(R.id.fragment_producer_products_list) != null);
        producer.pause().stop().destroy(); // back, while the page's categories are on their way
        // A one-element array lets the anonymous listener set a flag that the wait below can read.
        boolean[] loaded = {false};
        // The destroyed activity is passed as the first argument of this new request.
        CategoryManager.getInstance().getCategories(producer.get(), new LoadListener<List<Category>>() {
            public void onLoaded(List<Category> result) {
                loaded[0] = true;
            }

            public void onLoadingFailed(Exception ex) {
            }
        });
        TestSupport.waitUntil("categories", () -> loaded[0]); // the page's answer comes first
    }
}
