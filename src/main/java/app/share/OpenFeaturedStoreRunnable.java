/*
 * Turns the picker's intent into a request to view the featured store page, then closes the
 * picker. The URL comes from the "featured_store_url" extra, with UTM parameters for the campaign
 * extra appended; the action is set to VIEW and the component is cleared, so the system chooses a
 * handler for the link.
 */
package app.share;

import android.content.Intent;
import android.net.Uri;

import app.login.LoginDialogsActivity;

import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.ui.BottomSharePickerActivity;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

public final class OpenFeaturedStoreRunnable implements Runnable
{
    public final BottomSharePickerActivity activity;
    public final Intent intent;

    @Override
    public final void run()
    {
        LoginDialogsActivity activity = this.activity;
        Intent intent = this.intent;
        // Precondition: the URL extra must be present, because data.toString() needs a non-null
        // Uri.
        Uri data = (Uri) intent.getParcelableExtra("featured_store_url");
        String campaign = intent.getStringExtra("featured_store_url_campaign");
        intent.setData(Uri.parse(MonetizationUtils.appendUtmParams(data.toString(), campaign)));
        intent.setAction("android.intent.action.VIEW");
        // The same intent object is changed in place; with no component set, it resolves by its
        // action and data alone.
        intent.setComponent(null);
        CommonUtils.startActivitySafely(activity, intent);
        activity.finish();
    }

    public OpenFeaturedStoreRunnable(BottomSharePickerActivity activity, Intent intent)
    {
        this.activity = activity;
        this.intent = intent;
    }
}
