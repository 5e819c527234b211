/*
 * Wraps each screen's layout in a container with a centred loading indicator that can block
 * touches, and optionally puts it inside a navigation drawer. onCreate reads a "needDrawer" flag
 * from the saved state; when it is set, onCreate inflates the drawer layout, adds the menu
 * fragment and builds the drawer toggle. setContentView(int) then places the screen layout into
 * the drawer's content area. Both setContentView paths end in setContentView(View), which stacks
 * the screen and the loading view inside a MyRelativeLayout. toggleLoadingView shows or hides the
 * indicator and sets the flag that MyRelativeLayout reads to swallow touches. The class also
 * reports start and stop to analytics and shares a producer's or product's URL through the
 * Facebook share dialog.
 */
package com.lorbevel.km30.hu.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.lorbevel.km30.hu.fragments.FragmentMenu;
import com.lorbevel.km30.hu.objects.Product;
import com.lorbevel.km30.hu.objects.UserProducer;

import hu.km30.R;

public class BaseActivity extends ActionBarActivity {

    private RelativeLayout mainContainerLayout;
    private DrawerLayout drawerLayout;
    private LinearLayout contentLinearlayout, loadingView;
    private View baseView;
    private FragmentMenu fragmentMenu;
    private LayoutInflater inflater;
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Read by MyRelativeLayout on every touch; while true, touches aimed at the screen are
     * swallowed.
     */
    private boolean isClickDisabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first because setContentView(int) uses this field, so subclasses must call
        // super.onCreate before setting their layout.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {
            // getBoolean gives false when the key is absent, so a drawer is built only when the
            // saved state explicitly stores true.
            boolean needDrawer = savedInstanceState.getBoolean("needDrawer");

            if (needDrawer) {
                baseView = inflater.inflate(R.layout.activity_base, null);
                LinearLayout fragmentMenuLayout = (LinearLayout) baseView.findViewById(R.id.activity_base_fragment_menu_layout);
                drawerLayout = (DrawerLayout) baseView.findViewById(R.id.base_activity_drawer);
                contentLinearlayout = (LinearLayout) baseView.findViewById(R.id.base_activity_content);

                fragmentMenu = new FragmentMenu();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(fragmentMenuLayout.getId(), fragmentMenu).commit();
                fragmentMenu.setDrawerLayout(drawerLayout);

                initActionBar(drawerLayout);
            }
        } catch (Exception ex) {
            // no saved state: the activity is shown without the drawer
        }
    }

    protected void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void initActionBar(DrawerLayout drawerLayout) {
        initActionBar();

        mDrawerToggle = new ActionBarDrawerToggle(
                this,                   /* Host Activity */
                drawerLayout,           /* Drawer Layout object */
                R.drawable.ic_drawer,   /* Drawer Image */
                R.string.back,          /* "Open Drawer" description */
                R.string.back) {        /* "Close Drawer" description */

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the framework restores state, so the indicator matches whether the drawer is
        // open; null means the activity has no drawer.
        if (mDrawerToggle != null) mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mDrawerToggle != null) mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = inflater.inflate(layoutResID, null);

        if (contentLinearlayout != null) {
            // With a drawer, the screen goes into the drawer's content area, and the drawer layout
            // becomes the content through the View overload below.
            contentLinearlayout.addView(view);
            setContentView(drawerLayout);
        } else {
            setContentView(view);
        }
    }

    @Override
    public void setContentView(View view) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //loading layout
        loadingView = (LinearLayout) inflater.inflate(R.layout.layout_loading, null);
        mainContainerLayout = new MyRelativeLayout(this);

        //the activity layout
        RelativeLayout.LayoutParams mainContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainContainerLayout.addView(view, mainContainerParams);

        //the loading layout
        int dimensionInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(dimensionInDp, dimensionInDp);
        loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Added after the screen view, so it draws above it.
        mainContainerLayout.addView(loadingView, loadingLayoutParams);

        // Calls the superclass directly, since this class's setContentView(View) would wrap the
        // container again.
        super.setContentView(mainContainerLayout);
    }

    protected void toggleLoadingView(boolean visible) {
        // Touch blocking follows visibility: showing the indicator blocks touches, and hiding it
        // allows them again.
        toggleLoadingView(visible, visible);
    }

    protected void toggleLoadingView(boolean visible, boolean disableClick) {
        // The flag is set even when hiding, so toggleLoadingView(false, true) keeps touches
        // blocked with no indicator visible.
        isClickDisabled = disableClick;

        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    protected boolean isLoadingViewShowing() {
        // Needs setContentView to have run, because loadingView is created there.
        return (loadingView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    // --- Activity lifecycle ---
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // --- Other activity methods ---
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void fbShareClick(Object object) {

        // Without a current Facebook access token, a long toast is shown and nothing is shared.
        if (AccessToken.getCurrentAccessToken() == null) {
            Toast.makeText(this, getResources().getString(R.string.exception_non_valid_fb_session), Toast.LENGTH_LONG).show();
            return;
        }


        String url = null;

        // Only UserProducer and Product supply a URL; for any other object, for null, or for a
        // null URL, no dialog opens.
        if (object instanceof UserProducer) {
            url = ((UserProducer) object).getUrl();
        } else if (object instanceof Product) {
            url = ((Product) object).getUrl();
        }

        if (url != null) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
            ShareDialog.show(this, content);
        }
    }

    /**
     * implementaljuk annak az activitynek, amelyen like gomb van
     */
    public void fbLikeClick(Object object) {

    }

    class MyRelativeLayout extends RelativeLayout {

        public MyRelativeLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Returning true takes the gesture before any child sees it, so buttons and lists
            // underneath do not react while loading.
            return isClickDisabled;
        }
    }
}
