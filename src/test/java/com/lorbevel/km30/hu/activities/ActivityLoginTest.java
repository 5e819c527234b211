package com.lorbevel.km30.hu.activities;

import android.content.Context;
import android.view.View;

import com.lorbevel.km30.hu.TestSupport;
import com.lorbevel.km30.hu.managers.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import hu.km30.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void launcherShowsItsFields() {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_login_edit_user).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_login_edit_password).getVisibility());
    }

    @Test
    public void storedIdAndKeyLogInByThemselvesAndOpenHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceManager.APP_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(PreferenceManager.MY_ID, "1").putString(PreferenceManager.PUBLIC_KEY, "key-anna").commit();
        final ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        TestSupport.waitUntil("home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(ActivityHome.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
