/*
 * Lets threads wait until another thread marks it ready, optionally handing over a value. setValue
 * and signal set the flag under the lock and wake every waiter; signal keeps the old value. reset
 * clears both for reuse.
 */
package app.diagnostics;

public class ValueLatch<T> {
    private T value;
    private final Object lock = new Object();
    private volatile boolean ready = false;

    /**
     * Starting ready makes awaitValue return null at once.
     */
    public ValueLatch(boolean initialReadyState) {
        this.ready = initialReadyState;
    }

    public T getValue() {
        return this.value;
    }

    public boolean isReady() {
        synchronized(this.lock) {
            return this.ready;
        }
    }

    public void reset() {
        this.ready = false;
        this.value = null;
    }

    public void signal() {
        synchronized(this.lock) {
            this.ready = true;
            this.lock.notifyAll();
        }
    }

    public void setValue(T value) {
        synchronized(this.lock) {
            this.value = value;
            this.ready = true;
            this.lock.notifyAll();
        }
    }

    public T awaitValue() throws InterruptedException {
        synchronized(this.lock) {
            while(!this.ready) {
                this.lock.wait();
            }

            return this.value;
        }
    }

    public boolean awaitReady(long timeout) throws InterruptedException {
        synchronized(this.lock) {
            if(!this.ready) {
                // Waits only once, and a timeout of 0 waits without limit; the result is the flag
                // as it stands on waking.
                this.lock.wait(timeout);
                return this.ready;
            } else {
                return true;
            }
        }
    }
}
