/*
 * Displays one product: its picture, name, category and type, price with currency and unit,
 * description, badges, and the producer's picture and phone. onCreateView builds the views and
 * click listeners. onActivityCreated then picks up the host as listener and gets the ImageLoader.
 * set(Product) fills the views, so it has to be called after both steps, since it uses imageLoader
 * and the views. Clicks on the producer picture or the producer row go to a host activity that
 * implements OnProductFragmentClick.
 */
package com.lorbevel.km30.hu.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevel.km30.hu.UI.StyledTextView;
import com.lorbevel.km30.hu.UI.UIAutoScaleTextView;
import com.lorbevel.km30.hu.helper.ImageLoader;
import com.lorbevel.km30.hu.interfaces.IConstants;
import com.lorbevel.km30.hu.objects.Badge;
import com.lorbevel.km30.hu.objects.Product;

import hu.km30.R;

public class FragmentProductProfile extends Fragment {
	
	/**
	 * Callbacks a host activity implements to react to taps on the producer area. The fragment
	 * passes the producer ID or the phone text and leaves navigation or dialling to the host.
	 */
	public static interface OnProductFragmentClick{
		void OnProducerPictureClick(String producerId);
		void OnCallProducerClick(String phone);
	}
	
	/**
	 * Stays null when the host does not implement the interface, and then both click handlers do
	 * nothing.
	 */
	private OnProductFragmentClick listener;
	
	private ImageView productPicture;
	private ImageView producerProfilePicture;
	private LinearLayout badgeContainer;
	private LinearLayout producerContainer;
	private StyledTextView categoryTypeText;
	private StyledTextView priceText;
	private StyledTextView nameText;
	private StyledTextView currencyUnitText;
	private UIAutoScaleTextView phoneText;
	private TextView descriptionText;
	
	private Product product;
	
	private ImageLoader imageLoader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_profile, container, false);
		initComponents(view);
		setListeners();
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(getActivity() instanceof OnProductFragmentClick)
			listener = (OnProductFragmentClick) getActivity();
		
		// The loader is obtained here rather than in onCreateView, so set() cannot show images
		// before this callback has run.
		imageLoader = ImageLoader.getInstance(getActivity());
	}
	
	private void initComponents(View view) {
		productPicture = (ImageView) view.findViewById(R.id.fragment_product_profile_banner_pic);
		producerProfilePicture = (ImageView) view.findViewById(R.id.fragment_product_profile_producer_profile_pic);
		badgeContainer = (LinearLayout) view.findViewById(R.id.fragment_product_profile_badge_container);
		producerContainer = (LinearLayout) view.findViewById(R.id.fragment_product_profile_producer_layout);
		
		categoryTypeText = (StyledTextView) view.findViewById(R.id.fragment_product_profile_category_type);
		priceText = (StyledTextView) view.findViewById(R.id.fragment_product_profile_price);
		nameText = (StyledTextView) view.findViewById(R.id.fragment_product_profile_name);
		currencyUnitText = (StyledTextView) view.findViewById(R.id.fragment_product_profile_currency_unit);
		phoneText = (UIAutoScaleTextView) view.findViewById(R.id.fragment_product_profile_producer_phone);
		descriptionText = (TextView) view.findViewById(R.id.fragment_product_profile_description);
	}
	
	/**
	 * Keeps the product so that the producer-picture click can read its producer ID later. Each
	 * image falls back to a default picture constant if the product's image is not available.
	 */
	public void set(Product product) {
		this.product = product;
		imageLoader.displayImage(product.getPicture(), productPicture, IConstants.DEFAULT_PRODUCT_PICTURE);
		imageLoader.displayImage(product.getProducerProfilePicture(), producerProfilePicture, IConstants.DEFAULT_PROFILE_PICTURE);
		categoryTypeText.setText(product.getCategoryName()+"/"+product.getTypeName());
		nameText.setText(product.getName());
		priceText.setText(product.getPrice());
		// Currency and unit are joined with a slash, like the category and type above, to give a
		// price-per-unit label.
		currencyUnitText.setText(product.getCurrency()+"/"+product.getUnit());
		descriptionText.setText(product.getDescription());
		phoneText.setText(product.getProducerPhone());
		setBadges(product);
	}
	
	/**
	 * Builds one ImageView per badge and appends it to badgeContainer. Each view is sized to its
	 * content with a 2-pixel margin on every side. The badge itself gets the view and activity so
	 * it can attach its own listener.
	 */
	private void setBadges(Product p) {
		for(Badge badge : p.getBadges()){
			ImageView image = new ImageView(getActivity());
			image.setAdjustViewBounds(true);
			
			imageLoader.displayImage(badge.getPicture(), image, IConstants.DEFAULT_BADGE_PICTURE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(2, 2, 2, 2);
			image.setLayoutParams(params);
			
			badge.setListener(getActivity(), image);
			badgeContainer.addView(image);
		}
	}
	
	private void setListeners() {
		producerProfilePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					// Uses the product from the last set() call, so it reports the producer of the
					// product currently shown.
					listener.OnProducerPictureClick(product.getUserProducer().getID());
				}
			}
		});
		
		producerContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					// Sends the phone number as currently displayed. set() filled that text from
					// the product's producer phone.
					listener.OnCallProducerClick(phoneText.getText().toString());
				}
			}
		});
	}

}
