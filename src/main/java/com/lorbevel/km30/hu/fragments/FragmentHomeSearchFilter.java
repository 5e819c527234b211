/*
 * Holds the search filter checkboxes for products, producers and discounts, which the host
 * ActivityHome reads as 1 or 0 through the three getters. Each time the fragment resumes it hides
 * itself with a fragment transaction, so the host must show it explicitly. Two listeners tie
 * discount to product. Checking discount while product is unchecked shows a message and unchecks
 * discount again. Unchecking product also unchecks discount. Together they keep the rule that
 * discount can only be selected along with product.
 */
package com.lorbevel.km30.hu.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.lorbevel.km30.hu.activities.ActivityHome;

import hu.km30.R;

public class FragmentHomeSearchFilter extends Fragment{
	
	/*Checkboxes in the view*/
	private CheckBox chProduct;
	private CheckBox chProducer;
	private CheckBox chDiscount;
	
	private ActivityHome activityHome;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to ActivityHome, whose fragment
		// manager is used in onResume.
		activityHome = (ActivityHome)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.fragment_home_search_filter, container, false);
		
		initComponents(view);
		setListeners();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FragmentManager fm = activityHome.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.hide(this);
		transaction.commit();
	}
	
	private void initComponents(View view){
		// The getters below read these checkboxes, so they are only valid once onCreateView has
		// run.
		this.chProduct = (CheckBox)view.findViewById(R.id.fragment_home_search_filter_checkbox_products);
		this.chProducer = (CheckBox)view.findViewById(R.id.fragment_home_search_filter_checkbox_producers);
		this.chDiscount = (CheckBox)view.findViewById(R.id.fragment_home_search_filter_checkbox_discount);
	}
	
	/**
	 * This method returns the value of the product checkbox.
	 * @return Integer
	 */
	public Integer isProduct() {
		return (this.chProduct.isChecked()) ? 1 : 0;
	}
	
	/**
	 * This method returns the value of the producer checkbox.
	 * @return Integer
	 */
	public Integer isProducer() {
		return (this.chProducer.isChecked()) ? 1 : 0;
	}
	
	/**
	 * This method returns the value of the discount checkbox.
	 * @return Integer
	 */
	public Integer isDiscount() {
		return (this.chDiscount.isChecked()) ? 1 : 0;
	}
	
	private void setListeners() {
		chDiscount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Setting discount back to false calls this listener again with false, which falls
				// through without further action.
				if (isChecked) {
					if (!chProduct.isChecked()) {
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.exception_searching_for_discount_without_product_activation), Toast.LENGTH_LONG).show();
						chDiscount.setChecked(false);
					}
				}
			}
		});
		
		chProduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Clearing discount here triggers the discount listener with false, which does
				// nothing more.
				if (!isChecked) {
					chDiscount.setChecked(false);
				}
				
			}
		});
	}
}
