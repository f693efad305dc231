/*
 * Runs a Callable on a fresh thread and blocks the caller until it finishes, then returns its
 * result or rethrows whatever it threw. The worker and the waiter share the result, error and
 * finished flag under the runner's monitor.
 */
package com.fenlerel.provider;

import java.util.concurrent.Callable;

public final class CallableRunner<Result> implements Runnable
{
    private Callable<Result> task;
    private Result result;
    private Throwable error;
    private boolean finished;

    public static <Result> Result execute(Callable<Result> task) throws Throwable
    {
        CallableRunner<Result> runner = new CallableRunner<Result>(task);
        return runner.awaitResult();
    }
    
    private CallableRunner(Callable<Result> task)
    {
        this.task = task;
        // The thread starts inside the constructor, before execute begins waiting. Both sides
        // synchronize on this runner, so the outcome is seen whichever side takes the monitor
        // first.
        new Thread(this).start();
    }

    private synchronized Result awaitResult() throws Throwable
    {
        // Loops until finished, so spurious wakeups and interrupts just resume waiting and the
        // interrupt is dropped.
        for (;;)
        {
            if (!finished)
            {
                try
                {
                    wait();
                }
                catch (InterruptedException e)
                {
                }
                continue;
            }
            if (error != null)
            {
                throw error;
            }
            return result;
        }
    }

    @Override
    public final synchronized void run()
    {
        try
        {
            result = task.call();
        }
        catch (Throwable t)
        {
            error = t;
        }
        // finished is set only after result or error is stored, so the woken waiter always finds
        // one of them.
        finished = true;
        notifyAll();
    }
}
