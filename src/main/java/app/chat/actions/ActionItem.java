/*
 * Immutable value holder for one entry of an action list: an icon bitmap, its label, the
 * ActionOption it triggers and whether a premium badge belongs to it. equals, hashCode and
 * toString all cover the same four fields, so items with equal fields compare equal and hash
 * alike.
 */
package app.chat.actions;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import app.helpers.AppHelpers;
import com.fenlerel.office.chat.actions.ActionOption;
import kotlin.jvm.internal.Intrinsics;

public final class ActionItem {
    public final Bitmap imageBitmap;
    public final String text;
    public final ActionOption option;
    public final boolean showPremiumBadge;

    public ActionItem(Bitmap imageBitmap, String text, ActionOption option, boolean showPremiumBadge) {
        // The three object fields are checked at construction and a null throws, so later methods
        // use them without null checks.
        Intrinsics.checkNotNullParameter(imageBitmap, "imageBitmap");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(option, "option");
        this.imageBitmap = imageBitmap;
        this.text = text;
        this.option = option;
        this.showPremiumBadge = showPremiumBadge;
    }

    public final boolean equals(@Nullable Object other) {
        if (this == other)
            return true;
        if (!(other instanceof ActionItem))
            return false;
        ActionItem actionItem = (ActionItem) other;
        if (!Intrinsics.areEqual(imageBitmap, actionItem.imageBitmap))
            return false;
        if (!Intrinsics.areEqual(text, actionItem.text))
            return false;
        // The option is compared by reference, not with equals.
        if (option != actionItem.option)
            return false;
        return showPremiumBadge == actionItem.showPremiumBadge;
    }

    public final int hashCode() {
        int result = imageBitmap.hashCode();
        result = AppHelpers.hashCombine(text, result * 31, 31);
        // The badge flag adds 1 or 0 last, so two items that differ only in that flag hash exactly
        // one apart.
        return (result + option.hashCode()) * 31 + (showPremiumBadge ? 1 : 0);
    }

    public final String toString() {
        StringBuilder sb = AppHelpers.newBuilder("ActionItem(imageBitmap=");
        sb.append(imageBitmap);
        sb.append(", text=");
        sb.append(text);
        sb.append(", option=");
        sb.append(option);
        sb.append(", showPremiumBadge=");
        sb.append(showPremiumBadge);
        sb.append(')');
        return sb.toString();
    }
}
