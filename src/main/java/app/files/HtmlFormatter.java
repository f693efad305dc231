/*
 * Fills a styled string resource's %s placeholders with param while keeping its styling: the
 * resource text is turned into HTML, formatted, then parsed back into a Spanned. A null or empty
 * param, or a parsed result shorter than 2 chars, gives an empty string.
 */
package app.files;

import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.core2.BaseApplication;

public class HtmlFormatter {
    public static CharSequence formatResource(@StringRes int resource, @Nullable String param) {
        if (TextUtils.isEmpty(param)) {
            return "";
        }

        SpannedString ss = new SpannedString(BaseApplication.get().getText(resource));
        String str = String.format(Html.toHtml(ss), param);
        Spanned spanned = Html.fromHtml(str);
        if (spanned.length() < 2) {
            return "";
        }

        // drops the trailing line breaks added by the HTML round trip
        return spanned.subSequence(0, spanned.length() - 2);
    }
}
