/*
 * Holds the preferences name, two base URLs, and API paths whose %s and %d placeholders take
 * printf-style arguments. It also holds query fragments that GET_SEARCH chains into one absolute
 * search URL.
 */
package com.lorbevel.km30.hu.utils;

public class Constants {

    public static final String SHARED_PREF = "30km.hu";
    public static final String WEBPAGE_HOST = "https://service.example/";
    /**
     * Base for the paths below that start with a slash; GET_SEARCH is the only field here that
     * already includes it.
     */
    public static final String HOST = "https://www.service.example/api";

    /**
     * Ends with a question mark, so query fragments can be appended to it directly.
     */
    public static final String FRIENDS = "/friends?";
    /**
     * Takes a user id string, then integer limit and offset; for example "42", 20, 40 gives
     * /users/42/friends?limit=20&offset=40.
     */
    public static final String GET_USER_FRIENDS = "/users/%s/friends?limit=%d&offset=%d";
    public static final String POST_FRIEND_SEND_INVITATION = "/friends/%s";

    /**
     * Same string as USER_AUTH below.
     */
    public static final String POST_AUTH = "/users/auth?extend=1";

    public static final String GET_USER_BY_ID = "/users/%s";


    public static final String GET_USER_WITH_COORDINATES = "/users/%s?latitude=%s&longitude=%s";
    /**
     * Same string as GET_USER_BY_ID and POST_USERS.
     */
    public static final String GET_USER = "/users/%s";
    public static final String USER_AUTH_FB = "/users/auth/fb?extend=1";
    public static final String POST_USERS = "/users/%s";
    public static final String POST_RESETPASS = "/users/resetpass";
    public static final String USER_AUTH = "/users/auth?extend=1";
    public static final String POST_PRODUCER_RATING = "/producers/%s/ratings";
    public static final String GET_PRODUCER_RATINGS = "/producers/%s/ratings";
    public static final String GET_PRODUCER_BADGES = "/producers/badges";
    public static final String GET_PRODUCER_PRODUCTS = "/producers/%s/products";
    public static final String GET_PRODUCER_BY_ID = "/producers/%s";
    public static final String GET_PRODUCT_BY_ID = "/products/%s";
    public static final String GET_PRODUCT_BADGES = "/products/badges";
    public static final String PUT_PRODUCT = "/products/%s";
    public static final String POST_PRODUCT = "/producers/%s/products";
    public static final String GET_USER_GROUP = "/users/%s/groups";
    public static final String GET_GROUP_BY_ID = "/groups/%s";
    public static final String GET_GROUP_COMMENTS = "/groups/%s/comments";
    public static final String GET_USER_GROUP_COMMENTS = "/users/%s/groups/comments";
    public static final String GET_GROUP_USERS = "/groups/%s/users";
    public static final String GET_USERS = "/users";
    /**
     * Same path as GET_GROUP_USERS; GROUP_DELETE_USER_ID adds the user id as a second %s.
     */
    public static final String GROUP_DELETE_USER = "/groups/%s/users";
    public static final String GROUP_DELETE_USER_ID = "/groups/%s/users/%s";
    public static final String DELETE_USER = "/users/%s/confirm";
    public static final String GROUP_INVITE_USER = "/groups/%s/invite";
    /**
     * The forward reference compiles because CATEGORIES is a compile-time constant, so this is
     * /categories even though that field is declared further down.
     */
    public static final String GET_CATEGORIES = Constants.CATEGORIES;
    /**
     * Resolves to /categories/%s/types; with category id 7 it formats to /categories/7/types.
     */
    public static final String GET_CATEGORY_TYPES = Constants.CATEGORIES + "/%s" + Constants.TYPES; //based on category id
    /**
     * GET_SEARCH places this right after HOST. Its nine placeholders are filled in order: optional
     * prefix, latitude, longitude, distance, product, producer, discount, offset, limit.
     */
    public static final String SEARCH = "/search?";
    public static final String SEARCH_QUERY = "query=";
    /**
     * Each fragment ends in an equals sign and carries no ampersand, so whoever joins them must
     * add the separators, as GET_SEARCH does.
     */
    public static final String SEARCH_ADDRESS = "address=";
    public static final String SEARCH_LATITUDE = "latitude=";
    public static final String SEARCH_LONGITUDE = "longitude=";
    public static final String SEARCH_DISTANCE = "distance=";
    public static final String SEARCH_PRODUCT = "product=";
    public static final String SEARCH_PRODUCER = "producer=";
    public static final String SEARCH_OFFSET = "offset=";
    public static final String SEARCH_LIMIT = "limit=";
    public static final String SEARCH_DISCOUNT = "discount=";
    public static final String GET_USER_MY_GROUPS = "/users/groups";

    // the first placeholder takes an optional query part including its own separator
    public static final String GET_SEARCH = HOST + SEARCH + "%s" + SEARCH_LATITUDE + "%s" + "&" +
            SEARCH_LONGITUDE + "%s" + "&" + SEARCH_DISTANCE + "%s" + "&" + SEARCH_PRODUCT + "%s" + "&" + SEARCH_PRODUCER + "%s" + "&" + SEARCH_DISCOUNT + "%s" + "&" + SEARCH_OFFSET + "%s" + "&" + SEARCH_LIMIT + "%s";
    /**
     * Paired with THUMBNAIL_HEIGHT; 1080 by 550 is a width-to-height ratio of about 1.96 to 1.
     */
    public static final int THUMBNAIL_WIDTH = 1080;
    public static final int THUMBNAIL_HEIGHT = 550;

    /**
     * Building blocks for derived paths; CATEGORIES and TYPES together form GET_CATEGORY_TYPES.
     */
    public static final String TYPES = "/types";
    public static final String CATEGORIES = "/categories";
    public static final String PRODUCERS = "/producers";
    public static final String PRODUCTS = "/products";
    public static final String COMMENTS = "/comments";
    public static final String RATINGS = "/ratings";
    public static final String BADGES = "/badges";
    public static final String GROUPS = "/groups";


}
