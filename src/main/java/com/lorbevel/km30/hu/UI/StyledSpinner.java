/*
 * A Spinner that takes part in form validation: it counts as empty when no position is selected,
 * and as required when its tag is the string "required", in which case the prompt is set to a
 * localized choose hint while it is built. Any adapter that is not a StyledSpinnerAdapter is
 * copied item by item into one before it is installed.
 */
package com.lorbevel.km30.hu.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.lorbevel.km30.hu.adapters.StyledSpinnerAdapter;
import com.lorbevel.km30.hu.interfaces.Validatable;

import hu.km30.R;

/**
 * Spinner widget customization
 *
 *
 */
public class StyledSpinner extends Spinner implements Validatable {

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public StyledSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRequiredHint();
	}

	/**
	 * Sets an adapter for this view to pick from.
	 *
	 *
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		SpinnerAdapter adapterTemp = adapter;

		// Items are read only through getItem and shown with the platform simple_spinner_item
		// layout, so item views from the passed adapter are not kept.
		if (!(adapterTemp instanceof StyledSpinnerAdapter)) {
			Object[] list = new Object[adapter.getCount()];

			for (int i = 0; i < adapter.getCount(); i++)
				list[i] = adapter.getItem(i);

			adapterTemp = new StyledSpinnerAdapter(getContext(), android.R.layout.simple_spinner_item, list);
		}

		super.setAdapter(adapterTemp);
	}

	@Override
	public String getString() {
		return getSelectedItem().toString();
	}

	@Override
	public boolean isEmpty() {
		// INVALID_POSITION is what the spinner reports when no item is selected, for example with
		// an empty adapter.
		return getSelectedItemPosition() == INVALID_POSITION;
	}

	@Override
	public void setRequiredHint() {
		if (isRequired())
			setPrompt(getContext().getString(R.string.please_choose));
	}

	@Override
	public boolean isRequired() {
		// The tag is cast to String and must match "required" exactly, case included.
		String tag = (String) getTag();
		return tag != null && tag.equals("required");
	}
}
