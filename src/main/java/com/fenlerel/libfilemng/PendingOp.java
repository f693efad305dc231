package com.fenlerel.libfilemng;

import app.backup.PendingOpActivity;

import java.io.Serializable;

/**
 * An operation that waits for the user to grant access (storage permission, a storage-access tree,
 * the vault) while its activity may be re-created. The activity keeps it, saves it with its state,
 * and runs or cancels it when the answer comes.
 * Must stay Serializable, so every field an implementation holds has to be serializable too.
 */
public interface PendingOp extends Serializable {

    /**
     * Access was granted (or was not needed): do the work.
     *
     * @param activity The calling PendingOpActivity
     */
    void runOp(PendingOpActivity activity);

    /**
     * Access was refused.
     */
    void cancelOp(PendingOpActivity activity);

    default void onAccepted(PendingOpActivity activity) {
        runOp(activity);
    }

    default void onRejected(PendingOpActivity activity) {
        cancelOp(activity);
    }

    /**
     * How many entries the op carries; the activity writes ops with many to a file rather than
     * into its saved state.
     */
    default int getOpState() {
        return 0;
    }

    default boolean isOpDone() {
        return false;
    }

    default boolean canSave() {
        return true;
    }

    default int getSizeEstimate() {
        return getOpState();
    }
}
