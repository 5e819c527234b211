/*
 * Shows the rating summary of the producer held by the hosting ActivityProducer: the number of
 * ratings, the average as text and on a rating bar, and a list of individual ratings. The rate
 * button opens a RateDialog for the same producer. Everything is filled once, in onCreateView,
 * after the views are looked up.
 */
package com.lorbevel.km30.hu.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevel.km30.hu.UI.SAutoBgButton;
import com.lorbevel.km30.hu.UI.UIRatingLayout;
import com.lorbevel.km30.hu.activities.ActivityProducer;
import com.lorbevel.km30.hu.adapters.ProducerRatingListBaseAdapter;
import com.lorbevel.km30.hu.dialogs.RateDialog;
import com.lorbevel.km30.hu.objects.UserProducer;

import hu.km30.R;

public class FragmentProducerRating extends Fragment {
	
	private ListView listView;
	private TextView count, average;
	private UIRatingLayout myRatingBar;
	private SAutoBgButton rateButton;
	private UserProducer producer;
	
	private ProducerRatingListBaseAdapter adapter;
	
	public FragmentProducerRating() {
		super();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_producer_rating, container, false);
		
		initComponents(view);
		
		// The cast means this fragment only works inside an ActivityProducer; any other host
		// throws ClassCastException here. The producer is kept in a field because showRateDialog
		// needs it later.
		producer = ((ActivityProducer) getActivity()).getProducer();
		
		set(producer);
		
		setListeners();
		
		return view;
	}
	
	private void initComponents(View view) {
		listView = (ListView) view.findViewById(R.id.fragment_producer_rating_list);
		count = (TextView) view.findViewById(R.id.fragment_producer_rating_count);
		average = (TextView) view.findViewById(R.id.fragment_producer_rating_average);
		myRatingBar = (UIRatingLayout) view.findViewById(R.id.fragment_producer_rating_bar);
		rateButton = (SAutoBgButton) view.findViewById(R.id.fragment_producer_rating_button);
	}
	
	/**
	 * Must run after initComponents, because it writes into the looked-up views.
	 */
	private void set(UserProducer producer){
		this.count.setText(producer.getRatingSummary().getCount().toString());
		// "%.1f" rounds to one decimal, so an average of 4.26 shows as "4.3". It uses the default
		// locale, so the decimal separator may be a comma.
		this.average.setText(String.format("%.1f", producer.getRatingSummary().getAverage()));
		this.myRatingBar.setProgress(producer.getRatingSummary().getAverage());
		// The adapter gets the whole producer and builds its rows from it, not from the summary
		// used above.
		this.adapter = new ProducerRatingListBaseAdapter(getActivity(), producer);			
		this.listView.setAdapter(adapter);
	}
	
	private void showRateDialog() {
		RateDialog rateDialog = new RateDialog(getActivity(), producer);
		rateDialog.show();
	}
	
	private void setListeners() {
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRateDialog();
			}
		});
	}

}
