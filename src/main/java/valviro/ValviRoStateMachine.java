package valviro;

import android.content.Context;
import android.os.Handler;

import app.alert.AlertApplication;
import app.braderel.DefaultStandard;
import app.braderel.SelfTestStep;
import app.braderel.StartReason;
import app.braderel.StrictBgrStandard;
import app.braderel.SupervisionTask;
import app.braderel.ValviRoConfigValidator;
import app.braderel.Vde0825Standard;
import app.config.AppConfig;
import ch.welvemex.mobile.com.xml.entities.DutyStatus;
import app.valviro.AlertingDoneState;
import app.valviro.ResetSupervisionState;
import app.valviro.SelfTestState;
import app.valviro.StandByState;
import app.valviro.StartingSupervisionState;
import app.valviro.StateHandler;
import app.valviro.TechnicalProblemState;
import app.valviro.TriggerAlertState;
import app.valviro.UserRequestStopState;
import app.valviro.ValviRoCallState;
import app.valviro.ValviRoSupervisor;
import app.valviro.WaitingForReinitializeState;
import connection.DeviceCallbacks;
import connection.EmptyDeviceListener;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

/**
 * The lone-worker supervision: maps each SelfTestStep to its state handler and forwards every
 * incoming event to the handler of the current state. All handlers share one ValviRoManager; the
 * notifier shows what the current state asks for and reads the current task through this machine.
 */
public class ValviRoStateMachine extends StateMachine implements StateHandler {

    static final Logger2 log = LoggerFactory2.getLogger(ValviRoStateMachine.class);

    private final DeviceCallbacks service;
    private final ValviRoManager manager;
    private final ValviRoNotifier notifier;
    private final EmptyDeviceListener configListener;

    public ValviRoStateMachine(Handler handler, Context context, DeviceCallbacks service, AppConfig settings) {
        this.service = service;
        // The notifier and the manager must exist before the handlers, since each handler is
        // constructed with the manager.
        notifier = new ValviRoNotifier(handler, context, this);
        manager = new ValviRoManager(context, service, notifier, settings);
        // The SELF_TEST_* sub-states and EXIT get no handler here: the self-test runs them.
        stateHandlers.put(SelfTestStep.STAND_BY, new StandByState(manager));
        stateHandlers.put(SelfTestStep.SELF_TEST, new SelfTestState(manager));
        stateHandlers.put(SelfTestStep.STARTING_SUPERVISION, new StartingSupervisionState(manager));
        stateHandlers.put(SelfTestStep.IN_SERVICE, new ValviRoSupervisor(manager));
        stateHandlers.put(SelfTestStep.TRIGGERING_ALERT, new TriggerAlertState(manager));
        stateHandlers.put(SelfTestStep.STOPPING_SUPERVIION_BECAUSE_ALERTING_DONE, new AlertingDoneState(manager));
        stateHandlers.put(SelfTestStep.LOUD_SPEAKER_PHONE_CALL, new ValviRoCallState(manager));
        stateHandlers.put(SelfTestStep.WAITING_FOR_REINITIALIZE, new WaitingForReinitializeState(manager));
        stateHandlers.put(SelfTestStep.STOPPING_SUPERVISION_ON_USER_REQUEST, new UserRequestStopState(manager));
        stateHandlers.put(SelfTestStep.TECHNICAL_PROBLEM, new TechnicalProblemState(manager));
        stateHandlers.put(SelfTestStep.RESET_SUPERVISION, new ResetSupervisionState(manager));

        // Every configuration change is passed to the current state, and with it the lone-worker
        // state the server holds for this user (__VALVIRO_STATE__ of its configuration).
        configListener = new EmptyDeviceListener() {
            @Override
            public void onFlagsChanged(boolean alertsEnabled, boolean locationEnabled, boolean bluetoothEnabled) {
                applyStandard();
                getHandler(currentState).onConfigChanged();
                onServerSideState(manager.getSettings().getValviRoState());
            }
        };
    }

    @Override
    protected void onEnter() {
        // Both fields are set before the first state is entered, so the machine starts in STAND_BY.
        lastState = SelfTestStep.STAND_BY;
        currentState = SelfTestStep.STAND_BY;
        applyStandard();
        // Stays registered while the machine runs; onExit removes it again.
        service.addListener(configListener);
    }

    @Override
    protected void onExit() {
        service.removeListener(configListener);
    }

