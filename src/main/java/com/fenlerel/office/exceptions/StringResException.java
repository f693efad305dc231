package com.fenlerel.office.exceptions;

import app.core2.BaseApplication;

/** An error whose message is a string resource of the app. */
public class StringResException extends RuntimeException {

    public final int resId;

    public StringResException(int resId) {
        super(BaseApplication.getStringRes(resId));
        this.resId = resId;
    }

    public StringResException(int resId, Throwable cause) {
        super(BaseApplication.getStringRes(resId), cause);
        this.resId = resId;
    }
}
