package com.lorbevel.km30.hu.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevel.km30.hu.objects.MenuListObject;

import hu.km30.R;

import java.util.List;

/**
 * 
 * This adapter is used to show the items of menu list.
 *
 */
public class MenuListAdapter extends ArrayAdapter<MenuListObject> {
	
	
	private LayoutInflater inflater;
	
	/**
	 * Resource ID of item's layout.
	 */
	private int layoutID;
	
	
	/**
	 * Constructor method.
	 * @param context
	 * @param layoutID Layout's ID which is used to show an items.
	 * @param items List of items that should be shown in the list.
	 */
	public MenuListAdapter(Context context, int layoutID, List<MenuListObject> items) {
	
		super(context, layoutID, items);
		
		inflater = (LayoutInflater)context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.layoutID = layoutID;
		
	}
	
	public MenuListAdapter(Context context, List<MenuListObject> items) {
		
		// The default row layout must contain layout_menu_item_image and layout_menu_item_text,
		// since getView looks both up.
		this(context, R.layout.layout_menu_list_item, items);
		
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		
		// Some items can be disabled, so the list asks isEnabled for each.
		return false;
		
	}
	
	/**
	 * A row is clickable only when its MenuListObject says so; position must be a valid index for
	 * getItem.
	 */
	@Override
	public boolean isEnabled(int position) {
		
		return getItem(position).isEnabled();
		
	}
	
	/**
	 * Views are recycled: the holder is stored in the view's tag on first inflation, so a recycled
	 * row skips the findViewById lookups.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
//		provide support for recycling views
		
		ViewHolder holder;
		MenuListObject object = getItem(position);
		
		if (convertView == null) {
			
//			if it't not recycled, initialize some attributes
//			We have just onr resourceID for the whole list, but whether the
//			item should be enabled or not depends on each item.
			convertView = inflater.inflate(layoutID, null);
			
			holder = new ViewHolder();
			
			holder.image = (ImageView)convertView
				.findViewById(R.id.layout_menu_item_image);
			holder.text = (TextView)convertView
				.findViewById(R.id.layout_menu_item_text);
			
			convertView.setTag(holder);
		
		} else {
			
//			Get the ViewHolder back to get fast access to the TextView
//			and the ImageView.
			holder = (ViewHolder)convertView.getTag();
		
		}
		
//		set item to holder
		holder.image.setImageResource(object.getImageResource());
		holder.text.setText(object.getText());
		
		if (object.isEnabled()) {
			
			// A recycled row may come from a disabled item, so the layout's colour is set again.
			holder.text.setTextColor(getContext().getResources().getColor(R.color.dark_grey));
			holder.image.clearColorFilter();
			
		} else {
			
			// Disabled items draw both the text and the icon in grey.
			holder.text.setTextColor(Color.GRAY);
			holder.image.setColorFilter(Color.GRAY);
			
		}
		
		return convertView;
		
	}
	
	protected class ViewHolder {
		
		ImageView image;
		TextView text;
		
	}

}
