package com.lorbevel.km30.hu;

import android.app.Activity;
import android.os.Looper;

import com.facebook.AccessToken;
import com.lorbevel.km30.hu.activities.ActivityLogin;
import com.lorbevel.km30.hu.activities.ActivityProducerLocation;
import com.lorbevel.km30.hu.helper.ImageLoader;
import com.lorbevel.km30.hu.managers.BadgeManager;
import com.lorbevel.km30.hu.managers.CategoryManager;
import com.lorbevel.km30.hu.managers.PreferenceManager;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.moduls.GPSController;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import hu.km30.R;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the server stand-in with its seeded data, a clean app state, and waiting for
 * answers that arrive on the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** The running server, put back to its seed; the app's singletons are cleared as on a new start. */
    public static ApiServer server() {
        ApiServer server = ApiServer.start();
        server.reset();
        clear(UserManager.class, "uniqInstance");
        clear(PreferenceManager.class, "instance");
        clear(BadgeManager.class, "uniqInstance");
        clear(CategoryManager.class, "uniqInstance");
        clear(GPSController.class, "instance");
        clear(ImageLoader.class, "instance");
        clear(ActivityProducerLocation.class, "location");
        AccessToken.setCurrentAccessToken(null);
        return server;
    }

    private static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        fail("timed out waiting for " + what);
    }

    /** Logs in through the login screen, as a user does, and returns that screen. */
    public static ActivityLogin logIn(String email, String password) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.fragment_login_edit_user)).setText(email);
        ((android.widget.EditText) login.findViewById(R.id.fragment_login_edit_password)).setText(password);
        login.loginPressed(null);
        waitUntil("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserManager.getInstance().isLoggedIn();
            }
        });
        return login;
    }

    public static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }
}
