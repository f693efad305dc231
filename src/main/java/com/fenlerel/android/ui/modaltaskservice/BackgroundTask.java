/*
 * Contract for a unit of work that a host attaches and runs, with pause, resume, cancellation and
 * Serializable state save and restore.
 */
package com.fenlerel.android.ui.modaltaskservice;

import java.io.Serializable;

public interface BackgroundTask
{
    public void attach(TaskHost taskHost);

    public void execute();

    public void pause();

    public void resume();

    public String getKey();

    public Serializable save();

    public void restore(Serializable state);

    public boolean isCancelled();
}
