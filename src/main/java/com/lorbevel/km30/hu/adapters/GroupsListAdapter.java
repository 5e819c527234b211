/*
 * Shows groups by name, description and member count, reusing row views through ViewHolder; the
 * member count label is tinted green, pink or blue in turn by row position.
 */
package com.lorbevel.km30.hu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorbevel.km30.hu.objects.Group;

import hu.km30.R;

import java.util.List;

public class GroupsListAdapter extends ArrayAdapter<Group> {

  private LayoutInflater inflater;
  private int layoutID;

  public GroupsListAdapter(Context context, int layoutID, List<Group> arrayList) {
    super(context, layoutID, arrayList);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The layout id is kept because getView inflates its own rows.
    this.layoutID = layoutID;
  }

  public GroupsListAdapter(Context context, List<Group> arrayList) {
    this(context, R.layout.layout_groups_list_item, arrayList);
  }

  @Override
  public View getView(int position, View itemView, ViewGroup parent) {
    Group item = getItem(position);

    ViewHolder holder;
    if (itemView == null) {
      itemView = inflater.inflate(layoutID, null);
      holder = new ViewHolder();
      holder.name = (TextView) itemView.findViewById(R.id.group_name);
      holder.description = (TextView) itemView.findViewById(R.id.group_description);
      holder.memberCount = (TextView) itemView.findViewById(R.id.group_membercount);
      itemView.setTag(holder);
    } else {
      holder = (ViewHolder) itemView.getTag();
    }

    holder.name.setText(item.getName());
    holder.description.setText(item.getDescription());
    // For example, 12 members gives "12 " followed by the group_member string.
    holder.memberCount.setText(item.getMemberCount() + " " + getContext().getString(R.string.group_member));
    // position % 3 picks the colour: rows 0, 3 and 6 are green, rows 1 and 4 are pink, and rows 2
    // and 5 are blue. The colour is set on every bind so a recycled row never keeps an old one.
    switch (position % 3) {
      case 0:
        holder.memberCount.setBackgroundColor(getContext().getResources().getColor(R.color.green));
        break;
      case 1:
        holder.memberCount.setBackgroundColor(getContext().getResources().getColor(R.color.pink));
        break;
      default:
        holder.memberCount.setBackgroundColor(getContext().getResources().getColor(R.color.blue));
        break;
    }

    return itemView;
  }

  protected class ViewHolder {
    TextView name;
    TextView description;
    TextView memberCount;
  }
}
