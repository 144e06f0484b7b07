/*
 * Base class for each state of the alert state machine. doStateBlocking starts the receivers, the
 * sensor service and the lifecheck timer chosen by a bit mask. It then runs the state's work on a
 * new thread and blocks the caller until any thread calls setNextState, and returns that state.
 * Event callbacks from receivers, sensors, the server and the UI only log by default; subclasses
 * override the ones they act on. nextStateAvailable is the hand-off between the worker thread, the
 * callbacks and the blocked caller. doOnLeave undoes startEventListeners.
 */
package ch.welvemex.novaalert.valviRo.states;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.mobile.com.xml.entities.ValviroServerState;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.ValviroStartReason;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.mobile.controller.movementDetection.AlertConditionListener;
import ch.welvemex.mobile.controller.movementDetection.IMovementDetector;
import ch.welvemex.mobile.controller.movementDetection.MovementDetectionService;
import ch.welvemex.novaalert.background.BatteryIntentReceiver;
import ch.welvemex.novaalert.background.HeadphonesReceiver;
import ch.welvemex.novaalert.background.IHeadphonesReceiver;
import ch.welvemex.novaalert.valviRo.ValviRoContext;
import ch.welvemex.novaalert.valviRo.ValviRoUserInteraction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class ValviRoStateHandler implements AlertConditionListener, IHeadphonesReceiver {
    private static final Logger log = LoggerFactory.getLogger(ValviRoStateHandler.class);

    /**
     * Written by setNextState from whichever thread decides; read by waitForNextStateSet once the
     * signal has fired.
     */
    protected ValviRoState nextState = null;
    protected ValviRoContext context;
    protected UIState uiState;
    protected ManualResetEvent nextStateAvailable;
    protected MessageProvider messages;

    /**
     * Bit mask of EVENT_* flags that decides what startEventListeners registers.
     */
    private int eventsInUse;
    private BatteryIntentReceiver batteryListener;
	private BroadcastReceiver headphonesListener;
    private MovementDetectionService sensorDetectionService;
    private Timing.Task lifecheckTask;

    /**
     * Powers of two so they combine with |; for example EVENT_CHARGE_STATE | EVENT_SENSOR_EVENTS
     * is 5.
     */
    public static final int EVENT_NONE = 0;
    public static final int EVENT_CHARGE_STATE = 1;
    public static final int EVENT_CORD_STATE = 2;
    public static final int EVENT_SENSOR_EVENTS = 4;
    public static final int EVENT_HARDWARE_PANIC_BUTTON = 8;
    public static final int EVENT_MANUAL_LIFECHECK = 16;

    protected ValviRoStateHandler(ValviRoContext context) {
        this(context, EVENT_NONE);
    }
    protected ValviRoStateHandler(ValviRoContext context, int eventsInUse) {
        this.context = context;
        nextStateAvailable = new ManualResetEvent<>(false);
        this.eventsInUse = eventsInUse;
        this.messages = BaseMobileClientApplication.getBaseApplication().getMessages();
    }

    /**
     * ORs the flag into the mask and keeps the existing ones; it takes effect at the next
     * startEventListeners.
     */
    protected void useEvent(int event) {
        eventsInUse |= event;
    }
    protected void checkChargingState() {
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver only returns the current sticky battery intent and registers
            // nothing. Any failure, such as a null intent, is swallowed, and then no charger event
            // fires.
            Intent batteryStatus = getContext().getAndroidContext().registerReceiver(null, ifilter);

            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;

            if (isCharging) {
                eventInCharger();
            } else {
                eventOutOfCharger();
            }
        } catch (Exception ignored) {
        }
    }

    public ValviRoState doStateBlocking() {
        // A fresh unsignalled event per run, so a set left over from an earlier run cannot release
        // this wait.
        nextStateAvailable = new ManualResetEvent<>(false);
        startEventListeners();
        final ValviRoStateHandler self = this;
        // Any Throwable from the state's work becomes a technical problem, which sets
        // TECHNICAL_PROBLEM and so still releases the blocked caller.
        Thread backgroundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    self.doStateInBackgroundThread();
                } catch (Throwable ex) {
                    log.error("Unexpected Exception in backgroundThread; " + ex, ex);
                    FirebaseCrashlytics.getInstance().log("Unexpected Exception in backgroundThread: " + ex.getMessage() + ", NextState: " + nextState);
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    technicalProblem("Unexpected Exception: " + ex.toString());
                }
            }
        });
        backgroundThread.start();
        return waitForNextStateSet(backgroundThread);
    }

    protected void startEventListeners() {
        if (usesEvent(EVENT_CHARGE_STATE)) {
            batteryListener = new BatteryIntentReceiver(new BatteryIntentReceiver.BatteryIntentListener() {
                @Override
                public void setBatteryInfo(boolean charging, boolean charging_usb, boolean charging_ac, float currentLevel) {
                    log.info("Battery state changed: ChargingState:" + (charging ? "Plugged in" : "NOT plugged in") + " Chraging with " + (charging_usb ? "USB" : (charging_ac ? "AC" : "Nothing")) + " CurrentLevel is: " + currentLevel + "%.");
                }

                @Override
                public int getUSBDebounceTime() {
                    return getContext().getUSBDebounceTime();
                }

                @Override
                public boolean shouldIgnoreBatteryChangeEvent() {
                    // Battery change events are ignored unless the conformity setting enables
                    // starting when power is disconnected.
                    boolean ingore = !getContext().getConformity().isStartIfPowerDisconnected();
                    if (ingore) {
                        log.info("Ignoring BatteryState Changed intent because we are not in strict BGR mode.");
                    }
                    return ingore;
                }

                @Override
                public void inCharger() {
                    eventInCharger();
                }

                @Override
                public void outOfCharger() {
                    eventOutOfCharger();
                }

                @Override
                public void reportBatteryStatistics(float batteryLevel, int batteryScale, int batteryVoltage) {

                }
            });
            // Registering returns the current sticky intent. Processing it at once passes the
            // present charger state to the listener without waiting for a change.
            Intent batteryStatus = context.getAndroidContext().registerReceiver(batteryListener, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            batteryListener.processBatteryStatusIntent(batteryStatus);
        }

        if (usesEvent(EVENT_CORD_STATE)) {
			headphonesListener = new HeadphonesReceiver(this);
			context.getAndroidContext().registerReceiver(headphonesListener, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		}

        if (usesEvent(EVENT_SENSOR_EVENTS)) {
            // The shared service is reset before one is obtained with this handler as its
            // listener; stopEventListeners resets it again after stopping it.
            MovementDetectionService.resetService();
            sensorDetectionService = MovementDetectionService.getOrCreateServiceWith(context.getConfig(), this);
            sensorDetectionService.reloadConfiguration();
        }
        // The device-specific broadcast is sent only on this model and manufacturer;
        // stopEventListeners sends the matching one.
        if (usesEvent(EVENT_HARDWARE_PANIC_BUTTON) && Build.MODEL.equals("M8") && Build.MANUFACTURER.equals("XUEBAO")) {
            context.getAndroidContext().sendBroadcast(new Intent("com.dfl.f034.keyServicec.close"));
        }
        if (usesEvent(EVENT_MANUAL_LIFECHECK)) {
            startLifecheckTask();
        }
    }

    private void startLifecheckTask() {

        ensureLifecheckTaskStopped();

        // The interval is configured in minutes and the pre-alert time in seconds.
        int intervalInSeconds = context.getConfig().getManualLifecheckInterval() * 60;
        int preAlertTime = context.getConfig().getValviRoPreAlertTime(BackgroundAlertType.MANUAL_LIFECHECK);

        // one-time task that fires the pre-alert time before the interval ends
        int stopTime = intervalInSeconds - preAlertTime <= 0 ? preAlertTime + 5 : intervalInSeconds;
        // The delay is (interval − preAlert) seconds; for example 30 min and 60 s give 1740 s.
        // When the pre-alert time is at least the interval, stopTime is preAlert + 5, so the task
        // fires after 5 s.
        lifecheckTask = Timing.createOnetimeTask(stopTime * 1000 - preAlertTime * 1000, new Runnable() {
            @Override
            public void run() {
                eventLifecheckRequired();
            }
        }, true);
    }

    protected boolean usesEvent(int eventFlag) {
        // True only when every bit of the flag is set; with a mask of 5, usesEvent(4) is true and
        // usesEvent(2) is false.
        return (eventsInUse & eventFlag) == eventFlag;
    }

    public void doOnLeave() {
        stopEventListeners();
    }

    /**
     * Each part is null-checked and cleared, so a second call only repeats the device broadcast.
     * That broadcast is sent on the matching model whatever the mask holds.
     */
    protected void stopEventListeners() {
        if (batteryListener != null) {
            context.getAndroidContext().unregisterReceiver(batteryListener);
            batteryListener = null;
        }
		if (headphonesListener != null) {
			context.getAndroidContext().unregisterReceiver(headphonesListener);
			headphonesListener = null;
		}
        if (sensorDetectionService != null) {
            sensorDetectionService.stop();
            MovementDetectionService.resetService();
            sensorDetectionService = null;
        }
        if (Build.MODEL.equals("M8") && Build.MANUFACTURER.equals("XUEBAO")) {
            context.getAndroidContext().sendBroadcast(new Intent("com.dfl.f034.keyServicec.open"));
        }
        ensureLifecheckTaskStopped();
    }

    private void ensureLifecheckTaskStopped() {
        if (lifecheckTask != null) {
            lifecheckTask.cancel();
            lifecheckTask = null;
        }
    }

    public void eventOutOfCharger() {
        log.debug("Event OutOfCharger not handled by " + this);
    }
    public void eventInCharger() {
        log.debug("Event InCharger not handled by " + this);
    }

    public void eventLifecheckRequired() {
        log.debug("Event LifecheckRequired not handled by " + this);
    }
    public void eventLifecheckConfirmed() {
        // Confirming cancels the pending timer and starts a full new interval.
        if (usesEvent(EVENT_MANUAL_LIFECHECK)) {
            // restart the lifeCheck alert
            startLifecheckTask();
        }
    }

    public void eventSoftwarePanicButtonPressed() {
        log.debug("Event SoftwarePanicButtonPressed not handled by " + this);
    }
    public void eventHardwarePanicButtonPressed() {
        log.debug("Event HardwarePanicButtonPressed not handled by " + this);
    }
    public void eventTriggerCordAlertAfterActiveCall() { log.debug("Event eventTriggerCordAlertAfterActiveCall not handled by " + this); }

    public void doStateInBackgroundThread() {
    }

    protected ValviRoState waitForNextStateSet(Thread backgroundThread) {
        try {
            log.debug("Waiting for the next state to be signalled");
            // Blocks until setNextState signals. The worker is then interrupted so that sleeps in
            // a subclass's loop end early.
            nextStateAvailable.waitOne();
            nextStateAvailable.reset();
            log.debug("Next state was signalled");
            backgroundThread.interrupt(); // just to make sure it ends... should theoretically not need this!
        } catch (InterruptedException e) {
            log.error("Waiting for the next state was interrupted!");
        }
        // On an interrupt, nextState may still be null, and null is returned to the caller.
        if (nextState == null) {
            log.error("Next state was signalled(or Thread interrupted) but no actual state was set...");
        }
        return nextState;
    }
    protected void setNextState(ValviRoState newNextState) {
        // A second request is logged but still overwrites the state; nothing in this class clears
        // nextState.
        if (nextState != null) {
            log.error("Tried to set the next state to " + newNextState + " when it was already set to " + nextState);
        }
        nextState = newNextState;
        nextStateAvailable.set();
    }

    public void eventStopStateMachine() {
        log.info("External STOP Request, we set the next state to EXIT");
        this.setNextState(ValviRoState.EXIT);
    }

    public void doOnEnter() {
    }

    public void eventUserStart(ValviroStartReason reason, boolean causeIsUserAction) {
        log.debug("Event UserStart " + reason + " not handled by " + this);
    }
    public void eventUserStop() {
        log.debug("Event UserStop not handled by " + this);
    }
    public void cancelPreAlert() {
        log.debug("Event cancelPreAlert not handled by " + this);
    }
    public void cancelPreAlertStarted(int preAlertTime, long alertTimestamp) {
        log.debug("Event cancelPreAlertStarted not handled by " + this);
    }
    public void cancelPreAlertStopped() {
        log.debug("Event cancelPreAlertStopped not handled by " + this);
    }

    /**
     * Placeholder handler with a null context; running its state work throws, and it reports no UI
     * state.
     */
    public static final ValviRoStateHandler NULL_HANDLER = new ValviRoStateHandler(null) {
        @Override
        public void doStateInBackgroundThread() {
            throw new RuntimeException("cannot doState of the NULL_HANDLER!");
        }

        @Override
        public void doOnLeave() {
            super.doOnLeave();
        }

        @Override
        public void doOnEnter() {
            super.doOnEnter();
        }

        @Override
        public UIState getCurrentUIState() {
            return null;
        }
    };

    public ValviRoContext getContext() {
        return context;
    }

    public ValviRoUserInteraction getUI() {
        return context.getUI();
    }

    protected void technicalProblem(String techMessage) {
        // The message is stored before the signal, so it is already in the context when the
        // waiting thread resumes.
        getContext().setTechnicalProblem(techMessage);
        setNextState(ValviRoState.TECHNICAL_PROBLEM);
    }

    @Override
    public void eventCordIn() {
        log.debug("Event CordIn not handled by " + this);
    }
    @Override
    public int getCordDebounceTime() {
        return getContext().getCordDebounceTime();
    }

    @Override
    public void eventCordOut() {
        log.debug("Event CordOut not handled by " + this);
    }

    public void eventConfigChanged() {
        log.debug("Event ConfigChanged not handled by " + this);
    }

    @Override
    public void noMovementConditionStatus(boolean conditionTrue) {
        log.debug("Event MovementConditionStatus not handled by " + this);
    }

    @Override
    public void escapeConditionStatus(boolean conditionTrue) {
        log.debug("Event ConditionStatus not handled by " + this);
    }

    @Override
    public void manDownConditionStatus(boolean conditionTrue) {
        log.debug("Event DownConditionStatus not handled by " + this);
    }

    public void setEventsUsed(int eventsFlag) {
        eventsInUse = eventsFlag;
    }

    public boolean handlesPanicButtonEvents() {
        return usesEvent(EVENT_HARDWARE_PANIC_BUTTON);
    }

    public void eventEnterUnsupervised(int unsupervisedTime) {
        log.debug("Event eventEnterUnsupervised not handled by " + this);
    }

    public void eventExitUnsipervised() {
        log.debug("Event eventExitUnsipervised not handled by " + this);
    }

	public boolean consumeHarwareSOSButtonPress() {
		log.debug("Event consumeHarwareSOSButtonPress not handled by " + this);
		return false;
	}

    public UIState getCurrentUIState() {
        return uiState;
    }

    protected void updateUIState(UIState newState) {
        // Assigned before the refresh, because the UI reads it back through getCurrentUIState.
        uiState = newState;
        getUI().updateUI(getContext().getAndroidContext());
    }

    public IMovementDetector.SensorValues getCurrentSensorValues() {
        // Null when sensor events are not in use or the service has already been stopped.
        return (sensorDetectionService != null) ? sensorDetectionService.getCurrentSensorValues() : null;
    }

    protected void clearAccelerometerSensorHistory() {
        if (sensorDetectionService == null) return;
        sensorDetectionService.clearHistory();
    }

    public void eventServerSideValviroState(ValviroServerState serverState, boolean alertActive, boolean activeAlarmTriggered, boolean audioNotificationActive) {
        switch (serverState) {
            case IN_SERVICE:
                // Server-side states only cause a transition when no alert is active locally;
                // OUT_OFF_DUTY also requires that no active alarm was triggered.
                if (!alertActive) this.setNextState(ValviRoState.IN_SERVICE);
                else log.info("Cant't switch to to state 'IN_SERVICE' - Alert is active");
                break;
            case OUT_OFF_DUTY:
                if (!alertActive && !activeAlarmTriggered) this.setNextState(ValviRoState.STAND_BY);
                else log.info("Cant't switch to to state 'STAND_BY' - Alert is active");
                break;
            case ALERT_ACTIVE:
                if (!alertActive) {
                    // Marks the alert as server-triggered in the context before moving to the
                    // loudspeaker call state.
                    context.setServersideActiveTriggered(true);
                    this.setNextState(ValviRoState.LOUD_SPEAKER_PHONE_CALL);
                }
                else log.info("No need to transition to active alert state because we are already there!");
                break;
        }
    }

}
