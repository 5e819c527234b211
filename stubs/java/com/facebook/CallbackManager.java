/* Stand-in for the Facebook SDK: routes activity results to callbacks. Small code written for this app, not the real library. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** True when the result belonged to a Facebook request. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The stand-in never starts a Facebook activity (LoginManager answers on the
                    // main looper instead), so no activity result is one of ours.
                    return false;
                }
            };
        }
    }
}
