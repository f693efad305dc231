package com.fenlerel.connect.common.beans;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's profile as the server sends it with a session (ApiToken.profile) and after profile
 * edits: names, contact addresses (aliases: e-mails and phone numbers), pictures and how the
 * account was created (ConnectType code).
 */
public class UserProfile {
    private String accountId;
    private String name;
    private String email;
    private String phoneNumber;
    private boolean verified;
    private long connectType;
    private String profilePic;
    private String profileCoverPic;
    private List<Alias> aliases = new ArrayList<>();
    private String currentAlias;

    public UserProfile() {
    }

    public UserProfile(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setConnectType(long connectType) {
        this.connectType = connectType;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setAliases(List<Alias> aliases) {
        this.aliases = aliases;
    }

    public void setCurrentAlias(String currentAlias) {
        this.currentAlias = currentAlias;
    }

    public long getConnectType() {
        return connectType;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getProfileCoverPic() {
        return profileCoverPic;
    }

    /** Never null. */
    public List<Alias> getAliases() {
        return aliases != null ? aliases : new ArrayList<Alias>();
    }

    /** The alias (e-mail or phone) the user signed in with. */
    public String getCurrentAlias() {
        return currentAlias;
    }

    public boolean hasEmail() {
        return !TextUtils.isEmpty(email);
    }

    /** Whether the account was made here with a password (connect type 1), not by a social sign-in. */
    public boolean isCustomProfile() {
        return connectType == ConnectType.custom;
    }
}
