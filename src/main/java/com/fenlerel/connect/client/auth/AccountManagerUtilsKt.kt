/*
 * Manages the app's single system account of the FenleRel type and keeps it in step with the
 * sign-in session of ConnectClientManager. autoSignIn compares three sources (the account's stored
 * id, the current session's token, and copies kept in the default preferences) and then adopts a
 * token, signs out an orphaned id, signs in with tokens stored in the account, or refreshes the
 * session. saveTokenToAccount writes a serialized token to both the account's user data and the
 * default preferences and clears the token cache, while clearAuthPreferences wipes only the
 * preference copy. The account's user data holds a JSON set of keys, each naming another entry
 * with a serialized token, which signInFromTokenList walks by index. Preference and theme helpers,
 * a progress-dialog wrapper for remote calls and a chunked Dropbox upload sit alongside.
 */
@file:JvmName("AccountManagerUtilsKt")

package com.fenlerel.connect.client.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AuthenticatorDescription
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import android.util.TypedValue
import androidx.annotation.RequiresApi
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.CommitInfo
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.UploadSessionCursor
import com.dropbox.core.v2.files.WriteMode
import com.google.firebase.messaging.FirebaseMessaging
import com.fenlerel.android.ui.Debug
import com.fenlerel.connect.client.connect.ApiTokenAndExpiration
import com.fenlerel.connect.client.connect.ConnectEvent
import com.fenlerel.connect.common.api.Auth
import com.fenlerel.connect.common.beans.ApiToken
import com.fenlerel.connect.common.io.ApiException
import com.fenlerel.connect.common.io.CommandServer
import com.fenlerel.filemano.R
import app.core.KnownAppPackages
import app.eula.EulaUtils
import app.errors.ErrorUtils
import app.core2.BaseApplication
import net.ixrino.NetworkUtils
import app.about.utils.ActivityUtils
import com.fenlerel.office.util.DialogUtils
import app.connect.account.auth.AccountsUpdateListener
import app.connect.account.auth.RetrySignInTask
import app.connect.account.auth.SignInCallback
import app.connect.account.auth.SignOutCallback
import app.connect.remote.Callback
import app.connect.remote.ErrorCallback
import app.connect.remote.RemoteCall
import app.connect.remote.Result
import connect.login.BooleanFlag
import connect.login.ConnectClientManager as ConnectManager
import com.fenlerel.connect.client.utils.ConnectLog
import com.fenlerel.connect.client.utils.ProgressDialogHelper
import com.fenlerel.connect.client.utils.ThrowingTask
import prefs.sync.PrefsHelper
import prefs.sync.PrefsUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.apache.commons.io.input.CountingInputStream
import java.io.InputStream

/**
 * Keys of the default preferences; ACCOUNT_ID_KEY also names the account id in the account's user
 * data, and TOKEN_KEYS_KEY names the JSON key set there and the extra of the accounts-changed
 * broadcast.
 */
private const val AUTHENTICATOR_PACKAGE_NAME_KEY = "com.fenlerel.connect.client.auth.AUTHENTICATOR_PACKAGE_NAME"
private const val TOKEN_KEYS_KEY = "com.fenlerel.connect.client.auth.TOKEN_KEYS"
private const val ACCOUNT_ID_KEY = "com.fenlerel.connect.client.auth.ACCOUNT_ID"
/**
 * The most bytes each upload-session request reads from the stream; uploadToDropbox treats a
 * shorter read as the end of the stream.
 */
private const val UPLOAD_CHUNK_SIZE = 8388608L

val fenlerelAccountType: String
    get() {
        // Read from resources on every access rather than cached.
        return BaseApplication.getStringRes(R.string.fenlerel_account_type)
    }

/**
 * Any Throwable from the action is logged and swallowed; when offline the action never runs and a
 * dismissable dialog is shown instead, with context allowed to be null.
 */
