/*
 * Represents a product listing built from JSON, either with coordinates and distance from a search
 * result or with a producer whose own Distance data supplies the position. Status is kept as a
 * string and read as a boolean, while category and type objects are looked up lazily from
 * CategoryManager by their ids and then cached. getPostValues turns the editable fields and the
 * attached badge ids into form parameters for posting.
 */
package com.lorbevel.km30.hu.objects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;
import com.rainy.networkhelper.JSONUtils;
import com.lorbevel.km30.hu.managers.CategoryManager;

import hu.km30.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Product extends Distance {

	private String id, name, picture, price, currency, unit;
	private String discount, tags, description, status;
	private String created, modified;
	private String categoryId, typeId;
	/**
	 * Filled by the first successful getType lookup or by setType; null means not yet resolved.
	 */
	private Type type;
	private Category category;
	private List<Badge> badges;
	/**
	 * When null, getProducerPhone gives "N/A", the profile picture is null and the location comes
	 * from the inherited coordinates.
	 */
	private UserProducer producer;

	// Constructor
	public Product(Context c, String id, String categoryId, String typeId, String name,
			String picture, String price, String currency, String unit, String discount,
			String tags, String description, String created, String modified,
			String status, UserProducer _producer, Distance distance) {
		// Copies coordinates and distance from the given Distance. A null one leaves them at 0,
		// and the Context argument c is not stored.
		super(distance);
		this.id = id;
		this.categoryId = categoryId;
		this.typeId = typeId;
		this.name = name;
		this.picture = picture;
		this.price = price;
		this.currency = currency;
		this.unit = unit;
		this.discount = discount;
		this.tags = tags;
		this.description = description;
		this.created = created;
		this.modified = modified;
		this.producer = _producer;
		this.status = status;

		// badges starts non-null because getPostValues iterates it, so setBadges must not be given
		// null.
		badges = new ArrayList<Badge>();
	}

	// Constructor
	public Product(Context c, String id, String categoryId, String typeId, String name,
			String picture, String price, String currency, String unit, String discount,
			String tags, String description, String created, String modified,
			String status, Distance distance) {
		// Same as above, but producer stays null: the phone reads "N/A" and the location comes
		// from distance.
		super(distance);
		this.id = id;
		this.categoryId = categoryId;
		this.typeId = typeId;
		this.name = name;
		this.picture = picture;
		this.price = price;
		this.currency = currency;
		this.unit = unit;
		this.discount = discount;
		this.tags = tags;
		this.description = description;
		this.created = created;
		this.modified = modified;
		this.status = status;

		badges = new ArrayList<Badge>();
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}

	public String getPrice() {
		return price;
	}

	public String getCurrency() {
		return currency;
	}

	public String getUnit() {
		return unit;
	}

	public String getDiscount() {
		return discount;
	}

	public String getTags() {
		return tags;
	}

	public String getDescription() {
		return description;
	}

	public String getCreated() {
		return created;
	}

	public String getModified() {
		return modified;
	}

	public boolean isActive() {
		// Only a case-insensitive "true" counts as active; null or any other text reads as
		// inactive.
		return Boolean.parseBoolean(status);
	}

	private Integer getStatusCode() {
		// Only the exact text "false" maps to 0, and any other string, e.g. "true", maps to 1;
		// this is the value posted as data[Product][active].
		return status.equals("false") ? 0 : 1;
	}

	public void setActive(Boolean b) {
		// Stores "true" or "false", which isActive and getStatusCode both read back as the same
		// state.
		status = b.toString();
	}

	public void changeActive() {
		setActive(!isActive());
	}

	public Drawable getStatusDrawable(Context c) {
		if (isActive())
			return c.getResources().getDrawable(R.drawable.active_product);
		return c.getResources().getDrawable(R.drawable.inactive_product);
	}

	@SuppressLint("Recycle")
	public String getCurrencyString(Context context) {
		// currency holds an index into the currencies array, e.g. "0" gives its first entry; a
		// non-numeric value makes Integer.parseInt throw NumberFormatException.
		TypedArray currencies = context.getResources().obtainTypedArray(
				R.array.currencies);
		return currencies.getString(Integer.parseInt(getCurrency()));
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setProducer(UserProducer p) {
		producer = p;
	}

	public UserProducer getUserProducer() {
		return producer;
	}

	public String getProducerPhone() {
		return producer != null ? producer.getPhone() : "N/A";
	}

	public String getProducerProfilePicture() {
		return producer != null ? producer.getProfilePicture() : null;
	}

	public LatLng getProductLocation() {
		// A producer's own location takes precedence over the coordinates copied at construction.
		return producer != null ? producer.getLocation() : getLocation();
	}

	// category
	public void setCategory(Category c) {
		this.category = c;
	}

	private Category getCategory() {
		// Looked up by categoryId on the first call; if the manager returns null, nothing is
		// cached and the next call looks it up again.
		if (category != null)
			return category;
		Category c = CategoryManager.getInstance().getCategoryById(categoryId);
		setCategory(c);
		return category;
	}

	// type
	private Type getType() {
		if (type != null)
			return type;
		// Type ids are resolved within their category, so both ids are passed; a null result is
		// not cached either.
		type = CategoryManager.getInstance().getTypeById(categoryId, typeId);
		return type;
	}

	public String getTypeName() {
		return getType() == null ? "" : getType().getName();
	}

	public String getCategoryName() {
		return getCategory() == null ? "" : getCategory().getName();
	}

	public void setType(Type t) {
		this.type = t;
	}

	public void setBadges(List<Badge> b) {
		badges = b;
	}

	public List<Badge> getBadges() {
		return badges;
	}

	public String getUrl() {
		// The id becomes the last path segment of the product page address.
		return String.format("https://produce-market.example//products/%s", getID());
	}

	// build post values
	public List<NameValuePair> getPostValues() {
		// Field names follow data[Model][field]; FIELD_BADGE is left open so that each badge adds
		// its own index and closing bracket.
		final String FIELD_NAME = "data[Product][name]",
				FIELD_CATEGORY_ID = "data[Product][category_id]",
				FIELD_TYPE_ID = "data[Product][type_id]",
				FIELD_PICTURE = "data[Product][picture]",
				FIELD_PRICE = "data[Product][price]",
				FIELD_CURRENCY = "data[Product][currency]",
				FIELD_DISCOUNT = "data[Product][discount]",
				FIELD_UNIT = "data[Product][unit]",
				FIELD_TAGS = "data[Product][tags]",
				FIELD_DESCRIPTION = "data[Product][description]",
				FIELD_ACTIVE = "data[Product][active]", BADGE = "Badge",
				FIELD_BADGE = "data[" + BADGE + "][";

		List<NameValuePair> res = new ArrayList<NameValuePair>();
		res.add(new BasicNameValuePair(FIELD_NAME, name));
		res.add(new BasicNameValuePair(FIELD_CATEGORY_ID, categoryId));
		res.add(new BasicNameValuePair(FIELD_TYPE_ID, typeId));
		res.add(new BasicNameValuePair(FIELD_PICTURE, picture));
		res.add(new BasicNameValuePair(FIELD_PRICE, price));
		res.add(new BasicNameValuePair(FIELD_CURRENCY, currency));
		res.add(new BasicNameValuePair(FIELD_UNIT, unit));
		res.add(new BasicNameValuePair(FIELD_DISCOUNT, discount));
		res.add(new BasicNameValuePair(FIELD_TAGS, tags));
		res.add(new BasicNameValuePair(FIELD_DESCRIPTION, description));
		// Active is sent as 0 or 1 from getStatusCode rather than as the stored text.
		res.add(new BasicNameValuePair(FIELD_ACTIVE, getStatusCode().toString()));
		// Badges become indexed parameters in list order, e.g. two badges give data[Badge][0] and
		// data[Badge][1] carrying their ids.
		for (int i = 0; i < badges.size(); i++) {
			res.add(new BasicNameValuePair(FIELD_BADGE + i + "]",
					badges.get(i).getBadgeID()));
		}
		return res;
	}

	public static synchronized Product createProductFromJSONByLatLng(
			Context c, JSONObject jsonProduct) {
		String id = JSONUtils.getString(jsonProduct, "id");
		String name = JSONUtils.getString(jsonProduct, "name");
		String description = JSONUtils.getString(jsonProduct, "description");
		String categoryId = JSONUtils.getString(jsonProduct, "category_id");
		String typeId = JSONUtils.getString(jsonProduct, "type_id");
		String picture = JSONUtils.getString(jsonProduct, "picture");
		String price = JSONUtils.getString(jsonProduct, "price");
		String currency = JSONUtils.getString(jsonProduct, "currency");
		String unit = JSONUtils.getString(jsonProduct, "unit");
		String discount = JSONUtils.getString(jsonProduct, "discount");
		String tags = JSONUtils.getString(jsonProduct, "tags");
		String created = JSONUtils.getString(jsonProduct, "created");
		String modified = JSONUtils.getString(jsonProduct, "modified");
		String active = JSONUtils.getString(jsonProduct, "active");
		// Coordinates and distance arrive as text, and a value parseDouble can't read throws, so
		// no product is created.
		double lat = Double
				.parseDouble(JSONUtils.getString(jsonProduct, "latitude"));
		double lon = Double
				.parseDouble(JSONUtils.getString(jsonProduct, "longitude"));
		double distance = Double
				.parseDouble(JSONUtils.getString(jsonProduct, "distance"));
		// These values go into a new Distance, so the product carries its own position and the
		// constructor without a producer is used.
		return new Product(c, id, categoryId, typeId, name, picture, price, currency, unit,
				discount, tags, description, created, modified, active, new Distance(c, lat, lon, distance));
	}

	public static synchronized Product createProductFromJSONByUserProducer(
			Context c, JSONObject jsonProduct, UserProducer producer) {
		String id = JSONUtils.getString(jsonProduct, "id");
		String name = JSONUtils.getString(jsonProduct, "name");
		String description = JSONUtils.getString(jsonProduct, "description");
		String categoryId = JSONUtils.getString(jsonProduct, "category_id");
		String typeId = JSONUtils.getString(jsonProduct, "type_id");
		String picture = JSONUtils.getString(jsonProduct, "picture");
		String price = JSONUtils.getString(jsonProduct, "price");
		String currency = JSONUtils.getString(jsonProduct, "currency");
		String unit = JSONUtils.getString(jsonProduct, "unit");
		String discount = JSONUtils.getString(jsonProduct, "discount");
		String tags = JSONUtils.getString(jsonProduct, "tags");
		String created = JSONUtils.getString(jsonProduct, "created");
		String modified = JSONUtils.getString(jsonProduct, "modified");
		String active = JSONUtils.getString(jsonProduct, "active");
		// The producer is passed both as owner and as the Distance source, so its coordinates and
		// distance are copied into the product; a null producer leaves them at 0.
		return new Product(c, id, categoryId, typeId, name, picture, price, currency, unit,
				discount, tags, description, created, modified, active, producer,
				producer);
	}
}
