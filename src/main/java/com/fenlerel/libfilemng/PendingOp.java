package com.fenlerel.libfilemng;

import app.backup.PendingOpActivity;

import java.io.Serializable;

/**
 * Must stay Serializable, so every field an implementation holds has to be serializable too.
 */
public interface PendingOp extends Serializable {

    /**
     * @param act The calling PendingOpActivity
     */
    void start(PendingOpActivity act);

    void resume(PendingOpActivity activity);

    boolean isFinished();

    int getRequestCode();
}
