package com.lorbevel.km30.hu.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.lorbevel.km30.hu.objects.Product;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Utils {

	/**
	 * Sends one event through EasyTracker; label and value may be null.
	 */
	public static void sendEventToAnalytics(Context context, String category,
			String action, String label, Long value) {
		EasyTracker.getInstance(context).send(
				MapBuilder.createEvent(category, action, label, value).build());
	}

	/**
	 * Whether the text occurs, ignoring case, in the product's name, tags, description, type name
	 * or category name. Null fields are skipped.
	 */
	public static boolean checkContent(Product product, String text) {
		if (product == null || text == null) {
			return false;
		}
		String search = text.toLowerCase(Locale.getDefault());
		return contains(product.getName(), search)
				|| contains(product.getTags(), search)
				|| contains(product.getDescription(), search)
				|| contains(product.getTypeName(), search)
				|| contains(product.getCategoryName(), search);
	}

	private static boolean contains(String field, String lowerCaseText) {
		return field != null
				&& field.toLowerCase(Locale.getDefault()).contains(lowerCaseText);
	}

	/**
	 * A chooser for picking an image; start it with startActivityForResult and pass the result
	 * to handleImageChoosing.
	 */
	public static Intent showImageChooser(Context context) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return Intent.createChooser(intent, null);
	}

	/**
	 * Reads the chosen image from a chooser result. Returns null when data is null or no image can
	 * be read; otherwise the first element is the Bitmap and the second, if there is one, the Uri.
	 */
	public static List<Object> handleImageChoosing(Context context, Intent data) {
		if (data == null) {
			return null;
		}

		Uri uri = data.getData();
		Bitmap bitmap = null;
		if (uri != null) {
			try {
				InputStream in = context.getContentResolver().openInputStream(uri);
				if (in != null) {
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				}
			} catch (Exception e) {
				bitmap = null;
			}
		}

		// A camera returns a small bitmap in the "data" extra instead of a Uri.
		if (bitmap == null) {
			Bundle extras = data.getExtras();
			Object extra = extras != null ? extras.get("data") : null;
			if (extra instanceof Bitmap) {
				bitmap = (Bitmap) extra;
			}
		}

		if (bitmap == null) {
			return null;
		}

		List<Object> result = new ArrayList<Object>();
		result.add(bitmap);
		if (uri != null) {
			result.add(uri);
		}
		return result;
	}
}
