/*
 * Abstract base for supervision tasks; each task holds the SafetyStandard it runs under, and a
 * family of nested abstract and concrete variants builds on it. The variants differ in the state
 * they carry (a name, a label and seconds, a counter, a flag, or a deadline and limit) and in
 * whether they override isAckRequired to true; the base answer is false. NamedTask supplies
 * default AlertSink answers for its subclasses, while TimedSupervision and ManagedSupervision
 * leave the AlertSink methods to their own concrete subclasses. The timing methods read the clock
 * through Timing2 on every call, so their results change between calls.
 */
package app.braderel;

import app.alert3.EventListener;
import app.alert3.TriggerPhase;
import app.movement2.MovementDetector;
import connection.DeviceCallbacks;
import app.diagnostics.Timing2;

public abstract class SupervisionTask {

    /**
     * Shared by all variants; getStandard exposes it, and ValviRoTimer reads it to decide whether
     * remaining time is computed at all.
     */
    protected final SafetyStandard standard;

    protected SupervisionTask(SafetyStandard standard) {
        this.standard = standard;
    }

    public boolean isAckRequired() {
        return false;
    }

    public SafetyStandard getStandard() {
        return standard;
    }

    // ----------------------------------------------------------------------
    // Typed subclasses
    // ----------------------------------------------------------------------

    public static abstract class TriggeredAlert extends NamedTask {

        /**
         * Step type, acknowledgement flag, priority and retry count are fixed at construction and
         * exposed through getters.
         */
        private final SelfTestStep alertType;
        private final boolean ackRequired;
        private final int priority;
        private final int retries;
        private final StartReason source;
        
        public TriggeredAlert(SelfTestStep alertType, String name, boolean ackRequired, SafetyStandard standard, int retries, int priority, StartReason source) {
            super(name, standard);
            
            this.alertType = alertType;
            this.ackRequired = ackRequired;
            this.priority = priority;
            this.retries = retries;
            this.source = source;
            
        }

        /**
         * Returns the flag passed to the constructor; the inherited isAckRequired is not
         * overridden in this branch and still answers false.
         */
        public boolean isAckRequired2() {
            return ackRequired;
        }

        public int getRetries() {
            return retries;
        }

        public SelfTestStep getAlertType() {
            return alertType;
        }

        public int getPriority() {
            return priority;
        }

        public abstract void start();
        public abstract void stop();

    }
    
    public static abstract class TriggeredAlertBase extends TriggeredAlert {

        public TriggeredAlertBase(SelfTestStep alertType, String name, boolean ackRequired, SafetyStandard standard, int retries, int priority, StartReason source) {
            super(alertType, name, ackRequired, standard, retries, priority, source);
        }

        /**
         * Adds triggering, with and without a string argument, on top of the inherited start and
         * stop.
         */
        public abstract void trigger();
        public abstract void trigger(String string);
        
    }    
        
    
    public static class NamedTask extends SupervisionTask implements AlertSink {

        /**
         * Set once in the constructor; this class has no setter for it.
         */
        private String name;

        public NamedTask(String name, SafetyStandard standard) {
            super(standard);
            this.name = name;
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public MovementDetector.DetectionState getListener() {
            return null;
        }

        @Override
        public boolean isPending() {
            return false;
        }

        public String getName() {
            return name;
        }

        /**
         * Not part of AlertSink; it defaults to false like the sink answers.
         */
        public boolean isRunning() {
            return false;
        }

    }

    public static abstract class ScheduledAlert extends SupervisionTask {

        /**
         * Label and seconds are protected and mutable so that subclasses can change them;
         * hasSeconds treats zero or negative as no seconds.
         */
        protected int seconds;
        protected String label;

        public ScheduledAlert(String label, int seconds, SafetyStandard standard) {
            super(standard);
            this.seconds = seconds;
            this.label = label;
        }

        @Override
        public boolean isAckRequired() {
            return true;
        }

        public String getLabel() {
            return label;
        }

        public int getSeconds() {
            return seconds;
        }

        public boolean hasSeconds() {
            return seconds > 0;
        }

        public abstract void execute();
    }

    /**
     * Same as NamedTask except that acknowledgement is required. ControlledTask and FlaggedTask
     * below differ from this only in name and, for FlaggedTask, in being concrete.
     */
    public static abstract class LatchedTask extends NamedTask {

        public LatchedTask(String name, SafetyStandard standard) {
            super(name, standard);
        }

        @Override
        public boolean isAckRequired() {
            return true;
        }
    }

    public static abstract class ControlledTask extends NamedTask {

        public ControlledTask(String name, SafetyStandard standard) {
            super(name, standard);
        }

        @Override
        public boolean isAckRequired() {
            return true;
        }
    }

    public static abstract class OneShotTask extends NamedTask {

        public OneShotTask(String name, SafetyStandard standard) {
            super(name, standard);
        }

        public abstract void run();
    }

    public static class FlaggedTask extends NamedTask {

