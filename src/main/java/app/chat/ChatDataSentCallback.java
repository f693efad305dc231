/*
 * On a successful API call, saves the text gathered in the builder into the personal "data_sent"
 * preferences under the given tag. The builder is read only when the response arrives, so anything
 * appended before then is included. Errors are ignored and store nothing.
 */
package app.chat;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.login.ApiCallback;
import app.login.PrefUtils;
import prefs.sync.PrefsUtil;

import com.fenlerel.connect.common.io.ApiException;

public final class ChatDataSentCallback implements ApiCallback {
    public final String tag;
    public final StringBuilder builder;

    public ChatDataSentCallback(String tag, StringBuilder builder) {
        this.tag = tag;
        this.builder = builder;
    }

    @Override
    public void onError(ApiException error) {

    }

    @Override
    public void onSuccess(Object response) {
        final String tag = this.tag;
        final String data = builder.toString();

        int version = PrefUtils.version;
        // An empty builder writes nothing and leaves any earlier value for the tag in place.
        if (TextUtils.isEmpty(data))
            return;
        SharedPreferences pref = PrefsUtil.openPersonalPrefs("data_sent");
        PrefsUtil.putString3(pref, tag, data);
    }
}
