/*
 * Runs a Callable on a new thread that the constructor starts. runAndWait blocks the caller until
 * the call finishes, then returns its result or rethrows its error. run and runAndWait synchronize
 * on the same instance. run sets result or error, then done, then calls notifyAll.
 */
package e.k.remotefiles;

import java.util.concurrent.Callable;

public class ThreadedCallable<Result> implements Runnable {
    public Callable<Result> callable;
    public Result result;
    public Throwable error;
    public boolean done;

    public ThreadedCallable(Callable<Result> callable) {
        this.callable = callable;
        new Thread(this).start();
    }

    public static<Result> Result runAndWait(Callable<Result> callable) throws Throwable {
        ThreadedCallable<Result> tc = new ThreadedCallable<>(callable);
        synchronized (tc) {
            // The loop covers a run that finished before wait and any spurious wakeups. Interrupts
            // are swallowed, so the caller keeps waiting until done is set.
            while (!tc.done)
                try { tc.wait(); } catch (InterruptedException e) { }
            if (tc.error != null)
                throw tc.error;
            return tc.result;
        }
    }

    @Override
    synchronized public void run() {
        try {
            // A null callable leaves result null, but done is still set and waiters are still
            // woken.
            if (callable != null)
                result = callable.call();
        } catch (Throwable e) {
            error = e;
        }
        done = true;
        notifyAll();
    }
}
