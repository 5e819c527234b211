/* Stand-in for Google Analytics v3 (EasyTracker): nothing is sent anywhere; hits are kept in a list and logged. Small code written for this app, not the real library. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {

    private static final String TAG = "EasyTracker";
    private static EasyTracker instance;
    private static final List<Map<String, String>> SENT =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final Context context;
    private int activeActivities;

    private EasyTracker(Context context) {
        this.context = context;
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized void activityStart(Activity activity) {
        activeActivities++;
        Log.i(TAG, "activityStart " + activity.getClass().getName() + " (" + activeActivities + " active)");
    }

    public synchronized void activityStop(Activity activity) {
        activeActivities = Math.max(0, activeActivities - 1);
        Log.i(TAG, "activityStop " + activity.getClass().getName() + " (" + activeActivities + " active)");
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        SENT.add(hit);
        Log.i(TAG, "send " + hit + " for " + context.getPackageName());
    }

    /** Every hit given to send(), oldest first (live list; a test may clear it). */
    public static List<Map<String, String>> getSent() {
        return SENT;
    }
}
