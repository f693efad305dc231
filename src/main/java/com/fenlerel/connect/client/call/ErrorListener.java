/*
 * Receives an API error code and whether local data exists.
 */
package com.fenlerel.connect.client.call;

import com.fenlerel.connect.common.io.ApiErrorCode;

public interface ErrorListener
{
	public void onError(ApiErrorCode e, boolean hasLocalData);
}
