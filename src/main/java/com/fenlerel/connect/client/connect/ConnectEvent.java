/*
 * Event with final fields holding a kind from Type, an optional payload and optional ConnectMarker
 * details. toString joins the three with spaces and prints "null" for any absent part.
 */
package com.fenlerel.connect.client.connect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import connect.login.ConnectMarker;

public class ConnectEvent
{
    public final Type type;
    public final Object data;
    public final ConnectMarker details;

    public ConnectEvent(@NonNull ConnectEvent.Type type, @Nullable Object data, @Nullable ConnectMarker details)
    {
        this.type = type;
        this.data = data;
        this.details = details;
    }

    @Override
    @NonNull
    public String toString()
    {
        return type + " " + data + " " + details;
    }

    public enum Type
    {
        loggedIn,
        loggedOut,
        profileChanged,
        loginEnabledChanged,
        dataChanged,
        loginSkipped,
        loginSyncComplete;
    }
}
