package com.fenlerel;

public enum RequestPermissionPrefsUtils$Key {
    OnAppLaunchWriteStorage("OnAppLaunchWriteStorage"),
    InDocumentSpellcheckReadContacts("InDocumentSpellcheckReadContacts"),
    ChatsAddContacts("ChatsAddContacts"),
    Backup("Backup");

    private String _value;

    RequestPermissionPrefsUtils$Key(java.lang.String value) {
        this._value = value;
    }

    /**
     * Returns the stored string, which equals the constant's name; a null key throws
     * NullPointerException.
     */
    public static String getValue(com.fenlerel.RequestPermissionPrefsUtils$Key key) {
        return key._value;
    }
}
