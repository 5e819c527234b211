/*
 * Shows the profile header of the producer held by ActivityProducer: pictures, names, phone,
 * rating and badges. The view is inflated in onCreateView, but its views are looked up and filled
 * only in onActivityCreated, when both getView() and the host activity are available. Tapping the
 * phone button passes its text to the host through OnProducerProfileClick, if the host implements
 * that interface.
 */
package com.lorbevel.km30.hu.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevel.km30.hu.UI.UIRatingLayout;
import com.lorbevel.km30.hu.activities.ActivityProducer;
import com.lorbevel.km30.hu.helper.ImageLoader;
import com.lorbevel.km30.hu.interfaces.IConstants;
import com.lorbevel.km30.hu.objects.Badge;
import com.lorbevel.km30.hu.objects.UserProducer;

import hu.km30.R;

import java.util.List;

/**
 * Implements IConstants so the default picture constants can be used directly as the fallback
 * argument to displayImage.
 */
public class FragmentProducerProfile extends Fragment implements IConstants {

	private UserProducer producer;
	private OnProducerProfileClick listener;

	private ImageLoader imageLoader;

	private ImageView profilePictureImage;
	private ImageView bannerPictureImage;
	
	private UIRatingLayout myRatingBar;
	private LinearLayout badgeLayout;
	
	private TextView name;
	private TextView subName;
	private Button phoneButton;
	private TextView ratingText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_producer_profile, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // The listener is optional; without it, phone taps do nothing.
        if (getActivity() instanceof OnProducerProfileClick)
            this.listener = (OnProducerProfileClick)getActivity();

        imageLoader = ImageLoader.getInstance(getActivity());
        // Unlike the listener, this is required: the host must be an ActivityProducer or the cast
        // throws.
        this.producer = ((ActivityProducer) getActivity()).getProducer();

        // Views must be looked up first, because setListeners and set both use them.
        initComponents();

		setListeners();
		
		set(producer);
	}

    private void initComponents() {
        this.profilePictureImage = (ImageView) getView().findViewById(R.id.producer_profile_profile_picture);
        this.bannerPictureImage = (ImageView) getView().findViewById(R.id.producer_profile_banner_picture);
        this.myRatingBar = (UIRatingLayout) getView().findViewById(R.id.producer_profile_rating_bar);
        this.badgeLayout = (LinearLayout) getView().findViewById(R.id.producer_profile_badge_container);
        this.name = (TextView) getView().findViewById(R.id.producer_profile_name);
        this.subName = (TextView) getView().findViewById(R.id.producer_profile_sub_name);
        this.phoneButton = (Button) getView().findViewById(R.id.producer_profile_phone_button);
        this.ratingText = (TextView) getView().findViewById(R.id.producer_profile_rating_count);
    }

    private void set(UserProducer producer) {
        // The average drives the bar's progress and the count is shown as text; both come from the
        // same rating summary.
        myRatingBar.setProgress(producer.getRatingSummary().getAverage());
        name.setText(producer.getFullName());
        subName.setText(producer.getCompanyName());
        setPhoneText(producer.getPhone());
        ratingText.setText(producer.getRatingSummary().getCount().toString());

        imageLoader.displayImage(producer.getProfilePicture(), profilePictureImage, DEFAULT_PROFILE_PICTURE);
        imageLoader.displayImage(producer.getBannerPicture(), bannerPictureImage, DEFAULT_BANNER_PICTURE);

        setBadgeContainer(producer.getBadges());
    }

    private void setPhoneText(String phone) {
        // A null or empty phone hides the button. INVISIBLE keeps its space in the layout, so the
        // surrounding views do not shift.
        if (phone == null || phone.equals("")) {
            phoneButton.setVisibility(View.INVISIBLE);
        } else
            phoneButton.setText(phone);
    }

    /**
     * Adds one image per badge in list order, each with 1px padding and the click handling that
     * the badge attaches through setListener.
     */
    private void setBadgeContainer(List<Badge> badges) {
        for (Badge badge : badges) {
            ImageView badgePicture = new ImageView(getActivity());
            badgePicture.setAdjustViewBounds(true);

            imageLoader.displayImage(badge.getPicture(), badgePicture, DEFAULT_BADGE_PICTURE);
            badgePicture.setPadding(1, 1, 1, 1);

            badge.setListener(getActivity(), badgePicture);
            badgeLayout.addView(badgePicture);
        }
    }
	
	private void setListeners() {
        phoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the button's displayed text, which is the phone number set in
                // setPhoneText.
                if (listener != null)
                    listener.OnProducerProfilePhoneClick(phoneButton.getText().toString());
            }

        });

    }

	/**
	 * Implemented by a host activity that wants to receive phone button taps.
	 */
	public interface OnProducerProfileClick {
		void OnProducerProfilePhoneClick(String phone);
	}
}
