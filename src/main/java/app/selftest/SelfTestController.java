/*
 * State machine that runs the enabled self-test steps one after another. The constructor registers
 * one SelfTestState handler per step and links each to the next, ending at EXIT. On entry, onEnter
 * swaps out the no-movement alert settings and starts a movement detection service with this
 * controller as its listener. Detection callbacks are then forwarded to the handler of the current
 * state. onExit stops detection and restores the saved settings, and status records the outcome
 * set by the stop, skip and technical-problem paths.
 */
package app.selftest;

import app.valviro.BaseState;
import app.braderel.SelfTestStep;
import app.movement2.DetectionListener;
import app.movement2.MovementDetectionService;
import app.movement2.MovementDetector;
import connection.AlertType;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import valviro.ValviRoManager;
import valviro.StateMachine;

public class SelfTestController extends StateMachine implements DetectionListener
{
    private static final Logger2 logger = LoggerFactory2.getLogger(SelfTestController.class);

    /**
     * Starts as SUCEESS and is overwritten by requestStop, stopAndWait, skipCurrentTest or a
     * TECHNICAL_PROBLEM transition.
     */
    private Status status;
    private ValviRoManager platform;
    private MovementDetectionService runner;
    /**
     * Saved in onEnter and written back in onExit.
     */
    private boolean alertsWereEnabled;
    private String savedAlert;

    public SelfTestController(
            ValviRoManager platform,
            boolean panicButton,
            boolean cord,
            boolean manDown,
            boolean noMovement,
            boolean escape,
            boolean localization,
            boolean bioAuth)
    {
        this.platform = platform;
        status = Status.SUCEESS;
        logger.debug("Selftesting app permissions");

        // every added test is linked behind the previous one, the first one stays the start state
        SelfTestStep step = SelfTestStep.SELF_TEST_PERMISSIONS;
        stateHandlers.put(step, new PermissionsTest(this, 1));
        // linkState sets the previous handler's next step; with no previous handler it only
        // returns the new step, which becomes previous for the next block.
        SelfTestStep previous = linkState(null, step);
        // Once the first block has set lastState, each later block resets step to it, so
        // currentState and lastState keep the first step as the start state.
        if (lastState != null)
        {
            step = lastState;
        }
        currentState = step;
        lastState = step;

        logger.debug("Selftesting connection");
        step = SelfTestStep.SELF_TEST_CONNECTION;
        stateHandlers.put(step, new ConnectionTest(this, 1));
        previous = linkState(previous, step);
        if (lastState != null)
        {
            step = lastState;
        }
        currentState = step;
        lastState = step;
        // Permissions and connection both use index 1, and the next index is 2, or 3 when bio auth
        // takes 2. With bio auth, panic and cord enabled, panic gets 3 and cord gets 4.
        int i = 2;
        if (bioAuth)
        {
            logger.debug("Selftesting bio auth");
            step = SelfTestStep.SELF_TEST_BIO_AUTH;
            stateHandlers.put(step, new BioAuthTest(this, 2));
            previous = linkState(previous, step);
            if (lastState != null)
            {
                step = lastState;
            }
            currentState = step;
            lastState = step;
            i = 3;
        }
        if (panicButton)
        {
            logger.debug("Selftesting panicButton");
            step = SelfTestStep.SELF_TEST_PANIC_BUTTON;
            stateHandlers.put(step, new PanicButtonTest(this, i));
            previous = linkState(previous, step);
            if (lastState != null)
            {
                step = lastState;
            }
            currentState = step;
            lastState = step;
            i++;
        }
        if (cord)
        {
            logger.debug("Selftesting cord");
            step = SelfTestStep.SELF_TEST_CORD;
            stateHandlers.put(step, new CordTest(this, i));
            previous = linkState(previous, step);
            if (lastState != null)
            {
                step = lastState;
            }
            currentState = step;
            lastState = step;
            i++;
        }
        if (manDown)
        {
            logger.debug("Selftesting manDown");
            step = SelfTestStep.SELF_TEST_MAN_DOWN;
            stateHandlers.put(step, new ManDownTest(this, i));
            previous = linkState(previous, step);
            if (lastState != null)
            {
                step = lastState;
            }
            currentState = step;
            lastState = step;
            i++;
        }
        if (noMovement)
        {
            logger.debug("Selftesting noMovement");
            step = SelfTestStep.SELF_TEST_NO_MOVEMENT;
            stateHandlers.put(step, new NoMovementTest(this, i));
            previous = linkState(previous, step);
            if (lastState != null)
            {
                step = lastState;
            }
            currentState = step;
            lastState = step;
            i++;
        }
        if (escape)
        {
            logger.debug("Selftesting escape");
            step = SelfTestStep.SELF_TEST_ESCAPE;
            stateHandlers.put(step, new EscapeTest(this, i));
            previous = linkState(previous, step);
            if (lastState != null)
            {
                step = lastState;
            }
            currentState = step;
            lastState = step;
            i++;
        }
        if (localization)
        {
            logger.debug("Selftesting localization");
            step = SelfTestStep.SELF_TEST_LOCALIZATION;
            stateHandlers.put(step, new LocalizationTest(this, i));
            previous = linkState(previous, step);
            if (lastState != null)
            {
                step = lastState;
            }
            currentState = step;
            lastState = step;
        }
        // The last enabled step continues to EXIT.
        linkState(previous, SelfTestStep.EXIT);
        if (stateHandlers.isEmpty())
        {
            logger.warn("There are no self-testing states to process, just exit.");
            currentState = SelfTestStep.EXIT;
            lastState = SelfTestStep.EXIT;
        }
        else
        {
            logger.debug("self-testing " + stateHandlers.size() + " elements.");
        }
    }

