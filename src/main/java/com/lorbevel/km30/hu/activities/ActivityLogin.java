/*
 * Login screen offering email and password login and Facebook login. It registers itself as the
 * user manager's listener, then tries a login from stored preferences. The manager's callbacks
 * drive the screen: a spinner while login runs, a shake on bad credentials, and a jump to the home
 * screen on success. Facebook results come back through onActivityResult into the callback
 * manager, and a successful Facebook login is handed to the user manager. It also offers a
 * password reset for the typed email.
 */
package com.lorbevel.km30.hu.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.lorbevel.km30.hu.interfaces.IConstants;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.User;
import com.lorbevel.km30.hu.utils.UtilConverter;

import hu.km30.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ActivityLogin extends BaseActivity implements UserManager.UserManagerLoginListener, IConstants {

    EditText emailText;
    EditText passwordText;
    UserManager userManager;
    LoginButton loginButton;
    CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // the saved state is deliberately not passed on; a fresh bundle without drawer is used
        Bundle loginState = new Bundle();
        loginState.putBoolean("needDrawer", false);
        super.onCreate(loginState);
        // Initialized before setContentView, because the layout inflates the SDK's LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Receives the login result through onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_login);
        emailText = (EditText) findViewById(R.id.fragment_login_edit_user);
        passwordText = (EditText) findViewById(R.id.fragment_login_edit_password);

        loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setReadPermissions("user_friends","email","user_birthday");

        userManager = UserManager.getInstance();
        // Registered before loginFromPreferences so the callbacks from that attempt reach this
        // screen.
        userManager.registerListener(this);
        userManager.loginFromPreferences(this);

        try {
            // Computes a SHA digest of each signing certificate of the named package and logs it
            // in Base64. Either exception simply skips the logging.
            PackageInfo info = getPackageManager().getPackageInfo("com.lorbevel.km30.hu", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("debug", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is registered at click time, just before the button starts its own
                // login flow.
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Passes only the activity; the login result itself is not handed on.
                        userManager.sendFBToken(ActivityLogin.this);
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(getApplication(), getString(R.string.exception_login_cancelled),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(getApplication(), getString(R.string.exception_login_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered so the manager no longer calls into a destroyed activity.
        userManager.unregisterListener(this);
    }

    public void loginPressed(View v) {
        String email = emailText.getText().toString();
        String pass = passwordText.getText().toString();
        // If either field is empty nothing happens and no message is shown.
        if (!email.equals("") && !pass.equals("")) {
            // Sends the output of UtilConverter.encryptSHA1 in place of the typed password.
            userManager.login(this, email, UtilConverter.encryptSHA1(pass));
        }
    }

    public void registerPressed(View v) {
        startActivity(new Intent(this, ActivityRegister.class));
    }

    public void facebookPressed(View v) {
        // Routes a custom button press through the SDK button, so the same click listener runs.
        loginButton.performClick();
    }

    @Override
    public void userStartedLogin() {
        toggleLoadingView(true);
    }

    @Override
    public void userLoggedIn(User user) {
        // Login is finished here so pressing back on the home screen does not return to it.
        startActivity(new Intent(this, ActivityHome.class));
        finish();

    }

    @Override
    public void userFailedToLogIn(boolean badCredentials) {
        toggleLoadingView(false);
        // The shake is shown only for bad credentials; other failures just remove the spinner.
        if (badCredentials) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.anim_shake);
            passwordText.startAnimation(shake);
        }
    }

    @Override
    public void userLoggedOut() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the Facebook callback registered at click time fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    public void OnRememberPasswordPressed(View v) {
        // A reset is requested only when the email field has text; otherwise a toast explains why
        // nothing was sent.
        if (emailText.getText().length() != 0) {
            UserManager.getInstance().resetPass(this, emailText.getText().toString());
        } else {
            Toast.makeText(this, getResources().getString(R.string.password_remember_invalidemail), Toast.LENGTH_LONG).show();
        }
    }
}
