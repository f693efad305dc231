package com.fenlerel.office.chat;

/**
 * Failures of the public-link requests of AvatarView.ShareLinks.
 */
public class ShareLinkUtils {

    /** The server answered that making the link takes longer than it waits. */
    public static class TooSlowServerOperationException extends Exception {
        public TooSlowServerOperationException() {
        }

        public TooSlowServerOperationException(String message) {
            super(message);
        }
    }
}
