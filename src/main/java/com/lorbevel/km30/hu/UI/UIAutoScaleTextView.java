package com.lorbevel.km30.hu.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.lorbevel.km30.hu.utils.UtilFontProvider;

import hu.km30.R;

/**
 * Text view with an optional font from attributes that shrinks its text size until the text fits
 * its width on one line. It never goes below the minimum size (8sp unless the layout sets one) and
 * never grows above the size it was given.
 */
public class UIAutoScaleTextView extends TextView {
    private String ttfName;
    private float minTextSize;
    private float maxTextSize;

    public UIAutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size from the layout (or the default) is the starting point of every fit.
        this.maxTextSize = getTextSize();
        this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                context.getResources().getDisplayMetrics());
        if (!isInEditMode()) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UIAutoScaleTextView);
            this.minTextSize = ta.getDimension(R.styleable.UIAutoScaleTextView_minTextSize, this.minTextSize);
            this.ttfName = ta.getString(R.styleable.UIAutoScaleTextView_ttfName);
            if (this.ttfName != null) {
                setTypeface(UtilFontProvider.getFont(context, this.ttfName));
            }
            ta.recycle();
        }
    }

    /**
     * Steps down one pixel at a time from the starting size until the text fits. Does nothing
     * until the view has a width, or while the constructor has not set the sizes yet.
     */
    private void refitText(String text, int viewWidth) {
        if (text == null || viewWidth <= 0 || this.maxTextSize <= 0) {
            return;
        }
        int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        if (availableWidth <= 0) {
            return;
        }
        // Measured on a copy, so the paint the view draws with only changes through setTextSize.
        Paint testPaint = new Paint(getPaint());
        float size = this.maxTextSize;
        testPaint.setTextSize(size);
        while (size > this.minTextSize && testPaint.measureText(text) > availableWidth) {
            size = Math.max(size - 1, this.minTextSize);
            testPaint.setTextSize(size);
        }
        // Setting the size it already has does not request a new layout.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        refitText(getText().toString(), getWidth());
    }
}
