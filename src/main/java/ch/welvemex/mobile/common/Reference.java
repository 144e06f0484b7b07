/*
 * Holder that marks itself set on any set call, even with null. waitForSet blocks through
 * Timing.blockUntilOrTimeout, using a condition that reads isSet, and then returns the current
 * value.
 */
package ch.welvemex.mobile.common;

public class Reference<T> {
    private T value;
    private boolean isSet;
    public T get() {
        return value;
    }
    public void set(T value) {
        this.value = value;
        this.isSet = true;
    }
    public T waitForSet(int timeOutMillis) throws TimeoutException {
        Timing.blockUntilOrTimeout(timeOutMillis, new Timing.Condition() {
            @Override
            public boolean shouldResume() {
                return Reference.this.isSet();
            }
        });
        return get();
    }

    public boolean isSet() {
        return isSet;
    }
}
