/*
 * Stand-in for com.google.android.gms.common.internal.Preconditions (Play services basement, not served
 * here): only the check MSFirebaseInitProvider calls.
 */
package com.google.android.gms.common.internal;

import android.text.TextUtils;

public final class Preconditions {
    private Preconditions() {
    }

    /** Returns the text, or throws IllegalArgumentException with the message when it is null or empty. */
    public static String checkNotEmpty(String text, Object message) {
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return text;
    }
}
