/*
 * Background task that uploads key/value entries to DeviceStorage and reports back once per entry.
 * A single entry goes through storeNonPersonalDeviceData after its key is checked. Any other count
 * goes through storeNonPersonalDeviceDataBulk in one request. On success the callback receives the
 * entry itself; on failure it receives the call's ApiException.
 */
package app.anon;

import android.text.TextUtils;

import com.fenlerel.office.util.DialogUtils;
import app.connect.remote.RemoteApi;
import app.connect.remote.Result;
import app.tasks.VoidTask;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.common.api.DeviceStorage;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.login.ILogin;

import app.core2.BaseApplication;
import connect.login.ConnectClientManager;
import com.fenlerel.connect.client.utils.ConnectLog;

import java.util.Map;

public final class NonPersonalDataStoreTask extends VoidTask
{
    public final Map<String, String> entries;
    public final ILogin.SuccessCallback callback;

    public NonPersonalDataStoreTask(final Map<String, String> entries, final ILogin.SuccessCallback callback)
    {
        this.entries = entries;
        this.callback = callback;
    }

    @Override
    public void doInBackground()
    {
        final ILogin login = BaseApplication.getLoginService();
        ILogin.ActionMarker markerInfo = login.getLoginInfo();
        if (DebugFlags.ANON_DEVICE_DATA_LOGS.on)
        {
            String thStr = "storeNonPersonalDeviceDataSync:" + entries;
        }
        // With exactly one entry the single-item call is used and its key is validated first; an
        // empty key fails with errorParamParsing without any network request.
        if (entries.size() == 1)
        {
            for (Map.Entry<String, String> entry : entries.entrySet())
            {
                String key = entry.getKey();
                String serializedValue = entry.getValue();
                if (TextUtils.isEmpty(key))
                {
                    callback.onError(new ApiException(ApiErrorCode.errorParamParsing));
                }
                else
                {

                    ConnectLog.log("executing MSConnectSharedPreferences save - storeNonPersonalDeviceData");
                    // The API instance is localized to the current UI language and the client id.
                    final RemoteApi localizedApiInstance = ConnectClientManager.getLocalizedApiInstance(DialogUtils.getLanguage(), AccountManagerUtilsKt.getClientId());
                    final DeviceStorage service = localizedApiInstance.createService(DeviceStorage.class);

                    Result storeResult = localizedApiInstance.newCall(service.storeNonPersonalDeviceData(key, serializedValue)).execute(false);
                    ApiErrorCode apiErrorCode = storeResult.getErrorCode();
                    // Success is judged by a null error code on the result; on failure the
                    // result's own exception is passed to onError.
                    if (apiErrorCode != null)
                    {
                        ConnectLog.log("MSConnectSharedPreferences save - storeNonPersonalDeviceData execution error: ", apiErrorCode);
                        callback.onError(storeResult.error);
                    }
                    else
                    {
                        ConnectLog.log("MSConnectSharedPreferences save - storeNonPersonalDeviceData execution success");
                        // onSuccess receives the Map.Entry, so the caller learns which key was
                        // stored.
                        callback.onSuccess(entry);
                    }
                }
            }

        }
        else
        {
            final Map<String, String> storedEntries = entries;
            // With an empty map this loop runs zero times, so neither callback method is called.
            if (storedEntries.size() == 0)
            {
                ApiException apiException = new ApiException(ApiErrorCode.errorParamParsing);
                for (Map.Entry<String, String> entry : this.entries.entrySet())
                {
                    callback.onError(apiException);
                }
            }
            else
            {
                ConnectLog.log("executing MSConnectSharedPreferences save bulk - storeNonPersonalDeviceDataBulk");
                RemoteApi localizedApiInstance = ConnectClientManager.getLocalizedApiInstance(DialogUtils.getLanguage(), AccountManagerUtilsKt.getClientId());
                DeviceStorage service = localizedApiInstance.createService(DeviceStorage.class);
                // The bulk path sends the whole map in one request and does not check keys for
                // emptiness.
                Result storeResult = localizedApiInstance.newCall(service.storeNonPersonalDeviceDataBulk(storedEntries)).execute(false);
                ApiErrorCode apiErrorCode = storeResult.getErrorCode();
                if (apiErrorCode != null)
                {
                    ConnectLog.log("MSConnectSharedPreferences save bulk - storeNonPersonalDeviceDataBulk error: ", apiErrorCode);
                    ApiException apiException = storeResult.error;
                    // One request decides the outcome for all entries. For example, three entries
                    // produce three onError calls, all sharing the same exception.
                    for (Map.Entry<String, String> entry : this.entries.entrySet())
                    {
                        callback.onError(apiException);
                    }
                }
                else
                {
                    ConnectLog.log("MSConnectSharedPreferences save bulk - storeNonPersonalDeviceDataBulk execution success");
                    // On success each entry gets its own onSuccess call, in the map's iteration
                    // order.
                    for (Map.Entry<String, String> entry : this.entries.entrySet())
                    {
                        callback.onSuccess(entry);
                    }
                }
            }
        }
    }
}
