/*
 * Collects the producer-specific part of a registration or profile update: company, address,
 * opening hours, introduction and phone fields, a banner image, a map location and a row of badge
 * images. onCreateView inflates the form and registers each text field in allFields, which
 * validate walks to decide whether any producer data was entered and whether the required fields
 * are filled. The image chooser and the map screen are launched with startActivityForResult, and
 * their replies arrive in onActivityResult, which fills bannerBitmap and selectedAddress.
 * getUserProducer then reads that state together with badgeList to build a UserProducer.
 * checkForContent can pre-fill the form from an existing producer, and it needs the views that
 * onCreateView binds.
 */
package com.lorbevel.km30.hu.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.lorbevel.km30.hu.UI.StyledEditText;
import com.lorbevel.km30.hu.activities.ActivityProducerLocation;
import com.lorbevel.km30.hu.activities.ActivityProfileUpdate;
import com.lorbevel.km30.hu.helper.ImageLoader;
import com.lorbevel.km30.hu.interfaces.Validatable;
import com.lorbevel.km30.hu.interfaces.Validator;
import com.lorbevel.km30.hu.objects.Badge;
import com.lorbevel.km30.hu.objects.Distance;
import com.lorbevel.km30.hu.objects.User;
import com.lorbevel.km30.hu.objects.UserProducer;
import com.lorbevel.km30.hu.utils.UtilConverter;
import com.lorbevel.km30.hu.utils.Utils;

