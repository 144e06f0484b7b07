/*
 * Base for the supervision states. runState starts the services chosen by the state's flag bits,
 * runs doState on a new background thread and blocks until doState or an event callback calls
 * setNextState. onExit stops what runState started. Event callbacks arrive from other threads and
 * by default only log that they were not handled, so subclasses override the ones they react to.
 * Any throwable from doState is logged, sent to Crashlytics and turned into a TECHNICAL_PROBLEM
 * transition through fail. Bit 1 selects a battery-state receiver, 4 movement detection, 8 the
 * strict flag and 16 a one-shot lifecheck timer.
 */
package app.valviro;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.alert.AlertApplication;
import app.braderel.SelfTestStep;
import app.braderel.StartReason;
import app.braderel.SupervisionTask;
import app.movement2.DetectionListener;
import app.movement2.MovementDetectionService;
import app.movement2.MovementDetector;
import ch.welvemex.mobile.com.xml.entities.DutyStatus;
import ch.welvemex.novaalert.background.BatteryStateReceiver;
import connection.AlertType;
import connection.StringResources;
import valviro.ValviRoManager;
import valviro.UiController;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;
import app.diagnostics.ValueLatch;

public abstract class BaseState implements DetectionListener {

    private static final Logger2 LOG = LoggerFactory2.getLogger(BaseState.class);

    /**
     * Placeholder state with no context and no flags. Its doState throws instead of doing work,
     * and its getCurrentTask returns null.
     */
    public static final BaseState NULL_HANDLER = new BaseState(null, SelfTestStep.NULL_STATE) {
        @Override
        public SupervisionTask getCurrentTask() {
            return null;
        }

        @Override
        public void onEnter() {
            super.onEnter();
        }

        @Override
        public void onExit() {
            super.onExit();
        }

        @Override
        public void doState() {
            throw new RuntimeException("cannot doState of the NULL_HANDLER!");
        }
    };
    /**
     * Target set by setNextState and returned from waitForNextState; it stays null until a
     * transition is first requested.
     */
    protected SelfTestStep nextState = null;
    protected ValviRoManager context;
    /**
     * Latch that setNextState signals and waitForNextState blocks on; runState replaces it with a
     * fresh unsignalled latch on each run.
     */
    protected ValueLatch stateSignal;
    protected SupervisionTask currentTask;
    /**
     * Bit set of services this state starts; see hasFlag for how bits are tested.
     */
    private int flags;
    /**
     * Non-null only between startFlaggedServices and stopFlaggedServices; the same holds for the
     * battery receiver and the lifecheck timer handle.
     */
    private MovementDetectionService safetyMonitor;
    private BatteryStateReceiver batteryReceiver;
    protected StringResources texts;
    private Timing2.TimingTaskHandle stepTimer;

    /**
     * The step this object represents; setNextState refuses to transition to it.
     */
    private SelfTestStep ownState;

    /**
     * Message texts are fetched from the application instance when the state is constructed.
     */
    protected BaseState(ValviRoManager context, int stateFlags, SelfTestStep ownState) {
        this.context = context;

        stateSignal = new ValueLatch(false);
        flags = stateFlags;
        texts = AlertApplication.getInstance().getMessages();

        this.ownState = ownState;
    }

    protected BaseState(ValviRoManager context, SelfTestStep ownState) {
        this(context, 0, ownState);
    }


    /**
     * Schedules one onLifecheckRequired call, the manual-lifecheck alert delay ahead of the
     * configured interval: interval minutes times 60, minus the delay in seconds. Example: 10
     * minutes and 30 s give a timer of 570 s. If the difference is zero or negative, e.g. 1 minute
     * and 90 s, the interval becomes 95 s, so the timer fires after 5 s. Any earlier timer is
     * cancelled first, so only one is pending.
     */
    private void startLifecheckTimer() {
        cancelLifecheckTimer();
        int intervalSeconds = context.getSettings().getValviRoManualLifecheckInterval() * 60;
        int intervalTriggerPre = context.getSettings().getAlertDelay(AlertType.MANUAL_LIFECHECK);
        if (intervalSeconds - intervalTriggerPre <= 0) {
            intervalSeconds = intervalTriggerPre + 5;
        }
        int intervalTriggerDiff = intervalSeconds - intervalTriggerPre;
        stepTimer = Timing2.runOnce(intervalTriggerDiff * 1000, new Runnable() {
            @Override
            public void run() {
                onLifecheckRequired();
            }
        }, true);
    }

