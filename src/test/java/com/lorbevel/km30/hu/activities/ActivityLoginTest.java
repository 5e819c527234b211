/*
 * Drives the login screen under Robolectric, after the server setup from TestSupport.server(). It
 * covers each way in: a stored id and key, email and password, a Facebook token, and the
 * forgotten-password request. A successful path is judged by the activity finishing and the next
 * started activity being ActivityHome. A failed path is judged by a shake on the password field, a
 * toast, or no started activity. Answers that arrive later are awaited with TestSupport.waitUntil
 * on a visible outcome, and fill() starts a fresh screen with both fields typed before a handler
 * is called directly.
 */
package com.lorbevel.km30.hu.activities;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.lorbevel.km30.hu.TestSupport;
import com.lorbevel.km30.hu.managers.PreferenceManager;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.Callable;

import hu.km30.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    /**
     * Runs before every test, so each case starts from the server setup rather than from state
     * left by an earlier case.
     */
    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void launcherShowsItsFields() {
        // setup() takes the activity through create, start and resume, so the visibility checked
        // is that of a fully shown screen.
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_login_edit_user).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_login_edit_password).getVisibility());
    }

    @Test
    public void storedIdAndKeyLogInByThemselvesAndOpenHome() {
        // The id and key are written under the keys the app reads before the activity exists, and
        // commit() writes synchronously, so they are present when setup() creates the screen.
        RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceManager.APP_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(PreferenceManager.MY_ID, "1").putString(PreferenceManager.PUBLIC_KEY, "key-anna").commit();
        final ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // The stored-key login answers later, so the test waits for the screen to finish before
        // asking which activity it started.
        TestSupport.waitUntil("home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(ActivityHome.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goodCredentialsOpenHome() {
        ActivityLogin activity = TestSupport.logIn("anna@example.com", "secret1");
        assertTrue(activity.isFinishing());
        assertHomeStarted(activity);
    }

    @Test
    public void wrongPasswordShakesThePasswordField() {
        // Same email as goodCredentialsOpenHome but a different password, so the login is refused.
        ActivityLogin activity = fill("anna@example.com", "secret2");
        // The click handler is called directly with a null View, so it must not depend on its
        // argument.
        activity.loginPressed(null);
        final View password = activity.findViewById(R.id.fragment_login_edit_password);
        // The shake starts only once the refusal arrives, so the wait ends when the password view
        // has recorded an animation.
        TestSupport.waitUntil("shake", () -> !shadowOf(password).getAnimations().isEmpty());
        Animation shake = shadowOf(password).getAnimations().get(0);
        // A TranslateAnimation driven by a CycleInterpolator moves the field back and forth; type,
        // interpolator and the 500 ms duration are all pinned.
        assertTrue(shake instanceof TranslateAnimation && shake.getInterpolator() instanceof CycleInterpolator);
        assertEquals(500, shake.getDuration());
        // A refusal must leave the user logged out, the screen open and no next activity recorded.
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsSendNothing() {
        // A one-element array lets the anonymous listener set a flag the test reads, since
        // captured locals must be effectively final.
        final boolean[] started = {false};
        UserManager.getInstance().registerListener(new UserManager.UserManagerLoginListener() {
            public void userStartedLogin() { started[0] = true; }
            public void userLoggedIn(User user) { }
            public void userFailedToLogIn(boolean credentials) { }
            public void userLoggedOut() { }
        });
        // Three cases: both fields empty, password missing, email missing; each must be rejected
        // before any login starts.
        for (String[] fields : new String[][] {{"", ""}, {"anna@example.com", ""}, {"", "secret1"}}) {
            ActivityLogin activity = fill(fields[0], fields[1]);
            activity.loginPressed(null);
            // Runs the main looper's queued tasks, so a login started through a posted task would
            // have set the flag before the assertion.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertFalse(started[0]);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void forgottenPasswordShowsTheServersOrTheAppsMessage() {
        // The password is left empty because the reset request uses only the email.
        ActivityLogin activity = fill("anna@example.com", "");
        activity.OnRememberPasswordPressed(null);
        // The reset answer comes from the server, so the test waits for its toast before comparing
        // the text.
        TestSupport.waitUntil("reset answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("A new password has been sent to anna@example.com", ShadowToast.getTextOfLatestToast());

        // With an empty email, the app's own invalid-email string is expected right after the
        // call, with no wait.
        fill("", "").OnRememberPasswordPressed(null);
        assertEquals(activity.getString(R.string.password_remember_invalidemail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookTokenLogsInThroughTheServer() {
        // The expiry, Long.MAX_VALUE / 2 milliseconds after the epoch, lies far in the future, so
        // the token counts as current.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-anna", new Date(Long.MAX_VALUE / 2)));
        final ActivityLogin activity = fill("", "");
        activity.facebookPressed(null);
        TestSupport.waitUntil("home", activity::isFinishing);
        // The token logs in the user with ID "1", the same id the stored-key test writes.
        assertEquals("1", UserManager.getInstance().getUser().getID());
        assertHomeStarted(activity);
    }

    @Test
    public void facebookWithoutTokenIsCancelled() {
        ActivityLogin activity = fill("", "");
        activity.facebookPressed(null);
        TestSupport.waitUntil("cancel", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.exception_login_cancelled), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Each call starts a separate login screen through TestSupport.start and types both fields.
     * This is why the forgotten-password test can use a second screen for the empty-email case.
     */
    private static ActivityLogin fill(String email, String password) {
        ActivityLogin activity = TestSupport.start(ActivityLogin.class);
        ((EditText) activity.findViewById(R.id.fragment_login_edit_user)).setText(email);
        ((EditText) activity.findViewById(R.id.fragment_login_edit_password)).setText(password);
        return activity;
    }

    /**
     * If no activity was started, getNextStartedActivity() returns null and the check fails with a
     * NullPointerException rather than an assertion message.
     */
    private static void assertHomeStarted(ActivityLogin activity) {
        assertEquals(ActivityHome.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
