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

/**
 * Extends Distance so products can be sorted by distance. Products built from a producer take
 * their coordinates and distance from that producer.
 */
public class Product extends Distance {

	private String id, name, picture, price, currency, unit;
	private String discount, tags, description, status;
	private String created, modified;
	private String categoryId, typeId;
	private Type type;
	private Category category;
	private List<Badge> badges;
	private UserProducer producer;

	// Constructor
	public Product(Context c, String pid, String cid, String csid, String pn,
			String picture, String pp, String pc, String pu, String pd,
			String pt, String pdescription, String pcreated, String pmodified,
			String status, UserProducer _producer, Distance dis) {
		// Copies coordinates and distance from dis. A null dis leaves them at 0, and the Context
		// argument c is not stored.
		super(dis);
		this.id = pid;
		this.categoryId = cid;
		this.typeId = csid;
		this.name = pn;
		this.picture = picture;
		this.price = pp;
		this.currency = pc;
		this.unit = pu;
		this.discount = pd;
		this.tags = pt;
		this.description = pdescription;
		this.created = pcreated;
		this.modified = pmodified;
		this.producer = _producer;
		this.status = status;

		// badges starts non-null because getPostValues iterates it, so setBadge must not be given
		// null.
		badges = new ArrayList<Badge>();
	}

	// Constructor
	public Product(Context c, String pid, String cid, String csid, String pn,
			String picture, String pp, String pc, String pu, String pd,
			String pt, String pdescription, String pcreated, String pmodified,
			String status, Distance dis) {
		// Same as above, but producer stays null: the phone reads "N/A" and the location comes
		// from dis.
		super(dis);
		this.id = pid;
		this.categoryId = cid;
		this.typeId = csid;
		this.name = pn;
		this.picture = picture;
		this.price = pp;
		this.currency = pc;
		this.unit = pu;
		this.discount = pd;
		this.tags = pt;
		this.description = pdescription;
		this.created = pcreated;
		this.modified = pmodified;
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

	/**
	 * Only "true", in any letter case, counts as active. Null or any other text is inactive.
	 */
	public boolean isActive() {
		return Boolean.parseBoolean(status);
	}

	/**
	 * Only exactly "false" posts 0; anything else posts 1. status must not be null here.
	 */
	private Integer getStatusCode() {
		return status.equals("false") ? 0 : 1;
	}

	/**
	 * Stores "true" or "false"; b must not be null.
	 */
	public void setActive(Boolean b) {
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
		// currency holds an index into R.array.currencies, e.g. "0" picks the first entry.
		// Non-numeric text throws NumberFormatException.
		TypedArray a = context.getResources().obtainTypedArray(
				R.array.currencies);
		return a.getString(Integer.parseInt(getCurrency()));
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

	/**
	 * The producer's location wins over the coordinates copied in the constructor.
	 */
	public LatLng getProductLocation() {
		return producer != null ? producer.getLocation() : getLocation();
	}

	// category
	public void setCategory(Category c) {
		this.category = c;
	}

	/**
	 * Looked up once via CategoryManager and cached. A null result is not cached, so the lookup
	 * repeats on every call.
	 */
	private Category getCategory() {
		if (category != null)
			return category;
		Category c = CategoryManager.getInstance().getCategoryById(categoryId);
		setCategory(c);
		return category;
	}

	// type
	private Type getType() {
		// Same lazy cache for the type, keyed by category id and type id. A null result is looked
		// up again each time.
		if (type != null)
			return type;
		type = CategoryManager.getInstance().getTypeById(categoryId, typeId);
		return type;
	}

	/**
	 * Returns an empty string when the lookup finds nothing.
	 */
	public String getTypeName() {
		return getType() == null ? "" : getType().getName();
	}

	public String getCategoryName() {
		return getCategory() == null ? "" : getCategory().getName();
	}

	public void setType(Type t) {
		this.type = t;
	}

	public void setBadge(List<Badge> b) {
		badges = b;
	}

	public List<Badge> getBadges() {
		return badges;
	}

	public String getUrl() {
		return String.format("https://produce-market.example//products/%s", getID());
	}

	// build post values
	public List<NameValuePair> getPostValues() {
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
		res.add(new BasicNameValuePair(FIELD_ACTIVE, getStatusCode().toString()));
		// Badges are posted in list order under indexed keys, e.g. data[Badge][0], data[Badge][1].
		for (int i = 0; i < badges.size(); i++) {
			res.add(new BasicNameValuePair(FIELD_BADGE + i + "]",
					badges.get(i).getBadgeID()));
		}
		return res;
	}

	/**
	 * latitude, longitude and distance must be present and numeric, or parseDouble throws and no
	 * product is built.
	 */
	public static synchronized Product createProductFromJSONByLatLng(
			Context c, JSONObject jsonProduct) {
		String pid = JSONUtils.getString(jsonProduct, "id");
		String pn = JSONUtils.getString(jsonProduct, "name");
		String pdescription = JSONUtils.getString(jsonProduct, "description");
		String cid = JSONUtils.getString(jsonProduct, "category_id");
		String csid = JSONUtils.getString(jsonProduct, "type_id");
		String pictures = JSONUtils.getString(jsonProduct, "picture");
		String pp = JSONUtils.getString(jsonProduct, "price");
		String pc = JSONUtils.getString(jsonProduct, "currency");
		String pu = JSONUtils.getString(jsonProduct, "unit");
		String pd = JSONUtils.getString(jsonProduct, "discount");
		String pt = JSONUtils.getString(jsonProduct, "tags");
		String pcreated = JSONUtils.getString(jsonProduct, "created");
		String pmodified = JSONUtils.getString(jsonProduct, "modified");
		String active = JSONUtils.getString(jsonProduct, "active");
		double lat = Double
				.parseDouble(JSONUtils.getString(jsonProduct, "latitude"));
		double lon = Double
				.parseDouble(JSONUtils.getString(jsonProduct, "longitude"));
		double dis = Double
				.parseDouble(JSONUtils.getString(jsonProduct, "distance"));
		return new Product(c, pid, cid, csid, pn, pictures, pp, pc, pu,
				pd, pt, pdescription, pcreated, pmodified, active, new Distance(c, lat, lon, dis));
	}

	/**
	 * The producer serves as both the owner and the Distance source, so coordinates and distance
	 * come from it.
	 */
	public static synchronized Product createProductFromJSONByUserProducer(
			Context c, JSONObject jsonProduct, UserProducer producer) {
		String pid = JSONUtils.getString(jsonProduct, "id");
		String pn = JSONUtils.getString(jsonProduct, "name");
		String pdescription = JSONUtils.getString(jsonProduct, "description");
		String cid = JSONUtils.getString(jsonProduct, "category_id");
		String csid = JSONUtils.getString(jsonProduct, "type_id");
		String picture = JSONUtils.getString(jsonProduct, "picture");
		String pp = JSONUtils.getString(jsonProduct, "price");
		String pc = JSONUtils.getString(jsonProduct, "currency");
		String pu = JSONUtils.getString(jsonProduct, "unit");
		String pd = JSONUtils.getString(jsonProduct, "discount");
		String pt = JSONUtils.getString(jsonProduct, "tags");
		String pcreated = JSONUtils.getString(jsonProduct, "created");
		String pmodified = JSONUtils.getString(jsonProduct, "modified");
		String active = JSONUtils.getString(jsonProduct, "active");
		return new Product(c, pid, cid, csid, pn, picture, pp, pc, pu,
				pd, pt, pdescription, pcreated, pmodified, active, producer,
				producer);
	}
}
