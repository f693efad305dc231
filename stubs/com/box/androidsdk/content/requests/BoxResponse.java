package com.box.androidsdk.content.requests;

/**
 * Stand-in for the Box Android Content SDK: the outcome of a request run as a task.
 */
public class BoxResponse<T> {
    private final T result;
    private final Exception exception;

    public BoxResponse(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }
}
