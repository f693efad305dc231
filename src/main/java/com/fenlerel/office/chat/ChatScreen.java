/*
 * Callbacks a chat screen exposes: loading state, error by string resource id, input clearing,
 * activity result and fragment display.
 */
package com.fenlerel.office.chat;

import android.content.Intent;
import androidx.fragment.app.Fragment;

public interface ChatScreen {
    void setLoading(boolean value);

    void showError(int resId);

    void clearInput();

    void setResult(int resultCode, Intent data);

    void showFragment(Fragment fragment);
}
