package valviro;

import app.valviro.BaseState;
import app.braderel.SelfTestStep;
import app.braderel.SupervisionTask;

import java.util.HashMap;
import java.util.Map;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

/**
 * Runs the handler of the current state on a thread until the EXIT state is reached.
 **/

public abstract class StateMachine {

    /**
     * Logs through the shared LoggerFactory2 logger for this class.
     */
    private static final Logger2 log = LoggerFactory2.getLogger(StateMachine.class);

    protected SelfTestStep lastState;

    protected SelfTestStep currentState;

    /**
     * Keys are SelfTestStep values and values are BaseState handlers; a step without an entry is
     * served by BaseState.NULL_HANDLER.
     */
    protected Map stateHandlers = new HashMap<>();

    protected volatile boolean running;

    protected Object stateLock = new Object();

    protected StateListener listener;

    /**
     * Interface to notify the app on state changes.
     */
    public interface StateListener {
        void onStateChanged(SelfTestStep state);
    }

    /**
     * @return the answer of the current state handler, false without a handler.
     */
    public boolean consumeSosButtonPress() {
        // getHandler falls back to NULL_HANDLER, so an unregistered state answers through that
        // handler.
        BaseState handler = getHandler(currentState);
        if (handler != null) {
            return handler.consumeSosButtonPress();
        } else {
            return false;
        }
    }

    /**
     * True forwards onCordOut and false forwards onCordIn to the handler of the current state.
     */
    public void onCordChanged(boolean cordOut) {
        BaseState handler = getHandler(currentState);
        if (cordOut) {
            handler.onCordOut();
        } else {
            handler.onCordIn();
        }
    }

    /**
     * Runs the state machine on a new thread.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StateMachine.this.run();
            }
        }).start();
    }

    /**
     * Runs the states until the EXIT state is reached.
     */
    public void run() {
        // Set on the worker thread so the polling in startAndWait can see the start; cleared at
        // the end even after an exception, because the catch comes first.
        running = true;
        try {
            log.debug("Starting StateMachine.");
            onEnter();
            // The first state is entered here because transitionTo only calls onEnter when the
            // state actually changes.
            getHandler(currentState).onEnter();
            if (listener != null) listener.onStateChanged(currentState);

            while (currentState != SelfTestStep.EXIT) {
                log.debug("Doing State " + currentState);
                // A handler returning its own state runs again without onExit or onEnter.
                SelfTestStep target = getHandler(currentState).runState();
                transitionTo(target);
            }
            onExit();
            log.debug("Exiting StateMachine.");
        } catch (Exception e) {
            log.error("Uxecpected Excveption in State-Machine", e);
        }
        running = false;
    }

    /**
     * Starts the state machine and waits until it runs.
     */
    public synchronized void startAndWait() {
        // A second call while running returns at once.
        if (isRunning()) {
            return;
        }

        start();

        // Polls 11 times at 100 ms, about 1.1 s, before giving up; on timeout the flag is forced
        // false but the thread is not stopped.
        int counter = 0;
        while (!isRunning()) {
            if (counter > 10) {
                running = false;
                log.error("Timeout while starting the state machine");
                break;
            } else {
                counter++;
                try {
                    wait(100);
                } catch (InterruptedException e) {
                    log.error("Exception while waiting for start of the state machine", e);
                }
                log.debug("waiting for Start of State machine");
            }
        }
    }

    /**
     * Asks the state machine to stop and waits until it has stopped.
     */
    public synchronized void stopAndWait() {
        if (!isRunning()) {
            return;
        }

        // requestStop is sent again on every 100 ms poll; after 11 polls waiting ends and running
        // stays as run leaves it.
        int counter = 0;
        while (isRunning()) {
            if (counter > 10) {
                log.error("Timeout while stopping the state machine");
                break;
            } else {
                requestStop();
                counter++;
                try {
                    wait(100);
                } catch (InterruptedException e) {
                    log.error("Exception while waiting for Stop of the state machine", e);
                }
                log.debug("waiting for Stop of State machine");
            }
        }
    }

    /**
     * True forwards a software panic press and false a hardware panic press.
     */
    public void onPanicButtonPressed(boolean softwarePanic) {
        BaseState handler = getHandler(currentState);
        if (softwarePanic) {
            handler.onSoftwarePanicButtonPressed();
        } else {
            handler.onHardwarePanicButton();
        }
    }

    public void requestStop() {
        getHandler(currentState).onExternalStop();
    }

    public void onCordAlertAfterActiveCall() {
        getHandler(currentState).onCordAlertAfterActiveCall();
    }

    /**
     * @return the current task, null if the state machine is not running.
     */
    public SupervisionTask getCurrentInfo() {
        if (!isRunning()) {
            return null;
        }
        return getHandler(currentState).getCurrentTask();
    }

    /**
     * @param _state the state asking for
     * @return the state handler, or the null handler if none is registered.
     */
    protected BaseState getHandler(SelfTestStep _state) {
        BaseState result;
        if (stateHandlers.containsKey(_state)) {
            result = (BaseState) stateHandlers.get(_state);
        } else {
            result = BaseState.NULL_HANDLER;
        }
        return result;
    }

    public boolean isFlagSet() {
        if (getHandler(currentState) != null) {
            return getHandler(currentState).hasStrictFlag();
        } else {
            return false;
        }
    }

    /**
     * @return if the state machine is currently running.
     */
    protected boolean isRunning() {
        return running;
    }


    protected void onExit() {
        //nothing here
    }

    protected void onEnter() {
        //nothing here
    }

    /**
     * Sets the listener of the state machine.
     *
     * @param listener
     */
    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * @param _targetState the new state to set
     * @return the old state, or the current one if nothing changed.
     */
    protected SelfTestStep transitionTo(SelfTestStep _targetState) {
        // Under stateLock the old handler exits before the new one enters, and the listener is
        // told only after onEnter has run.
        synchronized (stateLock) {
            SelfTestStep result;
            if (currentState != _targetState) {
                log.info("Transfering from " + currentState + " to " + _targetState + ". LastState was " + lastState);

                // lastState changes only on a real transition, so it always differs from
                // currentState.
                lastState = currentState;
                currentState = _targetState;

                getHandler(lastState).onExit();
                getHandler(currentState).onEnter();
                if (listener != null) listener.onStateChanged(currentState);

                result = lastState;
            } else {
                log.info("No need to run anything, because we are already in " + _targetState);
                result = currentState;
            }
            return result;
        }
    }
}
