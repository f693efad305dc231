/*
 * Background task that downloads every non-personal device data item by paging through
 * DeviceStorage.listNonPersonalDeviceData, using the cursor returned with each page. Items from
 * all pages are collected into one list and passed to the callback's onSuccess once the cursor
 * runs out. A failed page discards everything fetched so far and reports a clientError through
 * onError instead.
 */
package app.anon;

import com.fenlerel.office.util.DialogUtils;
import app.connect.remote.RemoteApi;
import app.connect.remote.Result;
import app.tasks.VoidTask;

import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.common.api.DeviceStorage;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.login.ILogin;

import app.core2.BaseApplication;
import connect.login.ConnectClientManager;
import com.fenlerel.connect.client.utils.ConnectLog;

import java.util.ArrayList;
import java.util.List;

public final class NonPersonalDataLoadTask extends VoidTask
{
    public final ILogin.SuccessCallback callback;

    public NonPersonalDataLoadTask(final ILogin.SuccessCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void doInBackground()
    {
        final ILogin login = BaseApplication.getLoginService();
        ILogin.ActionMarker markerInfo = login.getLoginInfo();
        List result = new ArrayList<>();
        final RemoteApi localizedApiInstance = ConnectClientManager.getLocalizedApiInstance(DialogUtils.getLanguage(), AccountManagerUtilsKt.getClientId());
        final DeviceStorage service = localizedApiInstance.createService(DeviceStorage.class);
        int pageSize = 100;
        // Paging starts with a null cursor and a page size of 100. The same options object is
        // reused, and its cursor is advanced after each page.
        final ListOptions options = new ListOptions(null, pageSize);
        // The loop has no page limit; it stops only on a null cursor or a failed call.
        while (true)
        {
            ConnectLog.log("executing MSConnectSharedPreferences load bulk - listNonPersonalDeviceData fetched items:" + result.size());
            Result remoteResult = localizedApiInstance.newCall(service.listNonPersonalDeviceData(options)).execute(false);
            // A call that reports success but carries a null value is treated as a failure.
            if (remoteResult.isSuccess() && remoteResult.value != null)
            {
                PaginatedResults paginatedResults = (PaginatedResults) remoteResult.value;
                final List items = paginatedResults.getItems();
                // A page with null items adds nothing but still advances the cursor.
                if (items != null)
                    result.addAll(items);

                options.setCursor(((PaginatedResults) remoteResult.value).getNextCursor());

                // A null next cursor marks the last page. For example, if the server returns 250
                // items in pages of 100, 100 and 50 with a null cursor on the last, the loop makes
                // three calls and passes on 250 items.
                if (options.getCursor() == null)
                {
                    ConnectLog.log("MSConnectSharedPreferences load bulk - listNonPersonalDeviceData execution success: " + result.size() + " items loaded");
                    break;
                }
            }
            else
            {
                ConnectLog.log("MSConnectSharedPreferences load bulk - listNonPersonalDeviceData execution failed: " + remoteResult);
                // Nulling the list drops earlier pages, so the callback never receives a partial
                // list.
                result = null;
                break;
            }
        }
        if (DebugFlags.ANON_DEVICE_DATA_LOGS.on)
        {
            String logStr = "loadNonPersonalDeviceDataAllSync:" + result;
        }
        // Exactly one callback method runs per task.
        if (result == null)
            callback.onError(new ApiException(ApiErrorCode.clientError));
        else
            callback.onSuccess(result);
    }
}
