/*
 * Runs when the auth dialog is dismissed. It removes all WebView cookies and flushes the change
 * through CookieSyncManager. If the dialog still holds a callback, it also reports a cancellation
 * to that callback and drops the reference.
 */
package app.core.credentials;

import android.content.DialogInterface;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.NonNull;

import com.fenlerel.office.exceptions.CanceledException;

public final class CookieClearingDismissListener implements DialogInterface.OnDismissListener
	{
	    /**
	     * Auth dialog.
	     */
	    @NonNull
	    public final GoogleAuth.AuthDialog dialogHost;

	    /**
	     * @param dialogHost Auth dialog.
	     */
	    public CookieClearingDismissListener(@NonNull GoogleAuth.AuthDialog dialogHost)
	    {
	        this.dialogHost = dialogHost;
	    }

	    /**
	     * {@code DialogInterface}.OnDismissListener implementation
	     * @param dialog This dialog.
	     */
	    @Override
	    public final void onDismiss(DialogInterface dialog)
	    {
	        GoogleAuth.AuthDialog actDialog = this.dialogHost;

	        //noinspection deprecation
	        CookieSyncManager mgr = CookieSyncManager.createInstance(actDialog.getContext());
	        CookieManager cm = CookieManager.getInstance();

	        // removeAllCookie is the only bulk-removal call before Lollipop. From Lollipop on,
	        // removeAllCookies(null) removes them without a completion callback.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
	        {
	            //noinspection deprecation
	            cm.removeAllCookie();
	        }
	        else
	        {
	            cm.removeAllCookies(null);
	        }

	        // Pushes the cleared cookie state to storage, so a later authorization dialog starts
	        // with no session cookies.
	        mgr.sync();

	        if (actDialog.callback != null)
	        {
	            // A CanceledException (built with false) is delivered in place of an auth code.
	            CanceledException error = new CanceledException(false);

	            actDialog.callback.onResult(null, error);
	            // Nulling the callback means a cancellation is reported at most once for each
	            // callback set on the dialog.
	            actDialog.callback = null;
	        }
	    }
	}
