/*
 * Makes a Button whose background is wrapped in SAutoBgButtonBackgroundDrawable with a
 * pressed-highlight color, and whose typeface can come from a ttfName attribute through
 * UtilFontProvider. Each background setter records the drawable it is given as originalDrawable.
 * After onFinishInflate has run, the setter also rebuilds the wrapped layer. Backgrounds set
 * during inflation are wrapped only by the createLayers call in onFinishInflate. The layer field
 * acts as a reentrancy guard while the wrapped drawable passes back through the same setters.
 */
package com.lorbevel.km30.hu.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.lorbevel.km30.hu.utils.UtilFontProvider;

import hu.km30.R;

public class SAutoBgButton extends Button {
    private int highlightColor;
    private boolean highlightPressed;
    private String ttfName;
    private Drawable originalDrawable;
    private Drawable layer;
    private boolean finishedInflating;

    public SAutoBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.highlightColor = 0;
        if (!isInEditMode()) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SAutoBgButton);
            // ttfName is read from the UIAutoScaleTextView styleable, which the other styled views
            // in this package also use.
            TypedArray ta2 = context.obtainStyledAttributes(attrs, R.styleable.UIAutoScaleTextView);
            this.ttfName = ta2.getString(R.styleable.UIAutoScaleTextView_ttfName);
            // Without the attributes, the pressed color defaults to light gray and highlighting
            // defaults to on.
            this.highlightColor = ta.getColor(R.styleable.SAutoBgButton_highlightPressedColor, Color.LTGRAY);
            this.highlightPressed = ta.getBoolean(R.styleable.SAutoBgButton_autoHighlight, true);
            if (this.ttfName != null) {
                setTypeface(UtilFontProvider.getFont(context, this.ttfName));
            }
            ta.recycle();
            ta2.recycle();
        }
    }

    /**
     * Buttons built in code never receive onFinishInflate, so finishedInflating stays false and
     * any background they get is applied unwrapped.
     */
    public SAutoBgButton(Context context, String typefaceName) {
        super(context);
        this.highlightColor = 0;
        this.ttfName = typefaceName;
        setTypeface(UtilFontProvider.getFont(context, this.ttfName));
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        if (this.layer == null) {
            this.originalDrawable = d;
            if (this.finishedInflating) {
                createLayers();
            }
        }
    }

    @Override
    @SuppressLint({"NewApi"})
    public void setBackground(Drawable d) {
        super.setBackground(d);
        if (this.layer == null) {
            this.originalDrawable = d;
            if (this.finishedInflating) {
                createLayers();
            }
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Clearing layer makes the setter called below treat the new drawable as an original that
        // needs wrapping.
        this.layer = null;
        Drawable drawable = getContext().getResources().getDrawable(resid);
        // setBackground exists only from Jelly Bean on, so older releases use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    /**
     * Setting a background can replace the view's padding with the drawable's own. Saving and
     * restoring the four values keeps the padding from the layout.
     */
    public void setBackgroundAndKeepPadding(Drawable backgroundDrawable) {
        int top = getPaddingTop();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(backgroundDrawable);
        } else {
            setBackgroundDrawable(backgroundDrawable);
        }
        setPadding(left, top, right, bottom);
    }

    // layer is non-null only while it is being applied, so the background setters don't recurse
    private void createLayers() {
        // With autoHighlight false, or below Honeycomb, the original drawable is applied again
        // without a highlight wrapper.
        if (!this.highlightPressed || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            this.layer = this.originalDrawable;
        } else {
            this.layer = new SAutoBgButtonBackgroundDrawable(getContext(), this.originalDrawable, this.highlightColor);
        }
        // With highlighting off and no background there is nothing to apply.
        if (this.layer != null)
            setBackgroundAndKeepPadding(this.layer);
        // Cleared afterwards so that later outside calls to the setters are recorded as new
        // originals.
        this.layer = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        createLayers();
        this.finishedInflating = true;
    }
}