fun runIfNetworkAvailable(context: Activity?, action: ThrowingTask) {
    if (isOnline()) {
        try {
            action.execute()
        } catch (e: Throwable) {
            ConnectLog.log("error executing network action", e)
        }
    } else {
        ErrorUtils.showDismissableDialog(context, null)
    }
}

fun isOnline(): Boolean {
    return NetworkUtils.isStrictNetworkAvailable()
}

fun getClientId(): String {
    return BaseApplication.get().connectHandler.deviceId
}

/**
 * The third argument is what SharedPreferences returns when the key is absent; the put helpers use
 * apply(), so the write reaches disk asynchronously.
 */
fun getStringPref(prefsName: String, key: String, name: String?): String? {
    return PrefsUtil.getPrefs(prefsName).getString(key, name)
}

fun putStringPref(prefsName: String, key: String, value: String?) {
    PrefsUtil.getPrefs(prefsName).edit().putString(key, value).apply()
}

fun getBooleanPref(prefsName: String, key: String, name: Boolean): Boolean {
    return PrefsUtil.getPrefs(prefsName).getBoolean(key, name)
}

fun putBooleanPref(prefsName: String, key: String, value: Boolean) {
    PrefsUtil.getPrefs(prefsName).edit().putBoolean(key, value).apply()
}

fun putLongPref(prefsName: String, key: String, value: Long) {
    PrefsUtil.getPrefs(prefsName).edit().putLong(key, value).apply()
}

// The same under the name the Java callers use.
fun resolveThemeAttr(context: Context, attr: Int): Int = getThemeResourceId(context, attr)

/**
 * resolveAttribute follows references (third argument true); if the attribute is not set in the
 * theme, the fresh TypedValue keeps resourceId 0, which is returned.
 */
fun getThemeResourceId(context: Context, attr: Int): Int {
    val value = TypedValue()
    context.theme.resolveAttribute(attr, value, true)
    return value.resourceId
}

@RequiresApi(22)
fun AccountManager.removeAccount(account: Account): Boolean {
    // Listeners are told before the removal, so they fire even if removeAccountExplicitly then
    // returns false.
    AccountsUpdateListener.onAccountRemoved()
    return removeAccountExplicitly(account)
}

// Keeps the first account of the FenleRel type and removes all others.
fun AccountManager.getFenlerelAccount(accountName: String? = null, accountId: String? = null): Account? {
    val accounts = getAccountsByType(fenlerelAccountType)
    var theOne: Account? = null

    for (account in accounts) {
        if (theOne == null) {
            theOne = account
        } else {
            removeAccount(account)
        }
    }

    if (theOne != null) {
        // Passing an empty accountId removes even the kept account, yet it is still returned; the
        // default null keeps it.
        if (accountId == "") {
            removeAccount(theOne)
        }
        return theOne
    }

    return null
}

fun AccountManager.getAccountId(account: Account): String? {
    return getUserData(account, ACCOUNT_ID_KEY)
}

val AccountManager.authenticatorDescription: AuthenticatorDescription?
    get() {
        // Null when no authenticator of the FenleRel type is registered.
        authenticatorTypes.forEach {
            if (it.type == fenlerelAccountType) {
                return it
            }
        }

        return null
    }

fun AccountManager.refreshAccountSession(connect: ConnectManager,
                                         theOne: Account?,
                                         errorCallback: ErrorCallback?) {

    // Signs out with a null first argument; SignOutCallback gets the account and this
    // AccountManager to act on once sign-out completes.
    connect.signOut(null, SignOutCallback(connect, theOne, errorCallback, this), BooleanFlag(true))
}

