/*
 * Runs the deep-link step for the browser activity. It refreshes the UI and works out a promotion
 * name and link source from the explicit uri or the intent's data. It then passes both to
 * handleDeepLink. Each uri read is guarded, so a bad uri yields a null or empty value instead of
 * an exception.
 */
package app.backup;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenlerel.android.ui.Debug;

import e.k.x0.notification.ScreenGoPremiumPromotion;

public final class HandleLinkRunnable implements Runnable
{
    public final FileBrowserActivity.LinkHandler host;
    public final Intent intent;
    public final boolean flag;
    public final Uri uri;

    public HandleLinkRunnable(FileBrowserActivity.LinkHandler host, Intent intent, boolean flag, Uri uri)
    {
        this.host = host;
        this.intent = intent;
        this.flag = flag;
        this.uri = uri;
    }

    @Override
    public final void run()
    {
        final FileBrowserActivity.LinkHandler host = this.host;
        final Intent intent = this.intent;
        final boolean flag = this.flag;
        final Uri uri = this.uri;

        // The second refresh flag is true for a go-premium screen intent or when the caller's flag
        // is set.
        host.owner.refreshUi(false, ScreenGoPremiumPromotion.isScreenIntent(intent) || flag);

        String linkSource;
        Uri linkBaseUri;
        // The explicit uri takes priority over the intent data as the source of the promotion_name
        // query parameter.
        if (uri == null) {
            linkBaseUri = intent.getData();
        } else {
            linkBaseUri = uri;
        }

        String promotionName = null;
        if (linkBaseUri != null) {
            try {
                promotionName = linkBaseUri.getQueryParameter("promotion_name");
            } catch (Throwable e) {
                Debug.reportException(e);
            }
        }

        try {
            // The link source is the explicit uri's last path segment; for example, a path ending
            // in /offers gives offers. With no explicit uri it is empty.
            linkSource = uri != null ? uri.getLastPathSegment() : "";
        } catch (Throwable e) {
            Debug.logException(e);
            linkSource = "";
        }

        if (TextUtils.isEmpty(promotionName) && uri != null) {
            try {
                promotionName = uri.getQueryParameter("promotion_name");
            } catch (Throwable e) {
                Debug.logException(e);
            }
        }

        host.owner.handleDeepLink(intent, promotionName, flag, linkSource, uri);
    }
}
