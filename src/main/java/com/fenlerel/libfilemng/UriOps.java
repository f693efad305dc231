package com.fenlerel.libfilemng;

/**
 * Another name of the URI facade app.backup.UriOps: its static members, fields and nested types
 * are reached through this name too.
 */
public final class UriOps extends app.backup.UriOps {
    private UriOps() {
    }
}
