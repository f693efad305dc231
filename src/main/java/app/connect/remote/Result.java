/*
 * Carries either a value or an ApiException from a remote call, plus response headers in extras
 * and a handled flag that is set when the error was already broadcast. A result counts as
 * successful exactly when error is null, so a success may still hold a null value. getValue throws
 * the stored error instead of returning.
 */
package app.connect.remote;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

import java.util.Hashtable;
import java.util.Map;

import app.helpers.AppHelpers;

public class Result<T> {
    public ApiException error;
    public Map<String, String> extras;
    public boolean handled;
    public T value;

    public Result(T value2) {
        this(value2, (ApiException) null, false);
    }

    public Result(T value2, ApiException error2, boolean handled2) {
        this.value = value2;
        this.error = error2;
        this.handled = handled2;
        // Each constructor path starts with a fresh empty Hashtable, and parseResponse replaces it
        // with the response headers.
        this.extras = new Hashtable();
    }

    public Result(T value2, ApiErrorCode errorCode) {
        // A null code gives a successful result with no error.
        this(value2, errorCode == null ? null : new ApiException(errorCode), false);
    }

    public static ApiErrorCode errorCodeOf(ApiException error2) {
        if (error2 == null) {
            return null;
        }
        return error2.getApiErrorCode();
    }

    public ApiErrorCode getErrorCode() {
        return errorCodeOf(this.error);
    }

    public T getValue() {
        ApiException apiException = this.error;
        if (apiException != null) {
            // The stored instance is rethrown, so repeated calls throw the same object. The method
            // declares no throws clause, so ApiException must be unchecked.
            throw apiException;
        }
        return this.value;
    }

    public T getValueOrThrow() {
        return getValue();
    }

    public boolean isSuccess() {
        return this.error == null;
    }

    @Override
    public String toString() {
        if (isSuccess()) {
            StringBuilder builder = AppHelpers.newBuilder("success: [");
            builder.append(this.value);
            builder.append("]");
            return builder.toString();
        }
        // The error form shows only the code, not the message or the cause.
        StringBuilder builder = AppHelpers.newBuilder("error: [");
        builder.append(getErrorCode());
        builder.append("]");
        return builder.toString();
    }
}
