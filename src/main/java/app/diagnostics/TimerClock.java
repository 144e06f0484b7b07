/*
 * Timing provider built on one java.util.Timer and the system clock. schedule polls a callback on
 * the calling thread, pausing through stop, until the callback returns true or the timeout passes.
 * createTask wraps a Runnable in a ScheduledTask on the shared timer. Live tasks sit in a
 * synchronized list, entering when created and leaving when cancelled, and cancelAll walks that
 * list to cancel them.
 */
package app.diagnostics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimerClock implements Timing2.TimingProvider {
    private Timer timer;
    private List tasks;

    public TimerClock() {
        // A Timer runs all its tasks one after another on a single background thread.
        this.timer = new Timer();
        this.tasks = Collections.synchronizedList(new ArrayList());
    }

    /**
     * Used by schedule as the 100 ms pause between polls. An interrupt is rethrown with the
     * interrupt flag restored, which ends the polling loop.
     */
    @Override
    public void stop() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw sneakyThrow(e);
        }
    }

    @Override
    public void schedule(long timeout, final Timing2.Callback callback) {
        try {
            long until = Timing2.currentTimeMillis() + timeout;

            // The callback runs before the deadline check: with a timeout of 250 it is tried near
            // 0, 100, 200 and 300 ms, and the fourth false result throws.
            while(!callback.run()) {
                if (Timing2.currentTimeMillis() > until) {
                    throw new TimingException("Timed out while waiting " + timeout + "ms for " + callback);
                }

                this.stop();
            }
        } catch (Throwable thrown) {
            // Rethrows anything unchanged, including TimingException and the interrupt from stop,
            // without declaring it.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public long nanoTime() {
        return (new Date()).getTime();
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public Date currentDate() {
        return new Date();
    }

    @Override
    public Timing2.TimingTaskHandle createTask(boolean repeat, int initialDelay, int period, Runnable runnable, boolean td) {
        return new TimerClock.ScheduledTask(this.timer, repeat, initialDelay, period, runnable);
    }

    @Override
    public void sleep(long ms) throws InterruptedException {
        Thread.sleep(ms);
    }

    public void cancelAll() {
        // Cancelling a task removes it from the list, so iterate over a copy
        Iterator iter = new ArrayList(this.tasks).iterator();

        while(iter.hasNext()) {
            Timing2.TimingTaskHandle task = (Timing2.TimingTaskHandle)iter.next();
            task.cancel();
        }

    }

    // Rethrows any throwable, including checked ones, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    class ScheduledTask implements Timing2.TimingTaskHandle {
        /**
         * 0 when idle, 1 while the runnable runs, 2 once cancelled.
         */
        private int status = 0;
        private TimerTask task;

        public ScheduledTask(Timer timer, final boolean repeat, int initialDelay, int period, final Runnable runnable) {
            this.task = new TimerTask() {
                @Override
                public boolean cancel() {
                    TimerClock.this.tasks.remove(ScheduledTask.this);
                    ScheduledTask.this.status = 2;
                    return super.cancel();
                }

                @Override
                public void run() {
                    // If the runnable throws, the exception is printed and the timer thread goes on.
                    ScheduledTask.this.status = 1;
                    try {
                        runnable.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    ScheduledTask.this.status = 0;
                    // A one-shot task cancels itself after its first run, ending at status 2 and
                    // leaving the list.
                    if (!repeat) {
                        this.cancel();
                    }

                }
            };
            // Added before scheduling, so a task that runs and cancels at once still finds itself
            // in the list to remove.
            TimerClock.this.tasks.add(this);
            timer.scheduleAtFixedRate(this.task, (long)initialDelay, (long)period);
        }

        @Override
        public void cancel() {
            this.task.cancel();
        }

        @Override
        public int getStatus() {
            return this.status;
        }
    }
}
