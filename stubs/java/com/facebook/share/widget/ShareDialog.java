/* Stand-in for the Facebook SDK (share widget): ShareDialog. Small code written for this app, not the real library. */
package com.facebook.share.widget;

import android.app.Activity;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;

/** No Facebook here: show() keeps the content (getLastShared) and shows a toast with its URL. */
public class ShareDialog {

    private static ShareLinkContent lastShared;

    public static void show(Activity activity, ShareLinkContent content) {
        synchronized (ShareDialog.class) {
            lastShared = content;
        }
        Toast.makeText(activity, "Shared on Facebook: " + content.getContentUrl(), Toast.LENGTH_LONG).show();
    }

    public static synchronized ShareLinkContent getLastShared() {
        return lastShared;
    }
}
