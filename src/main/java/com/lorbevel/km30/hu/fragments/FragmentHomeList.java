/*
 * Shows the host ActivityHome's list of Distance items, sorted, and opens a detail screen when one
 * is tapped. The list is taken from the activity in onAttach and shown in onCreateView.
 * refreshList lets the activity push a new list later through the same setListContent path.
 */
package com.lorbevel.km30.hu.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorbevel.km30.hu.activities.ActivityHome;
import com.lorbevel.km30.hu.activities.ActivityProducer;
import com.lorbevel.km30.hu.activities.ActivityProduct;
import com.lorbevel.km30.hu.adapters.BaseListAdapter;
import com.lorbevel.km30.hu.objects.Distance;
import com.lorbevel.km30.hu.objects.Product;
import com.lorbevel.km30.hu.objects.UserProducer;

import hu.km30.R;

import java.util.Collections;
import java.util.List;

public class FragmentHomeList extends Fragment{
	private List<Distance> list;
	private ListView listView;
	private BaseListAdapter<Distance> adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// get target list from the parent activity
		list = ((ActivityHome)getActivity()).getTargetList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_list, container ,false);
		
		listView = (ListView)view.findViewById(R.id.fragment_home_list_listview);
		
		setListContent(list);
		
		return view;
	}
	
	/**
	 * A null list leaves the current adapter and click listener in place. Otherwise the list is
	 * sorted in place with Distance's natural ordering, so the caller's list is reordered too, and
	 * a new adapter is set.
	 */
	private void setListContent(final List<Distance> content){
		if (content != null) {
			// getDistance is called on every item before sorting; its return value is not kept.
			for (Distance d : content) {
				d.getDistance();
			}
			
			Collections.sort(content);
			adapter = new BaseListAdapter<Distance>(getActivity(), content);
			
			listView.setAdapter(adapter);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes the same sorted list that backs the adapter, so the
					// tapped row and the item match.
					Distance distance = content.get(position);
					
					// Producers and products open their own detail activities by id; any other
					// Distance subtype does nothing on tap.
					if(distance instanceof UserProducer){
						Intent intent = new Intent(getActivity(), ActivityProducer.class);
						intent.putExtra(ActivityProducer.PRODUCER_ID, ((UserProducer) distance).getID());
						getActivity().startActivity(intent);
					}
					else if(distance instanceof Product){
						Intent intent = new Intent(getActivity(), ActivityProduct.class);
						intent.putExtra(ActivityProduct.PRODUCT_ID, ((Product) distance).getID());
						getActivity().startActivity(intent);
					}
				}
			});
		}
	}

	public void refreshList(List<Distance> list){
		setListContent(list);
	}

}
