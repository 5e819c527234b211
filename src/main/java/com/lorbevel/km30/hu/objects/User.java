/*
 * Models an account that is parsed from server JSON and turned back into form fields for posting.
 * The static factories choose which object to read from ("User", "Producer" or "Friend", otherwise
 * the object itself) and read string fields from it. They build a plain User, or a UserProducer
 * when the record has a user_id; that producer is then filled with products, ratings, badges and a
 * rating summary. Gender is stored as the codes "0", "1" and "2", and the localized labels in the
 * app's string resources are used to convert to and from those codes. getPostValues emits
 * data[User][...] pairs, and UserProducer extends that list.
 */
package com.lorbevel.km30.hu.objects;

import android.content.Context;

import com.rainy.networkhelper.JSONUtils;
import com.lorbevel.km30.hu.utils.UtilConverter;
import com.lorbevel.km30.hu.utils.UtilJsonArrayParser;

import hu.km30.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class User extends Distance{
	
	private String id;
	private String firstName;
	private String lastName;
	private String email;	
	private String profilePicture;
	private String gender;
	private String zipCode;
	private String birthOfYear;
	
	private String password;
	private String locale;
	private String publicKey;
	
	/**
	 * These are the codes stored in gender and sent in posts; getGenderName and getGenderCode
	 * translate them to and from localized labels.
	 */
	private static final String GENDER_UNKNOWN = "0";
	private static final String GENDER_MALE = "1";
	private static final String GENDER_FEMALE = "2";
		
	/**
	 * The distance is handed straight to the Distance superclass constructor. The password is left
	 * null here and is only set through setPassword.
	 */
	public User(Context context, String _id, String _firstname, String _lastname, String _email, String _profilePicture, String _gender, String _birthOfYear, String _zipcode, String _locale, String _publicKey
			, Distance distance){		
		super(distance);
		id = _id;
		firstName = _firstname;
		lastName = _lastname;
		email = _email;		
		profilePicture = _profilePicture;
		gender = _gender;	
		birthOfYear = _birthOfYear;
		zipCode = _zipcode;		
		locale = _locale;
		publicKey = _publicKey;
		
	}
	
	/**
	 * This short form sets only the id, the names and the picture, so email, gender, birth year,
	 * zip code, locale and public key stay null, and the Distance part is built with all three
	 * values zero.
	 */
	public User(Context context, String _id, String _firstname, String _lastname, String _profilePicture) {		
		super(new Distance(context, 0, 0, 0));
		id = _id;
		firstName = _firstname;
		lastName = _lastname;		
		profilePicture = _profilePicture;	
	}
	
	public static User createUserOrProducerFromJSON(Context context, JSONObject j){
		JSONObject jObjUser = JSONUtils.getJSONObject(j, "User");
		JSONObject jObjProducer = JSONUtils.getJSONObject(j, "Producer");
		
		// A "Producer" wrapper wins over a "User" wrapper, and with neither the object itself is
		// read; e.g. {"User":{...},"Producer":{...}} reads the Producer object.
		jObjUser = (jObjUser == null) ? j : jObjUser;
		jObjUser = (jObjProducer == null) ? jObjUser : jObjProducer;
		
		// Only producer records carry a "user_id" field
		String id = JSONUtils.getString(jObjUser, "user_id");
		User u;
		if(id ==null)
			u = User.createUserFromJSON(context, jObjUser);
		else{
			// Products, ratings, badges and the summary are read from the outer object j, not from
			// the unwrapped record, and the product parser also receives the producer itself.
			UserProducer producer = UserProducer.createUserFromJSON(context, jObjUser);
			producer.setProducts(UtilJsonArrayParser.getProductList(context,  j, producer));
			producer.setRatings(UtilJsonArrayParser.getRatingList(context, j));
			producer.setBadges(UtilJsonArrayParser.getBadgeList(context, j));
			producer.setRatingSummary(RatingSummary.createRatingSummaryFromJSON(context, j));
			u = producer;
		}
		
		
		
		return u;
	}
	
	/**
	 * Reads the shared user fields after unwrapping "User" if it is present, and passes a null
	 * Distance. UserProducer.createUserFromJSON also uses it to fill the fields it copies.
	 */
	protected static User createUserFromJSON(Context context, JSONObject j){
		JSONObject jObjUser = JSONUtils.getJSONObject(j, "User");
		jObjUser = (jObjUser == null) ? j : jObjUser;
		
		String id = JSONUtils.getString(jObjUser, "id");
		String firstName = JSONUtils.getString(jObjUser,"first_name");
		String lastName = JSONUtils.getString(jObjUser, "last_name");
		String email = JSONUtils.getString(jObjUser, "email");
		String postCode = JSONUtils.getString(jObjUser, "postal_code");
		String profilePicture = JSONUtils.getString(jObjUser, "profile_picture");
		
		String gender = JSONUtils.getString(jObjUser, "gender");
		String birthOfYear = JSONUtils.getString(jObjUser, "birth_of_year");
		
		String locale = JSONUtils.getString(jObjUser, "locale");
		String publicKey = JSONUtils.getString(jObjUser, "public_key");
		return new User(context, id, firstName, lastName, email, profilePicture, gender, birthOfYear, postCode, locale,publicKey, null);
	}
	
	/**
	 * A friend entry is read for its id, names and picture only, so the short constructor is used.
	 */
	public static User getFriendsUser(Context context, JSONObject j){
		JSONObject jObjUser = JSONUtils.getJSONObject(j, "Friend");
		
		jObjUser = (jObjUser == null) ? j : jObjUser;
		
		String id = JSONUtils.getString(jObjUser, "id");
		String firstName = JSONUtils.getString(jObjUser,"first_name");
		String lastName = JSONUtils.getString(jObjUser, "last_name");		
		String profilePicture = JSONUtils.getString(jObjUser, "profile_picture");
		
	
		return new User(context, id, firstName, lastName, profilePicture);
	}
	
	public void setZipCode(String _zipcode){
		this.zipCode = _zipcode;
	}
	
	public String getGenderName(Context context){
		return getGenderName(context, this.gender);
	}
		
	public String getID(){
		return this.id;
	}
	
	public String getFirstName(){
		return this.firstName;
	}
	
	public String getLastName(){
		return this.lastName;
	}
		
	public String getEmail(){
		return this.email;
	}
	
	public String getGender(){
		return this.gender;
	}
	
	public String getBirthOfYear(){
		return this.birthOfYear;
	}
	
	public String getProfilePicture(){
		return this.profilePicture;
	}
	
	/**
	 * The last name comes first: firstName "Anna" and lastName "Kiss" give "Kiss Anna".
	 */
	public String getFullName(){
		return this.lastName + " " + this.firstName;
	}
	
	public String getPublicKey(){
		return this.publicKey;
	}
	
	/**
	 * Null becomes an empty string, so UserProducer's constructor, which copies through this
	 * getter, also gets "" for a missing zip code.
	 */
	public String getZipCode(){
		return (zipCode == null) ? "": zipCode;
	}
	
	public String getLocale(){
		return this.locale;
	}
	
	public void setPassword(String password){
	this.password = password;
	}
	
	public String getPassword(){
		return this.password;
	}
	
	public boolean isProducer(){
		return (this instanceof UserProducer);
	}
	
	/**
	 * Any value other than "1" or "2", null included, gives the unknown label; e.g. "0" and "x"
	 * both map to reg_gender_unknown.
	 */
	public static String getGenderName(Context context, String gender){
		if(gender!=null){
			if(gender.equals(User.GENDER_MALE))
				return context.getResources().getString(R.string.reg_gender_male);
			else if(gender.equals(User.GENDER_FEMALE))
				return context.getResources().getString(R.string.reg_gender_female);
		}
		return context.getResources().getString(R.string.reg_gender_unknown);
	}
	
	/**
	 * This is the inverse of getGenderName. It compares the label with the strings of the current
	 * locale, so a label written in another language falls back to "0".
	 */
	public static String getGenderCode(Context context, String gender){
		if(gender!=null){
			if(gender.equals(context.getResources().getString(R.string.reg_gender_male))){
				return User.GENDER_MALE;
			}else if(gender.equals(context.getResources().getString(R.string.reg_gender_female))){
				return User.GENDER_FEMALE;
			}
		}		
	
		return User.GENDER_UNKNOWN;
	}

	/**
	 * Each field is added even when it is null, except the password and the profile picture. The
	 * password goes out only when it is non-empty, and only as the result of
	 * UtilConverter.encryptSHA1, never as plain text.
	 */
	public List<NameValuePair> getPostValues() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("data[User][first_name]",
				this.firstName));
		nameValuePairs.add(new BasicNameValuePair("data[User][last_name]",
				this.lastName));
		nameValuePairs.add(new BasicNameValuePair("data[User][postal_code]",
				this.zipCode));
		nameValuePairs.add(new BasicNameValuePair("data[User][email]",
				this.email));
		// Password
		if (this.password != null && !this.password.equals("")) {
			nameValuePairs.add(new BasicNameValuePair("data[User][password]",
					UtilConverter.encryptSHA1(password)));
		}

		nameValuePairs.add(new BasicNameValuePair("data[User][gender]",
				this.gender));
		nameValuePairs.add(new BasicNameValuePair("data[User][birth_of_year]",
				this.birthOfYear));
		nameValuePairs
				.add(new BasicNameValuePair("data[User][locale]", this.locale));
		if(profilePicture != null)
		nameValuePairs.add(new BasicNameValuePair("data[User][profile_picture]", this.profilePicture));
		return nameValuePairs;
	}
}
