package com.fenlerel.office.filesList;

import android.net.Uri;

import com.fenlerel.libfilemng.entry.SpecialEntry;
import com.fenlerel.office.onlineDocs.AccountType;

import app.core2.BaseApplication;

/**
 * One row of the add-cloud-account list: opening it (addcloud://&lt;type authority&gt;) starts adding an
 * account of its type.
 */
public class AddAccountEntry extends SpecialEntry {
    public final AccountType type;

    public AddAccountEntry(int titleRes, AccountType type, int iconRes) {
        super(BaseApplication.get().getString(titleRes), iconRes,
                IListEntry.ADD_CLOUD_URI.buildUpon().authority(type.authority).build(), null);
        this.type = type;
    }

    public AccountType getType() {
        return type;
    }
}
