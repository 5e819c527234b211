/*
 * Lists the groups the current user belongs to and opens a group's detail screen when one is
 * tapped. The list is fetched again in every onResume, so changes made on the detail screen show
 * up on return. A failed load leaves the previous adapter in place. Clicks read the Group from the
 * adapter and pass its id under ActivityGroupDetail.GROUP_ID.
 */
package com.lorbevel.km30.hu.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.lorbevel.km30.hu.activities.ActivityGroupDetail;
import com.lorbevel.km30.hu.adapters.GroupsListAdapter;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.managers.GroupManager;
import com.lorbevel.km30.hu.objects.Group;

import java.util.List;

public class FragmentMyGroupMembership extends ListFragment {
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
		getListView().setDivider(new ColorDrawable(Color.WHITE));
	}
		
	@Override
	public void onResume() {
		super.onResume();

		GroupManager.getInstance().getMyGroupMemberships(getActivity(), new LoadListener<List<Group>>() {

			@Override
			public void onLoaded(List<Group> result) {
				setListAdapter(new GroupsListAdapter (getActivity(), result));
			}

			@Override
			public void onLoadingFailed (Exception ex){
			}
		});
	}
	
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// The position indexes the adapter directly; that holds because this list adds no header
		// views.
		Group group = (Group)getListAdapter().getItem(position);

		Intent intent = new Intent(getActivity(), ActivityGroupDetail.class);
		intent.putExtra(ActivityGroupDetail.GROUP_ID, group.getId());
		startActivity(intent);
	}
}
