/*
 * Describes one step of a location path, made of a display name, the Uri it points to and an int
 * of flags, and lets it pass through a Parcel. Equality and hashing use only name and uri, so two
 * steps that differ only in flags compare equal.
 */
package com.fenlerel.libfilemng.fragment;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class LocationInfo implements Parcelable {
    public String name;
    public Uri uri;
    public int flags;

    public LocationInfo(String name, Uri uri) {
        this.name = name;
        this.uri = uri;
    }

    public LocationInfo(String dispName, Uri uri, int mode) {
        this.name = dispName;
        this.uri = uri;
        flags = mode;
    }

    /**
     * Each field matches when it is null on both sides and fails when it is null on only one side.
     * Once the names match, the uri comparison decides the result.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof LocationInfo)) {
            return false;
        }

        if (name != null || ((LocationInfo) o).name != null) {
            if (name == null) {
                return false;
            }

            if (((LocationInfo) o).name == null) {
                return false;
            }

            if (!name.equals(((LocationInfo) o).name)) {
                return false;
            }
        }

        if (uri != null || ((LocationInfo) o).uri != null) {
            if (uri == null) {
                return false;
            }

            if (((LocationInfo) o).uri == null) {
                return false;
            }

            return uri.equals(((LocationInfo) o).uri);

        }
        return true;
    }

    /**
     * Built from the same two fields as equals, so equal objects hash alike; a null field adds 0.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        return result;
    }

    /**
     * A null name yields the text "null", since StringBuilder appends null that way.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("");
        sb.append(name);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only name and uri are written, in that order, and createFromParcel must read them back in
     * the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(name);
        dest.writeParcelable(uri, i);
    }

    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {

        // Rebuilds through the two-argument constructor, so flags comes back as 0 after a parcel
        // round trip.
        @Override
        public LocationInfo createFromParcel(Parcel source) {
            String name = source.readString();
            Uri uri = source.readParcelable(LocationInfo.class.getClassLoader());

            return new LocationInfo(name, uri);
        }

        @Override
        public LocationInfo[] newArray(int i) {
            return new LocationInfo[i];
        }
    };
}
