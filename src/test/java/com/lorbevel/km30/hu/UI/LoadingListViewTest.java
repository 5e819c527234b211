/*
 * Tests LoadingListView paging and adapter filtering. A listener records each offset the list asks
 * for, and each layout pass run on the main looper is the point at which a request can appear. One
 * test checks that a new request comes only after doneLoading, starts at the current row count,
 * and stops after setLoadedAll. The other checks that users added to a GroupMembersListAdapter
 * while a filter is active pass through that filter and are counted in the unfiltered size.
 */
package com.lorbevel.km30.hu.UI;

import android.app.Activity;
import android.os.Looper;

import com.lorbevel.km30.hu.TestSupport;
import com.lorbevel.km30.hu.adapters.GroupMembersListAdapter;
import com.lorbevel.km30.hu.objects.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import hu.km30.R;

import static com.lorbevel.km30.hu.activities.ActivityProfileTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingListViewTest {

    /**
     * Holds every onLoadNextPage offset in order, so the asserts can name exactly which pages were
     * requested.
     */
    private final List<Integer> offsets = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LoadingListView list = new LoadingListView(activity, true, new LoadingListView.OnLoadNextPageListener() {
        public void OnFilterChanged(String filter) {
        }

        public void onLoadNextPage(int offset) {
            offsets.add(offset);
        }
    });

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Each row reads the fixed third argument and then the given name, as in "Barát Adél" in the
     * asserts below.
     */
    private List<User> users(String... names) {
        List<User> out = new ArrayList<>();
        for (String name : names) out.add(new User(activity, name, name, "Barát", ""));
        return out;
    }

    private void layout() {
        // requestLayout only schedules the pass, and idling the main looper runs it; that pass is
        // when a page request shows up in offsets.
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesAreAskedFromTheRowCountOnceAtATimeUntilAShortPage() {
        list.setLoadingView(R.layout.layout_list_loading);
        activity.setContentView(list);
        layout();
        assertEquals(List.of(0), offsets); // the filter header and the footer are no rows
        layout();
        assertEquals(List.of(0), offsets); // nothing more while a page is loading
        GroupMembersListAdapter adapter = new GroupMembersListAdapter(activity, users("Adél", "Bence"));
        list.setAdapter(adapter);
        // The next offset is the list count, not a page number: with 2 rows loaded the following
        // layout asks for offset 2.
        list.setListCount(2);
        list.doneLoading();
        layout();
        assertEquals(List.of(0, 2), offsets);
        list.setLoadedAll(); // a short page arrived
        list.doneLoading();
        layout();
        assertEquals(List.of(0, 2), offsets);
    }

    @Test
    public void aPageArrivingUnderAFilterIsFilteredToo() {
        GroupMembersListAdapter adapter = new GroupMembersListAdapter(activity, users("Adél", "Bence"));
        list.setAdapter(adapter);
        // Even an empty filter publishes its result asynchronously, so the test waits for the two
        // rows before adding more.
        adapter.getFilter().filter(""); // an emptied filter field
        TestSupport.waitUntil("filter", () -> rows(list).size() == 2);
        adapter.addAll(users("Benedek")); // shown at once, and once
        assertEquals(List.of("Barát Adél", "Barát Bence", "Barát Benedek"), rows(list));
        adapter.getFilter().filter("bence");
        TestSupport.waitUntil("filter", () -> rows(list).equals(List.of("Barát Bence")));
        adapter.addAll(users("Benedikt", "Dóra")); // as the friends page does with its filter
        adapter.getFilter().filter("bene");
        TestSupport.waitUntil("filter", () -> rows(list).equals(List.of("Barát Benedek", "Barát Benedikt")));
        // The original size counts all five users added, not just the two that match "bene".
        assertEquals(5, adapter.getOriginalListSize());
    }
}
