/*
 * AsyncTask whose background step is compute(), and whose result becomes the task's result.
 */
package com.fenlerel.worker;

import android.os.AsyncTask;

public abstract class ValueTask<T> extends AsyncTask<Void, Void, T> {
    protected abstract T compute();

    @Override
    protected T doInBackground(Void... voids) {
        return compute();
    }
}
