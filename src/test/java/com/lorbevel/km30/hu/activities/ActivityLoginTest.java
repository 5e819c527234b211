package com.lorbevel.km30.hu.activities;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hu.km30.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    @Test
    public void launcherShowsItsFields() {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_login_edit_user).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_login_edit_password).getVisibility());
    }
}
