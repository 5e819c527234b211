/*
 * Provides an EditText with an optional typeface from the ttfName attribute that also works as a
 * Validatable form field. Its value is its text, and it is empty when that text has zero length. A
 * tag equal to "required" marks it required. The required mark is a '*' appended to the hint
 * rather than to the typed text.
 */
package com.lorbevel.km30.hu.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lorbevel.km30.hu.interfaces.Validatable;
import com.lorbevel.km30.hu.utils.UtilFontProvider;

import hu.km30.R;

public class StyledEditText extends EditText implements Validatable {
    private String ttfName;

    public StyledEditText(Context context, AttributeSet attrs) {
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

    /**
     * For fields built in code, the typeface is applied from the given name without a null check.
     */
    public StyledEditText(Context context, String typefaceName) {
        super(context);
        this.ttfName = typefaceName;
        setTypeface(UtilFontProvider.getFont(context, this.ttfName));
    }

    @Override
    public String getString() {
        return getText().toString();
    }

    @Override
    public boolean isEmpty() {
        return getString().equals("");
    }

    @Override
    public void setRequiredHint() {
        // A field without a hint is left unchanged, whether or not it is required.
        if (getHint() == null) {
            return;
        }
        if (isRequired()) {
            // Each call made while required adds one more '*'. For example, "Name" becomes "Name*"
            // on the first call.
            setHint(getHint() + "*");
            return;
        }
        if (getHint().length() == 0) {
            return;
        }
        char lastChar = getHint().charAt(getHint().length() - 1);
        if (lastChar == '*') {
            // Every '*' in the hint becomes a space, so the length stays the same. For example,
            // "Name*" becomes "Name ".
            setHint(getHint().toString().replace(lastChar, ' '));
        }
    }

    @Override
    public boolean isRequired() {
        String tag = (String) getTag();
        return tag != null && tag.equals("required");
    }
}
