/*
 * Lists the user's friends page by page, 25 at a time, with a text filter, and offers to send an
 * invitation when a friend is tapped. The LoadingListView calls onLoadNextPage with an offset.
 * That leads to setListContent and UserManager.getFriends, whose callback creates the adapter on
 * the first page and appends to it afterwards. Without a current, unexpired access token the list
 * shows a message header and is marked fully loaded, and item clicks are not wired.
 */
package com.lorbevel.km30.hu.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorbevel.km30.hu.UI.LoadingListView;
import com.lorbevel.km30.hu.adapters.GroupMembersListAdapter;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.User;

import hu.km30.R;

import java.util.List;

public class FragmentProfileFriendList extends Fragment implements LoadingListView.OnLoadNextPageListener, AdapterView.OnItemClickListener{
	
	private static final int LIMIT = 25;
	
	private String filter;
	private GroupMembersListAdapter adapter;
	private LoadingListView listView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The token is checked once, when the view is created; a session that expires later is not
		// detected here.
		if(UserManager.getInstance().getCurrentAccessToken() != null && !UserManager.getInstance().getCurrentAccessToken().isExpired()){
			listView = new LoadingListView(getActivity(), true, this);
			listView.setLoadingView(R.layout.layout_list_loading);
			listView.setOnItemClickListener(this);
		}else{
			listView = new LoadingListView(getActivity(), false, this);
			listView.setLoadingView(R.layout.layout_list_loading);
			listView.setMessageInHeader(R.layout.layout_list_loading, getResources().getString(R.string.exception_non_valid_fb_session));
			// Marks the list as fully loaded so this message-only list is not treated as having
			// more pages.
			listView.setLoadedAll();
		}
		
		
		return listView;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
	}
	
	/**
	 * Requests LIMIT friends starting at offset. A failed request marks the list as fully loaded,
	 * which ends paging for this view.
	 */
	private void setListContent(int offset) {
		
		UserManager.getInstance().getFriends(getActivity(), LIMIT, offset, new LoadListener<List<User>>() {
			@Override
			public void onLoadingFailed(Exception ex) {
				listView.setLoadedAll();
			}
			@Override
			public void onLoaded(List<User> result) {
				if(adapter == null){
					adapter = new GroupMembersListAdapter(getActivity(), result);
					listView.setAdapter(adapter);
				}else{
					adapter.addAll(result);
				}
				listView.setListCount(adapter.getOriginalListSize());
				// The stored filter is reapplied so that newly added friends are filtered by the
				// text already entered.
				OnFilterChanged(filter);
				listView.doneLoading();
				// A short page means the end. For example, pages of 25, 25 and 12 leave 62 friends
				// and stop after the third request. A final page of exactly 25 causes one more
				// request, which returns fewer than 25 and ends paging.
				if(result.size() < LIMIT)
					listView.setLoadedAll();
			}
		});
		
		
	}
	
	@Override
	public void onLoadNextPage(int offset) {
		setListContent(offset);
	}
	
	@Override
	public void OnFilterChanged(String filter) {
		// The filter is stored even before the adapter exists, so the first loaded page applies
		// it.
		this.filter = filter;
		if(filter != null && adapter != null)
			adapter.getFilter().filter(filter);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Going through parent.getItemAtPosition resolves the position against the ListView's own
		// adapter, which accounts for any header views the list holds.
		final User user = (User) parent.getItemAtPosition(position);
		new AlertDialog.Builder(getActivity())
			.setTitle(getResources().getString(R.string.invitation_dialog_invite_friend_title))
			.setMessage(getResources().getString(R.string.invitation_dialog_invite_friend_message)+user.getFullName())
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the friend's ID is sent; the request is left to UserManager.
					UserManager.getInstance().postInvitationToFriend(getActivity(), user.getID()); 
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
	}
	
}
