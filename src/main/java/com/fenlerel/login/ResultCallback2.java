/*
 * Receives an asynchronous result, or an ApiException on failure; AsyncValue.load takes one of
 * these.
 */
package com.fenlerel.login;

import com.fenlerel.connect.common.io.ApiException;

public interface ResultCallback2<T> {
	void onSuccess(T result);
	void onError(ApiException exception);
}
