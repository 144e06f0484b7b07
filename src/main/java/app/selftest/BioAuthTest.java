/*
 * Runs the biometric-authentication self-test step. It shows an alert task whose callbacks drive
 * the step, then blocks for up to 10 seconds on a latch. The task's trigger() releases that latch,
 * and the step then advances the UI and moves to its linked next state. trigger(String) fails the
 * step with the given text, and a timeout fails it with the bio-auth failure text.
 */
package app.selftest;

import app.braderel.SelfTestStep;
import app.braderel.SupervisionTask;
import app.movement2.MovementDetector;
import app.diagnostics.ValueLatch;

public class BioAuthTest extends SelfTestState {
    private ValueLatch pendingWait;

    protected BioAuthTest(SelfTestController controller, int index) {
        super(controller, index, SelfTestStep.SELF_TEST_BIO_AUTH);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Drops any latch left from an earlier run, so each run has no latch until doState creates
        // one.
        pendingWait = null;
    }

    @Override
    public void doState() {
        this.setCurrentTask(new SupervisionTask.TriggeredAlertBase(SelfTestStep.SELF_TEST_BIO_AUTH,
                this.texts.selfTestBioAuthText(), context.isActiveFlag(), getContext2().getDeviceSettings(),
                index, controller.getLastIndex(), context.getStartReason()) {
            @Override
            public MovementDetector.DetectionState getListener() {
                return getAlertStatus();
            }
            @Override
            public boolean isRunning() {
                return false;
            }
            @Override
            public void start() {
                stopSelfTest();
            }
            @Override
            public void stop() {
                skipSelfTest();
            }
            @Override
            public void trigger() {
                pendingWait.signal();
            }
            @Override
            public void trigger(String errorText) {
                fail(errorText);
            }
        });
        ValueLatch valueLatch = new ValueLatch(false);
        pendingWait = valueLatch;
        try {
            // The wait succeeds within 10000 ms only if the task's trigger() released the latch;
            // an interrupt ends the step without failing it.
            if (valueLatch.awaitReady(10000)) {
                getUiController().nextState();
                completeState();
                return;
            }
        } catch (InterruptedException e) {
            return;
        }
        fail(this.texts.selfTestBioAuthFailedText());
    }
}
