/*
 * Fills one shared product row layout for either products or producers, choosing how to fill each
 * row from the class of the Context it was built with. The home screen accepts both products and
 * producers, the producer screen shows products without their distance, and the my-products screen
 * shows products with an active or inactive status icon. The constructor list is kept as the full
 * list, while filterList is what is shown and what setList replaces. Every element must be a
 * Distance. ViewHolder caches a row's views, and the badge strip is rebuilt on each bind.
 */
package com.lorbevel.km30.hu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevel.km30.hu.UI.UIRatingLayout;
import com.lorbevel.km30.hu.activities.ActivityHome;
import com.lorbevel.km30.hu.activities.ActivityMyProducts;
import com.lorbevel.km30.hu.activities.ActivityProducer;
import com.lorbevel.km30.hu.helper.ImageLoader;
import com.lorbevel.km30.hu.interfaces.IConstants;
import com.lorbevel.km30.hu.objects.Badge;
import com.lorbevel.km30.hu.objects.Distance;
import com.lorbevel.km30.hu.objects.Product;
import com.lorbevel.km30.hu.objects.UserProducer;
import com.lorbevel.km30.hu.utils.UtilFontProvider;

import hu.km30.R;

import java.util.ArrayList;
import java.util.List;

public class BaseListAdapter<E> extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * list holds the constructor list and filterList the shown one; both start as that same list
     * object, not a copy.
     */
    private List<E> list = new ArrayList<E>();
    private List<E> filterList = new ArrayList<E>();
    private Context context;
    private ImageLoader imageLoader;

    public BaseListAdapter(Context c, List<E> content) {
        context = c;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance(context);

        list = content;
        filterList = content;
    }

    @Override
    public int getCount() {
        return filterList.size();
    }

    @Override
    public Object getItem(int position) {
        return filterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Passing null restores the constructor list. This method does not call notifyDataSetChanged,
     * so the caller must trigger the redraw.
     */
    public void setList(List<E> list) {
        if (list == null) {
            filterList = this.list;
        } else {
            filterList = list;
        }
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        ViewHolder holder;
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.layout_product_list_item, null);

            holder = new ViewHolder();

            //common
            holder.type = (TextView) itemView.findViewById(R.id.product_list_type);
            holder.subType = (TextView) itemView.findViewById(R.id.product_list_subtype);
            holder.price = (TextView) itemView.findViewById(R.id.product_list_price);
            holder.distance = (TextView) itemView.findViewById(R.id.product_list_distance);
            holder.myRatingBar = (UIRatingLayout) itemView.findViewById(R.id.product_list_rating);
            holder.badgeContainer = (LinearLayout) itemView.findViewById(R.id.product_list_badge_container);

            holder.picture = (ImageView) itemView.findViewById(R.id.product_list_picture);

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // Every element must be a Distance or this cast throws; the actual subtype then picks the
        // filler below.
        Distance item = (Distance) filterList.get(position);

        // On ActivityProducer and ActivityMyProducts each item is cast to Product, so those lists
        // must hold only products. With any other Context, a newly inflated row is returned with
        // its layout defaults.
        if (context instanceof ActivityHome) {
            if (item instanceof Product) {
                setProductItem(holder, (Product) item);
            } else if (item instanceof UserProducer) {
                setClientProducerItem(holder, (UserProducer) item);
            }
        } else if (context instanceof ActivityProducer) {
            holder.distance.setVisibility(View.INVISIBLE);
            setProductItem(holder, (Product) item);
        } else if (context instanceof ActivityMyProducts){
            setMyProductItem(holder, (Product) item);
        }

        return itemView;
    }

    /***
     * product listaelem beallitasa
     */
    private void setProductItem(ViewHolder holder, Product product) {
        holder.type.setText(product.getTypeName());
        holder.type.setTypeface(UtilFontProvider.getPlainFont(context));

        holder.subType.setText(product.getName());
        holder.subType.setTypeface(UtilFontProvider.getBoldFont(context));

        // Price and rating visibility are set on every bind because a recycled row may last have
        // shown a producer, which hides the price and shows the rating.
        holder.price.setVisibility(View.VISIBLE);
        // For example, price 450, currency "EUR" and unit "kg" give "450 EUR/kg".
        holder.price.setText(product.getPrice() + " " + product.getCurrency() + "/" + product.getUnit());

        holder.distance.setText(product.getDistanceString());

        holder.myRatingBar.setVisibility(View.GONE);

        imageLoader.displayImage(product.getPicture().toString(), holder.picture, IConstants.DEFAULT_PRODUCT_PICTURE);

        // A recycled row still holds the previous item's badges; clearing first stops them from
        // piling up.
        holder.badgeContainer.removeAllViews();

        for (Badge badge : product.getBadges()) {
            holder.addBadge(badge);
        }
    }

    /***
     * producer listaelem beallitasa
     */
    private void setClientProducerItem(ViewHolder holder, UserProducer producer) {
        holder.type.setText(producer.getFullName());
        holder.type.setTypeface(UtilFontProvider.getBoldFont(context));

        holder.subType.setText(producer.getAddress());
        holder.subType.setTypeface(UtilFontProvider.getPlainFont(context));

        holder.price.setVisibility(View.GONE);

        holder.distance.setText(producer.getDistanceString());

        holder.myRatingBar.setVisibility(View.VISIBLE);
        holder.myRatingBar.setProgress(producer.getRatingSummary().getAverage());

        imageLoader.displayImage(producer.getProfilePicture().toString(), holder.picture, IConstants.DEFAULT_PROFILE_PICTURE);

        holder.badgeContainer.removeAllViews();

        for (Badge badge : producer.getBadges()) {
            holder.addBadge(badge);
        }
    }

    /*** 
     * my prouctnál listaelem beállítása
     */
    private void setMyProductItem(ViewHolder holder, Product product) {
        holder.type.setText(product.getTypeName());
        holder.type.setTypeface(UtilFontProvider.getPlainFont(context));

        holder.subType.setText(product.getName());
        holder.subType.setTypeface(UtilFontProvider.getBoldFont(context));

        holder.price.setVisibility(View.VISIBLE);
        holder.price.setText(product.getPrice() + " " + product.getCurrency() + "/" + product.getUnit());

        // Here the distance field only carries the status icon, drawn to the left of empty text.
        holder.distance.setText("");
        if (product.isActive()) {
            holder.distance.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.active_product), null, null, null);
        } else {
            holder.distance.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.inactive_product), null, null, null);
        }

        holder.myRatingBar.setVisibility(View.GONE);


        imageLoader.displayImage(product.getPicture().toString(), holder.picture, IConstants.DEFAULT_PRODUCT_PICTURE);

        holder.badgeContainer.removeAllViews();

        for (Badge badge : product.getBadges()) {
            holder.addBadge(badge);
        }
    }




    // Layout handler
    protected class ViewHolder {
        TextView type, subType, price, distance;
        UIRatingLayout myRatingBar;
        ImageView picture;
        LinearLayout badgeContainer;

        /**
         * Adds one badge image to the row's strip with a margin of 2 px on each side (setMargins
         * takes pixels), then loads the badge picture into it.
         */
        public void addBadge(Badge badge) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(2, 0, 2, 0);
            ImageView badgeImage = new ImageView(context);
            badgeImage.setLayoutParams(params);
            badgeImage.setAdjustViewBounds(true);

            badgeContainer.addView(badgeImage);

            imageLoader.displayImage(badge.getPicture(), badgeImage, IConstants.DEFAULT_BADGE_PICTURE);
        }
    }
}