        public FlaggedTask(String name, SafetyStandard standard) {
            super(name, standard);
        }

        @Override
        public boolean isAckRequired() {
            return true;
        }
    }

    /**
     * Concrete NamedTask with every default kept, including no acknowledgement.
     */
    public static class SimpleTask extends NamedTask {

        public SimpleTask(String name, SafetyStandard standard) {
            super(name, standard);
        }
    }

    public static abstract class CountedTask extends SupervisionTask {

        /**
         * Final, so reset in a subclass cannot change it.
         */
        private final int count;

        public CountedTask(SafetyStandard standard, int count) {
            super(standard);
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public abstract void reset();
    }

    public static abstract class TimedSupervision extends FlagTask implements AlertSink {

        /**
         * Elapsed seconds and start time are set at construction, and there are no setters here.
         */
        private int elapsedSeconds;
        private long startedAt;

        public TimedSupervision(int elapsedSeconds, long startedAt, boolean flag, SafetyStandard standard) {
            super(flag, standard);
            this.elapsedSeconds = elapsedSeconds;
            this.startedAt = startedAt;
        }

        public int getElapsed() {
            return elapsedSeconds;
        }

        /**
         * Start time minus now, in whole seconds truncated toward zero: a start time 5500 ms ahead
         * gives 5, and one 5500 ms in the past gives -5.
         */
        public int getRemaining() {
            long now = Timing2.currentTimeMillis();
            long diff = startedAt - now;
            long seconds = diff / 1000;
            return (int) seconds;
        }

        public abstract void start();

        public abstract void setListener(TimerListener listener);

        /**
         * Callbacks for the start and for each tick, receiving the counter and the start time; a
         * listener is registered through setListener.
         */
        public interface TimerListener {

            public void onStart();

            public void onTick(int counter, long startTime);
        }
    }

    public static abstract class FlagTask extends SupervisionTask {

        /**
         * The flag's initial value comes from the constructor; toggle is abstract, so subclasses
         * own any change to it.
         */
        private boolean flag;

        public FlagTask(boolean flag, SafetyStandard standard) {
            super(standard);
            this.flag = flag;
        }

        @Override
        public boolean isAckRequired() {
            return true;
        }

        public boolean getFlag() {
            return flag;
        }

        public abstract void toggle();
    }

    /**
     * Adds a wide abstract status and control surface with all state left to subclasses, plus a
     * single-method callback type that takes a boolean result.
     */
    public static abstract class ManagedSupervision extends FlagTask implements AlertSink {

        public ManagedSupervision(boolean flag, SafetyStandard standard) {
            super(flag, standard);
        }

        public abstract void postTask(Runnable task);

        public abstract void setReading(DeviceCallbacks.Listener value);

        public abstract void setCallback(ManagedCallback callback);

        public abstract boolean isArmed();

        public abstract boolean isRunning();
        public abstract void stop();
        
        public abstract int getLevel();

        public abstract long getDuration();

        public abstract int getCounter();

        public abstract int getMaxCount();

        public abstract long getStartTime();

        public abstract boolean isReady();

        public abstract boolean isConnected();

        public abstract boolean isEnabled();

        public abstract boolean isDone();

        public abstract boolean isSilenced();

        public abstract boolean isLocked();

        public abstract boolean isVisible();

        public abstract boolean isReset();

        public abstract boolean isFinished();

        public abstract boolean isPaused();

        public abstract void update(DeviceCallbacks.Listener reading, boolean ok);

        public interface ManagedCallback {

            void onResult(boolean ok);
        }
    }

    public static abstract class ValviRoTimer extends SupervisionTask {

        /**
         * getRemainingSeconds subtracts the deadline from Timing2.currentTimeMillis and divides by
         * 1000, so the deadline is read on that clock in ms and the limit is read as seconds.
         */
        private long deadline;
        private int limit;

        public ValviRoTimer(long deadline, int limit, SafetyStandard standard) {
            super(standard);
            this.deadline = deadline;
            this.limit = limit;
        }

        @Override
        public boolean isAckRequired() {
            return true;
        }

        public boolean isExpired() {
            // When the standard is not testable the remaining time is 0, so the timer always
            // counts as expired.
            int seconds = getRemainingSeconds();
            return seconds <= 0;
        }

        public int getRemainingSeconds() {
            int result = 0;
            boolean validatable = getStandard().isTestable();
            // Example: limit 60 and 15,000 ms since the deadline give 60 - 15 = 45; after 60 s or
            // more the result is zero or negative.
            if (validatable) {
                long interval = Timing2.currentTimeMillis() - deadline;
                int t = (int) interval / 1000;
                result = (limit - t);
            }
            return result;
        }

        public abstract TriggerPhase getEvent();

        public abstract boolean isActive();

        public abstract boolean isPaused();

        public abstract boolean isStopped();

        public abstract boolean isDue();

        public abstract void arm();

        public abstract void disarm();

        public abstract void reset();

        public abstract void handle(EventListener listener);

    }

}
