/*
 * Shows a static layout, with the drawer flag put into the bundle before the base class onCreate
 * runs.
 */
package com.lorbevel.km30.hu.activities;

import android.os.Bundle;

import hu.km30.R;

public class ActivityImpressum extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) savedInstanceState = new Bundle();
        savedInstanceState.putBoolean("needDrawer", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impressum);
    }
}
