/*
 * Error callback that opens a ConditionVariable on any error, so a thread blocked on that
 * condition resumes.
 */
package app.connect.api;

import android.os.ConditionVariable;

import app.connect.remote.ErrorCallback;
import app.core2.BaseApplication;

import com.fenlerel.connect.common.io.ApiException;

import java.util.List;

public final class ConditionOpenCallback implements ErrorCallback {
    public final ConditionVariable condition;

    @Override
    public final void handleError(ApiException e, boolean noInternetConnection) {
        ConditionVariable conditionVariable = this.condition;
        List<String> strList = BaseApplication.features;
        // Opening does not depend on e or noInternetConnection, and a condition that is already
        // open stays open.
        conditionVariable.open();
    }

    public ConditionOpenCallback(ConditionVariable condition) {
        this.condition = condition;
    }
}
