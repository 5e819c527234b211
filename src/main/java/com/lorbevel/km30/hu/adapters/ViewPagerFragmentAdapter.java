package com.lorbevel.km30.hu.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;
import java.util.Vector;

/**
 * Pager adapter over a fixed list of fragments. Each page's title, as shown by the page indicator,
 * is the title at the same position.
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

  private List<Fragment> fragments;
  private Vector<String> titles;

  public ViewPagerFragmentAdapter(FragmentManager fm, List<Fragment> fragments, Vector<String> titles) {
    super(fm);
    this.fragments = fragments;
    this.titles = titles;
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return titles.get(position);
  }
}
