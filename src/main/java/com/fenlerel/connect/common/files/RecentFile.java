package com.fenlerel.connect.common.files;

import java.util.Date;

/** A file of the account's recent list: the file, when, and what was done to it. */
public class RecentFile {
    /** Kept in this order: caches store the ordinal. */
    public enum Type {
        opened, edited, uploaded, shared
    }

    private FileResult result;
    private Date date;
    private Type type;

    public RecentFile() {
    }

    public RecentFile(FileResult result, Date date, Type type) {
        this.result = result;
        this.date = date;
        this.type = type;
    }

    public FileResult getResult() {
        return result;
    }

    public Date getDate() {
        return date;
    }

    public Type getType() {
        return type;
    }
}
