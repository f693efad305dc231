/*
 * Clickable text span that opens the privacy policy URL in an ACTION_VIEW intent. App parameters
 * are added to the URL by MonetizationUtils.addAppParams, and the intent is started through
 * CommonUtils.startActivitySafely with the unable_to_open_url message resource.
 */
package account.settings.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.about.AccountPrivacyPolicy;

public class MonetizationLinkSpan extends ClickableSpan {

    public final Activity activity;
    public final SignInDialog presenter;

    public MonetizationLinkSpan(SignInDialog presenter, Activity activity) {
        this.presenter = presenter;
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Activity activity = this.activity;
        String privacyUrl = AccountPrivacyPolicy.policyUrl;
        // The intent starts out empty, so a failure while building the URL still leaves a non-null
        // intent to pass to startActivitySafely.
        Intent intent = new Intent();
        try {
            Uri uri = Uri.parse(MonetizationUtils.addAppParams(privacyUrl).toString());
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } catch (Throwable err) {
            Debug.logException(err);
        }

        CommonUtils.startActivitySafely(activity, intent, R.string.unable_to_open_url);
    }
}
