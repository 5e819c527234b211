package com.lorbevel.km30.hu.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter for the home screen. It works on the caller's own list, so pages added with
 * addItem are also seen by the caller's list. Call notifyDataSetChanged after adding.
 */
public class HomeViewPagerFragmentPagerAdapter extends FragmentPagerAdapter {

  private List<Fragment> fragments;

  public HomeViewPagerFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
    super(fm);
    this.fragments = fragments;
  }

  public void addItem(Fragment fragment) {
    fragments.add(fragment);
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }
}