    /**
     * Chooses the safety standard the configuration names, and checks the configuration against
     * it where the standard has rules: DGUV 112-139 when it is configured or the lone-worker mode is
     * STRICT_BGR, VDE 0825-11, otherwise the default standard.
     */
    private void applyStandard() {
        AppConfig settings = manager.getSettings();
        if ("DGUV112_139".equals(settings.getValviRoConformity()) || "STRICT_BGR".equals(settings.getValviRoMode())) {
            settings.setConformityViolations(new ValviRoConfigValidator(AlertApplication.getInstance().getMessages()).validate(settings));
            settings.setUserProfile(new StrictBgrStandard(settings));
        } else if ("VDE0825_11".equals(settings.getValviRoConformity())) {
            settings.setUserProfile(new Vde0825Standard(settings));
        } else {
            // No rules are checked on this path, so the stored violations are left as they were.
            settings.setUserProfile(new DefaultStandard(settings));
        }
    }

    public ValviRoNotifier getNotifier() {
        return notifier;
    }

    public SelfTestStep getCurrentState() {
        return currentState;
    }

    /**
     * The user (or the server, a route, an NFC tag) asks to start the supervision.
     */
    public void onUserStart(StartReason reason, boolean autoStart) {
        getHandler(currentState).onUserStart(reason, autoStart);
    }

    public void onUserStop() {
        getHandler(currentState).onUserStop();
    }

    public void onCancelPreAlert() {
        getHandler(currentState).onCancelPreAlert();
    }

    public void onCancelPreAlertStarted(int totalDuration, long relativeStamp) {
        getHandler(currentState).onCancelPreAlertStarted(totalDuration, relativeStamp);
    }

    public void onCancelPreAlertStopped() {
        getHandler(currentState).onCancelPreAlertStopped();
    }

    public boolean isOutOfService() {
        // A null current state also counts as out of service.
        return currentState == null || SelfTestStep.STAND_BY.equals(currentState)
                || SelfTestStep.STOPPING_SUPERVIION_BECAUSE_ALERTING_DONE.equals(currentState)
                || SelfTestStep.STOPPING_SUPERVISION_ON_USER_REQUEST.equals(currentState)
                || SelfTestStep.TECHNICAL_PROBLEM.equals(currentState) || SelfTestStep.EXIT.equals(currentState);
    }

    /**
     * The lone-worker state the server holds (a DutyStatus name; empty when the server sends none)
     * goes to the current state, with whether an alert is active, whether the supervision is
     * starting (start or self-test) and whether it is stopping.
     */
    public void onServerSideState(String serverState) {
        if (serverState == null || serverState.isEmpty()) {
            return;
        }
        DutyStatus status;
        try {
            status = DutyStatus.valueOf(serverState);
        } catch (IllegalArgumentException e) {
            log.warn("Unknown server-side lone-worker state " + serverState);
            return;
        }
        getHandler(currentState).onServiceStateChanged(status, isAlarmActive(), isStartingOrSelfTest(), isStopping());
    }

    private boolean isStartingOrSelfTest() {
        // SELF_TEST and each of its SELF_TEST_* sub-states.
        return SelfTestStep.STARTING_SUPERVISION.equals(currentState)
                || (currentState != null && currentState.name().startsWith("SELF_TEST"));
    }

    private boolean isStopping() {
        return SelfTestStep.STOPPING_SUPERVISION_ON_USER_REQUEST.equals(currentState)
                || SelfTestStep.STOPPING_SUPERVIION_BECAUSE_ALERTING_DONE.equals(currentState);
    }

    public boolean isAlarmActive() {
        // WAITING_FOR_REINITIALIZE also counts as an active alarm.
        return SelfTestStep.LOUD_SPEAKER_PHONE_CALL.equals(currentState)
                || SelfTestStep.TRIGGERING_ALERT.equals(currentState)
                || SelfTestStep.WAITING_FOR_REINITIALIZE.equals(currentState);
    }

    // StateHandler: what the notifier asks

    /**
     * A step of the supervision was passed (a self-test check, a triggered alert): the
     * acknowledgement tone.
     */
    @Override
    public void signalNextState() {
        notifier.playGuardedTone();
    }

    /**
     * The supervision runs as part of a route: its status is shown on the route screen.
     */
    @Override
    public boolean isReady() {
        AppConfig settings = manager.getSettings();
        // On-and-on-route counts as on route only while a route is active.
        return settings.isOnRoute() || (settings.isOnAndOnRoute() && service.isRouteActive());
    }

    /**
     * The route screen is active and in front (the service answers it as the controller asks
     * isRouteActivityActiveAndInForeground), so nothing else is brought to front.
     */
    @Override
    public boolean isAlive() {
        return service.isInteractive();
    }

    @Override
    public SupervisionTask getCurrentTask() {
        return getCurrentInfo();
    }
}