    // access from anonymous inner class
    static Logger2 logger() {
        return LOG;
    }

    private void cancelLifecheckTimer() {
        if (stepTimer != null) {
            stepTimer.cancel();
            stepTimer = null;
        }
    }

    // high level event triggers
    public void onSoftwarePanicButtonPressed() {
        LOG.debug("Event SoftwarePanicButtonPressed not handled by " + this);
    }

    /**
     * Unlike most default callbacks here, this one acts: it requests EXIT.
     */
    public void onExternalStop() {
        LOG.info("External STOP Request, we set the next state to EXIT");
        setNextState(SelfTestStep.EXIT);
    }

    public void onCordAlertAfterActiveCall() {
        LOG.debug("Event eventTriggerCordAlertAfterActiveCall not handled by " + this);
    }

    public void onUserStart(StartReason trigger, boolean autoStart) {
        LOG.debug("Event UserStart " + trigger + " not handled by " + this);
    }

    public void onUserStop() {
        LOG.debug("Event UserStop not handled by " + this);
    }


    public ValviRoManager getContext2() {
        return context;
    }

    /**
     * Null when this state did not start movement detection (bit 4), or after detection was
     * stopped.
     */
    public MovementDetector.DetectionState getAlertStatus() {
        if (safetyMonitor == null) {
            return null;
        }
        return safetyMonitor.getDetectionState();
    }

    public SupervisionTask getCurrentTask() {
        return currentTask;
    }

    public UiController getUiController() {
        return context.getListenerOrNull();
    }

    @Override
    public void setMovementAlert(boolean active) {
        LOG.debug("Event ConditionStatus not handled by " + this);
    }


    /**
     * Bit 8; SelfTestState overrides this to ask its runner instead.
     */
    public boolean hasStrictFlag() {
        return hasFlag(8);
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Records the requested step and releases the waiting runState. A request for this state's own
     * step is ignored with a warning. A second request while one is pending is logged as an error
     * but still replaces it, so the last caller wins.
     */
    protected void setNextState(SelfTestStep next) {
        if (nextState != null) {
            LOG.error("Tried to set the next state to " + next + " when it was already set to " + nextState);
        }
        if (ownState == next) {
            LOG.warn("Can not set to " + next + " - State is already set to " + ownState);
            return;
        }
        nextState = next;
        stateSignal.signal();
    }

    /**
     * Anything still running is stopped first so receivers and timers are not registered twice;
     * then each service whose bit is set is started.
     */
    protected void startFlaggedServices() {
        stopFlaggedServices();

        // The listener forwards charger changes to onInCharger and onOutOfCharger. isSuppressed
        // reports true, with an info log, unless the device settings require location.
        if (hasFlag(1)) {
            batteryReceiver = new BatteryStateReceiver(new BatteryStateReceiver.BatteryStateListener() {
                @Override
                public void onNotCharging() {
                    BaseState.this.onOutOfCharger();
                }

                @Override
                public boolean isSuppressed() {
                    boolean run = BaseState.this.getContext2().getDeviceSettings().isLocationRequired();
                    if (!run) {
                        LOG.info("Ignoring BatteryState Changed intent because we are not in strict BGR mode.");
                    }

                    return !run;
                }

                @Override
                public void onCharging() {
                    BaseState.this.onInCharger();
                }

                @Override
                public void onBatteryLevel(float percent, int level, int scale) {
                }

                @Override
                public int getCheckDelayMillis() {
                    return BaseState.this.getContext2().getDefaultDelay();
                }
            });
            // registerReceiver returns the current sticky battery intent, which is handed straight
            // to the receiver so the present charge state is handled without waiting for the next
            // broadcast. From API 26 the overload with a flags argument registers the receiver as
            // not exported.
            Intent batteryIntent;
            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                batteryIntent = context.getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_NOT_EXPORTED);
            } else {
                batteryIntent = context.getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }

            batteryReceiver.handleBatteryIntent(batteryIntent);

        }
        // The detector singleton is reset before it is fetched, so detection starts fresh with
        // this state as its DetectionListener.
        if (hasFlag(4)) {
            MovementDetectionService.reset();

            safetyMonitor = MovementDetectionService.getInstance(context.getSettings(), this);
            safetyMonitor.restartDetection();
        }

