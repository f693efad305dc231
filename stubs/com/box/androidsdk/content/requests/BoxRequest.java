package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxFutureTask;

/**
 * Stand-in for the Box Android Content SDK: a request; send runs it on the calling thread, toTask
 * makes a task to run elsewhere. The asked-for fields are the ones the stand-in always fills.
 */
public abstract class BoxRequest<T, R extends BoxRequest<T, R>> {
    protected String[] fields;

    @SuppressWarnings("unchecked")
    public R setFields(String... fields) {
        this.fields = fields;
        return (R) this;
    }

    public abstract T send() throws BoxException;

    public BoxFutureTask<T> toTask() {
        return new BoxFutureTask<>(this::send);
    }
}
