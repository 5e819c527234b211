/*
 * A list screen of a group's comments, with a header row for writing a new comment.
 * onActivityCreated reads the group id from the arguments set by newInstance, styles the list,
 * attaches the header and starts loading the comments. The send button checks the input through
 * validate and hands a new GroupComment to addComment. addComment posts it through GroupManager
 * and, on success, puts the returned comment at the top of the list. The progress bar's visibility
 * doubles as the "send in progress" flag shared by the click handler and the load callbacks.
 */
package com.lorbevel.km30.hu.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.lorbevel.km30.hu.adapters.GroupCommentsListAdapter;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.interfaces.Validator;
import com.lorbevel.km30.hu.managers.GroupManager;
import com.lorbevel.km30.hu.objects.GroupComment;
import com.lorbevel.km30.hu.utils.UtilInputChecker;

import hu.km30.R;

import java.util.List;

public class FragmentGroupComments extends ListFragment implements Validator {

	private String groupId;
	private EditText messageText;
	private Button sendButton;
	private ProgressBar progressBar;

	/**
	 * Arguments must be set through this factory, because onActivityCreated reads GROUP_ID back
	 * from the Bundle and would fail without it.
	 */
	public static FragmentGroupComments newInstance(String groupId)
	{
		FragmentGroupComments fragment = new FragmentGroupComments();

		Bundle bundle = new Bundle();
		bundle.putString("GROUP_ID", groupId);
		fragment.setArguments(bundle);
        
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		groupId = getArguments().getString("GROUP_ID");

		// Converts 10 dp to pixels for the current screen; at a density of 2.0 this gives 20 px,
		// used for both padding and divider height.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

		getListView().setPadding(px, px, px, px);
		getListView().setDivider(new ColorDrawable(Color.WHITE));
		getListView().setDividerHeight(px);

		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.layout_group_comment_header, null);
		messageText = (EditText) header.findViewById(R.id.group_comment_message);
		sendButton  = (Button)   header.findViewById(R.id.group_comment_send_button);
		progressBar = (ProgressBar)header.findViewById(R.id.progressBar);
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible progress bar means a send is still running, so further taps are
				// ignored until its callback hides the bar again.
				if(progressBar.getVisibility() != View.VISIBLE) {
					ValidationResult res = validate();

					if(res == ValidationResult.OK) {
						// Only the message text is filled in; the other two constructor arguments
						// are passed as null.
						GroupComment comment = new GroupComment(null, messageText.getText().toString(), null);
						
						addComment(comment);
					}
					else {
						UtilInputChecker.handleValidationResult(getActivity(), res);
					}
				}
			}
		});
		
		// The header is added before loadComments sets an adapter, which older ListView versions
		// require.
		getListView().addHeaderView(header);

		loadComments(groupId);
	}

	/**
	 * Shows the progress bar first so the click handler blocks repeat sends. Whether the send
	 * succeeds or fails, the bar is hidden again.
	 */
	private void addComment(GroupComment comment) {
		progressBar.setVisibility(View.VISIBLE);
		
		GroupManager.getInstance().sendCommentForGroup(getActivity(), groupId, comment, new LoadListener<GroupComment>() {

			@Override
			public void onLoaded(GroupComment result) {
				progressBar.setVisibility(View.INVISIBLE);
				messageText.setText("");
				
				// Relies on loadComments having already installed a GroupCommentsListAdapter;
				// inserting at index 0 puts the newest comment directly under the header.
				GroupCommentsListAdapter adapter = (GroupCommentsListAdapter)getListAdapter();
				adapter.insert(result, 0);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onLoadingFailed(Exception ex) {
				progressBar.setVisibility(View.INVISIBLE);
			}

		});
	}

	/**
	 * Each successful load replaces the list adapter with a new one built from the returned
	 * comments. A failed load leaves the list as it is.
	 */
	private void loadComments(String groupId) {
		GroupManager.getInstance().getGroupComments(getActivity(), groupId, new LoadListener<List<GroupComment>>() {

			@Override
			public void onLoaded(List<GroupComment> result) {

				GroupCommentsListAdapter adapter = new GroupCommentsListAdapter(getActivity(), result);
				setListAdapter(adapter);
			}

			@Override
			public void onLoadingFailed(Exception ex) {
			}
		});
	}
	
	@Override
	public ValidationResult validate() {
		
		String message = messageText.getText().toString();
		
		// Only an exactly empty message is rejected, so a message of just spaces passes as OK.
		if(message.equals("")) {
			return ValidationResult.BLANK_REQUIRED_FIELDS;
		}
		
		return ValidationResult.OK;
	}
}
