/*
 * Callbacks a running task uses to reach its host: context and activity, status updates, posting
 * work, finishing and cancelling.
 */
package com.fenlerel.android.ui.modaltaskservice;

import android.app.Activity;
import android.content.Context;

public interface TaskHost
{
    public Context getContext();

    public Activity getActivity();

    public void updateStatus(TaskProgressStatus status);

    public void onCancel();

    public void post(Runnable r);

    public void finishTask();

    public Object getData();

    public Activity obtainActivity(CharSequence message);
}