        // Only with bit 8 and on one specific device model, a broadcast limited to this app's own
        // package is sent. A failure is logged and does not stop the remaining services from
        // starting.
        if (hasFlag(8) && Build.MODEL.equals("M8") && Build.MANUFACTURER.equals("XUEBAO")) {
            try {
                Intent intent = new Intent("com.dfl.f034.keyServicec.close").setPackage(context.getContext().getPackageName());
                context.getContext().sendBroadcast(intent);
            } catch (Exception e) {
                LOG.error("Failed to deliver broadcast! " + e.getMessage(), e);
            }
        }

        if (hasFlag(16)) {
            startLifecheckTimer();
        }
    }

    /**
     * Can be called repeatedly: each service is released only if present. On the specific device
     * model the counterpart broadcast is sent on every call, whether or not bit 8 was set.
     */
    protected void stopFlaggedServices() {
        if (batteryReceiver != null) {
            context.getContext().unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }

        if (safetyMonitor != null) {
            safetyMonitor.stopDetection();
            MovementDetectionService.reset();
            safetyMonitor = null;
        }

        if (Build.MODEL.equals("M8") && Build.MANUFACTURER.equals("XUEBAO")) {
            try {
                Intent intent = new Intent("com.dfl.f034.keyServicec.open").setPackage(context.getContext().getPackageName());
                context.getContext().sendBroadcast(intent);
            } catch (Exception e) {
                LOG.error("Failed to deliver broadcast! " + e.getMessage(), e);
            }
        }

        cancelLifecheckTimer();
    }

    /**
     * Stores the status text on the manager before requesting TECHNICAL_PROBLEM;
     * TechnicalProblemState builds its message from getStatusLabel.
     */
    protected void fail(String status) {
        context.setStatusLabel(status);
        setNextState(SelfTestStep.TECHNICAL_PROBLEM);
    }

    /**
     * Replaces the task shown to the user and immediately asks the UI controller to redraw, so a
     * UI controller must be available when this is called.
     */
    protected void setCurrentTask(SupervisionTask task) {
        currentTask = task;
        getUiController().showUi(getContext2().getContext());
    }

    protected void addFlags(int delta) {
        flags = flags | delta;
    }

    /**
     * True only when every bit of delta is set. For example, flags 5 pass hasFlag(1) and
     * hasFlag(4), but fail hasFlag(12) because 5 & 12 is 4.
     */
    protected boolean hasFlag(int delta) {
        return (flags & delta) == delta;
    }

    /**
     * Blocks until setNextState signals, resets the latch, then interrupts the background thread
     * so a doState that is still sleeping or waiting is woken. If this thread is interrupted
     * instead, the background thread is not interrupted, and whatever nextState holds, possibly
     * null, is returned.
     */
    protected SelfTestStep waitForNextState(Thread backgroundThread) {
        try {
            LOG.debug("Waiting for the next state to be signalled");
            stateSignal.awaitValue();
            stateSignal.reset();
            LOG.debug("Next state was signalled");
            backgroundThread.interrupt();
        } catch (InterruptedException e) {
            LOG.error("Waiting for the next state was interrupted!");
        }
        if (nextState == null) {
            LOG.error("Next state was signalled(or Thread interrupted) but no actual state was set...");
        }

        return nextState;
    }

    @Override
    public boolean usesPreAlert() {
        return false;
    }

    @Override
    public void setNoMovementAlert(boolean active) {
        LOG.debug("Event MovementConditionStatus not handled by " + this);
    }

    public void onCancelPreAlert() {
        LOG.debug("Event cancelPreAlert not handled by " + this);
    }

    public void onCancelPreAlertStarted(int totalDuration, long relativeStamp) {
        LOG.debug("Event cancelPreAlertStarted not handled by " + this);
    }

    public void onCancelPreAlertStopped() {
        LOG.debug("Event cancelPreAlertStopped not handled by " + this);
    }

    /**
     * Passing a null receiver only reads the sticky battery broadcast without registering
     * anything. CHARGING or FULL counts as in the charger. Any other status, including a missing
     * one (-1), calls onOutOfCharger. An exception, such as no sticky intent being available, is
     * swallowed and no callback runs.
     */
    protected void checkBatteryState() {
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus;
            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                batteryStatus = getContext2().getContext().registerReceiver(null, ifilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                batteryStatus = getContext2().getContext().registerReceiver(null, ifilter);
            }

            // Are we charging / charged?
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

            if (!isCharging) {
                onOutOfCharger();
            } else {
                onInCharger();
            }
        } catch (Exception e) {
            // battery state not available, ignored
        }
    }

    /**
     * Only reloads the movement detector's configuration; it does nothing when detection was not
     * started.
     */
    protected void pauseMonitor() {
        if (safetyMonitor == null) {
            return;
        }
        safetyMonitor.reloadConfig();
    }

    @Override
    public void setManDownAlert(boolean active, boolean candidate, boolean diffSignal) {
        LOG.debug("Event DownConditionStatus not handled by " + this);
    }

    /**
     * By default the press is reported as not consumed.
     */
    public boolean consumeSosButtonPress() {
        LOG.debug("Event consumeHarwareSOSButtonPress not handled by " + this);
        return false;
    }


    public void onEnter() {
    }

    /**
     * The overrides shown here call super so that the flagged services stop.
     */
    public void onExit() {
        stopFlaggedServices();
    }

    /**
     * A fresh latch is made for each run, so a signal left from an earlier run cannot end this one
     * early. doState then runs on a new thread while this thread blocks. A state that sets nothing
     * in doState keeps waiting until an event callback calls setNextState.
     */
    public SelfTestStep runState() {
        stateSignal = new ValueLatch(false);
        startFlaggedServices();
        final Thread backgroundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doState();
                } catch (Throwable e) {
                    LOG.error("Unexpected Exception in backgroundThread; " + e, e);
                    FirebaseCrashlytics.getInstance().log("Unexpected Exception in backgroundThread: " + e.getMessage() + ", NextState: " + nextState);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    fail("Unexpected Exception: " + e.toString());
                }
            }
        });
        backgroundThread.start();

        return waitForNextState(backgroundThread);
    }

    /**
     * Executed on a background thread by {@link #runState()}.
     * Subclasses do the work of the state here and signal the
     * next state with {@link #setNextState(SelfTestStep)}.
     */
    public void doState() {
    }

    public void onConfigChanged() {
        LOG.debug("Event ConfigChanged not handled by " + this);
    }


    public void onCordIn() {
        LOG.debug("Event CordIn not handled by " + this);
    }

    public void onCordOut() {
        LOG.debug("Event CordOut not handled by " + this);
    }

    public void onEnterUnsupervised(int numSuppressed) {
        LOG.debug("Event eventEnterUnsupervised not handled by " + this);
    }

    public void onExitUnsupervised() {
        LOG.debug("Event eventExitUnsipervised not handled by " + this);
    }

    public void onHardwarePanicButton() {
        LOG.debug("Event HardwarePanicButtonPressed not handled by " + this);
    }

    public void onInCharger() {
        LOG.debug("Event InCharger not handled by " + this);
    }


    /**
     * Restarts the full lifecheck countdown, but only when bit 16 is set.
     */
    public void refreshLifecheck() {
        if (hasFlag(16)) {
            startLifecheckTimer();
        }
    }

    public void onLifecheckRequired() {
        LOG.debug("Event LifecheckRequired not handled by " + this);
    }

    public void onOutOfCharger() {
        LOG.debug("Event OutOfCharger not handled by " + this);
    }

    /**
     * Maps a server duty status to a transition. IN_SERVICE is requested unless an alert is
     * active. OUT_OFF_DUTY leads to STAND_BY unless an alert is active or pending. ALERT_ACTIVE
     * marks the alert as server-triggered and goes to LOUD_SPEAKER_PHONE_CALL unless an alert is
     * already active. Any other status is ignored, and each request still passes through
     * setNextState.
     */
    public void onServiceStateChanged(DutyStatus dutyStatus, boolean isAlertActive, boolean isAlertPending, boolean isAlertBlocked) {
        switch (dutyStatus) {
            case IN_SERVICE:
                if (!isAlertActive) {
                    setNextState(SelfTestStep.IN_SERVICE);

                } else {
                    LOG.info("Cant't switch to to state 'IN_SERVICE' - Alert is active");
                }
                break;
            case OUT_OFF_DUTY:
                if (!isAlertActive && !isAlertPending) {
                    setNextState(SelfTestStep.STAND_BY);
                } else {
                    LOG.info("Cant't switch to to state 'STAND_BY' - Alert is active");
                }

                break;
            case ALERT_ACTIVE:
                if (!isAlertActive) {
                    context.setServersideActiveTriggered(true);
                    setNextState(SelfTestStep.LOUD_SPEAKER_PHONE_CALL);
                } else {
                    LOG.info("No need to transition to active alert state because we are already there!");
                }
                break;
        }
    }

}
