/*
 * Lists group members by picture and full name, with a filter that keeps members whose lower-cased
 * full name contains the lower-cased query. originalList keeps every member and is what the filter
 * searches. The adapter's own item list holds only the rows on screen and is rebuilt by
 * publishResults. addAll appends to both lists, and getOriginalListSize reports the full count
 * whatever the filter shows.
 */
package com.lorbevel.km30.hu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.km30.hu.helper.ImageLoader;
import com.lorbevel.km30.hu.interfaces.IConstants;
import com.lorbevel.km30.hu.objects.User;

import hu.km30.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupMembersListAdapter extends ArrayAdapter<User> implements Filterable {

  private LayoutInflater inflater;
  private int layoutID;
  private ImageLoader imageLoader;
  private List<User> userList;
  private List<User> originalList;
  private UserFilter filter;

  public GroupMembersListAdapter(Context context, int layoutID, List<User> arrayList) {
    super(context, layoutID, arrayList);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.layoutID = layoutID;
    // These copies matter because ArrayAdapter keeps the passed list as its item list and
    // publishResults clears it, so the full member list must live elsewhere.
    this.originalList = new ArrayList<>();
    this.originalList.addAll(arrayList);
    this.userList = new ArrayList<>();
    this.userList.addAll(arrayList);
    this.imageLoader = ImageLoader.getInstance(context);
  }

  public GroupMembersListAdapter(Context context, List<User> arrayList) {
    this(context, R.layout.layout_group_members_list_item, arrayList);
  }

  @Override
  public View getView(int position, View itemView, ViewGroup parent) {
    User item = getItem(position);

    ViewHolder holder;

    if (itemView == null) {
      itemView = inflater.inflate(layoutID, null);
      holder = new ViewHolder();
      holder.image = (ImageView) itemView.findViewById(R.id.group_member_image);
      holder.memberName = (TextView) itemView.findViewById(R.id.group_member_name);
      itemView.setTag(holder);
    } else {
      holder = (ViewHolder) itemView.getTag();
    }

    this.imageLoader.displayImage(item.getProfilePicture(), holder.image, IConstants.DEFAULT_PROFILE_PICTURE);
    holder.memberName.setText(item.getFullName());

    return itemView;
  }

  @Override
  public Filter getFilter() {
    // A single filter is created lazily and reused for every query.
    if (filter == null){
      filter = new UserFilter();
    }

    return filter;
  }

  /**
   * The full list and the base list grow, so new users show at once; the next filter pass narrows
   * the rows again. userList is not grown: after an empty filter it is originalList itself.
   */
  @Override
  public void addAll(Collection<? extends User> collection) {
    originalList.addAll(collection);
    super.addAll(collection);
  }

  protected class ViewHolder {
    ImageView image;
    TextView memberName;
  }

  /**
   * Counts all members, so it can differ from getCount while a filter is active.
   */
  public int getOriginalListSize() {
    return originalList.size();
  }

  private class UserFilter extends Filter {

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      // Filter runs this method on a worker thread and publishResults on the UI thread. For
      // example, the query "AN" becomes "an" and keeps every member whose full name contains "an"
      // in any case.
      if (constraint != null)
        constraint = constraint.toString().toLowerCase();
      FilterResults result = new FilterResults();
      // A null or empty query returns originalList itself, not a copy.
      if(constraint != null && constraint.toString().length() > 0)
      {
        ArrayList<User> filteredItems = new ArrayList<User>();

        for(int i = 0, l = originalList.size(); i < l; i++)
        {
          User user = originalList.get(i);
          if(user.getFullName().toLowerCase().contains(constraint))
            filteredItems.add(user);
        }
        result.count = filteredItems.size();
        result.values = filteredItems;
      }
      else
      {
        synchronized(this)
        {
          result.values = originalList;
          result.count = originalList.size();
        }
      }
      return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {


      // Both branches store an ArrayList in values, so this cast holds.
      userList = (ArrayList<User>) results.values;
      notifyDataSetChanged();
      // The shown rows are replaced by clearing the adapter and adding back each filtered member
      // in order.
      clear();
      for(int i = 0, l = userList.size(); i < l; i++)
        add(userList.get(i));

      notifyDataSetInvalidated();
    }
  }
}
