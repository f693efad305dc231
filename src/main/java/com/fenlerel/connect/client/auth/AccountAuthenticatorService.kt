/*
 * Android bound service that lazily builds a ConnectAccountAuthenticator, forces it into existence
 * in onCreate, and returns that one instance's binder to every client that binds.
 */
package com.fenlerel.connect.client.auth

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.connect.account.auth.ConnectAccountAuthenticator

class AccountAuthenticatorService : Service() {
    private val mAuthenticator by lazy {
        ConnectAccountAuthenticator(this)
    }

    override fun onBind(intent: Intent): IBinder {
        return mAuthenticator.iBinder
    }

    override fun onCreate() {
        super.onCreate()
        // Creates the authenticator eagerly
        mAuthenticator
    }
}
