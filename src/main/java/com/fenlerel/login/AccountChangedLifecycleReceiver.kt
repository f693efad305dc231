/*
 * Listens for the account-changed broadcast through a LifecycleReceiver bound to the owner and
 * start event, and remembers the login service's account id so the callback fires only when the id
 * really changes.
 */
package com.fenlerel.login

import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.core2.BaseApplication
import app.files.BroadcastRegistrar
import com.fenlerel.util.LifecycleReceiver
import com.fenlerel.util.StartCall
import java.io.Closeable

internal class AccountChangedLifecycleReceiver(
    lifecycleOwner: LifecycleOwner,
    startEvent: Lifecycle.Event,
    callback: (Intent) -> Unit,
) : Closeable {

    var accountId = BaseApplication.getLoginService().getAccountId()

    val lifecycleReceiver = LifecycleReceiver(
        lifecycleOwner,
        "com.fenlerel.login.ACCOUNT_CHANGED",
        BroadcastRegistrar.INSTANCE,
        startEvent,
        StartCall.LAST,
    ) { intent ->
        val oldId = accountId
        val newId = BaseApplication.getLoginService().getAccountId()
        // Broadcasts that leave the id the same are dropped; otherwise the stored id is updated
        // first and the callback gets the previous id as an extra.
        if (oldId != newId) {
            accountId = newId
            callback(intent.putExtra("com.fenlerel.login.OLD_ACCOUNT_ID", oldId))
        }
    }

    override fun close() {
        lifecycleReceiver.close()
    }
}
