/*
 * Shows the products of one producer as list rows. The constructor takes the producer's product
 * list and an ImageLoader instance, and getCount and getItem read that list by position. getView
 * inflates a row only when none is recycled and caches its child views in a ViewHolder kept as the
 * row's tag. On every call it then binds the type, name, price line, status drawable and picture,
 * and rebuilds the badge strip through ViewHolder.addBadge.
 */
package com.lorbevel.km30.hu.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevel.km30.hu.helper.ImageLoader;
import com.lorbevel.km30.hu.interfaces.IConstants;
import com.lorbevel.km30.hu.objects.Badge;
import com.lorbevel.km30.hu.objects.Product;
import com.lorbevel.km30.hu.objects.UserProducer;

import hu.km30.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class MyProductsListBaseAdapter extends BaseAdapter {

    private Context context;
    /**
     * list is what the adapter shows. fullList keeps the list returned by producer.getProducts()
     * with no copy made here, so both fields name the same object whenever it is not null.
     */
    private List<Product> list, fullList;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public MyProductsListBaseAdapter(Context _context, UserProducer producer) {
        this.context = _context;
        fullList = producer.getProducts();

        // A producer whose getProducts returns null gets an empty list, so getCount returns 0
        // instead of failing.
        if (fullList != null)
            list = fullList;
        else
            list = new ArrayList<Product>();

        inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance(_context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Product getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups; it is stored
     * as the row's tag.
     */
    class ViewHolder {
        TextView type, subType, priceUnitCurrency;
        ImageView status, picture;
        LinearLayout badgeContainer;

        // To add a product badge to the product item
        public void addBadge(Badge badge) {
            // Each badge gets its own wrap-content ImageView with 2 px side margins and is
            // appended after earlier badges in badgeContainer. The view is added before the
            // ImageLoader is asked to fill it, with DEFAULT_BADGE_PICTURE passed as the fallback
            // image.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(2, 0, 2, 0);
            ImageView badgeImage = new ImageView(context);
            badgeImage.setLayoutParams(params);
            badgeImage.setAdjustViewBounds(true);

            badgeContainer.addView(badgeImage);
            imageLoader.displayImage(badge.getPicture(), badgeImage,
                    IConstants.DEFAULT_BADGE_PICTURE);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a fresh row is inflated and given a new holder; a recycled row brings its holder
        // back through getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_my_products_list_item,
                    null);
            holder = new ViewHolder();

            holder.type = (TextView) convertView
                    .findViewById(R.id.fragment_my_products_list_item_type);
            holder.subType = (TextView) convertView
                    .findViewById(R.id.fragment_my_products_list_item_subtype);
            holder.priceUnitCurrency = (TextView) convertView
                    .findViewById(R.id.fragment_my_products_list_item_price);
            holder.status = (ImageView) convertView
                    .findViewById(R.id.fragment_my_products_list_item_status);
            holder.badgeContainer = (LinearLayout) convertView
                    .findViewById(R.id.fragment_my_products_list_item_badge_container);
            holder.picture = (ImageView) convertView
                    .findViewById(R.id.fragment_my_products_list_item_picture);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Bind the product data to the item views
        Product item = list.get(position);
        holder.type.setText(item.getTypeName());
        holder.subType.setText(item.getName());
        // Builds the price line as price, a space, currency, a slash and unit; for example 5, EUR
        // and kg give "5 EUR/kg".
        holder.priceUnitCurrency
                .setText(item.getPrice() + " " + item.getCurrency() + "/"
                        + item.getUnit());
        holder.status.setImageDrawable(item.getStatusDrawable(context));

        imageLoader.displayImage(item.getPicture().toString(), holder.picture,
                IConstants.DEFAULT_PRODUCT_PICTURE);

		/* Set the product badge */
        holder.badgeContainer.removeAllViews();

        // The container was emptied just above, so a recycled row does not keep the previous
        // product's badges. A product whose badges are null then shows none.
        if (item.getBadges() != null) {
            for (Badge badge : item.getBadges()) {
                holder.addBadge(badge);
            }
        }

        return convertView;
    }
}
