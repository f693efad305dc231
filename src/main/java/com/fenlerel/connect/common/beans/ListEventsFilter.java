package com.fenlerel.connect.common.beans;

import java.util.Date;

/** Limits a group's event list to events stamped at or after min (when set). */
public class ListEventsFilter {
    private Date min;

    public Date getMin() {
        return min;
    }

    public void setMin(Date min) {
        this.min = min;
    }
}
