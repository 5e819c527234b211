/*
 * Robolectric tests for registration. Setup opens ActivityLogin, presses register and builds
 * ActivityRegister from the intent that started, keeping it in reg for each test. The helpers fill
 * the user and producer parts of the form, pick badges from the badge dialog, and hand the results
 * of started activities (the map picker and the banner picture) back to reg. The tests register a
 * user and a producer and then log in as them to read what was stored. They also check each
 * validation message, a refusal from the server, the terms link and the required-field markers,
 * including how the same fields become optional on the profile edit screen.
 */
package com.lorbevel.km30.hu.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lorbevel.km30.hu.TestSupport;
import com.lorbevel.km30.hu.UI.StyledCheckBox;
import com.lorbevel.km30.hu.UI.StyledEditText;
import com.lorbevel.km30.hu.UI.StyledSpinner;
import com.lorbevel.km30.hu.fragments.FragmentRegisterProducer;
import com.lorbevel.km30.hu.interfaces.Validator.ValidationResult;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.User;
import com.lorbevel.km30.hu.objects.UserProducer;
import com.lorbevel.km30.hu.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import hu.km30.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityRegisterTest {

    /**
     * Built anew in each setUp, so every test starts from an empty form.
     */
    private ActivityRegister reg;

    @Before
    public void setUp() {
        TestSupport.server();
        ActivityLogin login = TestSupport.start(ActivityLogin.class);
        login.registerPressed(null);
        Intent started = shadowOf(login).getNextStartedActivity();
        // Checks that the login screen's register action targets ActivityRegister before building
        // from its intent.
        assertEquals(ActivityRegister.class.getName(), started.getComponent().getClassName());
        reg = Robolectric.buildActivity(ActivityRegister.class, started).setup().get();
    }

    private <T extends View> T view(int id) {
        // An unchecked cast: the caller's target type chooses T, and a wrong type fails with a
        // ClassCastException at the assignment.
        return (T) reg.findViewById(id);
    }

    private void type(int id, String text) {
        this.<EditText>view(id).setText(text);
    }

    private void fillUser(String email) {
        type(R.id.fragment_register_edit_user_first_name, "Nóra");
        type(R.id.fragment_register_edit_user_last_name, "Tóth");
        type(R.id.fragment_register_edit_user_email, email);
        type(R.id.fragment_register_edit_user_zip_code, "1011");
        type(R.id.fragment_register_edit_user_password1, "pw1");
        type(R.id.fragment_register_edit_user_password2, "pw1");
        // After fillUser the form passes user validation, so each test can break one field at a
        // time.
        this.<CheckBox>view(R.id.fragment_register_checkbox_user_accept_conditions).setChecked(true);
    }

    private void fillProducer() {
        type(R.id.fragment_register_edit_producer_company_name, "Tóth Tanya");
        type(R.id.fragment_register_edit_producer_address, "1011 Budapest, Fő utca 1.");
        type(R.id.fragment_register_edit_producer_phone_prefix, "+36");
        // The prefix and the number are stored joined, as "+36301234567", which the producer test
        // reads back.
        type(R.id.fragment_register_edit_producer_phone, "301234567");
    }

    private void register() {
        // Calls the click handler directly with the button as its view instead of clicking it.
        reg.registerPressed(view(R.id.fragment_register_button_register));
    }

    private void registerAndClose() {
        register();
        // The screen finishes only once registration succeeds.
        TestSupport.waitUntil("registered", () -> reg.isFinishing());
    }

    /**
     * Clicks the button and takes the intent it started. With a non-null result, that result is
     * delivered as RESULT_OK and matched to the started intent; with null, the intent is only
     * returned, so the caller can build the started activity itself.
     */
    private Intent handBack(int buttonId, Intent result) {
        view(buttonId).performClick();
        Intent started = shadowOf(reg).getNextStartedActivity();
        if (result != null) shadowOf(reg).receiveResult(started, Activity.RESULT_OK, result);
        return started;
    }

    private void pickFirstBadge() {
        // The dialog shown before is remembered, so the wait can tell when the new badge dialog
        // appears, which may happen only after loading.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        reg.badgePressed(null);
        TestSupport.waitUntil("badge dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Both calls pick position 0; the producer test later expects badge ids 1 and 2, in that
        // order.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void registersAUserWhoCanThenLogIn() {
        fillUser("nora@example.com");
        // Gender position 2 is stored as gender 2. Year position 61 is stored as the selected item
        // itself, which is compared below.
        this.<Spinner>view(R.id.fragment_register_edit_user_gender).setSelection(2);
        Spinner year = view(R.id.fragment_register_edit_user_DOB_year);
        year.setSelection(61);
        registerAndClose();
        TestSupport.logIn("nora@example.com", "pw1");
        User u = UserManager.getInstance().getUser();
        assertFalse(u.isProducer());
        assertEquals("Nóra Tóth 1011 2", u.getFirstName() + " " + u.getLastName() + " " + u.getZipCode() + " " + u.getGender());
        // Only the selected birth year is compared, not the spinner position, so the check holds
        // for whatever years the spinner lists.
        assertEquals(year.getSelectedItem(), u.getBirthOfYear());
    }

    @Test
    public void registersAProducerWithBadgesLocationAndBanner() {
        // The producer section starts hidden, and its header button shows it.
        assertTrue(reg.getSupportFragmentManager().findFragmentById(R.id.activity_register_fragment_producer).isHidden());
        view(R.id.activity_register_producer_header_button).performClick();
        // Showing the fragment is committed through the main looper; idling runs it before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reg.getSupportFragmentManager().findFragmentById(R.id.activity_register_fragment_producer).isHidden());
        fillUser("tanya@example.com");
        fillProducer();
        pickFirstBadge();
        pickFirstBadge();

        Intent map = handBack(R.id.btn_map, null);
        ActivityProducerLocation location = Robolectric.buildActivity(ActivityProducerLocation.class, map).setup().get();
        ((SupportMapFragment) location.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().longPress(new LatLng(47.25, 19.5));
        location.findViewById(R.id.add_position_button).performClick();
        // The add button sets the picked point as the result and finishes the picker.
        assertTrue(location.isFinishing());
        shadowOf(reg).receiveResult(map, Activity.RESULT_OK, shadowOf(location).getResultIntent());

        // The banner's result carries a 4 by 4 bitmap under the "data" extra.
        handBack(R.id.fragment_register_edit_producer_banner, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        registerAndClose();

        TestSupport.logIn("tanya@example.com", "pw1");
        UserProducer p = (UserProducer) UserManager.getInstance().getUser();
        assertEquals("Tóth Tanya +36301234567", p.getCompanyName() + " " + p.getPhone());
        assertEquals(2, p.getBadges().size());
        assertEquals("1 2", p.getBadges().get(0).getBadgeID() + " " + p.getBadges().get(1).getBadgeID());
        assertEquals(new LatLng(47.25, 19.5), p.getLocation());
        // The failure message is the stored value, so a wrong banner address is shown directly.
        assertTrue(p.getBannerPicture(), p.getBannerPicture().startsWith("https://www.service.example/pictures/upload-"));
    }

    @Test
    public void termsLinkOpensThePrivacyPolicy() {
        // Called directly with a null view.
        reg.OnTermsAndConditions(null);
        Intent i = shadowOf(reg).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertTrue(i.getDataString().startsWith(Constants.WEBPAGE_HOST));
    }

    private void assertRefused(int message) {
        register();
        // The toast is read right after register(), so only validation messages raised during the
        // call count here.
        assertEquals(reg.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachValidationResultShowsItsMessageAndSendsNothing() {
        // fillUser is run again before each case, so only the field broken next differs from a
        // valid form.
        fillUser("nora@example.com");
        type(R.id.fragment_register_edit_user_password2, "other");
        assertRefused(R.string.exception_passwords_do_not_match);
        fillUser("nora@example.com");
        type(R.id.fragment_register_edit_user_zip_code, "");
        assertRefused(R.string.exception_blank_required_fields);
        fillUser("nora@example.com");
        this.<CheckBox>view(R.id.fragment_register_checkbox_user_accept_conditions).setChecked(false);
        assertRefused(R.string.exception_not_accepted_conditions);
        fillUser("nora@example.com");
        fillProducer();
        type(R.id.fragment_register_edit_producer_phone, "");
        assertRefused(R.string.exception_blank_required_fields);
        // Waiting 1.5 s gives any late toast from a request that reached the server time to show.
        // Exactly 4 toasts, one per refused case, shows that none of them was sent.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitUntil("a while", () -> System.currentTimeMillis() > end);
        assertEquals(4, ShadowToast.shownToastCount());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void serverRefusalShowsItsText() {
        fillUser("anna@example.com");
        register();
        // Waits until more than one toast has been shown, then expects the latest to be the
        // server's text for an e-mail address already in use.
        TestSupport.waitUntil("refusal", () -> ShadowToast.shownToastCount() > 1);
        assertEquals("The e-mail address anna@example.com is already registered.", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void requiredFieldsAndProducerSectionRules() {
        StyledEditText first = view(R.id.fragment_register_edit_user_first_name);
        StyledEditText pw = view(R.id.fragment_register_edit_user_password1);
        View required = view(R.id.fragment_register_user_layout_required_fields);
        // Required fields end their hint with "*" and sit inside the required-fields layout.
        assertTrue(first.isRequired() && pw.isRequired() && first.getHint().toString().endsWith("*"));
        assertEquals(required, first.getParent());
        assertEquals(required, pw.getParent());
        StyledSpinner year = view(R.id.fragment_register_edit_user_DOB_year);
        assertFalse(year.isRequired());
        // Whether a field is required follows its "required" tag each time setRequiredHint runs.
        // For the spinner, this also sets the please_choose prompt.
        year.setTag("required");
        year.setRequiredHint();
        assertTrue(year.isRequired() && reg.getString(R.string.please_choose).equals(year.getPrompt()));
        // The optional fields' layout is gone on the registration form.
        assertEquals(View.GONE, view(R.id.fragment_register_user_layout_non_required_fields).getVisibility());
        StyledCheckBox terms = view(R.id.fragment_register_checkbox_user_accept_conditions);
        assertFalse(terms.isRequired());
        terms.setTag("required");
        terms.setRequiredHint();
        assertTrue(terms.isRequired() && terms.getText().toString().endsWith("*"));
        // Clearing the tag and applying the hint again removes the star.
        terms.setTag(null);
        terms.setRequiredHint();
        assertFalse(terms.getText().toString().endsWith("*"));
        assertTrue(this.<StyledEditText>view(R.id.fragment_register_edit_producer_company_name).getHint().toString().endsWith("*"));
        assertFalse(this.<StyledEditText>view(R.id.fragment_register_edit_producer_open_hours).getHint().toString().endsWith("*"));

        FragmentRegisterProducer producer = (FragmentRegisterProducer) reg.getSupportFragmentManager().findFragmentById(R.id.activity_register_fragment_producer);
        // An empty producer section gives NO_CONTENT, which differs from any error result; the
        // filled section gives OK.
        assertEquals(ValidationResult.NO_CONTENT, producer.validate());
        fillProducer();
        assertEquals(ValidationResult.OK, producer.validate());

        TestSupport.logIn("anna@example.com", "secret1");
        ActivityProfileUpdate update = TestSupport.start(ActivityProfileUpdate.class);
        StyledEditText updatePw = (StyledEditText) update.findViewById(R.id.fragment_register_edit_user_password1);
        // On the profile edit screen the password is optional, has no star and moves to the
        // optional layout.
        assertFalse(updatePw.isRequired() || updatePw.getHint().toString().endsWith("*"));
        assertEquals(update.findViewById(R.id.fragment_register_user_layout_non_required_fields), updatePw.getParent());
    }
}
