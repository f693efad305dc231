/*
 * Takes the login results from several cloud-storage sign-in flows and turns each one into a
 * stored account or an error dialog. Every provider gets the same stateless singleton as its
 * callback. Success callbacks pass the account to AccountMethods.get(), which uses handleAddAcount
 * to add it; in the Box flow, save is used instead when the cookie is not 301. Failure callbacks
 * show ErrorDialogs on the activity that ran the login, or on the activity BaseApplication reports
 * as current, and some finish the login activity once the dialog closes. A fatal Box token failure
 * finishes the activity and restarts the whole flow through AccountAuthActivity.startAuth().
 */
package com.fenlerel.office;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

import com.amazon.identity.auth.device.AuthError;
import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.requests.requestobjects.BoxUserRequestObject;
import com.fenlerel.amazon.AmazonDriveClient;
import app.core2.BaseApplication;
import com.fenlerel.boxnet.BoxNetClient;
import com.fenlerel.office.exceptions.ErrorDialogs;
import com.fenlerel.office.exceptions.NetworkException;
import com.fenlerel.office.onlineDocs.DriveUtils;
import com.fenlerel.office.onlineDocs.accounts.AmazonDriveAccount;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.onlineDocs.accounts.BoxNetAccountV2;
import com.fenlerel.office.onlineDocs.accounts.SkyDriveAccount;
import com.fenlerel.office.onlineDocs.accounts.SugarSyncAccount;
import com.fenlerel.util.ErrorReporter;

public final class AccountAuthHandler implements 
        AmazonDriveClient.AccountCallback,
        BoxNetClient.AuthListener,
        SkyDriveAccount.LoginListener,
        SugarSyncAccount.LoginListener,
        DriveUtils.LoginCallback
{
    /**
     * Has no fields, so each callback depends only on its arguments, whichever provider calls it.
     */
    public static final AccountAuthHandler INSTANCE = new AccountAuthHandler();
    /**
     * Same entry point that the fatal Box auth paths below use to start over.
     */
    public static void startAccountAuth()
    {
        AccountAuthActivity.startAuth();
    }

    private void showError(final Throwable e, final Activity activity, final boolean finishActivity)
    {
        // With no activity there is nothing to attach a dialog to, so the error is dropped; this
        // is what happens when showErrorOnCurrentActivity gets null from the current-activity
        // lookup.
        if (activity == null)
            return;
        ErrorDialogs.showError(activity, e, new OnDismissListener()
        {
            @Override
            public final void onDismiss(DialogInterface dialog)
            {
                // The login activity closes only after the user dismisses the dialog, so the
                // message is seen before the screen goes away.
                if (finishActivity)
                    activity.finish();
            }
        });
    }
    private void showErrorOnCurrentActivity(final Throwable e)
    {
        // false keeps the current activity open, because it is whatever screen happens to be in
        // front rather than a login screen this handler owns.
        showError(e, BaseApplication.get().getCurrentActivity(), false);
    }

    @Override
    public final void onAuthCancelled(Activity callback)
    {
        callback.finish();
    }
    @Override
    public final void onError2(AuthError e)
    {
        // Network-category errors are wrapped in NetworkException before display. An
        // ActivityNotFoundException cause means no activity could handle the login intent; that
        // case is reported with code -1 and shows no dialog.
        if (e.getCategory() == AuthError.ERROR_CATEGORY.NETWORK)
            showErrorOnCurrentActivity(new NetworkException(e));
        else if (e.getCause() instanceof ActivityNotFoundException)
            ErrorReporter.report(-1);
        else
            showErrorOnCurrentActivity(e);
    }

    @Override
    public final void onAuthSuccess(final BoxClient client, final String accountName, final int cookie, final Activity activity)
    {
        try
        {
            // getAuthData can throw AuthFatalFailureException, which the outer catch handles by
            // finishing the activity and restarting auth.
            final BoxOAuthToken authData = client.getAuthData();
            // With a known account name the account is stored at once on the calling thread.
            // Otherwise the name must first be fetched from the server.
            if (accountName != null)
            {
                // 301: add as a new account, otherwise update the saved one
                if (cookie == 301)
                    AccountMethods.get().handleAddAcount(new BoxNetAccountV2(accountName, authData));
                else
                    AccountMethods.get().save(new BoxNetAccountV2(accountName, authData));
                activity.finish();
            }
            else
            {
                // The current-user lookup is a network request, so it runs on a new thread, and
                // the activity is finished from that thread once the account is stored.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The login of the current user becomes the account name stored with
                            // the token.
                            String userName = client.getUsersManager().getCurrentUser(BoxUserRequestObject.updateUserInfoRequestObject(false)).getLogin();
                            if (cookie == 301)
                                AccountMethods.get().handleAddAcount(new BoxNetAccountV2(userName, authData));
                            else
                                AccountMethods.get().save(new BoxNetAccountV2(userName, authData));
                            activity.finish();
                        }
                        catch (final AuthFatalFailureException e)
                        {
                            // The token was rejected during the user lookup, so this activity
                            // closes and a fresh authentication starts.
                            e.printStackTrace();
                            activity.finish();
                            AccountAuthActivity.startAuth();
                        } catch (final Throwable e) {
                            // Any other failure is shown on the login activity, which finishes
                            // when the dialog is dismissed.
                            ErrorDialogs.showError(activity, e, new OnDismissListener()
                            {
                                @Override
                                public final void onDismiss(DialogInterface dialog)
                                {
                                    activity.finish();
                                }
                            });
                        }
                    }
                }).start();
            }
        }
        catch (final AuthFatalFailureException e)
        {
            e.printStackTrace();
            activity.finish();
            AccountAuthActivity.startAuth();
        }
    }
    @Override
    public final void onSuccess2(AmazonDriveAccount account)
    {
        // Every provider's success path, this one and the three onAccountLoggedIn overloads below,
        // hands the account to handleAddAcount in the same way.
        AccountMethods.get().handleAddAcount(account);
    }
    @Override
    public final void onAccountLoggedIn(BaseAccount data)
    {
        AccountMethods.get().handleAddAcount(data);
    }
    @Override
    public final void onAccountLoggedIn(SkyDriveAccount data)
    {
        AccountMethods.get().handleAddAcount(data);
    }
    @Override
    public final void onAccountLoggedIn(SugarSyncAccount data)
    {
        AccountMethods.get().handleAddAcount(data);
    }

    @Override
    public final void onAuthError(String msg, final Activity activity)
    {
        // A null message shows nothing and leaves the activity open. A non-null message is shown,
        // and the activity finishes when the dialog is dismissed.
        if (msg != null)
            ErrorDialogs.showError(activity, msg, new OnDismissListener()
            {
                @Override
                public final void onDismiss(DialogInterface dialog)
                {
                    activity.finish();
                }
            });
    }

    @Override
    public final void onLoginError(final Throwable e)
    {
        // No activity is passed, so the error goes to the current screen and that screen stays
        // open.
        showErrorOnCurrentActivity(e);
    }
    @Override
    public final void onLoginError(final Throwable e, final Activity activity)
    {
        // Unlike the one-argument overload, this one closes the given login activity after the
        // dialog is dismissed.
        showError(e, activity, true);
    }
}
