/*
 * Robolectric tests for the profile edit screen, which shows the registration form's fields. They
 * check the prefilled values for a plain user and a producer, the validation toasts, saving,
 * account deletion both when the server accepts it and when it refuses, and turning a plain user
 * into a producer at a point picked in ActivityProducerLocation. The helpers read a field's value
 * (a spinner's selection or a view's text), type into fields, and press save while capturing the
 * toast. A save that passes validation is observed by waiting until the activity finishes, and the
 * saved values are read back from UserManager's current user.
 */
package com.lorbevel.km30.hu.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lorbevel.km30.hu.TestSupport;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.UserProducer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import apiserver.ApiServer;
import hu.km30.R;

import static com.lorbevel.km30.hu.activities.ActivityProfileTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityProfileUpdateTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    private static String text(ActivityProfileUpdate a, int id) {
        android.view.View v = a.findViewById(id);
        // Spinners report their selected item; every other view id given here must be a TextView,
        // or the cast fails.
        return v instanceof Spinner ? ((Spinner) v).getSelectedItem().toString() : ((TextView) v).getText().toString();
    }

    private static void type(ActivityProfileUpdate a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Presses save; returns the validation toast, if any. */
    private static String save(ActivityProfileUpdate a) {
        // Resetting first makes a null result mean that this press showed no toast, so a toast
        // from an earlier press cannot be mistaken for it.
        ShadowToast.reset();
        a.findViewById(R.id.fragment_register_button_register).performClick();
        // The toast is read right after the click, so only messages raised while handling the
        // click count; a reply from the server would come later.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void editFromTheProfileMenuIsPrefilledValidatedAndSaved() {
        TestSupport.logIn("anna@example.com", "secret1");
        // Keeping the controller lets the test pause and resume the profile after the edit is
        // saved.
        ActivityController<ActivityProfile> profile = Robolectric.buildActivity(ActivityProfile.class).setup();
        shadowOf(profile.get()).clickMenuItem(R.id.menu_profile_edit);
        // The intent that the edit menu item started is used to build the edit screen, just as the
        // system would start it.
        ActivityProfileUpdate update = Robolectric.buildActivity(ActivityProfileUpdate.class,
                shadowOf(profile.get()).getNextStartedActivity()).setup().get();
        assertEquals("Anna", text(update, R.id.fragment_register_edit_user_first_name));
        assertEquals("Kovács", text(update, R.id.fragment_register_edit_user_last_name));
        assertEquals("anna@example.com", text(update, R.id.fragment_register_edit_user_email));
        assertEquals("1011", text(update, R.id.fragment_register_edit_user_zip_code));
        assertEquals(string(R.string.reg_gender_female), text(update, R.id.fragment_register_edit_user_gender));
        assertEquals("1990", text(update, R.id.fragment_register_edit_user_DOB_year));

        // Clearing a required field must stop the save before anything is sent.
        type(update, R.id.fragment_register_edit_user_first_name, "");
        assertEquals(string(R.string.exception_blank_required_fields), save(update));
        type(update, R.id.fragment_register_edit_user_first_name, "Annamária");
        save(update);
        // The screen finishes only after a save succeeds, so waiting for this stands in for
        // waiting on the server.
        TestSupport.waitUntil("saved", update::isFinishing);
        // Pausing and then resuming the profile makes it show the changed user. The name reads
        // last name first, followed by the new first name.
        profile.pause().resume();
        assertEquals("Kovács Annamária", ((TextView) ActivityProfileTest.page(profile.get(), 0).findViewById(R.id.fragment_profile_name)).getText().toString());
    }

    @Test
    public void deleteAfterConfirmationRemovesTheAccountAndLogsOut() {
        TestSupport.logIn("anna@example.com", "secret1");
        ActivityProfileUpdate update = TestSupport.start(ActivityProfileUpdate.class);
        update.findViewById(R.id.fragment_register_button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirmed deletion posted, so the logout can be
        // checked without waiting.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityProfileTest.assertLoggedOutToLogin(update);
        ActivityLogin login = TestSupport.start(ActivityLogin.class);
        ((EditText) login.findViewById(R.id.fragment_login_edit_user)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.fragment_login_edit_password)).setText("secret1");
        // The login handler is called directly with a null view, and the old credentials must now
        // be refused.
        login.loginPressed(null);
        TestSupport.waitUntil("refusal", () -> "Wrong e-mail address or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void aRefusedDeleteStillLogsOut() throws Exception {
        TestSupport.logIn("anna@example.com", "secret1");
        ActivityProfileUpdate update = TestSupport.start(ActivityProfileUpdate.class);
        // Reflection reaches the private users map of the instance returned by ApiServer.start().
        // Removing key "1" there makes the server refuse the delete.
        Field users = ApiServer.class.getDeclaredField("users");
        users.setAccessible(true);
        ((Map<?, ?>) users.get(ApiServer.start())).remove("1"); // the account is already gone on the server
        update.findViewById(R.id.fragment_register_button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's refusal text is shown, yet the app still logs out locally, as checked on
        // the next line.
        TestSupport.waitUntil("refusal", () -> "No such user: 1".equals(ShadowToast.getTextOfLatestToast()));
        ActivityProfileTest.assertLoggedOutToLogin(update);
    }

    @Test
    public void producerFormIsPrefilledAndSavedWithItsLocationAndBadges() {
        TestSupport.logIn("honey@example.com", "secret10");
        ActivityProfileUpdate update = TestSupport.start(ActivityProfileUpdate.class);
        assertEquals("Kovács Méhészet", text(update, R.id.fragment_register_edit_producer_company_name));
        // The producer's two stored badges come back as two views in the badge layout.
        assertEquals(2, ((ViewGroup) update.findViewById(R.id.fragment_register_layout_producer_badge)).getChildCount());
        type(update, R.id.fragment_register_edit_producer_open_hours, "H-Szo 8-18");
        assertEquals(null, save(update)); // the hidden phone prefix is not asked for
        TestSupport.waitUntil("saved", update::isFinishing);
        UserProducer saved = (UserProducer) UserManager.getInstance().getUser();
        assertEquals("H-Szo 8-18", saved.getOpenHours());
        assertEquals("+36 30 111 1010", saved.getPhone()); // no prefix added
        // The latitude comes from the stored profile, because the map was not used; it is compared
        // within 1e-6.
        assertEquals(47.5136, saved.getLatitude(), 1e-6);
        assertEquals(2, saved.getBadges().size());
    }

    @Test
    public void plainUserBecomesAProducerAtThePointPickedOnTheMap() {
        TestSupport.logIn("bela@example.com", "secret2");
        ActivityProfileUpdate update = TestSupport.start(ActivityProfileUpdate.class);
        // The map button starts the location picker. Its intent both builds
        // ActivityProducerLocation and is passed back with the result, so the result matches the
        // request that started it.
        update.findViewById(R.id.btn_map).performClick();
        Intent map = shadowOf(update).getNextStartedActivity();
        ActivityProducerLocation location = Robolectric.buildActivity(ActivityProducerLocation.class, map).setup().get();
        GoogleMap googleMap = ((SupportMapFragment) location.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // A plain user has no stored location, so the map starts with no marker.
        assertTrue(googleMap.getMarkers().isEmpty());
        // The long press places the point, and the add button returns it as the picker's result.
        googleMap.longPress(new LatLng(47.25, 19.5));
        location.findViewById(R.id.add_position_button).performClick();
        shadowOf(update).receiveResult(map, Activity.RESULT_OK, shadowOf(location).getResultIntent());
        type(update, R.id.fragment_register_edit_producer_company_name, "Nagy Kertészet");
        type(update, R.id.fragment_register_edit_producer_address, "6000 Kecskemét, Kert utca 2.");
        // The phone number is typed without a prefix, and validation still passes.
        type(update, R.id.fragment_register_edit_producer_phone, "301234567");
        assertEquals(null, save(update));
        TestSupport.waitUntil("saved", update::isFinishing);
        UserProducer saved = (UserProducer) UserManager.getInstance().getUser();
        assertEquals("Nagy Kertészet", saved.getCompanyName());
        assertEquals(47.25, saved.getLatitude(), 1e-6);
        assertEquals(19.5, saved.getLongitude(), 1e-6);
    }

    @Test
    public void invalidFormsShowTheirMessageAndStayOpen() {
        TestSupport.logIn("anna@example.com", "secret1");
        ActivityProfileUpdate update = TestSupport.start(ActivityProfileUpdate.class);
        // Filling only the first password field makes the two fields differ.
        type(update, R.id.fragment_register_edit_user_password1, "new1");
        assertEquals(string(R.string.exception_passwords_do_not_match), save(update));
        // Each step fixes the previous failure and then causes the next one, so every toast shows
        // a single check on its own: the password mismatch, then the terms, then the producer
        // fields left blank once the company name is filled.
        type(update, R.id.fragment_register_edit_user_password2, "new1");
        CheckBox terms = (CheckBox) update.findViewById(R.id.fragment_register_checkbox_user_accept_conditions);
        terms.setChecked(false);
        assertEquals(string(R.string.exception_not_accepted_conditions), save(update));
        terms.setChecked(true);
        type(update, R.id.fragment_register_edit_producer_company_name, "Anna Kertje");
        assertEquals(string(R.string.exception_blank_required_fields), save(update));
        // None of the refused saves closed the screen.
        assertFalse(update.isFinishing());
    }
}
