/*
 * Keeps Box authentication data per account. Every AuthStorage read and write goes to a
 * PrefsContextWrapper built for that account, ignoring the Context the Box SDK passes in.
 */
package app.box.auth;

import android.content.Context;

import androidx.annotation.NonNull;

import app.prefs.proxy.PrefsContextWrapper;
import app.core2.BaseApplication;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.onlineDocs.accounts.BoxAccount;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BoxAuthStorage extends BoxAuthentication.AuthStorage {

    @NonNull
    public final PrefsContextWrapper storage;

    public BoxAuthStorage(@NonNull BoxAccount account) {
        BaseApplication base = BaseApplication.get();
        storage = new PrefsContextWrapper(base, account);
    }

    @Override
    public void clearAuthInfoMap(Context context) {
        super.clearAuthInfoMap(storage);
    }

    @Override
    public String getLastAuthentictedUserId(Context context) {
        return super.getLastAuthentictedUserId(storage);
    }

    @Override
    public ConcurrentHashMap<String, BoxAuthentication.BoxAuthenticationInfo> loadAuthInfoMap(Context context) {
        return super.loadAuthInfoMap(storage);
    }

    @Override
    public void storeAuthInfoMap(Map<String, BoxAuthentication.BoxAuthenticationInfo> map, Context context) {
        super.storeAuthInfoMap(map, storage);
    }

    @Override
    public void storeLastAuthenticatedUserId(String id, Context context) {
        // A null id is ignored. The first id is stored, and a later call with the same id changes
        // nothing. A different id is not stored but is reported through Debug.assertFailed, so the
        // saved id never changes once set.
        if(id != null) {
            String lastId = super.getLastAuthentictedUserId(storage);
            if(lastId == null) {
                super.storeLastAuthenticatedUserId(id, storage);
            } else if(lastId.compareTo(id) != 0) {
                Debug.assertFailed();
            }
        }
    }
}
