/*
 * Startup task that enqueues a file enumeration job when the intent has no data and makes sure the
 * license manager instance exists. It then opens the condition variable so any thread blocked on
 * it can proceed.
 */
package app.backup;

import android.content.Intent;
import android.os.ConditionVariable;

import com.fenlerel.libfilemng.search.EnumerateFilesService;

import app.core2.BaseApplication;
import app.billing.purchase.LicenseManager;

public final class StartSearchRunnable implements Runnable
{
    public final Intent intent;
    public final ConditionVariable signal;

    public StartSearchRunnable(Intent intent, ConditionVariable signal)
    {
        this.intent = intent;
        this.signal = signal;
    }

    @Override
    public final void run()
    {
        final Intent intent = this.intent;
        ConditionVariable signal = this.signal;

        if (intent.getData() == null) {
            EnumerateFilesService.enqueueWork(new Intent(BaseApplication.get(), EnumerateFilesService.class));
        }

        LicenseManager.getInstance();
        // Opening comes last, so waiting threads resume only after both steps have run.
        signal.open();
    }
}
