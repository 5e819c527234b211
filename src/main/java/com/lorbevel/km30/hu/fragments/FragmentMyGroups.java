/*
 * Shows groups from GroupManager in a list with white dividers, opens a group's detail screen when
 * a row is tapped, and adds an options menu item that starts the group upload screen. The list is
 * fetched again on every resume. The adapter is replaced only when a load succeeds, so a failed
 * load leaves whatever adapter was already set.
 */
package com.lorbevel.km30.hu.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lorbevel.km30.hu.activities.ActivityGroupDetail;
import com.lorbevel.km30.hu.activities.ActivityGroupsUpload;
import com.lorbevel.km30.hu.adapters.GroupsListAdapter;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.managers.GroupManager;
import com.lorbevel.km30.hu.objects.Group;

import hu.km30.R;

import java.util.List;

public class FragmentMyGroups extends ListFragment {
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without this call, this fragment's onCreateOptionsMenu and onOptionsItemSelected are
		// never invoked.
		setHasOptionsMenu(true);

		getListView().setDivider(new ColorDrawable(Color.WHITE));
	}

	@Override
    public void onResume() {
		 super.onResume();

		// Runs on each resume rather than once, so coming back from the upload or detail screen
		// reloads the list.
		GroupManager.getInstance().getMyGroups(getActivity(),
                new LoadListener<List<Group>>() {
                    @Override
                    public void onLoaded(List<Group> result) {
                        setListAdapter(new GroupsListAdapter(getActivity(), result));
                    }

                    @Override
                    public void onLoadingFailed(Exception ex) {
                    }
                });
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The cast holds because the adapter is a GroupsListAdapter built from the loaded Group
		// list, and position indexes that list.
		Group group = (Group)getListAdapter().getItem(position);
		
		Intent intent = new Intent(getActivity(), ActivityGroupDetail.class);
		// The detail screen reads the group id under the ActivityGroupDetail.GROUP_ID key.
		intent.putExtra(ActivityGroupDetail.GROUP_ID, group.getId());
		startActivity(intent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.groups_menu, menu);
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSelected;
		
		switch (item.getItemId()) {
		// Only the add item is handled here. Any other id goes to the base class, and its answer
		// is returned.
		case R.id.menu_group_add:
			startActivity(new Intent(getActivity(), ActivityGroupsUpload.class));
			itemSelected = true;
			break;
		default:
			itemSelected = super.onOptionsItemSelected(item);
			break;
		}
		
		return itemSelected;
	}

}
