/*
 * API callback that turns a numeric result count into the fragment's search label text and ignores
 * errors. The count is formatted with grouping separators in the app locale. If that formatting
 * throws ArithmeticException, the English locale is used instead.
 */
package app.chat.search.listener;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.fragment.ContactSearchFragment;

import app.login.ApiCallback;
import com.fenlerel.office.util.DialogUtils;

import java.util.Locale;

public class ResultCountCallback implements ApiCallback {

    public final ContactSearchFragment fragment;

    public ResultCountCallback(final ContactSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object value) {
        Integer result = (Integer) value;

        // The label is only updated while the fragment has an activity and is added, because
        // getString and searchLabel need a live host.
        if (fragment.getLifecycleActivity() != null && fragment.isAdded()) {
            String count;
            try {
                count = String.format(DialogUtils.getLocale(), "%,d", result);
            } catch (ArithmeticException e) {
                count = String.format(Locale.ENGLISH, "%,d", result);
            }
            String fc = fragment.getString(R.string.chats_search_view_label_fc_new, count);
            fragment.searchLabel.setText(fc);
        }
    }

    @Override
    public void onError(ApiException reason) {
        //ignores errors
    }
}
