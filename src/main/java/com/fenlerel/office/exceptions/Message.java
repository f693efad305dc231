package com.fenlerel.office.exceptions;

/**
 * An error whose text is shown to the user as it is; _sendReport says whether the error dialog
 * offers to send a report, _showDetails whether it offers the details.
 */
public class Message extends RuntimeException {

    public final boolean _sendReport;
    public final boolean _showDetails;

    public Message(String message, boolean sendReport, boolean showDetails) {
        super(message);
        _sendReport = sendReport;
        _showDetails = showDetails;
    }

    public Message(String message) {
        this(message, false, false);
    }
}
