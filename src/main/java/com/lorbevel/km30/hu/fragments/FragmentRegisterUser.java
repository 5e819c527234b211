/*
 * Builds the common user part of registration and profile update: names, email, zip code, two
 * password fields, birth year and gender, plus an optional profile picture. onCreateView binds the
 * fields into allFields, fills the birth year spinner, moves the required fields into the required
 * layout and toggles the optional section. The host activity decides the tag on the password
 * fields: checkActivity sets it for registration and clears it for profile update. validate checks
 * that the passwords are equal and then checks each required field. getUser turns the current
 * inputs, plus the stored ID and public key, into a User.
 */
package com.lorbevel.km30.hu.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorbevel.km30.hu.UI.StyledCheckBox;
import com.lorbevel.km30.hu.UI.StyledEditText;
import com.lorbevel.km30.hu.UI.StyledSpinner;
import com.lorbevel.km30.hu.activities.ActivityProfileUpdate;
import com.lorbevel.km30.hu.activities.ActivityRegister;
import com.lorbevel.km30.hu.adapters.StyledSpinnerAdapter;
import com.lorbevel.km30.hu.interfaces.Validatable;
import com.lorbevel.km30.hu.interfaces.Validator;
import com.lorbevel.km30.hu.managers.PreferenceManager;
import com.lorbevel.km30.hu.objects.User;
import com.lorbevel.km30.hu.utils.UtilConverter;
import com.lorbevel.km30.hu.utils.UtilSystemSpec;
import com.lorbevel.km30.hu.utils.Utils;

