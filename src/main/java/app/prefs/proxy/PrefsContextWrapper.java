package app.prefs.proxy;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.fenlerel.office.onlineDocs.accounts.BoxAccount;

/**
 * A Context whose preferences belong to one account: each preferences file asked for is the
 * account's own copy ("name.&lt;account storage id&gt;"). Everything else is the base Context's.
 */
public class PrefsContextWrapper extends ContextWrapper {
    @NonNull
    public final BoxAccount account;

    public PrefsContextWrapper(@NonNull Context base, @NonNull BoxAccount account) {
        super(base);
        this.account = account;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return super.getSharedPreferences(name + "." + account.getStorageId(), mode);
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }
}
