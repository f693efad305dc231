package com.fenlerel.connect.common.beans;

/** Access to a shared file. */
public enum ShareAccess {
    none, read, write
}
