/*
 * Shows a full-screen preview of a product in the product profile layout. The caller supplies the
 * Product together with an already loaded banner bitmap and badge bitmaps, so the dialog itself
 * loads only the profile picture. The constructor sets the layout, looks up the views, then fills
 * them. The producer part shows the logged-in user's picture and phone, not data read from the
 * product.
 */
package com.lorbevel.km30.hu.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevel.km30.hu.UI.StyledTextView;
import com.lorbevel.km30.hu.UI.UIAutoScaleTextView;
import com.lorbevel.km30.hu.helper.ImageLoader;
import com.lorbevel.km30.hu.interfaces.IConstants;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.Product;
import com.lorbevel.km30.hu.objects.UserProducer;

import hu.km30.R;

import java.util.List;

public class PreviewDialog extends Dialog {
    /********************************************************
     * Attributes
     ********************************************************/
    // Component elements
    private LinearLayout badgeContainer;
    private ImageView imageProduct;
    private ImageView profilePicture;
    private StyledTextView categoryType;
    private StyledTextView name;
    private StyledTextView price;
    private StyledTextView currencyUnit;
    private UIAutoScaleTextView phoneText;
    private TextView description;

    // Product items and constructor parameters
    private List<Bitmap> badgeImages;
    private Product product;
    /**
     * Banner picture, passed in already decoded and set directly on imageProduct.
     */
    private Bitmap bitmap;
    private Context context;

    /********************************************************
     * Constructor
     ********************************************************/

    /**
     * Constructor method of the product preview dialog
     *
     * @param context
     *            Calling context
     * @param product
     *            Product which is being previewed
     */
    public PreviewDialog(Context context, Product product,
                         List<Bitmap> badgeImages, Bitmap bitmap) {
        // The no-title light theme, together with the MATCH_PARENT window layout below, makes the
        // dialog cover the whole screen.
        super(context, android.R.style.Theme_Light_NoTitleBar);

        this.context = context;
        this.product = product;
        this.bitmap = bitmap;
        this.badgeImages = badgeImages;
        // The layout must be set before initComponents, because findViewById searches the content
        // view and would otherwise return null for every field.
        setContentView(R.layout.fragment_product_profile);

        // Set the dimension of the dialog; so that the user cannot see the
        // background
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        initComponents();
        // setContent needs the fields that initComponents has just filled.
        setContent();
    }

    /********************************************************
     * Private methods
     ********************************************************/

    // Preparing the layout of the dialog
    private void initComponents() {
        // Initialize the component attributes
        badgeContainer = (LinearLayout) findViewById(R.id.fragment_product_profile_badge_container);
        imageProduct = (ImageView) findViewById(R.id.fragment_product_profile_banner_pic);
        profilePicture = (ImageView) findViewById(R.id.fragment_product_profile_producer_profile_pic);
        categoryType = (StyledTextView) findViewById(R.id.fragment_product_profile_category_type);
        name = (StyledTextView) findViewById(R.id.fragment_product_profile_name);
        price = (StyledTextView) findViewById(R.id.fragment_product_profile_price);
        currencyUnit = (StyledTextView) findViewById(R.id.fragment_product_profile_currency_unit);
        phoneText = (UIAutoScaleTextView) findViewById(R.id.fragment_product_profile_producer_phone);
        description = (TextView) findViewById(R.id.fragment_product_profile_description);
    }

    // Setting the content of the text view and other elements of the dialog
    private void setContent() {
        setBadges();
        imageProduct.setImageBitmap(bitmap);

        // Joins category and type with a slash; for example "Fruit" and "Apple" give
        // "Fruit/Apple".
        categoryType.setText(product.getCategoryName() + "/"
                + product.getTypeName());
        name.setText(product.getName());
        price.setText(product.getPrice());
        // The currency text comes from getCurrencyString with the context, followed by a slash and
        // the unit, such as "EUR/kg".
        currencyUnit.setText(product.getCurrencyString(context) + "/"
                + product.getUnit());
        description.setText(product.getDescription());
        setMyDetails();
    }

    // Setting product badges to the banner of the product
    private void setBadges() {

        // Adds one ImageView per bitmap in list order, each wrap-content with 2 px margins on all
        // sides. badgeImages must not be null, and an empty list adds no badges.
        for (Bitmap badgeImage : badgeImages) {
            ImageView image = new ImageView(this.context);
            image.setAdjustViewBounds(true);
            image.setImageBitmap(badgeImage);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(2, 2, 2, 2);
            image.setLayoutParams(params);

            badgeContainer.addView(image);
        }
    }

    /**
     * Shows the current user's profile picture and phone number.
     */
    private void setMyDetails() {
        // The cast assumes the logged-in user is a UserProducer; any other User subtype makes it
        // throw ClassCastException.
        UserProducer user = (UserProducer) UserManager.getInstance().getUser();
        ImageLoader imageLoader = ImageLoader.getInstance(context);
        // The profile picture is requested from ImageLoader with DEFAULT_PROFILE_PICTURE as the
        // fallback, while the phone text is set directly.
        imageLoader.displayImage(user.getProfilePicture(), profilePicture,
                IConstants.DEFAULT_PROFILE_PICTURE);
        phoneText.setText(user.getPhone());

    }
}
