/*
 * Enumerates preference keys, each holding a string equal to its constant name, which getValue
 * returns for a given key.
 */
package com.fenlerel;

public enum RequestPermissionPrefsKey {
    OnAppLaunchWriteStorage("OnAppLaunchWriteStorage"),
    InDocumentSpellcheckReadContacts("InDocumentSpellcheckReadContacts"),
    ChatsAddContacts("ChatsAddContacts"),
    Backup("Backup");

    private String _value;

    RequestPermissionPrefsKey(java.lang.String value) {
        this._value = value;
    }

    public static String getValue(com.fenlerel.RequestPermissionPrefsKey key) {
        return key._value;
    }
}
