/*
 * Walks through the producer screen's five pager pages for producer "10": profile, products with
 * category and type filters, contact with a map marker, about text, and ratings. It also sends new
 * ratings. The public static helpers start the screen on a chosen page, read text views and pick
 * spinner items as a user would, waiting where the screen fills later. Saving a rating finishes
 * the screen and starts it again, so saveAndReload follows the recorded intent to a fresh activity
 * on page 4.
 */
package com.lorbevel.km30.hu.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lorbevel.km30.hu.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hu.km30.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityProducerTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.logIn("anna@example.com", "secret1");
    }

    /** Opens the producer screen as home's map and list do, and swipes to the page. */
    public static ActivityProducer open(Intent intent, int page) {
        ActivityProducer a = Robolectric.buildActivity(ActivityProducer.class, intent).setup().get();
        // The profile name view exists only once the producer has loaded, so its presence ends the
        // wait.
        TestSupport.waitUntil("producer", () -> a.findViewById(R.id.producer_profile_name) != null);
        ((ViewPager) a.findViewById(R.id.activity_producer_viewPager)).setCurrentItem(page);
        TestSupport.waitUntil("page", () -> true);
        return a;
    }

    public static ActivityProducer open(String id, int page) {
        return open(new Intent().putExtra(ActivityProducer.PRODUCER_ID, id), page);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks a spinner item as a user does and lets the selection reach the screen. */
    public static ListView pick(Activity a, int spinner, int position) {
        Spinner s = (Spinner) a.findViewById(spinner);
        // Items arrive later; without this wait setSelection could point past the end of the list.
        TestSupport.waitUntil("spinner items", () -> s.getCount() > position);
        s.setSelection(position);
        // The selection reaches the screen afterwards, so the test waits until the spinner reports
        // it.
        TestSupport.waitUntil("selection", () -> s.getSelectedItemPosition() == position);
        return (ListView) a.findViewById(R.id.fragment_producer_products_list);
    }

    private static Dialog rateDialog(Activity a) {
        a.findViewById(R.id.fragment_producer_rating_button).performClick();
        // The latest dialog Robolectric recorded is the one the rating button just opened.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the save button; a sent rating reloads the screen, which is opened again on its ratings page. */
    private static ActivityProducer saveAndReload(Activity a, Dialog d) {
        d.findViewById(R.id.dialog_rate_save_button).performClick();
        TestSupport.waitUntil("reload", a::isFinishing);
        // Page 4 is the ratings page, counting from zero.
        return open(shadowOf(a).getNextStartedActivity(), 4);
    }

    @Test
    public void producerScreenShowsItsFivePagesAndTakesARating() {
        ActivityProducer a = open("10", 0);
        assertEquals("Kovács Péter", text(a, R.id.producer_profile_name));
        assertEquals("Kovács Méhészet", text(a, R.id.producer_profile_sub_name));
        assertEquals("2", text(a, R.id.producer_profile_rating_count));
        ViewGroup stars = (ViewGroup) a.findViewById(R.id.producer_profile_rating_bar); // 4.5: the fifth star half
        // Child 4 is the fifth star, which must use the half-star drawable.
        assertEquals(R.drawable.ertekeles_csillag_fel, shadowOf(((ImageView) stars.getChildAt(4)).getDrawable()).getCreatedFromResId());
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.producer_profile_badge_container)).getChildCount());
        a.findViewById(R.id.producer_profile_phone_button).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the phone number as a tel: URI with its spaces kept.
        assertEquals("tel:+36 30 111 1010", dial.getData().toString());

        a = open("10", 1);
        // Category position 4 (Méz) narrows the list to two products, and type position 1 narrows
        // it to one.
        assertEquals(2, pick(a, R.id.fragment_producer_products_spinner_category, 4).getCount()); // Méz
        ListView list = pick(a, R.id.fragment_producer_products_spinner_type, 1); // Akácméz
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        // Tapping the row starts ActivityProduct for product "101".
        assertEquals("101", shadowOf(a).getNextStartedActivity().getStringExtra(ActivityProduct.PRODUCT_ID));

        a = open("10", 2);
        assertEquals("2092 Budakeszi, Fő utca 12.", text(a, R.id.fragment_producer_contact_address));
        assertEquals("H-P 8-16, Szo 8-12", text(a, R.id.fragment_producer_contact_open_hours));
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the contact page's fragment.
        Fragment contact = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_producer_viewPager + ":2");
        SupportMapFragment map = (SupportMapFragment) contact.getChildFragmentManager().findFragmentById(R.id.fragment_producer_contact_map);
        assertEquals(new LatLng(47.5136, 18.93), map.getMap().getMarkers().get(0).getPosition());

        a = open("10", 3);
        assertEquals("Családi méhészet a Budai-hegyekben, akác- és virágméz.", text(a, R.id.fragment_producer_about_text));

        a = open("10", 4);
        assertEquals("2", text(a, R.id.fragment_producer_rating_count));
        assertEquals("4.5", text(a, R.id.fragment_producer_rating_average));
        assertEquals(2, ((ListView) a.findViewById(R.id.fragment_producer_rating_list)).getCount());
        Dialog d = rateDialog(a);
        ((ViewGroup) d.findViewById(R.id.dialog_rate_ratingbar)).getChildAt(3).performClick();
        ((EditText) d.findViewById(R.id.dialog_rate_edittext)).setText("Finom");
        a = saveAndReload(a, d);
        assertEquals("3", text(a, R.id.fragment_producer_rating_count));
        ListView ratings = (ListView) a.findViewById(R.id.fragment_producer_rating_list);
        // The new rating is the third row, index 2.
        View row = ratings.getAdapter().getView(2, null, ratings);
        assertEquals("Finom", ((TextView) row.findViewById(R.id.fragment_producer_rating_item_comment)).getText().toString());
        assertEquals("Kovács Anna", ((TextView) row.findViewById(R.id.fragment_producer_rating_item_name)).getText().toString());
        Object holder = row.getTag(); // it adds the picture's layout listener
        // Passing the row back as convertView must return the same holder, so the adapter reuses
        // it rather than building a new one.
        assertSame(holder, ratings.getAdapter().getView(0, row, ratings).getTag()); // a row recycled while scrolling
    }

    @Test
    public void rateDialogRefusesAMissingStarAndSendsTheChosenWholeStars() {
        ActivityProducer a = open("10", 4);
        Dialog d = rateDialog(a);
        // Saving with no star chosen must be refused.
        d.findViewById(R.id.dialog_rate_save_button).performClick();
        TestSupport.waitUntil("an answer, if any", () -> true);
        // The refusal shows the rating prompt as a toast and leaves both dialog and screen open.
        assertEquals(a.getString(R.string.dialog_rate_producer), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertFalse(a.isFinishing());

        ViewGroup stars = (ViewGroup) d.findViewById(R.id.dialog_rate_ratingbar);
        stars.getChildAt(4).performClick();
        stars.getChildAt(1).performClick(); // the last tap counts: two stars
        a = saveAndReload(a, d);
        assertEquals("3", text(a, R.id.fragment_producer_rating_count)); // the refused tap sent nothing
        // 11 / 3 is 3.666…, shown with one decimal.
        assertEquals("3.7", text(a, R.id.fragment_producer_rating_average)); // (5 + 4 + 2) / 3
    }
}
