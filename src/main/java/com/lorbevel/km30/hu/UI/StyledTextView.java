/*
 * Reads a font name from the attributes of the UIAutoScaleTextView styleable. When one is set, it
 * applies the typeface that UtilFontProvider returns for that name.
 */
package com.lorbevel.km30.hu.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorbevel.km30.hu.utils.UtilFontProvider;

import hu.km30.R;

/**
 * Text view with an optional font from attributes.
 */
public class StyledTextView extends TextView {
    private String ttfName;

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor preview skips attribute reading and font loading, so the view shows
        // the default typeface there.
        if (!isInEditMode()) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UIAutoScaleTextView);
            this.ttfName = ta.getString(R.styleable.UIAutoScaleTextView_ttfName);
            if (this.ttfName != null) {
                setTypeface(UtilFontProvider.getFont(context, this.ttfName));
            }
            ta.recycle();
        }
    }
}
