/*
 * Keeps one eagerly created shared instance that carries a package-visible Notification field,
 * which stays null until something assigns it.
 */
package com.fenlerel.libfilemng.search;

import android.app.Notification;

public final class NotificationState
{
    Notification notification;

    private static NotificationState instance = new NotificationState();

    public static NotificationState getInstance()
    {
        return instance;
    }
}
