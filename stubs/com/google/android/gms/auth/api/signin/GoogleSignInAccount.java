/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Play services,
 * not served here): the signed-in Google account's e-mail, ID token and server auth code.
 */
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * Keeps only the e-mail, ID token, server auth code and display name, and parcels just these four
 * strings; the real account also carries an id, a photo URL, given and family names and granted
 * scopes.
 */
public class GoogleSignInAccount implements Parcelable {
    @Nullable private final String email;
    @Nullable private final String idToken;
    @Nullable private final String serverAuthCode;
    @Nullable private final String displayName;

    public GoogleSignInAccount(@Nullable String email, @Nullable String idToken, @Nullable String serverAuthCode, @Nullable String displayName) {
        this.email = email;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
        this.displayName = displayName;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getIdToken() {
        return idToken;
    }

    @Nullable
    public String getServerAuthCode() {
        return serverAuthCode;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(idToken);
        dest.writeString(serverAuthCode);
        dest.writeString(displayName);
    }

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            return new GoogleSignInAccount(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
