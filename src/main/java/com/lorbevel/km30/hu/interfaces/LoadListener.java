/*
 * Callback that the managers call with either a loaded result or the failure.
 */
package com.lorbevel.km30.hu.interfaces;

public interface LoadListener<T> {
	void onLoaded(T result);
	void onLoadingFailed(Exception e);
}
