/*
 * Provides a CheckBox with an optional custom typeface that also serves as a Validatable form
 * field. Its value is "1" when checked and "0" when not, and it counts as empty when unchecked. It
 * is required when its tag is the string "required", which is shown by a '*' at the end of its
 * label.
 */
package com.lorbevel.km30.hu.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.lorbevel.km30.hu.interfaces.Validatable;
import com.lorbevel.km30.hu.utils.UtilFontProvider;

import hu.km30.R;

public class StyledCheckBox extends CheckBox implements Validatable {
    private String ttfName;

    public StyledCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UIAutoScaleTextView);
            this.ttfName = ta.getString(R.styleable.UIAutoScaleTextView_ttfName);
            if (this.ttfName != null) {
                setTypeface(UtilFontProvider.getFont(context, this.ttfName));
            }
            ta.recycle();
        }
    }

    public StyledCheckBox(Context context, String typefaceName) {
        super(context);
        this.ttfName = typefaceName;
        setTypeface(UtilFontProvider.getFont(context, this.ttfName));
    }

    @Override
    public String getString() {
        return isChecked() ? "1" : "0";
    }

    @Override
    public boolean isEmpty() {
        return !isChecked();
    }

    @Override
    public void setRequiredHint() {
        if (isRequired()) {
            // Each call made while required appends one more '*'. For example, "Terms" becomes
            // "Terms*" on one call and "Terms**" on two.
            setText(getText() + "*");
            return;
        }
        if (getText().length() == 0) {
            return;
        }
        char lastChar = getText().charAt(getText().length() - 1);
        if (lastChar == '*') {
            // String.replace swaps every '*' in the label for a space, not only the last one. For
            // example, "A*B*" becomes "A B ".
            setText(getText().toString().replace(lastChar, ' '));
        }
    }

    @Override
    public boolean isRequired() {
        // The cast expects any tag on this view to be a String.
        String tag = (String) getTag();
        return tag != null && tag.equals("required");
    }
}
