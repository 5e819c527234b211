/*
 * Shared constants: GPS update thresholds and status keys, list picker keys, a starting coordinate
 * with a distance value, default picture resource ids, and the FB permission names.
 */
package com.lorbevel.km30.hu.interfaces;

import hu.km30.R;

import java.util.Arrays;
import java.util.Collection;

public interface IConstants {

    long GPS_MIN_TIME = 5000;
    float GPS_MIN_DISTANCE = 50;

    String GPS_AVAILABLE = "gps_available";
    String GPS_OUT_OF_SERVICE = "gps_out_of_service";
    String GPS_TEMPORARILY_UNAVAILABLE = "gps_temporarily_unavailable";

    String LIST_PICKER_GENDER = "list_picker_gender";
    String LIST_PICKER_DOB_YEAR = "list_picker_dob_year";

    double INITIAL_LATITUDE = 47.498992800;
    double INITIAL_LONGITUDE = 19.043699400;
    int DISTANCE = 30;

    Integer DEFAULT_PROFILE_PICTURE = R.drawable.bacis_pic_user;
    Integer DEFAULT_PRODUCT_PICTURE = R.drawable.bacis_pic_product;
    Integer DEFAULT_BANNER_PICTURE = 2;
    Integer DEFAULT_BADGE_PICTURE = R.drawable.bacis_pic_badge;

    /**
     * Arrays.asList gives a fixed-size list, so calling add or remove on this shared constant
     * throws UnsupportedOperationException.
     */
    Collection<String> FB_PERMISSION = Arrays.asList("user_friends", "email",
            "user_birthday");

}
