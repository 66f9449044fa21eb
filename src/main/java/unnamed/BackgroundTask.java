/*
 * Runs a piece of work once on an executor, either at once or after a delay, and lets a caller
 * cancel it only before it begins. The start methods, cancel and call share the future, started
 * and cancelled fields under the object's lock, so cancel can tell whether call has already begun.
 * After work returns, any exception it threw is kept in error, and rethrowError runs on the Swing
 * event thread, either directly or through invokeLater.
 */
package unnamed;

import java.awt.EventQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundTask implements Callable
{
    /**
     * Exception thrown by work, or null when work returned normally or never ran.
     */
    private Exception error;
    private boolean cancelled;
    private boolean started;
    private Future future;

    public BackgroundTask() {
    }

    public void start(ExecutorService executor) {
        synchronized (this) {
            // Stored under the lock so a cancel on another thread sees the future it has to
            // cancel.
            future = executor.submit(this);
        }
    }

    public void startDelayed(
            ScheduledExecutorService executor, long millis)
    {
        synchronized (this) {
            future = executor.schedule(this, millis, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Returns true only when call had not yet begun, so work will not run. Setting cancelled means
     * a later call skips work even if future.cancel comes too late. The future is cancelled
     * outside the lock and without interrupting, and the field is cleared so a second cancel does
     * not cancel it again.
     */
    public boolean cancel() {
        boolean started;
        Future future;

        synchronized (this) {
            started = this.started;
            future = this.future;
            this.future = null;
            cancelled = true;
        }

        if (!started && future != null)
            future.cancel(false);

        return !started;
    }

    public abstract void work() throws Exception;

    public void rethrowError() {
        try {
            if (error != null)
                throw new RuntimeException(
                    getClass().getName()
                    + ".run() threw "
                    + error,
                    error);
        } catch (TaskFailedException e) { }
    }

    public Exception getError() {
        return error;
    }

    public void printError(String message) {
        if (error != null) {
            System.err.println(message);
            error.printStackTrace(System.err);
        }
    }

    public Object call() {
        boolean cancelled;

        // Reading cancelled and setting started in one locked step means cancel either sees
        // started or leaves cancelled for this check.
        synchronized (this) {
            cancelled = this.cancelled;
            started = true;
        }

        if (!cancelled) {
            try {
                work();
            } catch (Exception e) {
                error = e;
            }

            if (EventQueue.isDispatchThread())
                rethrowError();
            else {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            rethrowError();
                        } catch (TaskFailedException e) { }
                    }
                });
            }
        }
        // The result is always null; callers learn the outcome from getError.
        return null;
    }
}
