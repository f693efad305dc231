/*
 * API callback for the unblock request. On success or error it hides the fragment's progress, and
 * on error it also passes the ApiException to ChatHelper.handleFragmentError. Neither path touches
 * the fragment once it is no longer added.
 */
package app.chat.search.listener;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.chat.fragment.ContactSearchFragment;

import app.login.ApiCallback;
import app.chat.ChatHelper;

public class UnblockCallback implements ApiCallback {
    public final ContactSearchFragment fragment;

    public UnblockCallback(final ContactSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object result) {
        if (fragment.isAdded()) {
            fragment.showProgress(false, 0);
        }
    }

    @Override
    public void onError(ApiException reason) {
        if (fragment.isAdded()) {
            fragment.showProgress(false, 0);
            ChatHelper.handleFragmentError(fragment, reason);
        }
    }
}
