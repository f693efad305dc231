/*
 * Click listener that opens the URI it was built with: it builds an intent through ActivityUtils
 * and starts it through CommonUtils. It holds only the URI, not an activity, so it can outlive the
 * screen that created it.
 */
package app.ads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.core2.BaseApplication;
import app.about.utils.ActivityUtils;

public final class OpenUriClickListener implements View.OnClickListener {
    public final Uri uri;

    public OpenUriClickListener(Uri uri) {
        this.uri = uri;
    }

    @Override
    public final void onClick(View view) {
        Uri uri = this.uri;
        // The activity is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        Intent data = ActivityUtils.createIntent(uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonUtils.startActivity(BaseApplication.get(), data);
    }
}
