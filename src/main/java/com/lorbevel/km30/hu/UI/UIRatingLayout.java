/*
 * A horizontal row of five star images that shows a rating in half-star steps and, when
 * isClickable() is true as the stars are built, lets the user pick a whole-number rating by
 * tapping a star. setProgress repaints every star from a value, and a tap stores its star's
 * 1-based position as the rating before repainting.
 */
package com.lorbevel.km30.hu.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hu.km30.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rating view
 *
 *
 */
public class UIRatingLayout extends LinearLayout {

    private static final int RATING_LIMIT = 5;
    private List<ImageView> images;
    private Context context;
    /**
     * Set only by a star tap and 0 until then; setProgress does not change it.
     */
    private float rating;

    public UIRatingLayout(Context context) {
        super(context);
        this.context = context;
        initLayout();
        initComponents();
    }

    public UIRatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
        initComponents();
    }

    public UIRatingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initLayout();
        initComponents();
    }

    private void initLayout() {
        setOrientation(HORIZONTAL);
    }

    private void initComponents() {
        images = new ArrayList<>();
        for (int i = 0; i < RATING_LIMIT; i++) {
            images.add(getBaseImage(i));
            addView(images.get(images.size() - 1));
        }
    }

    private ImageView getBaseImage(int i) {
        ImageView image = new ImageView(context);

        image.setAdjustViewBounds(true);
        image.setImageDrawable(context.getResources().getDrawable(R.drawable.ertekeles_csillag_szurke));

        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        params.setMargins(2, 0, 2, 0);
        image.setLayoutParams(params);

        // Clickability is read once here, so changing it later adds or removes no star listeners.
        if (isClickable())
            image.setOnClickListener(new OnRatingBarClick(i + 1));
        return image;
    }

    public void setProgress(float progress) {
        for (int i = 0; i < RATING_LIMIT; i++) {
            // With progress 2.5, stars 1 and 2 are full, star 3 is half because 2.5 >= 2.5, and
            // stars 4 and 5 are grey.
            if (progress >= (i + 1))
                images.get(i).setImageDrawable(context.getResources().getDrawable(R.drawable.ertekeles_csillag_kek));
            else if (progress >= (i + 0.5f))
                images.get(i).setImageDrawable(context.getResources().getDrawable(R.drawable.ertekeles_csillag_fel));
            else
                images.get(i).setImageDrawable(context.getResources().getDrawable(R.drawable.ertekeles_csillag_szurke));
        }
    }

    /**
     * The float is boxed on return, so callers always get a non-null Float.
     */
    public Float getRating() {
        return rating;
    }

    // ---------------------------------------------------------------------------------------------
    // Inner classes
    class OnRatingBarClick implements View.OnClickListener {
        private int order;

        public OnRatingBarClick(int order) {
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            // The order given at construction is 1 to 5, so tapping the third star stores 3 and
            // fills three stars.
            rating = order;
            setProgress(order);
        }
    }
}