import hu.km30.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentRegisterUser extends Fragment implements Validator {

	private static final int PROFILE_PICTURE = 0;

	private StyledEditText lastNameEdit;
	private StyledEditText firstNameEdit;
	private StyledEditText emailEdit;

	private StyledEditText zipCodeEdit;
	private Button profilePictureButton;
	private Button nonRequiredFieldsHeader;
	private LinearLayout nonRequiredLayout;
	private LinearLayout requiredLayout;

	private StyledEditText password1Edit;
	private StyledEditText password2Edit;

	private StyledSpinner dobYear;

	private StyledSpinner gender;

	private Bitmap profilePictureBitmap;

	/**
	 * Holds every edit and spinner in form order; the loops in checkForRequiredFields and validate
	 * iterate it.
	 */
	private List<Validatable> allFields = new ArrayList<Validatable>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A recreated view starts a new field list, so validation sees only the shown fields.
		allFields.clear();
		// This view is used both for Producers and Consumers registration
		View view = inflater.inflate(R.layout.fragment_register_user,
				container, false);

		requiredLayout = (LinearLayout) view
				.findViewById(R.id.fragment_register_user_layout_required_fields);
		nonRequiredLayout = (LinearLayout) view
				.findViewById(R.id.fragment_register_user_layout_non_required_fields);

		lastNameEdit = (StyledEditText) view
				.findViewById(R.id.fragment_register_edit_user_last_name);
		allFields.add(lastNameEdit);
		firstNameEdit = (StyledEditText) view
				.findViewById(R.id.fragment_register_edit_user_first_name);
		allFields.add(firstNameEdit);
		emailEdit = (StyledEditText) view
				.findViewById(R.id.fragment_register_edit_user_email);
		allFields.add(emailEdit);
		zipCodeEdit = (StyledEditText) view
				.findViewById(R.id.fragment_register_edit_user_zip_code);
		allFields.add(zipCodeEdit);
		password1Edit = (StyledEditText) view
				.findViewById(R.id.fragment_register_edit_user_password1);
		allFields.add(password1Edit);
		password2Edit = (StyledEditText) view
				.findViewById(R.id.fragment_register_edit_user_password2);
		allFields.add(password2Edit);
		dobYear = (StyledSpinner) view
				.findViewById(R.id.fragment_register_edit_user_DOB_year);
		allFields.add(dobYear);
		gender = (StyledSpinner) view
				.findViewById(R.id.fragment_register_edit_user_gender);
		allFields.add(gender);
		
		profilePictureButton = (Button) view
				.findViewById(R.id.fragment_register_edit_user_profile_picture);
		nonRequiredFieldsHeader = (Button) view
				.findViewById(R.id.fragment_register_user_optional_header_button);

		fillDOBSpinner();

		checkForRequiredFields();

		// The optional section starts in its layout's initial visibility, and this call flips it
		// once; the header button flips it again on each tap.
		showHideNonRequiredFields();

		setListeners();

		return view;
	}

	private void checkForRequiredFields() {
		// Runs before the loop, so the password fields already carry the tag for the host activity
		// when isRequired is read and the hints are set.
		checkActivity();

		for (Validatable field : allFields) {
			if (field.isRequired()) {
				// A required field is detached from the optional layout and appended to the
				// required one, so the required fields keep their allFields order.
				if (field instanceof StyledEditText) {
					StyledEditText editText = (StyledEditText) field;
					nonRequiredLayout.removeView(editText);
					requiredLayout.addView(editText);
				} else if (field instanceof StyledSpinner) {
					StyledSpinner spinner = (StyledSpinner) field;
					nonRequiredLayout.removeView(spinner);
					requiredLayout.addView(spinner);
				} else if (field instanceof StyledCheckBox) {
					StyledCheckBox checkbox = (StyledCheckBox) field;
					nonRequiredLayout.removeView(checkbox);
					requiredLayout.addView(checkbox);
				}
				
			}
			field.setRequiredHint();
		}
	}

	private void fillDOBSpinner() {
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		// The first entry is the hint, the rest are years.
		String years[] = new String[62];
		for (int i = 0; i < years.length; i++) {
			if (i == 0) {
				years[i] = getResources().getString(
						R.string.please_choose_dob_year);
			} else {
				// Worked example: i runs from 1 to 61 and year = currentYear - 80 + i, which gives
				// currentYear - 79 for i = 1 up to currentYear - 19 for i = 61, in ascending
				// order.
				int year = currentYear - years.length - 18 + i;
				years[i] = Integer.toString(year);
			}

		}

		StyledSpinnerAdapter<String> adapter = new StyledSpinnerAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, years);
		dobYear.setAdapter(adapter);
	}

	public void checkForContent(User user) {
		// Pre-fills only on the profile update screen; registration starts empty.
		if (getActivity() instanceof ActivityProfileUpdate) {
			setContent(user);
		}
	}

	private void setContent(User user) {
		this.firstNameEdit.setText(user.getFirstName());
		this.lastNameEdit.setText(user.getLastName());
		this.emailEdit.setText(user.getEmail());
		this.zipCodeEdit.setText(user.getZipCode());

		// The stored gender is a numeric string used directly as the spinner position; a
		// non-numeric value makes parseInt throw.
		this.gender.setSelection(Integer.parseInt(user.getGender()));

		ArrayAdapter birthYearAdapter = (ArrayAdapter) this.dobYear.getAdapter();
		// The stored birth year string must match an entry from fillDOBSpinner exactly for
		// getPosition to find it.
		this.dobYear.setSelection(birthYearAdapter.getPosition(user.getBirthOfYear()));

	}

	/**
	 * Returns null when no picture was chosen or when the conversion throws.
	 */
	private String getProfilePictureString() {

		String result = null;

		try {
			result = UtilConverter.bitmapToString(profilePictureBitmap);
		} catch (Exception e) {
		}

		return result;
	}

	private String getDOBYear() {

		String result = null;

		try {

			// The hint at position 0 maps to null, so the "please choose" text is never sent as a
			// year; any exception also yields null.
			if (!dobYear.getSelectedItem().toString()
					.equals(getResources().getString(R.string.please_choose_dob_year))) {
				result = dobYear.getSelectedItem().toString();
			}

		} catch (Exception e) {

		}

		return result;
	}

	private void setListeners() {
		nonRequiredFieldsHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showHideNonRequiredFields();
			}
		});

		profilePictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				capturePhoto((Button) v, PROFILE_PICTURE);
			}
		});

	}

	private void showHideNonRequiredFields() {
		if (nonRequiredLayout.getVisibility() == View.VISIBLE) {
			nonRequiredLayout.setVisibility(View.GONE);
		} else {
			nonRequiredLayout.setVisibility(View.VISIBLE);
		}
	}

	private void checkActivity() {
		if (getActivity() instanceof ActivityRegister) {
			// Registration tags both password fields with "required", while profile update clears
			// the tag.
			password1Edit.setTag("required");
			password2Edit.setTag("required");
		} else if (getActivity() instanceof ActivityProfileUpdate) {
			password1Edit.setTag(null);
			password2Edit.setTag(null);
		}
	}

	private void capturePhoto(Button view, int requestCode) {
		Intent intent = Utils.showImageChooser(getActivity());
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The first element of the chooser result is taken as the bitmap, and the button gets a
		// right-hand icon; a null result keeps the earlier picture.
		List<Object> chooseImageResult = Utils.handleImageChoosing(
				getActivity(), data);
		if (chooseImageResult != null) {
			profilePictureBitmap = (Bitmap) chooseImageResult.get(0);
			Drawable icon = getActivity().getResources().getDrawable(
					R.drawable.active_product);
			profilePictureButton.setCompoundDrawablesWithIntrinsicBounds(null,
					null, icon, null);
		}

	}

	@Override
	public ValidationResult validate() {

		// Passwords are compared first, so a mismatch is reported even when required fields are
		// blank; two empty passwords count as matching and go on to the required-field check.
		if (password1Edit.getString().equals(password2Edit.getString())) {
			for (Validatable validatable : allFields) {
				if (validatable.isRequired()) {
					if (!validatable.isEmpty()) {
						continue;
					} else {
						return ValidationResult.BLANK_REQUIRED_FIELDS;
					}
				}
			}
		} else {
			return ValidationResult.PASSWORDS_DOES_NOT_MATCH;
		}

		return ValidationResult.OK;
	}

	public User getUser() {

		// The ID and public key come from PreferenceManager rather than from the form, and the
		// selected gender text is turned into a code by User.getGenderCode.
		User user = new User(
				getActivity(),
				PreferenceManager.getInstance(getActivity()).getMyID(),
				firstNameEdit.getString(),
				lastNameEdit.getString(),
				emailEdit.getString(),
				getProfilePictureString(),
				User.getGenderCode(getActivity(), gender.getSelectedItem()
						.toString()),
				getDOBYear(),
				zipCodeEdit.getText().toString(),
				UtilSystemSpec.getPhoneLocale(),
				PreferenceManager.getInstance(getActivity()).getPublicKey(),
				null);
		user.setPassword(password1Edit.getString());

		// Replaces the zip code given to the constructor with the value from getString.
		user.setZipCode(zipCodeEdit.getString());
		return user;
	}

}
