/*
 * Lists group comments fetched through GroupManager, reloads them on every resume, and opens the
 * detail screen of the group that a tapped comment belongs to. The list gets equal padding on all
 * sides and white dividers of the same height, both 10dp converted to pixels.
 */
package com.lorbevel.km30.hu.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.lorbevel.km30.hu.activities.ActivityGroupDetail;
import com.lorbevel.km30.hu.adapters.GroupCommentsListAdapter;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.managers.GroupManager;
import com.lorbevel.km30.hu.objects.GroupComment;

import java.util.List;

public class FragmentMyGroupsComments extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Converts 10dp to pixels for this screen's density. For example, 10dp at density 2.0
        // gives 20px, and the cast drops any fraction.
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        getListView().setPadding(padding,
                padding,
                padding,
                padding);
        getListView().setDivider(new ColorDrawable(Color.WHITE));
        // Reuses the padding value so the gap between items matches the list's edge padding.
        getListView().setDividerHeight(padding);
    }

    @Override
    public void onResume(){
        super.onResume();

        GroupManager.getInstance().getMyGroupComments(getActivity(),
                new LoadListener<List<GroupComment>>() {
                    @Override
                    public void onLoaded(List<GroupComment> result) {
                        setListAdapter(new GroupCommentsListAdapter(getActivity(), result));
                    }

                    @Override
                    public void onLoadingFailed(Exception ex) {
                    }
                });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        GroupComment comment = (GroupComment)getListAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), ActivityGroupDetail.class);
        // Navigates by the comment's group, not by the comment, so the detail screen shows the
        // whole group.
        intent.putExtra(ActivityGroupDetail.GROUP_ID, comment.getGroup().getId());
        startActivity(intent);
    }
}
