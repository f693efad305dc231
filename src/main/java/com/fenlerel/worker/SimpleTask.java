/*
 * Runs runInBackground on the AsyncTask worker thread and then onFinished on the UI thread;
 * parameters and results are ignored.
 */
package com.fenlerel.worker;

import android.os.AsyncTask;

public abstract class SimpleTask extends AsyncTask {
    public abstract void runInBackground();

    public void onFinished() {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        runInBackground();
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        onFinished();
    }
}
