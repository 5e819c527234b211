/*
 * Lists the user's groups as three swipeable tabs. The fragments are built without arguments,
 * titles come from a resource array, and both go to a fragment pager adapter whose pager is then
 * bound to a title indicator.
 */
package com.lorbevel.km30.hu.activities;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lorbevel.km30.hu.adapters.ViewPagerFragmentAdapter;
import com.lorbevel.km30.hu.fragments.FragmentMyGroupMembership;
import com.lorbevel.km30.hu.fragments.FragmentMyGroups;
import com.lorbevel.km30.hu.fragments.FragmentMyGroupsComments;
import com.viewpagerindicator.TitlePageIndicator;

import hu.km30.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ActivityGroups extends BaseActivity {

    private ViewPager viewPager;
    private TitlePageIndicator titlePageIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) savedInstanceState = new Bundle();
        // Written before super.onCreate so the base class sees it in the same bundle.
        savedInstanceState.putBoolean("needDrawer", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        viewPager = (ViewPager) findViewById(R.id.activity_groups_viewPager);
        titlePageIndicator = (TitlePageIndicator) findViewById(R.id.activity_groups_pageindicator);
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), getFragments(), getTitles());
        viewPager.setAdapter(adapter);
        // Must follow setAdapter, since the indicator reads the titles from the pager's adapter.
        titlePageIndicator.setViewPager(viewPager);
    }

    private List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // Tab order is the add order: own groups, memberships, then comments.
        fragments.add(new FragmentMyGroups());
        fragments.add(new FragmentMyGroupMembership());
        fragments.add(new FragmentMyGroupsComments());
        return fragments;
    }

    private Vector<String> getTitles() {
        Vector<String> titles = new Vector<>();
        TypedArray titlesArray = getResources().obtainTypedArray(R.array.viewpager_indicator_list_groups);
        for (int i = 0; i < titlesArray.length(); i++) {
            // Each array item is taken as a string resource id, and the TypedArray is recycled
            // once the loop ends.
            titles.add(getResources().getString(titlesArray.getResourceId(i, -1)));
        }
        titlesArray.recycle();
        return titles;
    }

}
