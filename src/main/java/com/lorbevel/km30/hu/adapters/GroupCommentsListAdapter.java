/*
 * Shows group comments, each row holding the commenter's picture and name, the group's name, the
 * message and its date. Rows reuse their views through ViewHolder, and each header is tinted
 * green, pink or blue in turn by position.
 */
package com.lorbevel.km30.hu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevel.km30.hu.helper.ImageLoader;
import com.lorbevel.km30.hu.interfaces.IConstants;
import com.lorbevel.km30.hu.objects.GroupComment;

import hu.km30.R;

import java.util.List;

public class GroupCommentsListAdapter extends ArrayAdapter<GroupComment> {

  private LayoutInflater inflater;
  private int layoutID;
  private ImageLoader imageLoader;

  public GroupCommentsListAdapter(Context context, int layoutID, List<GroupComment> arrayList) {
    // The layout id is also kept because getView inflates its own rows instead of using
    // ArrayAdapter's default view.
    super(context, layoutID, arrayList);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.layoutID = layoutID;
    this.imageLoader = ImageLoader.getInstance(context);
  }

  public GroupCommentsListAdapter(Context context, List<GroupComment> arrayList) {
    this(context, R.layout.layout_group_comment_list_item, arrayList);
  }

  @Override
  public View getView(int position, View itemView, ViewGroup parent) {
    GroupComment item = getItem(position);

    ViewHolder holder;
    if (itemView == null) {
      // Views are looked up only when a row is first inflated; recycled rows get them back from
      // the tag.
      itemView = inflater.inflate(layoutID, null);
      holder = new ViewHolder();
      holder.image = (ImageView) itemView.findViewById(R.id.group_comment_image);
      holder.groupName = (TextView) itemView.findViewById(R.id.group_name);
      holder.message = (TextView) itemView.findViewById(R.id.group_comment_message);
      holder.date = (TextView) itemView.findViewById(R.id.group_comment_date);
      holder.commenterName = (TextView) itemView.findViewById(R.id.group_comment_name);
      holder.headerLayout = (LinearLayout) itemView.findViewById(R.id.group_comment_item_header);
      itemView.setTag(holder);
    } else {
      holder = (ViewHolder) itemView.getTag();
    }

    this.imageLoader.displayImage(item.getUser().getProfilePicture(), holder.image, IConstants.DEFAULT_PROFILE_PICTURE);
    holder.groupName.setText(item.getGroup().getName());
    holder.message.setText(item.getMessage());
    holder.date.setText(item.getCreatedDate());
    holder.commenterName.setText(item.getUser().getFullName());
    // The colour repeats every three rows: position 0 is green, position 4 gives 4 % 3 = 1 and is
    // pink, and position 5 gives 2 and falls to blue. It is set on every bind so a recycled row
    // never keeps an old colour.
    switch (position % 3) {
      case 0:
        holder.headerLayout.setBackgroundColor(getContext().getResources().getColor(R.color.green));
        break;
      case 1:
        holder.headerLayout.setBackgroundColor(getContext().getResources().getColor(R.color.pink));
        break;
      default:
        holder.headerLayout.setBackgroundColor(getContext().getResources().getColor(R.color.blue));
        break;
    }
    return itemView;
  }

  /**
   * Caches one row's views so findViewById runs only once per inflated row.
   */
  protected class ViewHolder {
    ImageView image;
    TextView groupName;
    TextView date;
    TextView commenterName;
    TextView message;
    LinearLayout headerLayout;
  }
}
