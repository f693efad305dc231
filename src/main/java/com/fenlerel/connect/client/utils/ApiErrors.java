/*
 * Both static methods hand the exception straight to Result.errorCodeOf, so they always return the
 * same code for the same input, including for null; the private constructor stops instances.
 */
package com.fenlerel.connect.client.utils;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;

import app.connect.remote.Result;

/** The error code of an API failure, or null for none. */
public final class ApiErrors {
    private ApiErrors() {
    }

    @Nullable
    public static ApiErrorCode errorCodeOf(@Nullable ApiException error) {
        return Result.errorCodeOf(error);
    }

    @Nullable
    public static ApiErrorCode getErrorCode(@Nullable ApiException error) {
        return Result.errorCodeOf(error);
    }
}
