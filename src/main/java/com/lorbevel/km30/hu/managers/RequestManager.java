/*
 * Builds requests to the API host and turns the server's JSON envelope into listener callbacks.
 * Every request carries headers for the public key, screen resolution and locale, plus a keystore
 * raw resource and password, and JSONParser performs the call. In the reply, "message" is shown as
 * a toast and the status code decides success or failure. "content" holds the payload: parseUrl
 * delivers its first object and parseUrlArray all of them. Failures are reported to analytics, and
 * connection problems are also shown as toasts.
 */
package com.lorbevel.km30.hu.managers;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.rainy.networkhelper.HTTPManager;
import com.rainy.networkhelper.HTTPRequest;
import com.rainy.networkhelper.JSONParser;
import com.rainy.networkhelper.JSONUtils;
import com.rainy.networkhelper.exception.NoInternetException;
import com.lorbevel.km30.hu.utils.Constants;
import com.lorbevel.km30.hu.utils.Utils;

import hu.km30.R;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {

	/**
	 * Header names added by generateHeader to every request.
	 */
	private static final String HEADER_PUBLIC_KEY = "Public-Key";
	private static final String HEADER_RESOLUTION = "Resolution";
	private static final String HEADER_LOCALE = "Accept-Language";

	/**
	 * This keystore resource and its password are passed to each HTTPRequest for the TLS
	 * connection.
	 */
	private static final int sslRawResource = R.raw.km30;
	private static final String sslPassword = "KEYSTORE_PASSWORD";

	/**
	 * T is JSONObject for parseUrl and List<JSONObject> for parseUrlArray.
	 */
	public interface RequestManagerListener<T> {
		public void onSuccess(T json);

		public void onFail(Exception ex);
	}

	public static void parseUrl(final Context context, HTTPManager.HttpMethod httpMethod,
			String urlAppendage, List<NameValuePair> postValues,
			final RequestManagerListener<JSONObject> listener) {

		// A path that already starts with "http" is used as it is; otherwise, for example,
		// "/products/42" becomes Constants.HOST + "/products/42".
		String url = urlAppendage.startsWith("http") ? urlAppendage : Constants.HOST
				+ urlAppendage;

		// The key is read from UserManager on each call, and generateHeader leaves the Public-Key
		// header out while it is null.
		String publicKey = UserManager.getInstance().getPublicKey();
		List<NameValuePair> headerValues = generateHeader(context, publicKey);
		HTTPRequest request = new HTTPRequest(httpMethod, url, postValues,
				headerValues, sslRawResource, sslPassword);

		JSONParser.parseUrl(context, request,
				new JSONParser.JSONParserListener<JSONObject>() {

					public void onParsingFinished(JSONObject result,
							int statusCode) {
						String message = JSONUtils.getString(result, "message");
						JSONArray array = JSONUtils.getJSONArray(result,
								"content");
						// The message is shown before the status is checked, so server text
						// appears for both successful and failed replies.
						handleMessage(context, message);

						// Anything other than exactly 200, including other 2xx codes, is reported
						// as an HttpResponseException carrying the status and message. The
						// listener may be null, as for deleting the account.
						if (statusCode != HttpStatus.SC_OK) {
							if (listener != null)
								listener.onFail(new HttpResponseException(
										statusCode, message));
							// The analytics label joins the code and the message, for example
							// "404:Not found".
							Utils.sendEventToAnalytics(context,
									"request_event",
									"parseUrl_statuscode_not_OK", statusCode
											+ ":" + message, null);
						} else {
							try {
								// Only the first element of "content" is delivered. An empty or
								// missing array throws JSONException and becomes onFail.
								if (array != null) {
									JSONObject content = array.getJSONObject(0);
									if (content != null && listener != null) {
										listener.onSuccess(content);
									}
								} else {
									throw new JSONException("No content in the answer");
								}
							} catch (JSONException e) {
								if (listener != null)
									listener.onFail(e);
								Utils.sendEventToAnalytics(
										context,
										"request_event",
										"parseUrl_jsonException",
										e.getLocalizedMessage(), null);
							}
						}

					}

					// Transport and parsing errors arrive here: a toast first for connection
					// problems, then the listener, then analytics.
					public void onParsingFailed(Exception ex) {
						handleException(context, ex);

						if (listener != null) {
							listener.onFail(ex);
						}
						Utils.sendEventToAnalytics(context,
								"request_event",
								"parseUrl_parsingFailed",
								ex.getLocalizedMessage(), null);
					}
				});
	}

	/**
	 * Works like parseUrl, but converts the whole "content" array into a list.
	 */
	public static void parseUrlArray(final Context context,
			HTTPManager.HttpMethod httpMethod, String urlAppendage,
			List<NameValuePair> postValues,
			final RequestManagerListener<List<JSONObject>> listener) {
		String url = urlAppendage.startsWith("http") ? urlAppendage : Constants.HOST
				+ urlAppendage;

		String publicKey = UserManager.getInstance().getPublicKey();
		List<NameValuePair> headerValues = generateHeader(context, publicKey);
		HTTPRequest request = new HTTPRequest(httpMethod, url, postValues,
				headerValues, sslRawResource, sslPassword);

		JSONParser.parseUrl(context, request,
				new JSONParser.JSONParserListener<JSONObject>() {

					public void onParsingFinished(JSONObject result,
							int statusCode) {
						String message = JSONUtils.getString(result, "message");
						JSONArray array = JSONUtils.getJSONArray(result,
								"content");

						handleMessage(context, message);

						// Unlike in parseUrl, this branch calls the listener without checking for
						// null, so callers must supply one.
						if (statusCode != HttpStatus.SC_OK) {
							listener.onFail(new HttpResponseException(
									statusCode, message));

							Utils.sendEventToAnalytics(context,
									"request_event",
									"parseUrlArray_statuscode_not_OK",
									statusCode + ":" + message, null);
						} else {
							// A 200 response without a "content" array gives an empty list.
							if (listener != null) {
								listener.onSuccess(JSONParser
										.jsonToArray(array));
							}
						}
					}

					public void onParsingFailed(Exception ex) {
						handleException(context, ex);

						if (listener != null) {
							listener.onFail(ex);
						}
						Utils.sendEventToAnalytics(context,
								"request_event",
								"parseUrlArray_parsingFailed",
								ex.getLocalizedMessage(), null);
					}
				});
	}

	/**
	 * Only a missing connection and connect or socket timeouts produce a toast; every other
	 * exception is just logged here.
	 */
	private static void handleException(Context context, Exception e) {
		Log.d("debug", "ex:" + e.getClass().toString());
		if (e instanceof NoInternetException) {
			Toast.makeText(context,
					context.getString(R.string.connection_status_not_connected),
					Toast.LENGTH_SHORT).show();
		} else if (e instanceof ConnectTimeoutException
				|| e instanceof SocketTimeoutException) {
			Toast.makeText(context,
					context.getString(R.string.connection_status_timeout),
					Toast.LENGTH_SHORT).show();
		}
	} 

	/**
	 * The resolution comes from PreferenceManager, which measures the display on first use and so
	 * needs an Activity context then. The locale value joins language and country, for example
	 * "en-US", or "en-" when the default locale has no country.
	 */
	private static List<NameValuePair> generateHeader(Context context,
			String publicKey) {

		List<NameValuePair> headerValues = new ArrayList<NameValuePair>();
		if (publicKey != null) {
			headerValues.add(new BasicNameValuePair(HEADER_PUBLIC_KEY,
					publicKey));
		}
		headerValues.add(new BasicNameValuePair(HEADER_RESOLUTION,
				PreferenceManager.getInstance(context).getResolution(context)));
		Log.d("DEBUG", Locale.getDefault().getLanguage() + "-"
				+ Locale.getDefault().getCountry());
		headerValues.add(new BasicNameValuePair(HEADER_LOCALE, Locale
				.getDefault().getLanguage()
				+ "-"
				+ Locale.getDefault().getCountry()));

		return headerValues;
	}

	private static void handleMessage(Context context, String message) {
		// Null or empty messages produce no toast.
		if (message == null || message.equals("")) {
			return;
		}

		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
