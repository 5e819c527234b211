package com.lorbevel.km30.hu.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Wraps a button's background or image and tints it with the highlight colour while pressed. The
 * colour is multiplied in, so white leaves the drawable unchanged and light grey darkens it
 * slightly. Padding and size come from the wrapped drawable.
 */
public class SAutoBgButtonBackgroundDrawable extends LayerDrawable {
    private ColorFilter pressedFilter;
    private ColorFilter currentFilter = null;

    /**
     * A null original (a button without background or image) is replaced by a transparent
     * drawable, so there is still a layer to wrap.
     */
    public SAutoBgButtonBackgroundDrawable(Context context, Drawable original, int highlightColor) {
        super(new Drawable[]{original != null ? original : new ColorDrawable(Color.TRANSPARENT)});
        this.pressedFilter = new PorterDuffColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
        // The wrapped drawable may share its state with other drawables from the same resource;
        // mutating keeps the tint on this one only.
        mutate();
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressed = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        ColorFilter filter = pressed ? this.pressedFilter : null;
        boolean changed = filter != this.currentFilter;
        if (changed) {
            this.currentFilter = filter;
            setColorFilter(filter);
            invalidateSelf();
        }
        return super.onStateChange(states) || changed;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * The highlight filter while pressed, otherwise null.
     */
    @Override
    public ColorFilter getColorFilter() {
        return this.currentFilter;
    }
}
