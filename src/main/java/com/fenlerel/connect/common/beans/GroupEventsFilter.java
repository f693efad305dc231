/*
 * Holds a minimum date, a maximum date and a filename pattern, all null until set; the class
 * applies none of them itself.
 */
package com.fenlerel.connect.common.beans;

import java.util.Date;

public class GroupEventsFilter {
    private Date minDate;
    private Date maxDate;
    private String filenamePattern;

    public GroupEventsFilter() {

    }

    /**
     * Ignores the seed and leaves all three fields null, the same as the no-argument constructor.
     */
    public GroupEventsFilter(String seed) {

    }

    /**
     * Nothing checks that minDate comes before maxDate.
     */
    public GroupEventsFilter(Date minDate, Date maxDate, String filenamePattern) {
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.filenamePattern = filenamePattern;
    }

    public String getFilenamePattern() {
        return filenamePattern;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setFilenamePattern(String filenamePattern) {
        this.filenamePattern = filenamePattern;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }
}
