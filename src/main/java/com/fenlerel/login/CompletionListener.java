/*
 * Declares a single no-argument callback that signals an operation has finished.
 */
package com.fenlerel.login;

public interface CompletionListener {
    void onComplete();
}
