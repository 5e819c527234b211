/*
 * Robolectric tests for the profile screen, whose pager holds a details page (index 0) and a
 * friends page (index 1). The helpers find a page's list view, read its row texts, resolve strings
 * and check the state left after a logout; the other test classes here reuse them. The tests log
 * in through TestSupport, start ActivityProfile, and check the detail rows, the paged and
 * filterable friends list with its invitation dialog, the message shown when there is no Facebook
 * token, and the drawer's quit entry.
 */
package com.lorbevel.km30.hu.activities;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.lorbevel.km30.hu.TestSupport;
import com.lorbevel.km30.hu.fragments.FragmentMenu;
import com.lorbevel.km30.hu.managers.PreferenceManager;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.MenuListObject;
import com.lorbevel.km30.hu.objects.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import hu.km30.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityProfileTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** The texts of a list's rows, without headers and footers. */
    public static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Reads only the range between the header and footer views. For example, an adapter with
        // 27 items, 1 header and 1 footer gives indexes 1 to 25, which is 25 rows.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Each item is either a User (its full name) or a MenuListObject (its text). Any other
            // item type fails the cast.
            out.add(o instanceof User ? ((User) o).getFullName() : ((MenuListObject) o).getText());
        }
        return out;
    }

    /** The list of the profile's page (0 details, 1 friends). */
    static ListView page(ActivityProfile profile, int index) {
        ViewPager pager = (ViewPager) profile.findViewById(R.id.activity_profile_viewPager);
        // The page fragment's root view is cast to ListView, so each page's view must be the list
        // itself.
        return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    @Test
    public void detailsPageShowsTheUsersNameAndRows() {
        TestSupport.logIn("honey@example.com", "secret10");
        ListView details = page(TestSupport.start(ActivityProfile.class), 0);
        // The name header shows the last name before the first name.
        assertEquals("Kovács Péter", ((TextView) details.findViewById(R.id.fragment_profile_name)).getText().toString());
        // The expected rows follow the details page's own order: e-mail, gender, birth year,
        // address, phone, opening hours and description.
        assertEquals(List.of("honey@example.com", string(R.string.reg_gender_male), "1970",
                "2092 Budakeszi, Fő utca 12.", "+36 30 111 1010", "H-P 8-16, Szo 8-12",
                "Családi méhészet a Budai-hegyekben, akác- és virágméz."), rows(details));
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.fragment_profile_badge_container)).getChildCount());
    }

    @Test
    public void friendsPageLoadsInPagesFiltersAndInvites() {
        // The token must be set before the profile starts, because the friends page reads it when
        // it loads.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-anna", new Date(Long.MAX_VALUE)));
        TestSupport.logIn("anna@example.com", "secret1");
        ListView friends = page(TestSupport.start(ActivityProfile.class), 1);
        // The first page brings 25 friends.
        TestSupport.waitUntil("first page", () -> rows(friends).size() == 25);
        assertEquals(List.of("Nagy Béla", "Tóth Csilla"), rows(friends).subList(0, 2));
        // Selecting the last position scrolls to the end of the list, which asks for the next
        // page; 4 more friends bring the total to 29.
        friends.setSelection(friends.getCount() - 1);
        TestSupport.waitUntil("second page", () -> rows(friends).size() == 29);
        assertEquals(List.of("Barát Zoltán", "Barát Edit", "Barát Imre", "Barát Judit"), rows(friends).subList(25, 29));
        assertEquals(0, friends.getFooterViewsCount()); // a short page ends the paging
        ((EditText) friends.getAdapter().getView(0, null, friends)).setText("tóth");
        // Adapter position 0 is the filter field. Typing lower-case "tóth" narrows the list to the
        // single name that matches it.
        TestSupport.waitUntil("filter", () -> rows(friends).equals(List.of("Tóth Csilla")));
        // Position 1 is the first row after the filter header, which is the only friend left after
        // filtering.
        friends.performItemClick(null, 1, 0);
        // Confirming the dialog sends the invitation; the success toast arrives asynchronously,
        // hence the wait below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String sent = string(R.string.invitation_dialog_invite_friend_succeded);
        TestSupport.waitUntil("invitation", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void friendsPageWithoutFacebookTokenShowsMessageAndRequestsNothing() throws Exception {
        TestSupport.logIn("anna@example.com", "secret1");
        ListView friends = page(TestSupport.start(ActivityProfile.class), 1);
        // Sleeping and then idling the main looper gives any posted work a chance to run before
        // the page is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.exception_non_valid_fb_session),
                ((TextView) friends.getAdapter().getView(0, null, friends).findViewById(R.id.layout_list_loading_text)).getText().toString());
        assertEquals(List.of(), rows(friends));
        assertEquals(0, friends.getFooterViewsCount());
    }

    @Test
    public void quitInTheDrawerLogsOutAndOpensLogin() {
        TestSupport.logIn("anna@example.com", "secret1");
        ActivityProfile profile = TestSupport.start(ActivityProfile.class);
        for (Fragment f : profile.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentMenu) ((ListFragment) f).getListView().performItemClick(null, 5, 5); // "quit"
        assertLoggedOutToLogin(profile);
    }

    /** No user, no stored id and key, and the login screen opened. */
    static void assertLoggedOutToLogin(android.app.Activity from) {
        assertNull(UserManager.getInstance().getUser());
        // This takes the next started intent off the queue, so callers must not have read it
        // already.
        assertEquals(ActivityLogin.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        // Mode 0 is Context.MODE_PRIVATE. Both the stored id and the stored key must be gone.
        android.content.SharedPreferences prefs = from.getSharedPreferences(PreferenceManager.APP_PREFERENCES, 0);
        assertNull(prefs.getString(PreferenceManager.MY_ID, null));
        assertNull(prefs.getString(PreferenceManager.PUBLIC_KEY, null));
    }

    static String string(int id) {
        // Resolves strings against the test application instead of an activity, so it works before
        // any screen is started.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
