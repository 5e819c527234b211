/*
 * Search bar fragment with a text field and three buttons: search, switch between list and map,
 * and options. Each click is passed to the host activity if it implements
 * OnSearchFragmentClickListener, then the soft keyboard is hidden. homeViewPagerChanged must be
 * called by the host when the visible home page changes, so the toggle button shows the view it
 * would switch to.
 */
package com.lorbevel.km30.hu.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lorbevel.km30.hu.utils.UtilSystemSpec;

import hu.km30.R;

public class FragmentHomeSearch extends Fragment{
	
	private ImageButton searchImage;
	private ImageButton listImage;
	private ImageButton optionsImage;
	private EditText searchEditText;
	
	private OnSearchFragmentClickListener listener;
	private Activity attachActivity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept for resource and Toast access in homeViewPagerChanged.
		attachActivity = activity;
		// A host that does not implement the listener still works, but button clicks then only
		// hide the keyboard.
		if(activity instanceof OnSearchFragmentClickListener)
			listener = (OnSearchFragmentClickListener)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_search, container, false);
		
		searchImage = (ImageButton)view.findViewById(R.id.fragment_search_search);
		listImage = (ImageButton)view.findViewById(R.id.fragment_search_list);
		searchEditText = (EditText)view.findViewById(R.id.fragment_search_edittext);
		optionsImage = (ImageButton)view.findViewById(R.id.fragment_search_options);
		
		setListeners();
		
		return view;
	}
	
	/**
	 * Shows the icon of the other view: with the map visible the button offers the list icon, and
	 * with the list visible it offers the map icon. listImage is only set after onCreateView, so
	 * this must not be called earlier.
	 */
	public void homeViewPagerChanged(Fragment visibleFragment) {
		if (visibleFragment instanceof FragmentHomeMap) {
			listImage.setImageDrawable(attachActivity.getResources().getDrawable(R.drawable.icon_list_view));
		}
		else if (visibleFragment instanceof FragmentHomeList) {
			listImage.setImageDrawable(attachActivity.getResources().getDrawable(R.drawable.icon_map_view));
		}
		else {
			Toast.makeText(attachActivity, "missing exception handler", Toast.LENGTH_LONG).show();
		}
	}
	
	private void setListeners() {
		
		searchImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.OnSearchImageClick(searchEditText.getText().toString());
				
				UtilSystemSpec.hideKeyboard(getActivity());
			}
		});
		
		listImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.OnListImageClick();
				
				UtilSystemSpec.hideKeyboard(getActivity());
			}
		});
		
		optionsImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.OnOptionsImageClick();
				
				UtilSystemSpec.hideKeyboard(getActivity());
			}
				
		});
		
	}
	
	/**
	 * Callbacks the host activity implements to react to the three buttons.
	 */
	public interface OnSearchFragmentClickListener {
		
		public void OnSearchImageClick(String keyword);
		
		public void OnListImageClick();
		
		public void OnOptionsImageClick();
	}

	
}
