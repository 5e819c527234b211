/*
 * Provides a search box with a search button and reports to the hosting activity through
 * OnFragmentMyProductsSearch. A click with text sends that text, and clearing the field to empty
 * signals that no search condition remains. The host is registered only if it implements the
 * interface; without it both events are dropped, while a click on an empty field still shows a
 * toast.
 */
package com.lorbevel.km30.hu.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import hu.km30.R;

public class FragmentMyProductsSearch extends Fragment {
	private OnFragmentMyProductsSearch listener;
	private Context context;
	
	private EditText editText;
	private ImageView searchImage;
	
	public interface OnFragmentMyProductsSearch {
		public void OnSearchClick(String search);
		public void OnSearchNoCondition();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the toast shown by the click handler.
		this.context = activity;
		if (activity instanceof OnFragmentMyProductsSearch)
			listener = (OnFragmentMyProductsSearch) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_products_search, container, false);
		
		editText = (EditText)view.findViewById(R.id.my_products_search_edittext);
		searchImage = (ImageView)view.findViewById(R.id.my_products_search_search_button);
		
		setListeners();
		
		return view;
	}
	
	private void setListeners() {
		searchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input never reaches the listener and shows the no-input message instead.
				// Whitespace-only text is not empty and is passed on.
				if (editText.getText().toString().equals(""))
					Toast.makeText(context, getResources().getString(R.string.exception_no_input), Toast.LENGTH_LONG).show();
				else if (listener != null)
					listener.OnSearchClick(editText.getText().toString());
			}
		});
		
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires only when the text becomes empty, for example when the last character is
				// deleted, not on every keystroke.
				if (s.length() == 0 && listener != null)
					listener.OnSearchNoCondition();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
}
