/*
 * Builds the badge picker rows. Each row is inflated once from the given layout, its picture and
 * name views are kept in a ViewHolder tag, and a reused row only gets new content. Pictures come
 * through the shared ImageLoader, which shows the default badge picture until the download
 * arrives.
 */
package com.lorbevel.km30.hu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.km30.hu.helper.ImageLoader;
import com.lorbevel.km30.hu.interfaces.IConstants;
import com.lorbevel.km30.hu.objects.Badge;

import hu.km30.R;

import java.util.List;

/**
 * Adapter for the badge picker. Each row shows the badge's picture and name.
 */
public class BadgeListAdapter extends ArrayAdapter<Badge> {

  private LayoutInflater inflater;
  private int layoutID;
  private ImageLoader imageLoader;

  public BadgeListAdapter(Context context, int layoutID, List<Badge> arrayList) {
    super(context, layoutID, arrayList);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.layoutID = layoutID;
    this.imageLoader = ImageLoader.getInstance(context);
  }

  @Override
  public View getView(int position, View itemView, ViewGroup parent) {
    Badge item = getItem(position);

    ViewHolder holder;
    // A null itemView means there is no recycled row. A recycled row already carries its holder as
    // tag, so findViewById runs only once per row.
    if (itemView == null) {
      itemView = inflater.inflate(layoutID, null);
      holder = new ViewHolder();
      holder.picture = (ImageView) itemView.findViewById(R.id.badge_list_item_picture);
      holder.name = (TextView) itemView.findViewById(R.id.badge_list_item_name);
      itemView.setTag(holder);
    } else {
      holder = (ViewHolder) itemView.getTag();
    }

    // Runs on every bind, recycled rows included, so the loader records this view's new URL and
    // drops a late download meant for the row's previous badge.
    this.imageLoader.displayImage(item.getPicture(), holder.picture, IConstants.DEFAULT_BADGE_PICTURE);
    holder.name.setText(item.getName());

    return itemView;
  }

  protected class ViewHolder {
    ImageView picture;
    TextView name;
  }
}