import hu.km30.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentRegisterProducer extends Fragment implements Validator {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult compares against them to
	 * tell a banner image reply from a map location reply.
	 */
	private static final int BANNER_PICTURE = 0;
	private static final int LOCATION = 1;
	StyledEditText addressEdit;
	StyledEditText openHoursEdit;
	StyledEditText companyNameEdit;
	StyledEditText introEdit;
	StyledEditText prefixEdit;
	StyledEditText phoneEdit;

	private Button bannerButton;
	private ImageButton mapButton;
	private Bitmap bannerBitmap;

	private String phoneNumber;

	private LinearLayout badgeLayout;
	private HorizontalScrollView badgeLayoutParent;

	private List<Badge> badgeList;

	/**
	 * Holds only a latitude and a longitude, taken from the edited user's stored location or from
	 * the map screen's result. It stays null until one of those happens, and getUserProducer then
	 * leaves the location out.
	 */
	private Address selectedAddress;
	public ActivityProducerLocation activityProducerLocation;

	/**
	 * Holds every text field in form order. validate and setRequiredHints iterate this list, so a
	 * field not added here is neither validated nor given a hint.
	 */
	private List<Validatable> allFields = new ArrayList<Validatable>();


	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		badgeList = new ArrayList<Badge>();
		// A recreated view starts a new field list, so validation sees only the shown fields.
		allFields.clear();

		// This view is used for Producers registration
		View view = inflater.inflate(R.layout.fragment_register_producer,
				container, false);

		addressEdit = (StyledEditText) view
				.findViewById(R.id.fragment_register_edit_producer_address);
		allFields.add(addressEdit);
		openHoursEdit = (StyledEditText) view
				.findViewById(R.id.fragment_register_edit_producer_open_hours);
		allFields.add(openHoursEdit);
		companyNameEdit = (StyledEditText) view
				.findViewById(R.id.fragment_register_edit_producer_company_name);
		allFields.add(companyNameEdit);
		introEdit = (StyledEditText) view
				.findViewById(R.id.fragment_register_edit_producer_introduction);
		allFields.add(introEdit);
		prefixEdit = (StyledEditText) view
				.findViewById(R.id.fragment_register_edit_producer_phone_prefix);
		allFields.add(prefixEdit);
		phoneEdit = (StyledEditText) view
				.findViewById(R.id.fragment_register_edit_producer_phone);
		allFields.add(phoneEdit);

		setRequiredHints();

		mapButton = (ImageButton) view.findViewById(R.id.btn_map);
		bannerButton = (Button) view
				.findViewById(R.id.fragment_register_edit_producer_banner);
		badgeLayout = (LinearLayout) view
				.findViewById(R.id.fragment_register_layout_producer_badge);
		// The badges sit inside a horizontal scroll view, and addBadge and removeBadge show or
		// hide this parent rather than the inner layout.
		badgeLayoutParent = (HorizontalScrollView) badgeLayout.getParent();

		setListeners();

		return view;
	}

	private void setRequiredHints() {
		for (Validatable validatable : allFields) {
			validatable.setRequiredHint();
		}
	}

	/**
	 * Pre-fills only when the host is the profile update screen and the user is a producer; the
	 * cast in setContent relies on the isProducer check here.
	 */
	public void checkForContent(User user) {
		if (getActivity() instanceof ActivityProfileUpdate && user.isProducer()) {
			setContent((UserProducer) user);
		}

	}

	private void setContent(UserProducer user) {
		selectedAddress = new Address(Locale.getDefault());
		selectedAddress.setLatitude(user.getLocation().latitude);
		selectedAddress.setLongitude(user.getLocation().longitude);
		addressEdit.setText(user.getAddress());
		openHoursEdit.setText(user.getOpenHours());
		companyNameEdit.setText(user.getCompanyName());
		// Hiding the prefix also tells getUserProducer that the stored phone is already complete,
		// so the prefix is not added to it again.
		prefixEdit.setVisibility(View.GONE);
		phoneEdit.setText(user.getPhone());
		introEdit.setText(user.getIntroduction());

		if (user.getBadges() != null && !user.getBadges().isEmpty()) {
			badgeLayout.setVisibility(View.VISIBLE);
			for (Badge badge : user.getBadges()) {
				addBadge(badge);

			}

		}
	}

	/**
	 * Keeps the badge an image shows, so a tap can drop both the list entry and the image view.
	 */
	class BadgeImageClick implements View.OnClickListener {
		private Badge badge;

		public BadgeImageClick(Badge badge) {
			this.badge = badge;
		}

		@Override
		public void onClick(View v) {
			removeBadge(badge, (ImageView) v);
		}

	}

	/**
	 * Each badge becomes a padded ImageView loaded through ImageLoader with a placeholder
	 * drawable. The badge is appended to badgeList so getUserProducer returns it, and tapping the
	 * image removes it again.
	 */
	public void addBadge(Badge badge) {
		if (badgeLayoutParent.getVisibility() != View.VISIBLE) {
			badgeLayoutParent.setVisibility(View.VISIBLE);
		}

		ImageView imageView = new ImageView(getActivity());
		imageView.setAdjustViewBounds(true);
		imageView.setPadding(5, 5, 5, 5);

		ImageLoader.getInstance(getActivity()).displayImage(badge.getPicture(),
				imageView, R.drawable.bacis_pic_badge);

		imageView.setOnClickListener(new BadgeImageClick(badge));
		badgeList.add(badge);
		badgeLayout.addView(imageView);
	}

	private void removeBadge(Badge badge, ImageView view) {
		// List.remove drops the first equal badge, so with duplicates each tap removes one entry
		// along with the tapped view.
		badgeList.remove(badge);
		badgeLayout.removeView(view);
		// Hides the scroll view once the last badge image is gone.
		if (badgeLayout.getChildCount() < 1) {
			badgeLayoutParent.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns null when no banner was chosen or when the conversion throws, because any exception
	 * is swallowed here.
	 */
	public String getBannerPictureString() {
		String bannerPictureString = null;
		try {
			bannerPictureString = UtilConverter.bitmapToString(bannerBitmap);
		} catch (Exception e) {

		}

		return bannerPictureString;
	}

	public List<Badge> getBadgeList() {
		return badgeList;
	}

	private void setListeners() {
		bannerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				capturePhoto((Button) v, BANNER_PICTURE);
			}
		});

		mapButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),
						ActivityProducerLocation.class);
				startActivityForResult(i, LOCATION);

			}
		});
	}

	public UserProducer getUserProducer(User user) {
		// Example: with the prefix visible, prefix "12" and phone "345" give "12345"; on profile
		// update the prefix is gone and the phone text is used as is.
		if (prefixEdit.getVisibility() == View.GONE) {
			this.phoneNumber = phoneEdit.getText().toString();
		} else {
			this.phoneNumber = prefixEdit.getText().toString()
					+ phoneEdit.getText().toString();
		}

		// The Distance argument is built only when a location was picked; otherwise null is passed
		// in its place.
		UserProducer userProducer = new UserProducer(
				getActivity(),
				user,
				companyNameEdit.getString(),
				phoneNumber,
				addressEdit.getString(),
				getBannerPictureString(),
				openHoursEdit.getString(),
				introEdit.getString(),
				selectedAddress == null ? null : new Distance(getActivity(),
						selectedAddress.getLatitude(),
						selectedAddress.getLongitude(),
						0.0));

		userProducer.setBadges(badgeList);

		// Without a chosen location, the producer's location is left as the constructor set it.
		if (selectedAddress != null) {

			userProducer.setLocation(new LatLng(selectedAddress.getLatitude(),
					selectedAddress.getLongitude()));

		}
		return userProducer;
	}

	@Override
	public ValidationResult validate() {
		// First pass: any non-empty text field means the user is filling in the producer part. If
		// all of them are empty, NO_CONTENT is returned so the section can be skipped.
		boolean userWantsToBeProducer = false;
		for (Validatable validatable : allFields) {
			// Only EditText instances count toward this decision.
			if (validatable instanceof EditText) {
				if (!validatable.getString().equals("")) {
					userWantsToBeProducer = true;
					break;
				}
			}
		}

		if (userWantsToBeProducer) {
			// allFields should be not empty at this point
			// we check if every required field is filled
			for (Validatable validatable : allFields) {
				// Returns at the first required field that is empty, so one blank field is enough
				// to fail.
				if (validatable.isRequired()) {
					if (validatable.isEmpty()) {
						return ValidationResult.BLANK_REQUIRED_FIELDS;
					}
				}
			}
			return ValidationResult.OK;
		} else {
			return ValidationResult.NO_CONTENT;
		}
	}

	private void capturePhoto(Button view, int requestCode) {
		Intent intent = Utils.showImageChooser(getActivity());
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For a banner reply, the first element of the chooser result is taken as the bitmap, and
		// the button gets a right-hand icon showing that an image is set. A null result keeps the
		// previous banner.
		if (requestCode == BANNER_PICTURE
				&& resultCode == Activity.RESULT_OK) {
			List<Object> chooseImageResult = Utils.handleImageChoosing(
					getActivity(), data);
			if (chooseImageResult != null) {
				bannerBitmap = (Bitmap) chooseImageResult.get(0);
				Drawable icon = getActivity().getResources().getDrawable(
						R.drawable.active_product);
				bannerButton.setCompoundDrawablesWithIntrinsicBounds(null,
						null, icon, null);
			}
		}
		if (requestCode == LOCATION && resultCode == Activity.RESULT_OK) {
			// The map screen returns its coordinates in the "latitude" and "longitude" extras.
			// They replace any earlier location, including one filled in by setContent.
			LatLng location = new LatLng(data.getExtras().getDouble("latitude"), data
					.getExtras().getDouble("longitude"));
			selectedAddress = new Address(Locale.getDefault());
			selectedAddress.setLatitude(location.latitude);
			selectedAddress.setLongitude(location.longitude);
		}

	}
}
