package com.box.androidsdk.content;

import com.box.androidsdk.content.requests.BoxResponse;

import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the Box Android Content SDK: a request to run on a thread of the caller's choice;
 * the completed listeners get its BoxResponse when it ends, also when it failed or was cancelled.
 */
public class BoxFutureTask<E> extends FutureTask<BoxResponse<E>> {

    public interface OnCompletedListener<E> {
        void onCompleted(BoxResponse<E> response);
    }

    private final CopyOnWriteArrayList<OnCompletedListener<E>> listeners = new CopyOnWriteArrayList<>();

    public BoxFutureTask(final Callable<E> call) {
        super(() -> {
            try {
                return new BoxResponse<>(call.call(), null);
            } catch (Exception e) {
                return new BoxResponse<>(null, e);
            }
        });
    }

    public BoxFutureTask<E> addOnCompletedListener(OnCompletedListener<E> listener) {
        listeners.add(listener);
        return this;
    }

    @Override
    protected void done() {
        BoxResponse<E> response;
        try {
            response = isCancelled() ? new BoxResponse<>(null, new BoxException("cancelled")) : get();
        } catch (Exception e) {
            response = new BoxResponse<>(null, e);
        }
        for (OnCompletedListener<E> l : listeners)
            l.onCompleted(response);
    }
}
