package com.lorbevel.km30.hu.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures by URL into ImageViews. Downloads run on background threads, the bitmaps are kept
 * in a memory cache by URL and are set on the main thread.
 */
public class ImageLoader {

	private static final int TIMEOUT = 15000;

	private static ImageLoader instance;

	private final Context context;
	private final LruCache<String, Bitmap> cache;
	/** The URL each view should show now; rows are recycled, so older downloads must not win. */
	private final Map<ImageView, String> viewUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "ImageLoader");
					thread.setDaemon(true);
					return thread;
				}
			});

	private ImageLoader(Context context) {
		this.context = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		// An eighth of the available memory, counted in kilobytes.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/**
	 * Shows defaultResource at once, then the picture at url when it has been loaded. A failed
	 * load leaves the default. Call on the main thread.
	 */
	public void displayImage(final String url, final ImageView view,
			int defaultResource) {
		try {
			view.setImageResource(defaultResource);
		} catch (Resources.NotFoundException e) {
			// Not a picture resource (IConstants.DEFAULT_BANNER_PICTURE is 2): no default then.
			view.setImageDrawable(null);
		}

		if (url == null || url.length() == 0) {
			viewUrls.remove(view);
			return;
		}
		viewUrls.put(view, url);

		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}

		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(viewUrls.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.d("ImageLoader", "Could not load " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
