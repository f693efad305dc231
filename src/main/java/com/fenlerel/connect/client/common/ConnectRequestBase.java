/*
 * Base for API facades that expose server calls as AsyncValue objects. A subclass calls a service
 * method on the user's client and passes the result to toCallback, which wraps the client's last
 * call. Java evaluates that argument first, so the service method has already run when getLastCall
 * is read.
 */
package com.fenlerel.connect.client.common;

import com.fenlerel.connect.client.call.ApiCall;
import com.fenlerel.connect.client.call.Result2;
import com.fenlerel.connect.client.call.ResultCallback2;
import connect.login.ConnectUser;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.login.AsyncCallback;
import com.fenlerel.login.AsyncValue;

abstract class ConnectRequestBase {
    
    ConnectUser connection;
    
    ConnectRequestBase(ConnectUser connection) {
        this.connection = connection;
    }
    
    // The argument is ignored; the call to run is taken from the client.
    final <F> AsyncValue<F> toCallback(final F dummy) {
        // Captured once, so every get or load on the returned value uses this same call.
        final ApiCall<F> call = connection.client.getLastCall();
        return new AsyncValue<F>() {
            @Override
            public final F get() {
                System.currentTimeMillis();

                Result2<F> result = call.fetchResult(false);
                DebugFlags.initUserFlags();
                // Failure surfaces as the result's own error when present, else as an ApiException
                // carrying its error code; load maps failures to onError the same way.
                if (result.isSuccess()) {
                    return result.value;
                }
                if (result.error != null) {
                    throw result.error;
                }
                throw new ApiException(result.getErrorCode());
            }

            @Override
            public final void load(final AsyncCallback<F> callback) {
                call.executeWithCallback(new ResultCallback2<F>() {
                    @Override
                    public final void onResult(Result2<F> result) {
                        if (result.isSuccess()) {
                            callback.onSuccess(result.value);
                        } else if (result.error != null) {
                            callback.onError(result.error);
                        } else {
                            callback.onError(new ApiException(result.getErrorCode()));
                        }
                    }

                    // Callback loads made here are not retried, unlike the data sync calls.
                    @Override
                    public final boolean shouldRetry() {
                        return false;
                    }
                });
            }
        };
    }
}
