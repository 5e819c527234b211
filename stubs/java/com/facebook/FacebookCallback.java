/* Stand-in for the Facebook SDK: result callback. Small code written for this app, not the real library. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
