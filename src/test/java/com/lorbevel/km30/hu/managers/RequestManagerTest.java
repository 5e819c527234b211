/*
 * Drives RequestManager.parseUrl and parseUrlArray, and UserManager.login, against the data served
 * after TestSupport.server(). It checks both what reaches the listener and the latest toast. Every
 * listener the tests create writes into the shared got list: a success value, an exception or a
 * login outcome. answer() blocks until one arrives and takes the oldest, so each request is
 * followed by exactly one answer() before the next. disconnect() makes later requests in the same
 * test see no network.
 */
package com.lorbevel.km30.hu.managers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lorbevel.km30.hu.TestSupport;
import com.lorbevel.km30.hu.objects.User;
import com.lorbevel.km30.hu.utils.UtilConverter;
import com.rainy.networkhelper.HTTPManager.HttpMethod;
import com.rainy.networkhelper.exception.NoInternetException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import hu.km30.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RequestManager's envelope and status rules through real server answers; the login and password rules on top. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    /**
     * Holds the answers of record() listeners and of the login listener alike, in arrival order. A
     * test must read each one with answer(), or the next read gets a stale entry.
     */
    private final List<Object> got = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void statusOkHandsOnFirstElementOrWholeArrayAndToastsTheMessage() throws Exception {
        // The same endpoint goes through both entry points: parseUrlArray hands over the whole
        // array, parseUrl only its first element, which the second assertion compares by JSON
        // text.
        RequestManager.parseUrlArray(activity, HttpMethod.GET, "/categories", null, this.<List<JSONObject>>record());
        List<?> all = (List<?>) answer();
        assertTrue(all.size() > 1 && ((JSONObject) all.get(1)).has("Category"));
        RequestManager.parseUrl(activity, HttpMethod.GET, "/categories", null, this.<JSONObject>record());
        assertEquals(all.get(0).toString(), answer().toString());
        // No toast has been shown yet in this test, so the category answers showed none; the
        // reset-password answer below does toast its message.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        RequestManager.parseUrl(activity, HttpMethod.POST, "/users/resetpass",
                Collections.singletonList(new BasicNameValuePair("data[User][email]", "anna@example.com")), this.<JSONObject>record());
        assertEquals("anna@example.com", ((JSONObject) answer()).getJSONObject("User").getString("email"));
        assertEquals("A new password has been sent to anna@example.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failuresReachOnFail() {
        // A wrong password for the seeded user: the listener gets an HttpResponseException
        // carrying status 403 and the server's message, and the same message is toasted.
        RequestManager.parseUrl(activity, HttpMethod.POST, "/users/auth?extend=1", logInArgs("secret2"), this.<JSONObject>record());
        HttpResponseException refused = (HttpResponseException) answer();
        assertEquals(403, refused.getStatusCode());
        assertEquals("Wrong e-mail address or password.", refused.getMessage());
        assertEquals(refused.getMessage(), ShadowToast.getTextOfLatestToast());

        // An offset far past the data is expected to end in a JSONException in onFail, not in an
        // empty success.
        RequestManager.parseUrl(activity, HttpMethod.GET, "/users?offset=1000&limit=10", null, this.<JSONObject>record());
        assertTrue(answer() instanceof JSONException);

        // With no active network, the request fails with NoInternetException and the app's
        // not-connected string is toasted.
        disconnect();
        RequestManager.parseUrlArray(activity, HttpMethod.GET, "/categories", null, this.<List<JSONObject>>record());
        assertTrue(answer() instanceof NoInternetException);
        assertEquals(activity.getString(R.string.connection_status_not_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyA403CountsAsBadCredentials() {
        // Registered on the UserManager singleton. The flag from userFailedToLogIn is recorded so
        // the test can see whether a failure counted as bad credentials.
        UserManager.getInstance().registerListener(new UserManager.UserManagerLoginListener() {
            public void userStartedLogin() { }
            public void userLoggedIn(User user) { got.add(user); }
            public void userFailedToLogIn(boolean credentials) { got.add(credentials); }
            public void userLoggedOut() { }
        });
        UserManager.getInstance().login(activity, "anna@example.com", UtilConverter.encryptSHA1("secret2"));
        // A 403 from the server gives true. The same login attempted offline with the right
        // password gives false, since no 403 was received.
        assertEquals(true, answer());
        disconnect();
        UserManager.getInstance().login(activity, "anna@example.com", UtilConverter.encryptSHA1("secret1"));
        assertEquals(false, answer());
    }

    @Test
    public void passwordGoesAsLowerCaseSha1Hex() {
        // encryptSHA1 yields 40 lowercase hex digits. logInArgs uses it too, so the test's
        // password is sent in the same form UserManager.login sends it.
        assertEquals("00926622605a2d6b8fe6156abba59d26700f49f8", UtilConverter.encryptSHA1("secret1"));
    }

    private <T> RequestManager.RequestManagerListener<T> record() {
        return new RequestManager.RequestManagerListener<T>() {
            public void onSuccess(T json) { got.add(json); }
            public void onFail(Exception ex) { got.add(ex); }
        };
    }

    private Object answer() {
        TestSupport.waitUntil("answer", () -> !got.isEmpty());
        return got.remove(0);
    }

    private static List<org.apache.http.NameValuePair> logInArgs(String password) {
        List<org.apache.http.NameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("data[User][email]", "anna@example.com"));
        args.add(new BasicNameValuePair("data[User][password]", UtilConverter.encryptSHA1(password)));
        return args;
    }

    /**
     * Clearing the active NetworkInfo makes the connectivity service report no connection for the
     * rest of this test.
     */
    private void disconnect() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
