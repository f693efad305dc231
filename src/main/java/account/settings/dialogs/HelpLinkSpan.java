/*
 * Clickable text span that, when tapped, starts the intent from HelpActivity.createIntent with an
 * empty string. It launches through CommonUtils.startActivitySafely and passes the
 * unable_to_open_url message resource along with the intent.
 */
package account.settings.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenlerel.filemano.R;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;
import com.fenlerel.web.HelpActivity;

import app.about.AccountPrivacyPolicy;

public class HelpLinkSpan extends ClickableSpan {

    public final Activity activity;
    public final SignInDialog presenter;

    public HelpLinkSpan(SignInDialog presenter, Activity activity) {
        this.presenter = presenter;
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Activity activity = this.activity;
        final String privacyUrl = AccountPrivacyPolicy.policyUrl;
        final Intent intent = HelpActivity.createIntent("");
        CommonUtils.startActivitySafely(activity, intent, R.string.unable_to_open_url);
    }


}
