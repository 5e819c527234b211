/*
 * Shows the logged-in user's profile as a ListView. A separately inflated profile layout (banner,
 * picture, name, badges) sits as the list header, and one icon-and-text row follows per detail.
 * The header is added in onCreateView, while the content is rebuilt in every onResume from
 * UserManager's current user, so edits made elsewhere appear on return. Producer accounts get four
 * extra rows, a banner picture and badges.
 */
package com.lorbevel.km30.hu.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevel.km30.hu.adapters.MenuListAdapter;
import com.lorbevel.km30.hu.helper.ImageLoader;
import com.lorbevel.km30.hu.interfaces.IConstants;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.Badge;
import com.lorbevel.km30.hu.objects.MenuListObject;
import com.lorbevel.km30.hu.objects.User;
import com.lorbevel.km30.hu.objects.UserProducer;

import hu.km30.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentProfileDetails extends Fragment{
	
	private ImageView bannerImage;
	private ImageView profileImage;
	private TextView nameText;
	private LinearLayout badgeLayout;
	private ListView listView;
	
	private ImageLoader imageLoader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_profile_details, container, false);
		// The list uses the platform id android.R.id.list, so the layout must declare a ListView
		// with that id.
		listView = (ListView) view.findViewById(android.R.id.list);
		initComponents();
		
		return view;
	}
	private void initComponents() {
		// The header is inflated without a parent and attached with addHeaderView here, before
		// onResume sets an adapter. Older Android versions reject a header added after setAdapter.
		View profileLayout =((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_profile, null, false);
		bannerImage = (ImageView) profileLayout.findViewById(R.id.fragment_profile_banner_picture);
		profileImage = (ImageView) profileLayout.findViewById(R.id.fragment_profile_profile_picture);
		nameText = (TextView) profileLayout.findViewById(R.id.fragment_profile_name);
		badgeLayout = (LinearLayout) profileLayout.findViewById(R.id.fragment_profile_badge_container);
		listView.addHeaderView(profileLayout);
		imageLoader = ImageLoader.getInstance(getActivity());
	}
	
	private void setContent(User user) {
		nameText.setText(user.getFullName());
		imageLoader.displayImage(user.getProfilePicture(), profileImage, IConstants.DEFAULT_PROFILE_PICTURE);
		// Rows appear in this order: email, gender, birth year. Producers then also get address,
		// phone, opening hours and introduction.
		List<MenuListObject> list = new ArrayList<>();
		list.add(new MenuListObject(user.getEmail(), R.drawable.profil_mail));
		list.add(new MenuListObject(user.getGenderName(getActivity()), R.drawable.profil_gender));
		list.add(new MenuListObject(user.getBirthOfYear(), R.drawable.profil_birthday));

		if(user.isProducer()){
			// The cast relies on isProducer() being true only for UserProducer instances.
			final UserProducer producer = (UserProducer) user;
			list.add(new MenuListObject(producer.getAddress(), R.drawable.profil_my_location));
			list.add(new MenuListObject(producer.getPhone(), R.drawable.profil_phone));
			list.add(new MenuListObject(producer.getOpenHours(), R.drawable.profil_open));
			list.add(new MenuListObject(producer.getIntroduction(), R.drawable.profil_about_me));
			
			imageLoader.displayImage(producer.getBannerPicture(), bannerImage, IConstants.DEFAULT_PRODUCT_PICTURE);
			setBadges(producer.getBadges());
		}
		// A new adapter is built on each resume, replacing the previous rows instead of adding to
		// them.
		listView.setAdapter(new MenuListAdapter(getActivity(), R.layout.layout_profile_list_item, list));
	}
	
	private void setBadges(List<Badge> badges) {
		// Clearing first keeps repeated onResume calls from stacking duplicate badge images.
		badgeLayout.removeAllViews();
		for(Badge badge : badges){
			ImageView image = new ImageView(getActivity());
			image.setAdjustViewBounds(true);
			image.setPadding(5, 5, 5, 5);
			imageLoader.displayImage(badge.getPicture(), image, IConstants.DEFAULT_BADGE_PICTURE);
			badgeLayout.addView(image);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		setContent(UserManager.getInstance().getUser());
	}
}
