package com.fenlerel.office.onlineDocs;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * The kinds of online account. An account uri is account://&lt;authority&gt;/&lt;account name&gt;/..., and the
 * authority names the type. The declaration order is read by ordinal (Locations, FileBrowserActivity):
 * keep BoxNet, DropBox, SkyDrive, Google, AmazonDrive, DorleRia as the first six.
 */
public enum AccountType {
    BoxNet("boxnet"),
    DropBox("dropbox"),
    SkyDrive("skydrive"),
    Google("google"),
    AmazonDrive("amazon"),
    DorleRia("dorleria"),
    SugarSync("sugarsync");

    public final String authority;

    AccountType(String authority) {
        this.authority = authority;
    }

    /**
     * The type named by the uri's authority; null when the uri is null or the authority names no type.
     */
    @Nullable
    public static AccountType fromAuthority(@Nullable String authority) {
        if (authority == null)
            return null;
        for (AccountType t : values()) {
            if (t.authority.equalsIgnoreCase(authority))
                return t;
        }
        return null;
    }

    @Nullable
    public static AccountType fromUri(@Nullable Uri uri) {
        return uri == null ? null : fromAuthority(uri.getAuthority());
    }
}
