package com.rainy.networkhelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs requests one after another on a background thread, so answers come in the order the requests
 * were made, and delivers the parsed JSON on the main thread.
 */
public class JSONParser {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "JSONParser");
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface JSONParserListener<T> {
        void onParsingFinished(T result, int statusCode);

        void onParsingFailed(Exception ex);
    }

    /**
     * Performs the request off the main thread and parses the body as a JSONObject. Exactly one
     * callback is posted to the main thread: onParsingFinished with the status code (for error
     * statuses too, if their body is JSON), or onParsingFailed with the exception
     * (NoInternetException, IOException, JSONException, ...). listener may be null.
     */
    public static void parseUrl(final Context context, final HTTPRequest request,
            final JSONParserListener<JSONObject> listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HTTPManager.Response response = HTTPManager.execute(context, request);
                    final JSONObject json = new JSONObject(response.getBody());
                    final int statusCode = response.getStatusCode();
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onParsingFinished(json, statusCode);
                            }
                        });
                    }
                } catch (final Exception ex) {
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onParsingFailed(ex);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The objects of the array in order (other elements are skipped); empty for a null array.
     */
    public static List<JSONObject> jsonToArray(JSONArray array) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        if (array == null) {
            return result;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                result.add(object);
            }
        }
        return result;
    }
}