fun signInFromTokenList(am: AccountManager,
                                connect: ConnectManager,
                                theOne: Account,
                                keys: List<String>,
                                index: Int,
                                error: ApiException?,
                                register: Boolean,
                                errorCallback: ErrorCallback?): String? {

    // An index out of range, or an unaccepted EULA, ends the walk: the last error is handed to
    // errorCallback and null tells the caller that no key was tried.
    if ((index < 0) || (keys.size <= index) ||
            !EulaUtils.isAccepted()) {
        errorCallback?.handleError(error, register)
        return null
    }

    val key = keys[index]
    // The entry under the app's own authPrefKey is never used from the list, and an entry that
    // fails to parse also yields null; both fall through to RetrySignInTask.
    val value = if (key == authPrefKey) null else am.readApiTokenAndExpiration(theOne, key)
    val token = value?.apiToken

    if (token != null) {
        val accountId = token.accountId
        val tokenStr = token.token
        val callback = SignInCallback(connect, errorCallback, am, theOne, keys, index)
        ConnectLog.log("signInByToken", accountId)
        val client = ConnectManager.createClientForRequest(DialogUtils.getLanguage(), getClientId(), accountId)
        // The request runs on a client built for this token's account id; SignInCallback receives
        // the keys and index, so a failed sign-in can go on from this position.
        client.newCall(client.createService(Auth::class.java).signInByToken(accountId, tokenStr)).execute(connect.RemoteCallback("sign in", callback, null, BooleanFlag(true)))
        return key
    }

    // Returns the key only if the retry task was queued on the main handler; if posting fails, the
    // error is reported at once and null is returned.
    if (BaseApplication.mainHandler.post(RetrySignInTask(am, connect, theOne, keys, index, error, register, errorCallback))) {
        return key
    }
    errorCallback?.handleError(error, register)
    return null
}

