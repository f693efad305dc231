package app.convert.job;

import com.fenlerel.fc_common.converter.ConverterActivity.ConvertingTask;

public final class ClearFlagTask implements Runnable {
    public final ConvertingTask owner;

    public final void run() {
        // Only the converting flag changes here.
        this.owner.activity.converting = false;
    }

    public ClearFlagTask(ConvertingTask owner) {
        this.owner = owner;
    }
}
