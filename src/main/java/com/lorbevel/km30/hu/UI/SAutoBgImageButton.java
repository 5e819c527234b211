/*
 * Applies the same pressed-highlight scheme to an ImageButton, wrapping both the background and
 * the image in SAutoBgButtonBackgroundDrawable with separate colors. The setters record their
 * drawables in backOriginalDrawable and imageOriginalDrawable. After onFinishInflate, they rebuild
 * only the layer that changed. LAYER tells createLayers whether to handle the background, the
 * image or both. backLayer and imageLayer are non-null only while createLayers applies them, so
 * setter calls made during that step don't overwrite the originals.
 */
package com.lorbevel.km30.hu.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

import hu.km30.R;

public class SAutoBgImageButton extends ImageButton {
    private Drawable imageLayer;
    private Drawable imageOriginalDrawable;
    /**
     * The zero colors and the true highlight flag stay in effect for the one- and three-argument
     * constructors, which read no attributes.
     */
    private int highlightColor = 0;
    private int highlightImageColor = 0;
    private Drawable backOriginalDrawable;
    private Drawable backLayer = null;
    private boolean highlightPressed = true;
    private boolean finishedInflating = false;

    enum LAYER {
        BG,
        IMAGE,
        BOTH
    }

    public SAutoBgImageButton(Context context) {
        super(context);
    }

    public SAutoBgImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SAutoBgButton);
            this.highlightColor = ta.getColor(R.styleable.SAutoBgButton_highlightPressedColor, Color.LTGRAY);
            // From attributes, the image highlight defaults to white and the background highlight
            // to light gray.
            this.highlightImageColor = ta.getColor(R.styleable.SAutoBgButton_highlightImageColor, Color.WHITE);
            this.highlightPressed = ta.getBoolean(R.styleable.SAutoBgButton_autoHighlight, true);
            ta.recycle();
        }
    }

    public SAutoBgImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        if (this.backLayer == null) {
            this.backOriginalDrawable = d;
            if (this.finishedInflating) {
                createLayers(LAYER.BG);
            }
        }
    }

    @Override
    @SuppressLint({"NewApi"})
    public void setBackground(Drawable d) {
        super.setBackground(d);
        if (this.backLayer == null) {
            this.backOriginalDrawable = d;
            if (this.finishedInflating) {
                createLayers(LAYER.BG);
            }
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Clearing backLayer makes the setter below record the resource drawable as the new
        // original.
        this.backLayer = null;
        Drawable drawable = getContext().getResources().getDrawable(resid);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void setImageDrawable(Drawable d) {
        super.setImageDrawable(d);
        if (this.imageLayer == null) {
            this.imageOriginalDrawable = d;
            if (this.finishedInflating) {
                createLayers(LAYER.IMAGE);
            }
        }
    }

    @Override
    public void setImageResource(int resid) {
        // Clearing imageLayer makes setImageDrawable record the drawable as the new original.
        this.imageLayer = null;
        setImageDrawable(getContext().getResources().getDrawable(resid));
    }

    @SuppressLint({"NewApi"})
    private void createLayers(LAYER layer) {
        if (this.highlightPressed) {
            // The background is wrapped only on Honeycomb and later. For example, below Honeycomb,
            // BOTH falls to the next branch, which reuses the original background, while the image
            // is still wrapped with highlightImageColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && (layer == LAYER.BG || layer == LAYER.BOTH)) {
                this.backLayer = new SAutoBgButtonBackgroundDrawable(getContext(), this.backOriginalDrawable, this.highlightColor);
            } else if (layer != LAYER.IMAGE) {
                this.backLayer = this.backOriginalDrawable;
            }
            if (layer == LAYER.IMAGE || layer == LAYER.BOTH) {
                this.imageLayer = new SAutoBgButtonBackgroundDrawable(getContext(), this.imageOriginalDrawable, this.highlightImageColor);
            }
        } else {
            if (layer == LAYER.BG || layer == LAYER.BOTH) {
                this.backLayer = this.backOriginalDrawable;
            }
            if (layer == LAYER.IMAGE || layer == LAYER.BOTH) {
                this.imageLayer = this.imageOriginalDrawable;
            }
        }
        if (layer == LAYER.BG || layer == LAYER.BOTH) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // View.setBackground passes through setBackgroundDrawable, so the override runs
                // here. Because backLayer is still non-null at that point, the wrapper is not
                // recorded as an original.
                super.setBackground(this.backLayer);
            } else {
                super.setBackgroundDrawable(this.backLayer);
            }
            // Reset only after applying, so the next outside background call is treated as a new
            // original.
            this.backLayer = null;
        }
        if (layer == LAYER.IMAGE || layer == LAYER.BOTH) {
            // Calling super bypasses this class's setImageDrawable, so the wrapped image is not
            // recorded as imageOriginalDrawable.
            super.setImageDrawable(this.imageLayer);
            this.imageLayer = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Wraps the background and the image set from XML together, once. After this, changes are
        // rebuilt one layer at a time by the setters.
        createLayers(LAYER.BOTH);
        this.finishedInflating = true;
    }
}
