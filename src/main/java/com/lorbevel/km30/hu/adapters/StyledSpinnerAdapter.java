/*
 * Lets ArrayAdapter build each spinner row and then restyles it. getView sets the HSW721C.TTF font
 * from UtilFontProvider and the dark_grey colour, and getDropDownView does the same and adds
 * padding.
 */
package com.lorbevel.km30.hu.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorbevel.km30.hu.utils.UtilFontProvider;

import hu.km30.R;

public class StyledSpinnerAdapter<T> extends ArrayAdapter<T> {

    public StyledSpinnerAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public StyledSpinnerAdapter(Context context, int resource,
            T[] objects) {
        super(context, resource, objects);
    }

    @Override
    public TextView getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the row resource to be a plain TextView. The covariant return type
        // lets callers use the result without casting.
        TextView v = (TextView) super.getView(position, convertView, parent);

        v.setTypeface(UtilFontProvider.getFont(getContext(), "HSW721C.TTF"));
        v.setTextColor(getContext().getResources().getColor(R.color.dark_grey));

        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getView(position, convertView, parent);
        v.setTypeface(UtilFontProvider.getFont(getContext(), "HSW721C.TTF"));
        v.setTextColor(getContext().getResources().getColor(R.color.dark_grey));

        // Converts 10 dp to pixels for the current screen density, so 10 dp becomes 20 px at
        // density 2.0; the int cast drops any fraction.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, v.getResources()
                .getDisplayMetrics());
        v.setPadding(px, px, px, px);

        return v;
    }
}
