/*
 * Shows a share or like image whose active or inactive variant depends on whether UserManager
 * holds an unexpired access token. The choice is made once, in the attribute-set constructor, by
 * matching the view's id against fb_share or fb_like. A button with any other id, or one built by
 * the other two constructors, gets no image from this class.
 */
package com.lorbevel.km30.hu.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorbevel.km30.hu.managers.UserManager;

import hu.km30.R;

public class FBButton extends ImageView {
    public FBButton(Context context) {
        super(context);
    }

    public FBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
        // The id is already read from the layout attributes by the super constructor, so getId()
        // can be matched here.
        setButtonImage(context);
    }

    public FBButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setButtonImage(Context context) {
        // A null token and an expired token both count as logged out and select the inactive
        // drawable.
        if (UserManager.getInstance().getCurrentAccessToken() == null || UserManager.getInstance().getCurrentAccessToken().isExpired()) {
            if (getId() == R.id.fb_share) {
                setImageDrawable(context.getResources().getDrawable(R.drawable.fb_share_inactive));
            } else if (getId() == R.id.fb_like) {
                setImageDrawable(context.getResources().getDrawable(R.drawable.fb_like_inactive));
            }
        } else if (getId() == R.id.fb_share) {
            setImageDrawable(context.getResources().getDrawable(R.drawable.fb_share_active));
        } else if (getId() == R.id.fb_like) {
            setImageDrawable(context.getResources().getDrawable(R.drawable.fb_like_active));
        }
    }
}
