/*
 * Drives the group detail screen against the seeded ApiServer, logged in as the owner of group 1.
 * page() starts the activity for a group id and returns the list of one ViewPager page once its
 * adapter exists. Page 0 holds the comments and a send field, and page 1 holds the members. The
 * tests cover editing the group through ActivityGroupsUpload, sending comments, inviting from a
 * paged and filterable user picker, removing a member, and that a group the user does not own gets
 * no menu and no long-press dialog. setUp resets the server and the app singletons before each
 * test.
 */
package com.lorbevel.km30.hu.activities;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevel.km30.hu.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import hu.km30.R;

import static com.lorbevel.km30.hu.activities.ActivityGroupsTest.loaded;
import static com.lorbevel.km30.hu.activities.ActivityGroupsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityGroupDetailTest {

    /**
     * Set by every page() call, so menu() and the shadow menu clicks act on the group opened last.
     */
    private ActivityGroupDetail activity;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.logIn("anna@example.com", "secret1");
    }

    /**
     * Each call builds a new activity, and the one opened before it is not destroyed.
     */
    private ListView page(String groupId, int page) {
        Intent intent = new Intent().putExtra(ActivityGroupDetail.GROUP_ID, groupId);
        activity = Robolectric.buildActivity(ActivityGroupDetail.class, intent).setup().get();
        return loaded((ViewPager) activity.findViewById(R.id.activity_groups_viewPager), page);
    }

    private Menu menu() {
        // Calls onCreatePanelMenu directly into a RoboMenu, so the menu's size is the number of
        // items the activity adds.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    private List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // The loop runs from after the header views to before the footer views, so only user rows
        // are named. For example, with one header, 20 users and one footer the count is 22 and
        // positions 1 to 20 are read.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
            names.add(row(list, i, R.id.group_member_name));
        return names;
    }

    @Test
    public void ownerEditsTheGroupFromTheMembersPage() {
        page("1", 1);
        shadowOf(activity).clickMenuItem(R.id.menu_group_edit);
        Intent next = shadowOf(activity).getNextStartedActivity();
        ActivityGroupsUpload upload = Robolectric.buildActivity(ActivityGroupsUpload.class, next).setup().get();
        TextView name = (TextView) upload.findViewById(R.id.activity_group_upload_name);
        // The form is filled from the server asynchronously, so the description is changed only
        // after the name has arrived.
        TestSupport.waitUntil("form filled", () -> name.getText().toString().equals("Budakeszi méz barátai"));
        ((TextView) upload.findViewById(R.id.activity_group_upload_description)).setText("Csak akácméz");
        upload.savePressed(null);
        TestSupport.waitUntil("saved", upload::isFinishing);
        // Reopens the groups screen so the saved description is read back from the server's list
        // of the user's own groups.
        ListView mine = loaded((ViewPager) TestSupport.start(ActivityGroups.class).findViewById(R.id.activity_groups_viewPager), 0);
        assertEquals("Csak akácméz", row(mine, 0, R.id.group_description));
    }

    @Test
    public void emptyCommentIsRefusedAndASentOneShowsOnTop() {
        ListView list = page("1", 0);
        EditText message = (EditText) list.findViewById(R.id.group_comment_message);
        list.findViewById(R.id.group_comment_send_button).performClick();
        assertEquals(activity.getString(R.string.exception_blank_required_fields), ShadowToast.getTextOfLatestToast());
        // A count of 4 shows that the refused send added no row; the sent comment raises it to 5
        // and lands at index 1.
        assertEquals(4, list.getCount());
        message.setText("Hozok kenyeret is");
        list.findViewById(R.id.group_comment_send_button).performClick();
        TestSupport.waitUntil("comment shown", () -> list.getCount() == 5);
        assertEquals("Hozok kenyeret is", row(list, 1, R.id.group_comment_message));
        assertEquals("Kovács Anna", row(list, 1, R.id.group_comment_name));
        // After a successful send the message field is cleared.
        assertEquals("", message.getText().toString());
    }

    @Test
    public void whitespaceCommentPassesTheFormAndTheServerRefusesIt() {
        ListView list = page("1", 0);
        ((EditText) list.findViewById(R.id.group_comment_message)).setText("   ");
        list.findViewById(R.id.group_comment_send_button).performClick();
        // The form check does not treat spaces as blank, so this refusal text comes from the
        // server's answer, and the list keeps its 4 rows.
        TestSupport.waitUntil("refusal", () -> "Please write a message.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, list.getCount());
    }

    @Test
    public void ownerInvitesAPickedUserAndRemovesAMember() {
        ListView members = page("1", 1);
        assertEquals(List.of("Kovács Anna", "Nagy Béla", "Kovács Péter"), names(members));
        shadowOf(activity).clickMenuItem(R.id.menu_group_add);
        ListView users = picker();
        // Position 0 of the picker is the filter field, so a name's index in names() is one less
        // than its position in the list.
        int david = names(users).indexOf("Szabó Dávid") + 1;
        users.performItemClick(null, david, david);
        TestSupport.waitUntil("invited", () -> names(members).contains("Szabó Dávid"));
        // Long-pressing the second member row opens the owner's dialog, and its first item removes
        // that member, as the expected list shows.
        members.getChildAt(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.waitUntil("removed", () -> names(members).equals(List.of("Kovács Anna", "Kovács Péter", "Szabó Dávid")));
    }

    private ListView picker() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The picker dialog's content view holds the user ListView as its first child.
        ListView users = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // More than two rows means at least one user has arrived besides the filter row and the
        // loading footer.
        TestSupport.waitUntil("first page", () -> users.getCount() > 2);
        return users;
    }

    @Test
    public void onlyTheOwnerGetsTheMenus() {
        page("1", 1);
        // The owner of group 1 gets two menu items, while group 2, where the user is only a
        // member, gets none.
        assertEquals(2, menu().size());
        ListView members = page("2", 1);
        assertEquals(0, menu().size());
        members.getChildAt(1).performLongClick();
        // Null here means no alert dialog was shown at any point in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void userPickerPagesThroughAllUsersAndFilters() {
        page("1", 1);
        shadowOf(activity).clickMenuItem(R.id.menu_group_add);
        ListView users = picker();
        // The first page holds 20 users, and loadAll keeps scrolling to the end until the footer
        // disappears.
        assertEquals(20, names(users).size());
        assertEquals("Kovács Anna", names(users).get(0));
        loadAll(users);
        assertTrue(names(users).contains("Zentai Imre"));
        int all = names(users).size();
        EditText filter = (EditText) users.getAdapter().getView(0, null, users);
        filter.setText("zentai");
        TestSupport.waitUntil("filtered", () -> names(users).equals(List.of("Zentai Imre")));
        filter.setText("");
        TestSupport.waitUntil("unfiltered", () -> names(users).size() == all);
        // A set of the same size shows that clearing the filter brought back no duplicate users
        // from the paging.
        assertEquals(all, new HashSet<>(names(users)).size());
        // a filter typed and cleared before the next page
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(activity).clickMenuItem(R.id.menu_group_add);
        ListView again = picker();
        filter = (EditText) again.getAdapter().getView(0, null, again);
        // Here the filter is typed and cleared while only the first page is loaded, and loading
        // the rest must still reach the same total as before.
        filter.setText("a");
        TestSupport.waitUntil("filtered", () -> names(again).size() < 20);
        filter.setText("");
        TestSupport.waitUntil("unfiltered", () -> names(again).size() == 20);
        loadAll(again);
        assertEquals(all, names(again).size());
    }

    private static void loadAll(ListView users) {
        TestSupport.waitUntil("all pages", () -> {
            // Selecting the last row on each round lets the list ask for its next page; the footer
            // being removed marks the last page.
            users.setSelection(users.getCount() - 1);
            return users.getFooterViewsCount() == 0;
        });
    }
}
