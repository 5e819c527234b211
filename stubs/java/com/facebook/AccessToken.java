/* Stand-in for the Facebook SDK: an access token and the current one. Small code written for this app, not the real library. */
package com.facebook;

import java.util.Date;

/**
 * There is no Facebook sign-in here: a token becomes current only through
 * setCurrentAccessToken (a test's way to give the app a token) and LoginManager.logOut clears it.
 */
public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        if (token == null) {
            throw new NullPointerException("token");
        }
        this.token = token;
        this.expires = expires != null ? new Date(expires.getTime()) : new Date(Long.MAX_VALUE);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    @Override
    public String toString() {
        return "{AccessToken expires:" + expires + "}";
    }
}
