/*
 * Key names for reading server JSON. The JSON_NODE_ constants name the wrapper nodes that hold an
 * entity; for example, the managers read each badge under "Badge" and each category under
 * "Category". The grouped constants below them name the fields inside those nodes. The managers
 * and the object factories both look values up by these strings, so a changed value must match the
 * server's key.
 */
package com.lorbevel.km30.hu.interfaces;

public interface IObjects {

    /**
     * CategoryManager unwraps each element of the categories array through this node.
     */
    String JSON_NODE_CATEGORY= "Category";
    /**
     * CategoryManager reads a category's types as an array under this key, a sibling of the
     * Category node in the same element.
     */
    String JSON_NODE_TYPE = "Type";
    String JSON_NODE_PRODUCTS = "Products";
    String JSON_NODE_MESSAGE = "message";
    String JSON_NODE_CONTENT = "content";
    String JSON_NODE_PRODUCT = "Product";
    String JSON_NODE_PRODUCERS = "Producers";
	/*
	 * Rating
	 */
    String JSON_NODE_RATING = "Rating";
    String JSON_NODE_RATING_SUMMARY = "RatingSummary";
	
	/*
	 * badge
	 */
    String JSON_NODE_BADGE = "Badge";
	
	/*
	 * User
	 */
    String JSON_NODE_USER = "User";
	
	/*
	 * Producer
	 */
    String JSON_NODE_PRODUCER = "Producer";

	/*
	 * Badge
	 */
    String BADGE_ID = "id";
    String BADGE_NAME = "name";
    String BADGE_DESCRIPTION = "description";
    String BADGE_PICTURE = "picture";
    String BADGE_CREATED = "created";
    String BADGE_MODIFIED = "modified";
    String BADGE_TYPE = "badge_type";
	
	/*
	 * Category
	 */
    String CATEGORY_ID = "id";
    String CATEGORY_NAME = "name";
    String CATEGORY_PICTURE = "picture";
	
	/*
	 * User
	 */
    String USER_ID = "id";
    String USER_FIRST_NAME = "first_name";
    String USER_LAST_NAME = "last_name";
    String USER_PHONE = "phone";
    String USER_EMAIL = "email";
    String USER_PROFILE_PICTURE = "profile_picture";
	
	/*
	 * RatingSummary
	 */
    String RATING_SUMMARY_AVG = "avg";
    String RATING_SUMMARY_COUNT = "count";
    String RATING_SUMMARY_SUM = "sum";
    String RATING_SUMMARY_MAX = "max";
	
	/*
	 * Rating
	 */
    String RATING_ID = "id";
    String RATING_USER_ID = "user_id";
    String RATING_PRODUCER_ID = "producer_id";
    String RATING_RATING = "rating";
    String RATING_MESSAGE = "message";
    String RATING_CREATED = "created";
    String RATING_MODIFIED = "modified";
	
	/*
	 * Type
	 */
    String TYPE_ID = "id";
    String TYPE_NAME = "name";
	
	/*
	 * Producer
	 */
    String PRODUCER_USER_ID = "user_id";
    String PRODUCER_COMPANY_NAME = "company_name";
    String PRODUCER_COMPANY_TYPE = "company_type";
    String PRODUCER_DESCRIPTION = "description";
    String PRODUCER_BANNER_PICTURE = "banner_picture";
    String PRODUCER_ADDRESS = "address";
    String PRODUCER_OPEN_HOURS = "open_hours";
    String PRODUCER_LATITUDE = "latitude";
    String PRODUCER_LONGITUDE = "longitude";

    /*
     * Product
     */
    String PRODUCT_ID = "id";
    String PRODUCT_PRODUCER_ID = "producer_id";
    String PRODUCT_CATEGORY_ID = "category_id";
    String PRODUCT_TYPE_ID = "type_id";
    String PRODUCT_TAGS = "tags";
    String PRODUCT_NAME = "name";
    String PRODUCT_DESCRIPTION = "description";
    String PRODUCT_PRICE = "price";
    String PRODUCT_CURRENCY = "currency";
    String PRODUCT_UNIT = "unit";
    String PRODUCT_DISCOUNT = "discount";
    String PRODUCT_PICTURE = "picture";
    String PRODUCT_CREATED = "created";
    String PRODUCT_MODIFIED = "modified";
}
