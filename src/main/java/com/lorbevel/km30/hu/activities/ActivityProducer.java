/*
 * Shows one producer's profile as a set of swipeable pages. onCreate reads the producer id from
 * the launching intent and asks UserManager for that user. Only when that load succeeds is the
 * result cast to UserProducer and kept in a field, and the pager built from five fragments and
 * titles read from a resource array. A missing id or a failed load closes the screen. The producer
 * field stays null until the load succeeds, and getProducer hands it to callers.
 */
package com.lorbevel.km30.hu.activities;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorbevel.km30.hu.adapters.ViewPagerFragmentAdapter;
import com.lorbevel.km30.hu.fragments.FragmentProducerAbout;
import com.lorbevel.km30.hu.fragments.FragmentProducerContact;
import com.lorbevel.km30.hu.fragments.FragmentProducerProducts;
import com.lorbevel.km30.hu.fragments.FragmentProducerProfile;
import com.lorbevel.km30.hu.fragments.FragmentProducerRating;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.User;
import com.lorbevel.km30.hu.objects.UserProducer;
import com.lorbevel.km30.hu.utils.UtilIntentProvider;
import com.viewpagerindicator.TitlePageIndicator;

import hu.km30.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ActivityProducer extends BaseActivity implements FragmentProducerProfile.OnProducerProfileClick {

  /**
   * Intent extra key for the producer id; ActivityProduct uses it when it opens this screen.
   */
  public static final String PRODUCER_ID = "producerID";

  private ViewPager viewPager;
  private TitlePageIndicator indicator;
  private ViewPagerFragmentAdapter adapter;

  private UserProducer producer;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // A fresh start passes a null bundle, so one is created here and the needDrawer flag can still
    // reach BaseActivity.onCreate.
    if (savedInstanceState == null) {
      savedInstanceState = new Bundle();
    }
    savedInstanceState.putBoolean("needDrawer", true);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_producer);

    // The loading view stays up until the asynchronous lookup answers through one of the
    // listener's two methods.
    toggleLoadingView(true);

    String producerID = null;

    // get producer ID
    if (getIntent().getExtras() != null) {
      producerID = getIntent().getExtras().getString(PRODUCER_ID);
    }

    // cast user from cache or download
    if (producerID != null) {
      // The pages are built only in onLoaded, after the producer exists. On failure the loading
      // view is hidden and the screen closes, as it does without an ID.
      UserManager.getInstance().getUserById(ActivityProducer.this, producerID, new LoadListener<User>() {
        @Override
        public void onLoaded(User result) {
          toggleLoadingView(false);
          // The cast assumes the id names a producer; a result of any other User type throws
          // ClassCastException here.
          producer = (UserProducer) result;
          initComponents();
        }

        @Override
        public void onLoadingFailed(Exception e) {
          toggleLoadingView(false);
          finish();
        }
      });
    } else {
      finish();
    }
  }

  private void initComponents() {
    viewPager = (ViewPager) findViewById(R.id.activity_producer_viewPager);
    indicator = (TitlePageIndicator) findViewById(R.id.activity_producer_pageindicator);

    // Fragments and titles are built fresh on each call and handed to the adapter together with
    // the fragment manager.
    adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), getFragments(), getTitles());

    viewPager.setAdapter(adapter);
    indicator.setViewPager(viewPager);
  }

  private List<Fragment> getFragments() {
    List<Fragment> fragments = new ArrayList<Fragment>();

    fragments.add(new FragmentProducerProfile());
    fragments.add(new FragmentProducerProducts());
    fragments.add(new FragmentProducerContact());
    fragments.add(new FragmentProducerAbout());
    fragments.add(new FragmentProducerRating());

    return fragments;
  }

  private Vector<String> getTitles() {
    Vector<String> result = new Vector<String>();

    TypedArray titlesArray = getResources().obtainTypedArray(R.array.viewpager_indicator_list_producer);
    // Each item of the typed array is a string resource id, resolved to text here in array order;
    // -1 is what getResourceId returns for an item that holds no resource.
    for (int i = 0; i < titlesArray.length(); i++) {
      result.add(getResources().getString(titlesArray.getResourceId(i, -1)));
    }
    // A TypedArray must be recycled after use; the strings are already copied into result by this
    // point.
    titlesArray.recycle();

    return result;
  }

  public void onFBShareClick(View view) {
    fbShareClick(producer);
  }

  public void onFBLikeClick(View view) {

  }

  /**
   * Restarts the screen with its own intent, so the same producer id is read and the producer
   * fetched again, then closes this instance.
   */
  public void refresh() {
    startActivity(getIntent());
    finish();
  }

  public UserProducer getProducer() {
    return producer;
  }

  @Override
  public void OnProducerProfilePhoneClick(String phone) {
    // The phone number from the profile fragment goes straight into the intent built by
    // UtilIntentProvider.getCallIntent.
    startActivity(UtilIntentProvider.getCallIntent(phone));
  }
}
