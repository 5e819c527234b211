/*
 * Provides a ListView that loads pages as the user scrolls. When the last item comes into view, it
 * shows an optional footer view and asks an OnLoadNextPageListener for the next page. It then
 * makes no further request until doneLoading is called. An optional EditText header sends each
 * text change to the same listener as a filter. The isLoading and hasLoadedAll flags gate the
 * scroll callback, and setLoadedAll stops paging for good. doneLoading and setLoadedAll expect a
 * loading view to have been set first.
 */
package com.lorbevel.km30.hu.UI;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.lorbevel.km30.hu.adapters.GroupMembersListAdapter;

import hu.km30.R;

import java.util.ArrayList;

public class LoadingListView extends ListView {
    private EditText filterEdit;
    private boolean isLoading;
    /**
     * When non-null, this value is passed as the next-page offset instead of the row count taken
     * from totalItemCount.
     */
    private Integer listCount;
    private View loadingView;
    private OnLoadNextPageListener onLoadNextPageListener;
    /**
     * Nothing in this class sets it back to false, so once setLoadedAll runs, the scroll listener
     * makes no more page requests.
     */
    private boolean hasLoadedAll = false;

    public interface OnLoadNextPageListener {
        void OnFilterChanged(String filter);

        void onLoadNextPage(int offset);
    }

    public LoadingListView(Context context) {
        // With no listener, the scroll check fails until setOnLoadNextPageListener supplies one,
        // so paging stays off.
        this(context, false, null);
    }

    /**
     * The layout must contain a view with id layout_list_loading_progress and a StyledTextView
     * with id layout_list_loading_text. Exceptions from addHeaderView are printed and swallowed,
     * and the header is then left out.
     */
    public void setMessageInHeader(int res, String msg) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(res, null);
        v.findViewById(R.id.layout_list_loading_progress).setVisibility(View.GONE);
        StyledTextView text = (StyledTextView) v.findViewById(R.id.layout_list_loading_text);
        text.setText(msg);
        try {
            addHeaderView(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLoadingView(int res) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setLoadingView(inflater.inflate(res, null));
    }

    public void setListCount(Integer count) {
        this.listCount = count;
    }

    /**
     * Any earlier loading view is removed first, so at most one footer from this method is
     * attached at a time.
     */
    public void setLoadingView(View view) {
        if (this.loadingView != null) {
            removeFooterView(this.loadingView);
        }
        this.loadingView = view;
        addFooterView(this.loadingView);
        // An empty GroupMembersListAdapter is installed only when no adapter exists yet, and a
        // caller's adapter is left in place.
        if (getAdapter() == null) {
            setAdapter(new GroupMembersListAdapter(getContext(), new ArrayList()));
        }
    }

    public void setOnLoadNextPageListener(OnLoadNextPageListener onLoadNextPageListener) {
        this.onLoadNextPageListener = onLoadNextPageListener;
    }

    public LoadingListView(Context context, boolean needEdit, OnLoadNextPageListener onLoadNextPageListener) {
        super(context);
        this.isLoading = false;
        this.onLoadNextPageListener = onLoadNextPageListener;
        // Every keystroke in the filter field calls OnFilterChanged without a null check, so a
        // listener is needed when needEdit is true.
        if (needEdit) {
            this.filterEdit = new EditText(context);
            // As a header, the filter field is counted by getHeaderViewsCount and is subtracted
            // from the derived offset below.
            addHeaderView(this.filterEdit);
            this.filterEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    LoadingListView.this.onLoadNextPageListener.OnFilterChanged(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Request the next page once the list is scrolled to its end
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 && LoadingListView.this.onLoadNextPageListener != null && !LoadingListView.this.isLoading && !LoadingListView.this.hasLoadedAll) {
                    // The flag is set before the listener is called, so repeated onScroll events
                    // during a load don't request the same page again.
                    LoadingListView.this.isLoading = true;
                    if (LoadingListView.this.loadingView != null) {
                        LoadingListView.this.loadingView.setVisibility(View.VISIBLE);
                    }
                    // totalItemCount counts header and footer views too. For example, 20 rows plus
                    // the filter header and the loading footer give 22, so the offset passed is 20.
                    if (LoadingListView.this.listCount == null) {
                        LoadingListView.this.onLoadNextPageListener.onLoadNextPage(totalItemCount - getHeaderViewsCount() - getFooterViewsCount());
                    } else {
                        LoadingListView.this.onLoadNextPageListener.onLoadNextPage(LoadingListView.this.listCount);
                    }
                }
            }
        });
    }

    /**
     * The listener's owner calls this once a page has arrived. Both a later scroll to the end and
     * the flag reset are needed before the next request fires.
     */
    public void doneLoading() {
        this.isLoading = false;
        this.loadingView.setVisibility(View.GONE);
    }

    public void setLoadedAll() {
        this.hasLoadedAll = true;
        // Removing the footer also lowers getFooterViewsCount.
        removeFooterView(this.loadingView);
    }
}
