/*
 * Exercises the product form opened from the producer's product list. It covers adding through the
 * options menu, editing a listed product, toggling the active state, choosing badges, and saving
 * while categories fail to load. The products activity is kept as an ActivityController, so
 * saveAndShowRow can pause and resume it after the form closes and then read the row again. open()
 * builds the form from the intent the list screen recorded and waits for the type spinner's
 * adapter before any field is touched. The small helpers type, click, pick badges and sum up form
 * or row state as strings.
 */
package com.lorbevel.km30.hu.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorbevel.km30.hu.TestSupport;
import com.lorbevel.km30.hu.dialogs.PreviewDialog;
import com.lorbevel.km30.hu.managers.CategoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import apiserver.ApiServer;

import hu.km30.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyProductsUpdateTest {

    private ActivityController<ActivityMyProducts> products;
    private ListView list;
    private ActivityMyProductsUpdate form;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.logIn("honey@example.com", "secret10");
        // Kept as a controller rather than the bare activity, so the test can later pause and
        // resume it.
        products = Robolectric.buildActivity(ActivityMyProducts.class).setup();
        list = (ListView) products.get().findViewById(R.id.activity_my_products_list);
    }

    private ActivityMyProductsUpdate open() {
        // The form is built from the intent the products screen tried to start, so it gets the
        // same extras, such as productID when editing.
        Intent intent = shadowOf(products.get()).getNextStartedActivity();
        form = Robolectric.buildActivity(ActivityMyProductsUpdate.class, intent).setup().get();
        // Spinner data arrive later; until the type spinner has an adapter, the form is not ready.
        TestSupport.waitUntil("categories", () -> spinner(R.id.fragment_upload_spinner_type).getAdapter() != null);
        return form;
    }

    /**
     * Unchecked cast to the caller's type; a wrong id or type fails with ClassCastException where
     * the result is used.
     */
    private <T extends View> T view(int id) {
        return (T) form.findViewById(id);
    }

    private Spinner spinner(int id) {
        return view(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
    }

    /**
     * Clearing ShadowAlertDialog's record makes the next call wait for a new dialog instead of
     * finding this one. A negative item leaves the dialog open without a choice, for tests that
     * only inspect it.
     */
    private AlertDialog pickBadge(int item) {
        click(R.id.fragment_upload_button_addbadge);
        TestSupport.waitUntil("badge dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        if (item >= 0) shadowOf(dialog).clickOnItem(item);
        return dialog;
    }

    /** Saves, waits until the form closes and returns the products screen's row count and a row: name, type, price, active icon. */
    private String saveAndShowRow(int position) {
        click(R.id.fragment_upload_button_save);
        TestSupport.waitUntil("save", form::isFinishing);
        // The test relies on this pause and resume to bring the saved product into the products
        // screen's list.
        products.pause().resume();
        View row = list.getAdapter().getView(position, null, list);
        // For example "4 Szilvalekvár Szilva 990 EUR/kg false 1": four rows, name, type, price
        // with currency and unit, inactive icon, one badge.
        return list.getCount() + " " + text(row, R.id.product_list_subtype) + " " + text(row, R.id.product_list_type) + " " + text(row, R.id.product_list_price) + " "
                + (shadowOf(((TextView) row.findViewById(R.id.product_list_distance)).getCompoundDrawables()[0]).getCreatedFromResId()
                == R.drawable.active_product) + " " + ((LinearLayout) row.findViewById(R.id.product_list_badge_container)).getChildCount();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * True only for a BitmapDrawable of exactly the given size; any other drawable or size counts
     * as no picture.
     */
    private static boolean picture(ImageView view, int width, int height) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == height;
    }

    private String activeButton() {
        TextView b = view(R.id.fragment_upload_button_activate);
        // Joins the label with the ARGB int of the background's first layer, so text and colour
        // compare as one string.
        return b.getText().toString() + ((ColorDrawable) ((LayerDrawable) b.getBackground()).getDrawable(0)).getColor();
    }

    @Test
    public void addsAProductFromTheOptionsMenu() {
        products.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_product_add));
        open();
        // No productID extra means the form was opened for a new product.
        assertNull(form.getIntent().getStringExtra("productID"));
        spinner(R.id.fragment_upload_spinner_category).setSelection(1);
        // Choosing a category reloads the type spinner later; the wait ends when its first entry
        // is "Alma", that category's first type.
        TestSupport.waitUntil("types", () -> "Alma".equals(spinner(R.id.fragment_upload_spinner_type).getAdapter().getItem(0)));
        spinner(R.id.fragment_upload_spinner_type).setSelection(2);
        type(R.id.fragment_upload_edit_name, "Szilvalekvár");
        type(R.id.fragment_upload_edit_price, "990");
        spinner(R.id.fragment_upload_spinner_currency).setSelection(1);
        type(R.id.fragment_upload_edit_unit, "kg");
        type(R.id.fragment_upload_edit_discount, "5");
        type(R.id.fragment_upload_edit_tags, "lekvár");
        type(R.id.fragment_upload_edit_description, "Házi szilvalekvár.");
        pickBadge(0);
        pickBadge(1);
        LinearLayout badges = view(R.id.fragment_upload_layout_badge_container);
        // Tapping the first of the two chosen badges removes it, leaving one.
        badges.getChildAt(0).performClick();
        assertEquals(1, badges.getChildCount());
        // A new product starts active, so one tap leaves it inactive; the saved row then shows
        // false.
        click(R.id.fragment_upload_button_activate);
        click(R.id.fragment_upload_button_modify_picture);
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser is answered with an 8 by 6 bitmap under the "data" extra, which the preview
        // and list must then show.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
        click(R.id.fragment_upload_button_preview);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof PreviewDialog);
        View shown = preview.getWindow().getDecorView();
        // Category and type are joined as "Gyümölcs/Szilva", and currency position 1 gives EUR
        // with the typed unit.
        assertEquals("Gyümölcs/Szilva Szilvalekvár 990 EUR/kg", text(shown, R.id.fragment_product_profile_category_type) + " "
                + text(shown, R.id.fragment_product_profile_name) + " " + text(shown, R.id.fragment_product_profile_price) + " "
                + text(shown, R.id.fragment_product_profile_currency_unit));
        assertTrue(picture((ImageView) shown.findViewById(R.id.fragment_product_profile_banner_pic), 8, 6));
        preview.dismiss();
        // Position 3 is the fourth row: the new product after the three listed at start.
        assertEquals("4 Szilvalekvár Szilva 990 EUR/kg false 1", saveAndShowRow(3));
        final ImageView picture = (ImageView) list.getAdapter().getView(3, null, list).findViewById(R.id.product_list_picture);
        // The list row's picture appears only after the upload, so the test waits for an 8 by 6
        // bitmap there.
        TestSupport.waitUntil("uploaded picture", () -> picture(picture, 8, 6));
    }

    @Test
    public void editsAProductFromTheList() {
        // Home loads the categories at its start, before the drawer opens this screen.
        CategoryManager.getInstance().getCategories(products.get(), null);
        TestSupport.waitUntil("categories", () -> CategoryManager.getInstance().getCategoryById("4") != null);
        // Before editing, the form shows Méz/Akácméz, HUF and two badges, and the button offers to
        // inactivate, so the product is active.
        assertEquals("Méz Akácméz HUF 2 " + products.get().getString(R.string.product_upload_inactivate_product), editRow0("Akácméz"));
        TestSupport.waitUntil("picture", () -> picture(view(R.id.fragment_upload_image_picture), 8, 8));
        type(R.id.fragment_upload_edit_name, "Akácméz extra");
        type(R.id.fragment_upload_edit_price, "2700");
        // Currency position 2 is USD, as the saved row then shows.
        spinner(R.id.fragment_upload_spinner_currency).setSelection(2);
        click(R.id.fragment_upload_button_activate);
        // The count stays 3, so the edit replaced the row rather than adding one; the unit "üveg"
        // is kept from the stored product.
        assertEquals("3 Akácméz extra Akácméz 2700 USD/üveg false 2", saveAndShowRow(0));
        // Reopening shows the saved currency, and the button now offers to activate.
        assertEquals("Méz Akácméz USD 2 " + form.getString(R.string.product_upload_activate_product), editRow0("Akácméz extra"));
    }

    @Test
    public void aProductOpensPreviewsAndSavesWhenTheCategoriesFailToLoad() throws Exception {
        // ApiServer's private categories list is reached by reflection so the server's state can
        // be changed from the test.
        Field categories = ApiServer.class.getDeclaredField("categories");
        categories.setAccessible(true);
        ((List<Object>) categories.get(ApiServer.start())).add(null); // the server now fails on GET /categories
        list.performItemClick(null, 0, 0);
        form = Robolectric.buildActivity(ActivityMyProductsUpdate.class, shadowOf(products.get()).getNextStartedActivity()).setup().get();
        // No category wait here; the form counts as ready once the product's name is loaded.
        TestSupport.waitUntil("product", () -> "Akácméz".equals(((EditText) view(R.id.fragment_upload_edit_name)).getText().toString()));
        click(R.id.fragment_upload_button_preview);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PreviewDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // The toast count is taken before saving, so the wait ends on a new toast rather than an
        // earlier one.
        int toasts = ShadowToast.shownToastCount();
        click(R.id.fragment_upload_button_save);
        TestSupport.waitUntil("the server's answer", () -> ShadowToast.shownToastCount() > toasts);
        // The server's answer arrives as a toast, and the form is still open afterwards.
        assertFalse(form.isFinishing());
    }

    /** Opens the first row's product and returns the form's category, type, currency, badge count and active button text. */
    private String editRow0(final String name) {
        // A null view and position 0 fire the list's item-click listener for the first row.
        list.performItemClick(null, 0, 0);
        open();
        assertEquals("101", form.getIntent().getStringExtra("productID"));
        TestSupport.waitUntil("product", () -> name.equals(((EditText) view(R.id.fragment_upload_edit_name)).getText().toString()));
        return spinner(R.id.fragment_upload_spinner_category).getSelectedItem() + " " + spinner(R.id.fragment_upload_spinner_type).getSelectedItem()
                + " " + spinner(R.id.fragment_upload_spinner_currency).getSelectedItem() + " "
                + ((LinearLayout) view(R.id.fragment_upload_layout_badge_container)).getChildCount() + " "
                + text(form.getWindow().getDecorView(), R.id.fragment_upload_button_activate);
    }

    @Test
    public void activeToggleAndBadgeChoiceRules() {
        products.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_product_add));
        open();
        click(R.id.fragment_upload_button_activate);
        // After the first tap the button offers to activate (pink); after the second it offers to
        // inactivate (green).
        assertEquals(form.getString(R.string.product_upload_activate_product) + form.getColor(R.color.pink), activeButton());
        click(R.id.fragment_upload_button_activate);
        assertEquals(form.getString(R.string.product_upload_inactivate_product) + form.getColor(R.color.green), activeButton());
        // The badge dialog first offers 4 choices, then 3, since a chosen badge is no longer
        // offered.
        assertEquals(4, pickBadge(0).getListView().getCount());
        assertEquals(3, pickBadge(0).getListView().getCount());
        pickBadge(0);
        pickBadge(0);
        // After four picks nothing is left, so the dialog carries the no-more-item title and the
        // form shows four badges.
        AlertDialog none = pickBadge(-1);
        assertEquals(form.getString(R.string.no_more_item), shadowOf(none).getTitle());
        assertEquals(4, ((LinearLayout) view(R.id.fragment_upload_layout_badge_container)).getChildCount());
    }
}