    @Override
    public void setMovementAlert(boolean enabled)
    {
        // Detection events reach only the handler of the current state; handlers of other states
        // never see them.
        BaseState baseState = getHandler(currentState);
        if (baseState instanceof SelfTestState)
        {
            ((SelfTestState) baseState).setMovementAlert(enabled);
        }
    }

    @Override
    public boolean usesPreAlert()
    {
        return false;
    }

    @Override
    public void setNoMovementAlert(boolean enabled)
    {
        BaseState baseState = getHandler(currentState);
        if (baseState instanceof SelfTestState)
        {
            ((SelfTestState) baseState).setNoMovementAlert(enabled);
        }
    }

    @Override
    synchronized public void stopAndWait()
    {
        status = Status.STOPPED;
        // Status is set before delegating, so the stopped status is in place before the machine
        // stops.
        super.stopAndWait();
    }

    @Override
    public void requestStop()
    {
        status = Status.STOPPED;
        super.requestStop();
    }

    @Override
    public void setManDownAlert(boolean horizontal, boolean vertical, boolean prealert)
    {
        BaseState baseState = getHandler(currentState);
        if (baseState instanceof SelfTestState)
        {
            ((SelfTestState) baseState).setManDownAlert(horizontal, vertical, prealert);
        }
    }

    @Override
    protected void onExit()
    {
        // runner is created in onEnter, so onEnter must have run first; detection stops before the
        // saved settings are written back.
        runner.stopDetection();
        super.onExit();
        platform.getSettings().setCombineManDownWithNoMovement(alertsWereEnabled);
        platform.getSettings().setAlertConfig(AlertType.NO_MOVEMENT, savedAlert);
    }

    @Override
    protected void onEnter()
    {
        super.onEnter();
        alertsWereEnabled = platform.getSettings().isCombineManDown();
        savedAlert = platform.getSettings().getAlertConfig(AlertType.NO_MOVEMENT);
        // The no-movement alert config is replaced with a placeholder only when man-down combining
        // was on; combining is then switched off in either case.
        if (alertsWereEnabled)
        {
            platform.getSettings().setAlertConfig(AlertType.NO_MOVEMENT, "-1\u00a6Dummyalert while Testing Sensor");
        }
        platform.getSettings().setCombineManDownWithNoMovement(false);
        // Resets the detection service, then gets a fresh instance registered to this controller
        // and restarts it, so its events drive the steps.
        MovementDetectionService.reset();
        runner = MovementDetectionService.getInstance(platform.getSettings(), this);
        runner.restartDetection();
    }

    @Override
    protected SelfTestStep transitionTo(SelfTestStep id)
    {
        // A technical problem ends the whole run: status becomes ERROR and the machine goes
        // straight to EXIT.
        if (id == SelfTestStep.TECHNICAL_PROBLEM)
        {
            status = Status.ERROR;
            return super.transitionTo(SelfTestStep.EXIT);
        }
        return super.transitionTo(id);
    }

    public ValviRoManager getPlatform()
    {
        return platform;
    }

    public MovementDetector.DetectionState getRunnerState()
    {
        // Null until onEnter creates the runner.
        return runner == null ? null : runner.getDetectionState();
    }

    public Status getStatus()
    {
        return status;
    }

    public int getLastIndex()
    {
        // Returns the handler count minus one, which matches the index of the last step:
        // permissions, connection, bio auth and panic have indexes 1, 1, 2 and 3, and this returns
        // 3.
        return stateHandlers.size() - 1;
    }

    /**
     * Reloads the runner's config if a runner exists; steps reach this through abortTest.
     */
    public void stopRunner()
    {
        if (runner != null)
        {
            runner.reloadConfig();
        }
    }

    protected SelfTestStep linkState(SelfTestStep baseId, SelfTestStep other)
    {
        // baseId must already have a handler in stateHandlers, which holds because each block adds
        // its handler before linking.
        if (baseId != null)
        {
            ((SelfTestState) getHandler(baseId)).setCurrentState(other);
        }
        return other;
    }

    public void skipCurrentTest()
    {
        if (getPlatform().getDeviceSettings().isSkippable())
        {
            status = Status.SKIPPED;
            // Calls the superclass directly so the overridden requestStop does not replace SKIPPED
            // with STOPPED; on a non-skippable device nothing happens.
            super.requestStop();
        }
    }

    public enum Status
    {
        STOPPED, SKIPPED, SUCEESS, ERROR
    }
}
