package com.fenlerel.office.util;

/** What the error text built by ErrorDialogs.buildMessage allows: a report, the details. */
public class ErrorFlags {
    public boolean canReport;
    public boolean showDetails;
}
