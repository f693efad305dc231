package com.fenlerel.office.exceptions;

import com.fenlerel.filemano.R;

import app.core2.BaseApplication;

/** Why the automatic backup stopped; msg is the text the backup card shows. */
public enum BackupError {
    NoNetwork(R.string.no_internet_connection_msg),
    NotEnoughStorage(R.string.not_enought_storage_for_upload_without_upgrade),
    NotEnoughStorageOfferUpgrade(R.string.not_enought_storage_for_upload_with_upgrade),
    Unknown(R.string.unknown_error);

    public final int msgId;
    public final String msg;

    BackupError(int msgId) {
        this.msgId = msgId;
        BaseApplication app = BaseApplication.get();
        this.msg = app != null ? app.getString(msgId) : name();
    }
}
