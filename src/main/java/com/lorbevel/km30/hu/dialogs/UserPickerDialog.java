/*
 * Shows a paged, filterable list of users and reports the one that is tapped. The LoadingListView
 * is given this dialog as its next-page listener, and each onLoadNextPage call fetches up to 20
 * users from that offset through UserManager.getUsers. The first page creates the
 * GroupMembersListAdapter, later pages are appended, and the stored filter is reapplied so new
 * rows obey it too. A tap passes the user to the listener, if one is set, and the dialog then
 * closes.
 */
package com.lorbevel.km30.hu.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.lorbevel.km30.hu.UI.LoadingListView;
import com.lorbevel.km30.hu.adapters.GroupMembersListAdapter;
import com.lorbevel.km30.hu.interfaces.IConstants;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.User;

import hu.km30.R;

import java.util.List;

/**
 * A dialog to select a user as a parameter to send
 * interface method for handling the return value.
 */
public class UserPickerDialog extends Dialog implements IConstants, LoadingListView.OnLoadNextPageListener {

    /********************************************************
     * Attributes
     ********************************************************/
    private LoadingListView list;
    private GroupMembersListAdapter adapter;
    private OnUserSelectedListener listener;
    /**
     * Page size; a page shorter than this marks the end of the data.
     */
    private static final int LIMIT = 20;

    /**
     * Last filter text from OnFilterChanged. It is kept so every newly loaded page can be filtered
     * the same way, and it is null until a filter arrives.
     */
    private String filter;

    /********************************************************
     * Interfaces
     ********************************************************/

    public interface OnUserSelectedListener {

        public void onUserSelected(User user);

    }

    /********************************************************
     * Constructor
     ********************************************************/
    /**
     * Constructor method.
     *
     * @param context Called from the context
     * @param listener Class that implements the interface for transferring the data.
     */
    public UserPickerDialog(Context context, OnUserSelectedListener listener) {
        super(context, android.R.style.Theme_Light_NoTitleBar);
        this.listener = listener;

        list = new LoadingListView(getContext(), true, this);

        list.setLoadingView(R.layout.layout_list_loading);
        list.setTextFilterEnabled(true);

        this.setTitle(R.string.please_choose);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = (User) parent.getItemAtPosition(position);
                // The listener may be null; the dialog closes on a tap either way.
                if (UserPickerDialog.this.listener != null)
                    UserPickerDialog.this.listener.onUserSelected(user);
                dismiss();
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        setContentView(list);

    }

    /********************************************************
     * Private methods
     ********************************************************/
    /**
     * Get the next page of users and add them to the user adapter
     */
    private void loadMore(int offset) {

        UserManager.getInstance().getUsers(getContext(), new LoadListener<List<User>>() {
            @Override
            public void onLoaded(List<User> result) {

                // The adapter is created from the first result, so the list has no adapter until a
                // page arrives.
                if (adapter == null) {
                    adapter = new GroupMembersListAdapter(getContext(), result);
                    list.setAdapter(adapter);
                } else {
                    adapter.addAll(result);
                }

                // Uses the unfiltered total from getOriginalListSize, not the filtered count.
                list.setListCount(adapter.getOriginalListSize());

                // apply current filter
                OnFilterChanged(filter);

                list.doneLoading();

                // A short page ends paging: with LIMIT 20, a call at offset 40 that returns 7
                // users marks everything as loaded.
                if (result.size() < LIMIT)
                    list.setLoadedAll();

            }

            @Override
            public void onLoadingFailed(Exception e) {
                // On failure the loading state is still cleared, but the list is not marked fully
                // loaded.
                list.doneLoading();
            }
        }, offset, LIMIT);

    }

    /********************************************************
     * Override Methods
     ********************************************************/
    @Override
    public void onLoadNextPage(int offset) {
        loadMore(offset);
    }

    @Override
    public void OnFilterChanged(String filter) {
        this.filter = filter;

        // A null filter, or a list with no adapter yet, applies nothing, but the value is still
        // stored for the next loaded page.
        if (filter != null && adapter != null)
            adapter.getFilter().filter(filter);
    }

}
