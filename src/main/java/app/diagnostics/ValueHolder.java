package app.diagnostics;

public class ValueHolder {
    private volatile Object value;
    private volatile boolean set;

    public ValueHolder() {
    }

    public Object getValue() {
        return this.value;
    }

    public boolean isSet() {
        return this.set;
    }

    public void setValue(Object value) {
        this.value = value;
        this.set = true;
    }

    /**
     * Waits through Timing2.scheduleCallback until setValue has run. Setting null still counts as
     * set. The timing provider throws TimingException when waitTimeout passes first.
     */
    public Object waitForValue(int waitTimeout) throws TimingException {
        Timing2.scheduleCallback(waitTimeout, new Timing2.Callback() {
            @Override
            public boolean run() {
                return isSet();
            }
        });
        return this.getValue();
    }
}
