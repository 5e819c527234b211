/*
 * Home screen that ties a search bar, a filter panel, a map page and a list page together. Only
 * the map page exists at first. The first location result, from a GPS fix or a long press on the
 * map, adds the list as a second page, and later results refresh it. Keyword searches run only
 * once that list exists. Every search result is stored in targetList and drawn as markers once the
 * map control has been reported. currentPosition and elseWherePosition decide where searches are
 * centred, with a GPS fix taking precedence.
 */
package com.lorbevel.km30.hu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.lorbevel.km30.hu.UI.UIMap;
import com.lorbevel.km30.hu.adapters.HomeViewPagerFragmentPagerAdapter;
import com.lorbevel.km30.hu.fragments.FragmentHomeList;
import com.lorbevel.km30.hu.fragments.FragmentHomeMap;
import com.lorbevel.km30.hu.fragments.FragmentHomeSearch;
import com.lorbevel.km30.hu.fragments.FragmentHomeSearchFilter;
import com.lorbevel.km30.hu.interfaces.IConstants;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.managers.CategoryManager;
import com.lorbevel.km30.hu.managers.SearchManager;
import com.lorbevel.km30.hu.objects.Distance;
import com.lorbevel.km30.hu.objects.Search;

import hu.km30.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityHome extends BaseActivity implements IConstants, FragmentHomeSearch.OnSearchFragmentClickListener, FragmentHomeMap.OnMapInteractionListener {

    private FragmentHomeMap fragmentHomeMap;
    private FragmentHomeList fragmentHomeList;
    private FragmentHomeSearch fragmentSearch;
    private FragmentHomeSearchFilter fragmentSearchFilter;
    private ViewPager viewPager;
    private HomeViewPagerFragmentPagerAdapter viewPagerAdapter;
    /**
     * Index matches the pager position, which is how onPageSelected finds the fragment that is
     * showing.
     */
    private List<Fragment> fragments;
    private List<Distance> targetList;
    private FragmentManager fragmentMgr;
    private LatLng currentPosition;
    /**
     * Set by a long press; used as the search centre while currentPosition is null.
     */
    private LatLng elseWherePosition;
    private UIMap uiMap;
    /**
     * Starts empty, so searches triggered by position changes before any keyword search run with
     * an empty keyword.
     */
    private String keyWord = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) savedInstanceState = new Bundle();
        savedInstanceState.putBoolean("needDrawer", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        fragmentMgr = getSupportFragmentManager();
        initComponents();
        initializeHomeFragments();
    }

    private void initComponents() {
        fragmentSearch = (FragmentHomeSearch) fragmentMgr.findFragmentById(R.id.home_search_fragment);
        fragmentSearchFilter = (FragmentHomeSearchFilter) fragmentMgr.findFragmentById(R.id.home_search_filter);
        // Passes a null listener, so nothing here acts on the result.
        CategoryManager.getInstance().getCategories(this, null);
    }

    private void initializeHomeFragments() {
        fragments = new ArrayList<>();
        // The map is the only page at start; the list page is appended in
        // refreshLocationAttributes.
        fragments.add(fragmentHomeMap = new FragmentHomeMap());
        fillUpViewPager();
    }

    private void fillUpViewPager() {
        viewPager = (ViewPager) findViewById(R.id.home_viewpager);
        viewPagerAdapter = new HomeViewPagerFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Tells the search bar which fragment is now on screen.
                fragmentSearch.homeViewPagerChanged(fragments.get(position));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void OnSearchImageClick(String keyWord) {
        this.keyWord = keyWord;
        // showHideFragment toggles, so it is called only when the panel is visible, which makes
        // this a hide.
        if (fragmentSearchFilter.isVisible()) {
            showHideFragment(fragmentSearchFilter);
        }
        // Null until the first location result arrives, so a keyword search before then does
        // nothing.
        if (fragmentHomeList != null) {
            toggleLoadingView(true);
            SearchManager.getInstance().getSearchResult(this, getSearchArguments(keyWord), new LoadListener<List<Distance>>() {
                @Override
                public void onLoaded(List<Distance> result) {
                    toggleLoadingView(false);
                    targetList = result;
                    fragmentHomeList.refreshList(result);
                    // Markers are centred on the GPS fix if there is one, otherwise on the
                    // long-pressed point.
                    if (uiMap != null) uiMap.refreshMarkers(result, currentPosition == null ? elseWherePosition : currentPosition);
                }

                @Override
                public void onLoadingFailed(Exception ex) {
                    toggleLoadingView(false);
                }
            });
        }
    }

    @Override
    public void OnListImageClick() {
        if (fragmentSearchFilter.isVisible()) {
            showHideFragment(fragmentSearchFilter);
        }
        // Switches between page 0 (map) and page 1 (list); any other page is left alone.
        if (viewPager.getCurrentItem() == 0)
            viewPager.setCurrentItem(1, true);
        else if (viewPager.getCurrentItem() == 1)
            viewPager.setCurrentItem(0, true);
    }

    @Override
    public void OnOptionsImageClick() {
        showHideFragment(fragmentSearchFilter);
    }


    @Override
    public void OnMapControlCreated(UIMap map) {
        this.uiMap = map;
    }

    @Override
    public void OnMyPositionChanged(LatLng location) {
        // Any fix removes the waiting-for-GPS message.
        fragmentHomeMap.handleWaitingForGpsTextView(View.GONE);
        // A null currentPosition means this is the first fix, or a fix that follows a long press.
        // In that case an unfiltered search is centred on the new location, which is passed in
        // directly because the field is still null.
        if (currentPosition == null) {
            SearchManager.getInstance().getSearchResult(this, getInitialSearchingArguments(location), new LoadListener<List<Distance>>() {
                @Override
                public void onLoadingFailed(Exception ex) {
                }

                @Override
                public void onLoaded(List<Distance> result) {
                    if (result != null) {
                        refreshLocationAttributes(result, null);
                    }
                }
            });
        } else {
            // Later fixes repeat the last keyword search with the current filter settings.
            SearchManager.getInstance().getSearchResult(this, getSearchArguments(keyWord), new LoadListener<List<Distance>>() {
                @Override
                public void onLoadingFailed(Exception ex) {
                }

                @Override
                public void onLoaded(List<Distance> result) {
                    refreshLocationAttributes(result, null);
                }
            });
        }
        // Assigned after the request is built, so the null check above sees the state before this
        // fix.
        currentPosition = location;
    }

    @Override
    public void OnMapLongClick(LatLng position) {
        // Clearing the GPS position makes searches centre on the long-pressed point, and makes the
        // next fix take the first-fix branch again.
        currentPosition = null;
        elseWherePosition = position;
        SearchManager.getInstance().getSearchResult(this, getInitialSearchingArguments(position), new LoadListener<List<Distance>>() {
            @Override
            public void onLoadingFailed(Exception ex) {

            }

            @Override
            public void onLoaded(List<Distance> result) {
                if (result != null) {
                    // Unlike the GPS paths, the pressed point is passed on so the markers use it.
                    refreshLocationAttributes(result, elseWherePosition);
                }
            }
        });
    }


    private Search getInitialSearchingArguments(LatLng position) {
        // The three filter slots are fixed to 0, 1, 0 here, where getSearchArguments takes them
        // from the filter panel.
        return new Search(null, position, DISTANCE, 0, 1, 0, 0, 200);
    }

    private Search getSearchArguments(String keyWord) {
        // Falls back to elseWherePosition when there is no GPS fix; both can be null if neither
        // has happened yet.
        return new Search(keyWord, currentPosition == null ? elseWherePosition : currentPosition, DISTANCE, fragmentSearchFilter.isProduct(),
                fragmentSearchFilter.isProducer(), fragmentSearchFilter.isDiscount(), 0, 200);
    }

    public LatLng getPosition() {
        return currentPosition;
    }

    public List<Distance> getTargetList() {
        return targetList;
    }

    private void showHideFragment(final Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Shows the fragment if it is hidden and hides it otherwise.
        if (fragment.isHidden()) {
            ft.show(fragment);
        } else {
            ft.hide(fragment);
        }
        ft.commit();
    }

    private void refreshLocationAttributes(List<Distance> result, LatLng position) {
        targetList = result;
        if (uiMap != null) uiMap.refreshMarkers(result, position);

        // On the first result the list page is created and appended. notifyDataSetChanged is
        // needed for the pager to show the new page. Later results only refresh the list.
        if (fragmentHomeList == null) {
            fragmentHomeList = new FragmentHomeList();
            viewPagerAdapter.addItem(fragmentHomeList);
            viewPagerAdapter.notifyDataSetChanged();
        } else {
            fragmentHomeList.refreshList(targetList);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_home:
                Intent intent = new Intent(this, ActivityImpressum.class);
                startActivity(intent);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onStop() {
        // Also runs in onDestroy, so stop can be called twice when both callbacks occur.
        if (uiMap != null) uiMap.stop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (uiMap != null) uiMap.stop();
        super.onDestroy();
    }
}
