/*
 * Ties an account-change watch to the time a dialog is shown: showing it starts a receiver that
 * runs the wrapped OnShowListener again on each account change, and dismissing it closes that
 * receiver.
 */
package com.fenlerel.login

import android.content.DialogInterface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

class AccountChangedDialogListener(
    private val lifecycleOwner: LifecycleOwner,
    private val onAccountChanged: DialogInterface.OnShowListener,
) : DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    private val startEvent = Lifecycle.Event.ON_START

    private var receiver: AccountChangedLifecycleReceiver? = null

    override fun onShow(dialog: DialogInterface) {
        // Repeated onShow calls keep the first receiver rather than registering another.
        if (receiver == null) {
            receiver = AccountChangedLifecycleReceiver(lifecycleOwner, startEvent) {
                onAccountChanged.onShow(dialog)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        receiver?.let {
            receiver = null
            it.lifecycleReceiver.close()
        }
    }
}