fun querySharedPreference(prefsName: String, key: String, defaultValue: String): String? {
    var ret: String? = null
    val authority = ActivityUtils.findAuthority(KnownAppPackages.getOfficePackages())
    if (!TextUtils.isEmpty(authority)) {
        var cursor: Cursor? = null
        try {
            cursor = BaseApplication.get().contentResolver.query(
                    Uri.parse("content://${authority}.sharedpreferences")
                            .buildUpon().appendPath(prefsName)
                            .appendPath(key).appendPath("string").build(),
                    null, null, null, null)
            if (cursor?.moveToFirst() == true) {
                ret = cursor.getString(0)
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
    }
    return ret
}

val authPrefKey: String
    get() {
        // Serves as the key of the token in both the default preferences and the account's user
        // data, so each app package writes its own entry.
        return "com.fenlerel.connect.client.auth." + BaseApplication.get().packageName
    }

fun AccountManager.getTokenKeys(account: Account): MutableSet<String>? {
    // A missing or malformed JSON value both give null, so callers cannot tell them apart.
    return getUserData(account, TOKEN_KEYS_KEY)?.let {
        try {
            Json.decodeFromString<MutableSet<String>>(it)
        } catch (t: Throwable) {
            null
        }
    }
}

fun AccountManager.saveTokenKeys(account: Account, keys: Set<String>?) {
    val json = keys?.let {
        try {
            Json.encodeToString(it)
        } catch (t: Throwable) {
            null
        }
    }
    // A null set, or one that fails to encode, stores null under TOKEN_KEYS_KEY.
    setUserData(account, TOKEN_KEYS_KEY, json)
}

fun AccountManager.signInWithStoredTokens(connect: ConnectManager, account: Account, errorCallback: ErrorCallback?): String? {
    // Starts at index 0 with no error; a missing key set is reported straight to errorCallback
    // with a null error and returns null.
    getTokenKeys(account)?.toList().let { tokens ->
        if (tokens == null) {
            errorCallback?.handleError(null, false)
            return null
        }

        return signInFromTokenList(this, connect, account, tokens, 0, null, false, errorCallback)
    }
}

fun subscribeGenericTopic() {
    val messaging = FirebaseMessaging.getInstance()
    if (messaging != null) {
        try {
            // The topic is the package name followed by "~generic", for example
            // "com.example~generic"; any failure to subscribe is ignored.
            messaging.subscribeToTopic("${BaseApplication.get().packageName}~generic")
        } catch (e: Throwable) {

        }
    }
}

@RequiresApi(22)
fun AccountManager.autoSignIn(connect: ConnectManager, errorCallback: ErrorCallback?): Boolean {
    var accountInitialized = false

    val theAccount = getFenlerelAccount()
    val theAccountId = theAccount?.let { getAccountId(it) }
    val currentUser = connect.currentUser
    val currentAuth = currentUser?.tokenExpiration
    val currentToken = currentAuth?.apiToken
    val currentAccount = currentToken?.accountId

    val pref = PrefsHelper.DEFAULT
    val orphanedAccountId = pref.getString2(ACCOUNT_ID_KEY)
    // The stored authenticator package is read only when the system account has no id, since only
    // then is it compared below.
    val authenticator = if (theAccountId == null) pref.getString2(AUTHENTICATOR_PACKAGE_NAME_KEY) else null

    // the token was stored by an authenticator from another package
    val isThisAnotherTheOne = theAccountId == null
            && (authenticator?.equals(this.authenticatorDescription?.packageName) == false)

    // Only when isThisAnotherTheOne holds: the live session token wins, else the serialized token
    // in the default preferences; unparseable JSON gives null and the next branch is tried.
    val readApiTokenAndExpiration =
            if (isThisAnotherTheOne) currentAuth ?: pref.getString2(authPrefKey)?.let {
                try {
                    CommandServer.MAPPER.readValue(it, ApiTokenAndExpiration::class.java)
                } catch (t: Throwable) {
                    null
                }
            } else null

    // Branch order matters: an adopted token is handled first, then an orphaned stored id, and
    // only after that are the system account id and the session id compared.
    if (readApiTokenAndExpiration != null) {
        accountInitialized = true
        updateAccountSession(theAccount, connect, readApiTokenAndExpiration, false)
        if (currentAccount == null) {
            connect.initialize()
        }
        errorCallback?.handleError(null, false)
    } else if (orphanedAccountId != null && orphanedAccountId != theAccountId
            && orphanedAccountId != currentAccount) {
        // The preferences are cleared before the relaunched autoSignIn reads them again; this call
        // still returns true at once while the sign-out and retry run later on the main thread.
        clearAuthPreferences()
        // the saved account id belongs neither to the system account nor to the current session
        GlobalScope.launch(Dispatchers.Main) {
            connect.simulateSignOutAsync(orphanedAccountId)
            autoSignIn(connect, errorCallback)
        }
        accountInitialized = true
    } else if (theAccountId == null) {
        if (currentAccount != null) {
            // A session without a cached token is signed out through refreshAccountSession; with
            // one, a system account is created from the live token.
            if (ConnectManager.loadTokenFromCache() == null) {
                refreshAccountSession(connect, null, errorCallback)
            } else {
                updateAccountSession(theAccount, connect, currentAuth, false)
                errorCallback?.handleError(null, false)
            }
            accountInitialized = true
        } else {
            errorCallback?.handleError(null, false)
        }
    } else if (currentAccount == null) {
        // True only if signInFromTokenList tried a key, not if sign-in succeeded, which is
        // reported later through the callback.
        accountInitialized = signInWithStoredTokens(connect, theAccount!!, errorCallback) != null
    } else if (theAccountId != currentAccount) {
        refreshAccountSession(connect, theAccount, errorCallback)
        accountInitialized = true
    } else {
        // Account and session already agree: the token is re-saved and false is returned, since
        // nothing was initialized.
        saveTokenToAccount(theAccount!!, currentAuth)
        errorCallback?.handleError(null, false)
        accountInitialized = false
    }

    return accountInitialized
}

private suspend fun ConnectManager.simulateSignOutAsync(accountId: String) = withContext(Dispatchers.Default) {
    val flag = BooleanFlag(true)
    try {
        // Errors from listeners are reported through Debug.wtf and swallowed, so the caller's
        // autoSignIn still runs afterwards.
        notifyListeners(ConnectEvent.Type.loggedOut, accountId, flag)
    } catch (e: Throwable) {
        Debug.wtf(e)
    }
}

fun AccountManager.readApiTokenAndExpiration(account: Account, key: String): ApiTokenAndExpiration? {
    return getUserData(account, key)?.let {
        try {
            CommandServer.MAPPER.readValue(it, ApiTokenAndExpiration::class.java)
        } catch (t: Throwable) {
            null
        }
    }
}

fun ApiToken.getAccountLabel(): String {
    // Uses the profile email only when it is present and non-empty; otherwise the label comes from
    // a string resource.
    val email = profile.run { if (hasEmail()) email else null }
    return if (email.isNullOrEmpty()) BaseApplication.getStringRes(R.string.fenlerel_account_label) else email
}

@RequiresApi(22)
fun AccountManager.updateAccountSession(theOne: Account?, connect: ConnectManager,
                                        currentAuth: ApiTokenAndExpiration?, keepAccount: Boolean): Unit {
    if (currentAuth != null) {
        val token = currentAuth.apiToken
        val label = token.getAccountLabel()
        val accountId = token.accountId

        // The existing account is kept only if both its name equals the token's label and its
        // stored id equals the token's account id; for example, a changed email gives a new label
        // and the account is replaced.
        if ((theOne != null) && (label == theOne.name) && (accountId == getAccountId(theOne))) {
            saveTokenToAccount(theOne, currentAuth)
        } else if (keepAccount) {
            // With keepAccount, a mismatching token is not written to any account; it only goes to
            // the token cache while the preference copy is cleared.
            clearAuthPreferences()
            ConnectManager.storeTokenCache(currentAuth)
        } else {
            theOne?.let {
                removeAccount(it)
            }

            // The old account is removed before the new one is added under the label; the
            // broadcast carries this app's authPrefKey in the TOKEN_KEYS_KEY extra and skips
            // stopped packages.
            AccountsUpdateListener.onAccountAdded()
            val newAccount = Account(label, fenlerelAccountType)
            this.addAccountExplicitly(newAccount, null, null)
            this.setUserData(newAccount, ACCOUNT_ID_KEY, accountId)
            saveTokenToAccount(newAccount, currentAuth)
            val intent = Intent("com.fenlerel.connect.client.auth.FENLEREL_ACCOUNTS_CHANGED")
                    .putExtra(TOKEN_KEYS_KEY, authPrefKey).setFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES)
            BaseApplication.get().sendBroadcast(intent)
        }
    } else {
        val token = connect.currentUser?.tokenExpiration?.apiToken
        val label = token?.getAccountLabel()
        val accountId = token?.accountId

        // Without a token, the current session's label and id are compared, and a null label or id
        // counts as a match.
        if ((theOne != null) && ((label == null) || (label == theOne.name)) &&
                ((accountId == null) || (accountId == getAccountId(theOne)))) {
            if (keepAccount) {
                // With keepAccount, only this app's token entry is cleared from the account; the
                // account itself and the token cache are left alone.
                saveTokenToAccount(theOne, null)
                return
            }
            clearAuthPreferences()
            removeAccount(theOne)
        } else {
            clearAuthPreferences()
        }

        // Reached in every path without a token except the keepAccount early return.
        ConnectManager.storeTokenCache(null)
    }
}

fun clearAuthPreferences() {
    PrefsHelper.DEFAULT.run {
        putString(ACCOUNT_ID_KEY, null)
        putString(AUTHENTICATOR_PACKAGE_NAME_KEY, null)
        putString(authPrefKey, null)
    }
}

fun AccountManager.saveTokenToAccount(account: Account, tokenAndExpiration: ApiTokenAndExpiration?, key: String = authPrefKey) {
    // A token that fails to serialize is handled like null, so the stored entry is removed rather
    // than kept.
    val value = tokenAndExpiration?.let { try {
        CommandServer.MAPPER.writeValueAsString(it)
    } catch (t: Throwable) {
        null
    }}
    if (value != null) {
        PrefsHelper.DEFAULT.run {
            putString(ACCOUNT_ID_KEY, tokenAndExpiration!!.apiToken.accountId)
            putString(AUTHENTICATOR_PACKAGE_NAME_KEY, authenticatorDescription?.packageName)
            putString(authPrefKey, value)
        }

        val tokenKeys = getTokenKeys(account)
        // add returns false when the key is already in the set, so the set is rewritten only when
        // it is new or grew.
        if (tokenKeys == null || tokenKeys.add(key)) {
            saveTokenKeys(account, tokenKeys ?: mutableSetOf(key))
        }

        setUserData(account, key, value)
        ConnectManager.storeTokenCache(null)
    } else {
        clearAuthPreferences()
        val tokenKeys = getTokenKeys(account)
        // Once the last key is removed, the set itself is stored as null rather than as an empty
        // JSON array.
        if (tokenKeys != null && tokenKeys.remove(key)) {
            saveTokenKeys(account, if (tokenKeys.isEmpty()) null else tokenKeys)
        }

        // value is null here, so this removes the token entry from the account's user data.
        setUserData(account, key, value)
        ConnectManager.storeTokenCache(null)
    }
}

// withProgressDialog under the names the Java callers use.
fun <T> withProgress(context: Context?, call: RemoteCall<T>): RemoteCall<T> = withProgressDialog(context, call)
fun <T> bindToActivity(context: Context?, call: RemoteCall<T>): RemoteCall<T> = withProgressDialog(context, call)
fun <T> bindToContext(context: Context?, call: RemoteCall<T>): RemoteCall<T> = withProgressDialog(context, call)
fun <T> withActivity(context: Context?, call: RemoteCall<T>): RemoteCall<T> = withProgressDialog(context, call)

// Shows a progress dialog while the wrapped call runs asynchronously.
fun <T> withProgressDialog(context: Context?, call: RemoteCall<T>): RemoteCall<T> {
    // Without a context no dialog can be shown, so the call is returned unwrapped.
    if (context == null) {
        return call
    }
    return object : RemoteCall<T>() {
        lateinit var progressDialog: ProgressDialogHelper

        override fun execute(callback: Callback<T>) {
            // A new dialog is created on each execute; executeSync below bypasses it entirely.
            progressDialog = ProgressDialogHelper(context)
            progressDialog.show()
            call.execute(object : Callback<T> {
                override fun onResult(result: Result<T>) {
                    progressDialog.dismiss()
                    // Every result reaches callback, which reads result.handled itself (a failed
                    // sign-in's accountNotFound is also broadcast). The dialog is dismissed first.
                    callback.onResult(result)
                }

                // Errors of a call run under this wrapper's dialog are shown to the user.
                override fun isCancelled(): Boolean {
                    return true
                }
            })
        }

        override fun executeSync(silent: Boolean): Result<T> {
            return call.executeSync(silent)
        }
    }
}

// Uploads the stream in chunks through a Dropbox upload session, overwriting the target file.
@Throws(Exception::class)
fun uploadToDropbox(client: DbxClientV2, stream: InputStream, path: String): FileMetadata {
    val requests = client.files()
    val counting = CountingInputStream(stream)
    // The start request reads up to one chunk; byteCount then gives the offset each later request
    // must continue from.
    val sessionId = requests.uploadSessionStart().uploadAndFinish(counting, UPLOAD_CHUNK_SIZE).sessionId
    var uploaded = counting.byteCount
    var previous = 0L
    // A full chunk since the last offset means more data may follow; for a 20000000-byte stream,
    // appends start at offsets 8388608 and 16777216, the second reads the remaining 3222784 bytes,
    // and the loop stops.
    while (uploaded - previous >= UPLOAD_CHUNK_SIZE) {
        requests.uploadSessionAppendV2(UploadSessionCursor(sessionId, uploaded)).uploadAndFinish(counting, UPLOAD_CHUNK_SIZE)
        previous = uploaded
        uploaded = counting.byteCount
    }
    // Finishes at the total byte count and uploads whatever remains unread, committing to path
    // with WriteMode.OVERWRITE.
    return requests.uploadSessionFinish(UploadSessionCursor(sessionId, uploaded),
            CommitInfo.newBuilder(path).withMode(WriteMode.OVERWRITE).build()).uploadAndFinish(counting)
}
