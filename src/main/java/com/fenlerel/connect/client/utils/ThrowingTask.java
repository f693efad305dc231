package com.fenlerel.connect.client.utils;

/** A piece of work that may throw anything; runIfNetworkAvailable runs it and logs a failure. */
public interface ThrowingTask {
    void execute() throws Throwable;
}
