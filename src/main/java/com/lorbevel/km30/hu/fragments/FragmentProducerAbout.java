/*
 * Shows the introduction text of the producer held by the hosting ActivityProducer.
 */
package com.lorbevel.km30.hu.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbevel.km30.hu.activities.ActivityProducer;
import com.lorbevel.km30.hu.objects.UserProducer;

import hu.km30.R;

public class FragmentProducerAbout extends Fragment {
	private UserProducer producer;
	
	private TextView aboutText;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an ActivityProducer or this cast throws. The producer is read once here
		// and used later when the view is built.
		producer = ((ActivityProducer)activity).getProducer();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_producer_about, container, false);
		
		aboutText = (TextView) view.findViewById(R.id.fragment_producer_about_text);
			
		set(producer);
		
		return view;
	}

	/**
	 * Called from onCreateView after aboutText has been found, so the view exists.
	 */
	private void set(UserProducer producer) {
		aboutText.setText(producer.getIntroduction());
	}
}
