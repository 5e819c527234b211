/*
 * Turns named JSON arrays inside a response object into lists of Product, Rating or Badge objects,
 * passing each element to that type's factory. Each method returns null rather than a partial list
 * when anything throws, including a missing key or a non-array value. An empty array gives an
 * empty list. getProductList calls getBadgeList on each product element to attach that product's
 * badges.
 */
package com.lorbevel.km30.hu.utils;

import android.content.Context;

import com.lorbevel.km30.hu.objects.Badge;
import com.lorbevel.km30.hu.objects.Product;
import com.lorbevel.km30.hu.objects.Rating;
import com.lorbevel.km30.hu.objects.UserProducer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilJsonArrayParser {


    public static List<Product> getProductList(Context context, JSONObject jsonObject, UserProducer producer){
        List<Product> result = null;
        try {
            result = new ArrayList<>();
            JSONArray arrayJSON  = jsonObject.getJSONArray("Product");

            for(int i=0;i<arrayJSON.length();i++){
                Product product = Product.createProductFromJSONByUserProducer(context, arrayJSON.getJSONObject(i), producer);
                // Badge errors are caught inside getBadgeList, so a product with no Badge array
                // gets null badges while the product loop carries on.
                product.setBadges(getBadgeList(context, arrayJSON.getJSONObject(i)));
                result.add(product);
            }

        }catch (Exception e){
            // One failing element discards the whole result; a bad third entry yields null, not
            // two products.
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public static List<Rating> getRatingList(Context context, JSONObject jsonObject){
        List<Rating> result = null;
        try {
            result = new ArrayList<>();
            JSONArray arrayJSON  = jsonObject.getJSONArray("Rating");
            for(int i=0;i<arrayJSON.length();i++){
                result.add(Rating.createRatingFromJSON(context,arrayJSON.getJSONObject(i)));
            }

        }catch (Exception e){
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public static List<Badge> getBadgeList(Context context, JSONObject jsonObject){
        List<Badge> result = null;
        try {
            result = new ArrayList<>();
            JSONArray arrayJSON  = jsonObject.getJSONArray("Badge");
            for(int i=0;i<arrayJSON.length();i++){
                result.add(Badge.createBadgeFromJSON(context,arrayJSON.getJSONObject(i)));
            }

        }catch (Exception e){
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}
