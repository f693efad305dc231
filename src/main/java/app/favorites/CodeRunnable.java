/*
 * Shows a long toast for a string resource id; background bookmark saves post it to the main
 * thread.
 */
package app.favorites;

import android.widget.Toast;

import app.helpers.AppHelpers;

public final class CodeRunnable implements Runnable {
    public final int code;

    public CodeRunnable(int code) {
        this.code = code;
    }

    @Override
    public final void run() {
        AppHelpers.showToast(this.code, Toast.LENGTH_LONG);
    }
}
