/*
 * Stand-in for com.google.android.gms.auth.api.credentials.Credential (Google Play services / Smart
 * Lock, not served here): an id (e-mail or phone), with an optional name and password.
 */
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Keeps only the id, name and password, and parcels them as three strings read back in the same
 * order; the real Credential also carries an account type, a profile picture and ID tokens, which
 * this stub lacks.
 */
public class Credential implements Parcelable {
    public static final String EXTRA_KEY = "com.google.android.gms.credentials.Credential";

    private final String id;
    @Nullable private final String name;
    @Nullable private final String password;

    Credential(String id, @Nullable String name, @Nullable String password) {
        this.id = id;
        this.name = name;
        this.password = password;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    public static class Builder {
        private final String id;
        private String name;
        private String password;

        public Builder(@NonNull String id) {
            this.id = id;
        }

        public Builder setName(@Nullable String name) {
            this.name = name;
            return this;
        }

        public Builder setPassword(@Nullable String password) {
            this.password = password;
            return this;
        }

        public Credential build() {
            return new Credential(id, name, password);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(password);
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            return new Credential(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };
}
