/*
 * A gate that threads wait on until another thread opens it with set, optionally handing over a
 * result. It stays open, letting every later waiter through at once, until reset closes it and
 * clears the result; all changes happen under monitor.
 */
package ch.welvemex.mobile.common;

public class ManualResetEvent<T> {
    private final Object monitor = new Object();
    private volatile boolean open = false;
    private T result;

    public ManualResetEvent(boolean open) {
        this.open = open;
    }

    public T waitOne() throws InterruptedException {
        synchronized (monitor) {
            while (open == false) {
                monitor.wait();
            }
            return result;
        }
    }

    public T getResult() {
        return result;
    }

    /**
     * Waits at most once, and a timeout of 0 means no limit, as with Object.wait; returns whether
     * the gate is open afterwards.
     */
    public boolean waitOne(long timeout) throws InterruptedException {
        synchronized (monitor) {
            if (open) {
                return true;
            }
            monitor.wait(timeout);
            return open;
        }
    }

    public void set(T result) {
        synchronized (monitor) {
            this.result = result;
            open = true;
            monitor.notifyAll();
        }
    }

    public void set() {
        synchronized (monitor) {
            open = true;
            monitor.notifyAll();
        }
    }

    public void reset() {
        synchronized (monitor) {
            open = false;
            result = null;
        }
    }

    public boolean isSet() {
        synchronized (monitor) {
            return open;
        }
    }
}
