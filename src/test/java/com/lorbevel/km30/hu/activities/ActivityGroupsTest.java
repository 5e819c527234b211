/*
 * Tests the groups screen, logged in as the seeded owner of group 1. It is a ViewPager of three
 * list pages (own groups, memberships and group comments) whose rows open ActivityGroupDetail with
 * a GROUP_ID extra. The create-group flow through ActivityGroupsUpload is also covered:
 * blank-field refusals, a failure with no network, and a retry. The static helpers loaded, row and
 * opened are shared with ActivityGroupDetailTest.
 */
package com.lorbevel.km30.hu.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevel.km30.hu.TestSupport;
import com.lorbevel.km30.hu.adapters.ViewPagerFragmentAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import hu.km30.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityGroupsTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.logIn("anna@example.com", "secret1");
    }

    /**
     * setCurrentItem makes the pager show the page. Waiting for both a view and a list adapter
     * means the page's rows have been loaded, not just its layout.
     */
    static ListView loaded(final ViewPager pager, final int page) {
        pager.setCurrentItem(page);
        final ListFragment f = (ListFragment) ((ViewPagerFragmentAdapter) pager.getAdapter()).getItem(page);
        TestSupport.waitUntil("page " + page, () -> f.getView() != null && f.getListAdapter() != null);
        return f.getListView();
    }

    /** The text of view id in row i as the list shows it. */
    static String row(ListView list, int i, int id) {
        // Builds a fresh row with no recycled view, so the text comes from the adapter's binding
        // and rows that are off screen can be read too.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    static String opened(ListView list, int i) {
        list.performItemClick(null, i, i);
        // The list's context is its hosting activity, whose shadow records the intent the click
        // started.
        Intent next = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ActivityGroupDetail.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("GROUP_ID");
    }

    @Test
    public void threePagesShowMyGroupsMembershipsAndCommentsAndOpenTheGroup() {
        ViewPager pager = (ViewPager) TestSupport.start(ActivityGroups.class).findViewById(R.id.activity_groups_viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        ListView mine = loaded(pager, 0), member = loaded(pager, 1), comments = loaded(pager, 2);
        assertEquals(1, mine.getCount());
        assertEquals("Budakeszi méz barátai", row(mine, 0, R.id.group_name));
        assertEquals("3 members", row(mine, 0, R.id.group_membercount));
        assertEquals("1", opened(mine, 0));
        assertEquals(2, member.getCount());
        assertEquals("Sajtkedvelők", row(member, 1, R.id.group_name));
        assertEquals("2", opened(member, 1));
        assertEquals(4, comments.getCount());
        assertEquals("Szombaton 8-12-ig vagyunk nyitva.", row(comments, 0, R.id.group_comment_message));
        // A comment row carries its group's name, so the fourth comment opens group 2.
        assertEquals("Sajtkedvelők", row(comments, 3, R.id.group_name));
        assertEquals("2", opened(comments, 3));
    }

    @Test
    public void newGroupNeedsNameAndDescriptionIsCreatedAndListedOnResume() {
        ActivityController<ActivityGroups> groups = Robolectric.buildActivity(ActivityGroups.class).setup();
        shadowOf(groups.get()).clickMenuItem(R.id.menu_group_add);
        Intent next = shadowOf(groups.get()).getNextStartedActivity();
        assertEquals(ActivityGroupsUpload.class.getName(), next.getComponent().getClassName());
        // Pausing the groups screen now and resuming it after the save checks that the list is
        // refreshed on resume.
        groups.pause();
        ActivityGroupsUpload upload = Robolectric.buildActivity(ActivityGroupsUpload.class, next).setup().get();
        TextView name = (TextView) upload.findViewById(R.id.activity_group_upload_name);
        TextView description = (TextView) upload.findViewById(R.id.activity_group_upload_description);
        // Each form leaves one required field empty; both must give the blank-fields toast and
        // keep the screen open.
        for (String[] form : new String[][] {{"Kertészek", ""}, {"", "Palánták cseréje"}}) {
            // Resetting makes the assert read this round's toast, not the one from the round
            // before.
            ShadowToast.reset();
            name.setText(form[0]);
            description.setText(form[1]);
            upload.savePressed(null);
            assertEquals(upload.getString(R.string.exception_blank_required_fields), ShadowToast.getTextOfLatestToast());
            assertFalse(upload.isFinishing());
        }
        name.setText("Kertészek");
        ConnectivityManager connectivity = (ConnectivityManager) upload.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored for the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the save ends in the not-connected toast instead of a created
        // group.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        upload.savePressed(null);
        TestSupport.waitUntil("failed create", () -> upload.getString(R.string.connection_status_not_connected).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        upload.savePressed(null); // the retry creates the group
        TestSupport.waitUntil("group created", upload::isFinishing);
        groups.resume();
        ListView mine = loaded((ViewPager) groups.get().findViewById(R.id.activity_groups_viewPager), 0);
        TestSupport.waitUntil("new group listed", () -> mine.getCount() == 2);
        assertEquals("Kertészek", row(mine, 1, R.id.group_name));
        assertEquals("Palánták cseréje", row(mine, 1, R.id.group_description));
        // A new group counts only its creator, so it shows "1 members".
        assertEquals("1 members", row(mine, 1, R.id.group_membercount));
    }
}
