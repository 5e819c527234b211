/*
 * Checks that the filter flags of SearchManager.getSearchResult choose which kinds of results come
 * back, and that the search word reaches the server intact. search() runs one query around
 * BUDAPEST and blocks until its listener has answered, turning each Distance into a "P:" or "U:"
 * string. kinds() then counts those strings. The expected counts and names depend on the data
 * behind TestSupport.server().
 */
package com.lorbevel.km30.hu.managers;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;
import com.lorbevel.km30.hu.TestSupport;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.objects.Distance;
import com.lorbevel.km30.hu.objects.Product;
import com.lorbevel.km30.hu.objects.Search;
import com.lorbevel.km30.hu.objects.UserProducer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchManagerTest {

    private static final LatLng BUDAPEST = new LatLng(47.4989, 19.0437);

    /** Runs a search and describes its results as "P:name" (product) or "U:company" (producer). */
    private static List<String> search(Activity a, String word, int product, int producer, int discount) {
        final List<String> out = new ArrayList<>();
        // A one-element array, because the anonymous listener can only capture effectively final
        // variables yet must still flip the flag.
        final boolean[] done = {false};
        SearchManager.getInstance().getSearchResult(a, new Search(word, BUDAPEST, 30, product, producer, discount, 0, 200),
                new LoadListener<List<Distance>>() {
                    @Override
                    public void onLoaded(List<Distance> result) {
                        for (Distance d : result)
                            out.add(d instanceof Product ? "P:" + ((Product) d).getName() : "U:" + ((UserProducer) d).getCompanyName());
                        done[0] = true;
                    }

                    @Override
                    public void onLoadingFailed(Exception ex) {
                        // A failure becomes one entry in the list, and kinds() would count it as a
                        // producer, so a lone failure reads "0P 1U".
                        out.add("failed: " + ex);
                        done[0] = true;
                    }
                });
        TestSupport.waitUntil("search", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        return out;
    }

    /** How many products (P) and producers (U) a result list holds, e.g. "12P 5U". */
    private static String kinds(List<String> results) {
        // Counts the entries starting with "P:" and treats the rest as producers; 17 results with
        // 12 products give "12P 5U".
        int p = 0;
        for (String r : results) if (r.startsWith("P:")) p++;
        return p + "P " + (results.size() - p) + "U";
    }

    @Test
    public void filtersChooseTheKindsAndTheWordIsSentWhole() {
        TestSupport.server();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // With all three flags at 0, both kinds come back. The product flag alone keeps the 12
        // products, the producer flag alone keeps the 5 producers, and product plus discount
        // narrows the result to four products in the listed order.
        assertEquals("12P 5U", kinds(search(a, null, 0, 0, 0)));
        assertEquals("12P 0U", kinds(search(a, null, 1, 0, 0)));
        assertEquals("0P 5U", kinds(search(a, null, 0, 1, 0)));
        assertEquals(Arrays.asList("P:Akácméz", "P:Kápia paprika", "P:Cseresznye", "P:Kecskesajt"), search(a, null, 1, 0, 1));
        // a word with a space and accents reaches the server whole
        assertEquals(Arrays.asList("P:Akácméz", "U:Kovács Méhészet"), search(a, "akác honey", 0, 0, 0));
    }
}
