/*
 * Callback interface that is handed the ApiErrorCode after an API call has executed.
 */
package com.fenlerel.connect.common.util;

import com.fenlerel.connect.common.io.ApiErrorCode;

public interface ApiExecutionListener {
    public void onExecuted(ApiErrorCode errorCode);
}
