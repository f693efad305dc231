/*
 * Shared Runnable that, when run, shows a long toast saying the custom message refresh has
 * finished.
 */
package app.about;

import android.widget.Toast;

import app.helpers.AppHelpers;

public final class CustomMessageRefresher implements Runnable {
    public static final CustomMessageRefresher INSTANCE = new CustomMessageRefresher();

    @Override
    public final void run(){
        AppHelpers.showToastMessage("Custom message refresh finished!", Toast.LENGTH_LONG);
    }
}
