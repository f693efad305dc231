package app.connect.api;

import app.helpers.AppHelpers;
import app.connect.remote.RemoteCall;
import app.connect.remote.Result;
import app.login.ApiCallback;
import app.login.ResultHolder;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;

public class ApiCall implements ResultHolder {
    public final RemoteCall delegate;

    public ApiCall(BaseApi api, RemoteCall delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(ApiCallback callback) {
        // The callback is wrapped as is. If it is null, ApiCallCallback drops the result.
        delegate.execute(new ApiCallCallback(this, callback));
    }

    /**
     * On failure, result.error is thrown when present. Otherwise an ApiException is built from the
     * error code, so a failed result never returns a value.
     */
    @Override
    public Object get() throws ApiException {
        long startTimeMillis = System.currentTimeMillis();
        Result result = delegate.executeSync(false);
        if (DebugFlags.DORLERIA_LOGS.on) {
            AppHelpers.newBuilder("Took ").append(System.currentTimeMillis() - startTimeMillis).append(" for result: ").append(result).toString();
        }
        if (result.isSuccess()) {
            return result.value;
        }
        ApiException error = result.error;
        if (error != null) {
            throw error;
        }
        throw new ApiException(result.getErrorCode());
    }
}
