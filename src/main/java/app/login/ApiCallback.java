/*
 * Receives an API request's outcome: a nullable error or a typed result.
 */
package app.login;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.io.ApiException;

public interface ApiCallback<T> {
    void onError(@Nullable ApiException apiException);

    void onSuccess(T t);
}
