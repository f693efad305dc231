/*
 * An unchecked exception, so decoding code can throw it without declaring it. Each constructor
 * hands the message and cause, either optional, to RuntimeException unchanged.
 */
package com.fenlerel.office.exceptions;

/** The text is not valid Base64. */
public class Base64DecoderException extends RuntimeException {

    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String message) {
        super(message);
    }

    public Base64DecoderException(Throwable cause) {
        super(cause);
    }

    public Base64DecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
