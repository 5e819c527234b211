/*
 * Side-menu list that starts the app's main screens. onActivityCreated builds six entries in a
 * fixed order, marking the products entry with whether the current user is a producer. A click is
 * passed to selectItem by its position. selectItem maps positions 0 to 5 to the same order, so the
 * list and the switch must change together. Choosing the current screen only closes the drawer,
 * which the host must hand in through setDrawerLayout. Any other screen is started and the current
 * activity finished. The last entry logs out and returns to the login screen.
 */
package com.lorbevel.km30.hu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorbevel.km30.hu.activities.ActivityGroups;
import com.lorbevel.km30.hu.activities.ActivityHome;
import com.lorbevel.km30.hu.activities.ActivityImpressum;
import com.lorbevel.km30.hu.activities.ActivityLogin;
import com.lorbevel.km30.hu.activities.ActivityMyProducts;
import com.lorbevel.km30.hu.activities.ActivityProfile;
import com.lorbevel.km30.hu.adapters.MenuListAdapter;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.MenuListObject;

import hu.km30.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom Implementation of <code>ListFragment</code> for menu list of the side menu.
 */
public class FragmentMenu extends ListFragment {
	
	/**
	 * Set by the host through setDrawerLayout; it is used only when the tapped entry is the
	 * activity already shown.
	 */
	private DrawerLayout drawerLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_menu, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		List <MenuListObject> values = new ArrayList<MenuListObject>();

		values.add(new MenuListObject(getString(R.string.icons_home), R.drawable.nav_home));
		// The third argument marks the products entry with the producer status from isProducer.
		values.add(new MenuListObject(getString(R.string.icons_products), R.drawable.nav_products, isProducer()));
		values.add(new MenuListObject(getString(R.string.icons_groups), R.drawable.nav_groups));
		values.add(new MenuListObject(getString(R.string.icons_profile), R.drawable.nav_profile));
		values.add(new MenuListObject(getString(R.string.icons_impressum), R.drawable.nav_info));
		values.add(new MenuListObject(getString(R.string.icons_quit),  R.drawable.nav_exit));

		setListAdapter(new MenuListAdapter(getActivity(), values));

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				selectItem(position);
			}
		});
	}
	
	/**
	 * Any exception while reading the current user, such as no user being loaded, is treated as
	 * not a producer rather than stopping the menu from building.
	 */
	private Boolean isProducer(){

		boolean res = false;

		try {
			res = UserManager.getInstance().getUser().isProducer();
		}
		catch (Exception e) {
			res = false;
		}

		return res;
	}

	private void selectItem(int position) {
		Class<?> activityToStart = null;

		// Case numbers are list positions and depend on the order in which onActivityCreated adds
		// the entries.
		switch(position){
			case 0:
				activityToStart = ActivityHome.class;
				break;
			case 1:
				activityToStart = ActivityMyProducts.class;
				break;
			case 2:
				activityToStart = ActivityGroups.class;
				break;
			case 3:
				activityToStart = ActivityProfile.class;
				break;
			case 4:
				activityToStart =  ActivityImpressum.class;
				break;
			case 5:
				// Logs out first, then opens the login screen with FLAG_ACTIVITY_CLEAR_TOP;
				// activityToStart stays null, so the code below does nothing.
				UserManager.getInstance().logout(getActivity());

				Intent intent = new Intent(getActivity(), ActivityLogin.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(intent);

				break;
		}

		if(activityToStart != null) {
			// Compares exact classes, so a subclass of the target activity counts as a different
			// screen.
			if(getActivity().getClass() == activityToStart) {
				drawerLayout.closeDrawers();
			}
			else {
				changeActivity(new Intent(getActivity(), activityToStart));
			}
		}
	}
	
		public void setDrawerLayout(DrawerLayout drawer) {
		this.drawerLayout = drawer;
	}

	/**
	 * Finishing the current activity keeps menu navigation from piling screens onto the back
	 * stack.
	 */
	private void changeActivity(Intent intent) {
		startActivity(intent);
		getActivity().finish();
	}
}
