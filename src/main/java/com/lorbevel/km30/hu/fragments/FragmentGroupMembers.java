/*
 * Lists the users of one group and lets the group's owner manage them. After onActivityCreated
 * styles the list, loadMembers fetches the group. Only when the group's user id matches the
 * logged-in user does it turn on the options menu (add member, edit group) and the long-press
 * context menu (remove member). Removing a member, or inviting one through UserPickerDialog's
 * onUserSelected callback, calls GroupManager and then clears the adapter and reloads the whole
 * group. That way the list always shows the server's member set. The group id comes from the
 * arguments set by newInstance.
 */
package com.lorbevel.km30.hu.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.lorbevel.km30.hu.activities.ActivityGroupDetail;
import com.lorbevel.km30.hu.activities.ActivityGroupsUpload;
import com.lorbevel.km30.hu.adapters.GroupMembersListAdapter;
import com.lorbevel.km30.hu.dialogs.UserPickerDialog;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.managers.GroupManager;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.Group;
import com.lorbevel.km30.hu.objects.User;

import hu.km30.R;

public class FragmentGroupMembers extends ListFragment implements UserPickerDialog.OnUserSelectedListener {
	
	private String groupId;
	
	/**
	 * The GROUP_ID argument stored here is read in onActivityCreated, so instances must be created
	 * through this factory.
	 */
	public static FragmentGroupMembers newInstance(String groupId) {
		FragmentGroupMembers fragment = new FragmentGroupMembers();
		
		Bundle bundle = new Bundle();
		bundle.putString("GROUP_ID", groupId);
		fragment.setArguments(bundle);
        
		return fragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		groupId = getArguments().getString("GROUP_ID");
		
		// 5 dp in pixels, used for padding and divider height; for example, 10 px at density 2.0.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

		getListView().setPadding(px, px, px, px);
		getListView().setDivider(new ColorDrawable(Color.WHITE));
		getListView().setDividerHeight(px);
		
		loadMembers();
	}
	
	/**
	 * Fetches the whole group, not just its members, because its owner id decides whether the
	 * editing menus are enabled.
	 */
	private void loadMembers() {
		GroupManager.getInstance().getGroupById(getActivity(), groupId, new LoadListener<Group>() {

			@Override
			public void onLoaded(Group result) {
				// The callback can arrive after the fragment has left its activity, in which case
				// nothing is touched.
				if(getActivity() != null) {
					// Compares the group's owner id with the current user's id; only on a match
					// are the options and context menus registered, so other members get a
					// read-only list.
					if(result.getUserId().equals(UserManager.getInstance().getUser().getID())) {
						setHasOptionsMenu(true);
						registerForContextMenu(getListView());
					}

					setListAdapter(new GroupMembersListAdapter(getActivity(), result.getUsers()));
				}
			}

			@Override
			public void onLoadingFailed(Exception ex) {
			}
		});
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getActivity().getMenuInflater().inflate(R.menu.group_context_menu, menu);

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean res = false;

		// info.position is used directly as the adapter index; that holds because this list has no
		// header views.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

		switch(item.getItemId()) {
			case R.id.menu_group_member_delete:
					
				User user = (User)getListAdapter().getItem(info.position);
					
				GroupManager.getInstance().deleteUserFromGroup(getActivity(), groupId, user.getID(), new LoadListener<Boolean>() {
						
					@Override
					public void onLoaded(Boolean result) {
						// On success the adapter is cleared and the group is fetched again, rather
						// than removing the row locally. A failed delete changes nothing on
						// screen.
						if(getActivity() != null) {
							setListAdapter(null);
							loadMembers();
						}
					}
						
					@Override
					public void onLoadingFailed(Exception ex) {
					}
				});

				res = true;
				break;
		}
			
		if(!res) {
			res = super.onContextItemSelected(item);
		}

		return res;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.groups_detail_menu, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;

		Intent intent;

		switch(item.getItemId()) {
			case R.id.menu_group_add:
				
				// This fragment is the dialog's listener, so a chosen user arrives in
				// onUserSelected.
				UserPickerDialog dlg = new UserPickerDialog(getActivity(), this);
				dlg.show();

				res = true;
				break;
			
			case R.id.menu_group_edit:
				
				intent = new Intent(getActivity(), ActivityGroupsUpload.class);
				// The edit screen receives the group id under the key constant defined by
				// ActivityGroupDetail.
				intent.putExtra(ActivityGroupDetail.GROUP_ID, groupId);
				startActivity(intent);

				res = true;
				break;
		}
			
		if(!res) {
			res = super.onOptionsItemSelected(item);
		}

		return res;
	}
	
	@Override
	public void onUserSelected(User user) {
		GroupManager.getInstance().inviteUser(getActivity(), groupId, user.getID(), new LoadListener<Group>() {

			@Override
			public void onLoaded(Group result) {
				setListAdapter(null);
				loadMembers();
			}

			@Override
			public void onLoadingFailed (Exception ex){
            }
		});
	}
}
