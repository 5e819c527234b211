/* Stand-in for the Facebook SDK (login): LoginManager. Small code written for this app, not the real library. */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

/**
 * There is no Facebook here: a login succeeds only when a test has made a token current with
 * AccessToken.setCurrentAccessToken, and is cancelled otherwise. The result reaches the callback
 * registered last, posted to the main looper.
 */
public class LoginManager {

    private static final String TAG = "LoginManager";
    private static LoginManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> callback;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        Log.d(TAG, "login for " + (permissions == null ? "[]" : new ArrayList<String>(permissions))
                + (token != null && !token.isExpired() ? ": token present" : ": no token, cancelled"));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> target = callback;
                if (target == null) {
                    return;
                }
                if (token != null && !token.isExpired()) {
                    target.onSuccess(new LoginResult(token));
                } else {
                    target.onCancel();
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
