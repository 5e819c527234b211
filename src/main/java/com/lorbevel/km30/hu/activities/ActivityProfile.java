/*
 * Shows a profile as two swipeable pages, with titles from a resource array shown by a title
 * indicator. It passes the needDrawer flag to BaseActivity and builds the pager straight away,
 * without loading any data. It also adds an options menu whose edit item opens
 * ActivityProfileUpdate.
 */
package com.lorbevel.km30.hu.activities;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.lorbevel.km30.hu.adapters.ViewPagerFragmentAdapter;
import com.lorbevel.km30.hu.fragments.FragmentProfileDetails;
import com.lorbevel.km30.hu.fragments.FragmentProfileFriendList;
import com.viewpagerindicator.TitlePageIndicator;

import hu.km30.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ActivityProfile extends BaseActivity {

  private ViewPager viewPager;
  private TitlePageIndicator titlePageIndicator;
  private ViewPagerFragmentAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    if (savedInstanceState == null) {
      savedInstanceState = new Bundle();
    }
    // Written before super.onCreate so that BaseActivity receives the flag in the bundle; a null
    // bundle is replaced first.
    savedInstanceState.putBoolean("needDrawer", true);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile);

    initComponents();
  }

  private void initComponents() {
    viewPager = (ViewPager) findViewById(R.id.activity_profile_viewPager);
    titlePageIndicator = (TitlePageIndicator) findViewById(R.id.activity_profile_pageindicator);

    adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), getFragments(), getTitles());

    viewPager.setAdapter(adapter);
    // The adapter is set first because TitlePageIndicator requires the pager to have an adapter
    // when it is attached.
    titlePageIndicator.setViewPager(viewPager);
  }

  private List<Fragment> getFragments() {
    List<Fragment> fragments = new ArrayList<Fragment>();
    fragments.add(new FragmentProfileDetails());
    fragments.add(new FragmentProfileFriendList());

    return fragments;
  }

  private Vector<String> getTitles() {
    Vector<String> result = new Vector<String>();

    TypedArray titlesArray = getResources().obtainTypedArray(R.array.viewpager_indicator_list_profile);
    for (int i = 0; i < titlesArray.length(); i++) {
      // Each item is a string resource id resolved to text in array order; -1 is what
      // getResourceId returns for an item that holds no resource.
      result.add(getResources().getString(titlesArray.getResourceId(i, -1)));
    }
    // A TypedArray must be recycled after use; the titles are already copied into result.
    titlesArray.recycle();
    return result;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.profil_menu, menu);
    // Returning true lets the inflated menu be shown.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;

    switch (item.getItemId()) {
      case R.id.menu_profile_edit:
        Intent intent = new Intent(ActivityProfile.this, ActivityProfileUpdate.class);
        startActivity(intent);
        // true marks the edit item as handled; any other item goes to the base class, and its
        // answer is returned.
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }

    return result;
  }
}
