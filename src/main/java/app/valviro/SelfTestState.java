/*
 * Runs the device self test. onEnter builds a SelfTestController from the configured features, and
 * doState runs it on the background thread and maps its final status to the next step. Hardware
 * and user events are forwarded to the controller while it exists. Several callbacks stop the
 * controller and drop the field, so doState works on a local copy. Bit 1 keeps the battery
 * receiver running during the test.
 */
package app.valviro;

import android.util.Log;

import app.config.AppConfig;
import app.braderel.SelfTestStep;
import app.braderel.SupervisionTask;
import app.selftest.SelfTestController;
import valviro.ValviRoManager;
import app.diagnostics.Timing2;

public class SelfTestState extends BaseState {

    private SelfTestController selfTestRunner;

    public SelfTestState(ValviRoManager context) {
        super(context, 1, SelfTestStep.SELF_TEST);
    }


    @Override
    public void onSoftwarePanicButtonPressed() {
        selfTestRunner.onPanicButtonPressed(true);
    }


    @Override
    public void onExternalStop() {
        if (selfTestRunner != null) {
            selfTestRunner.stopAndWait();
            selfTestRunner = null;
        }
        super.onExternalStop();
    }

    @Override
    public void onUserStop() {
        AppConfig settings = context.getSettings();
        // A user stop ends the running test only when on route; no next state is set here.
        if ((settings.isOnRoute() || settings.isOnAndOnRoute()) && selfTestRunner != null) {
            selfTestRunner.stopAndWait();
            selfTestRunner = null;
        }

    }

    @Override
    public SupervisionTask getCurrentTask() {
        if (selfTestRunner == null) {
            return null;
        }
        return selfTestRunner.getCurrentInfo();
    }

    /**
     * Strictness comes from the running controller instead of bit 8, and is false once the
     * controller is gone.
     */
    @Override
    public boolean hasStrictFlag() {
        return selfTestRunner != null && selfTestRunner.isFlagSet();
    }

    @Override
    public boolean consumeSosButtonPress() {
        // fetch the event and return
        return selfTestRunner != null && selfTestRunner.consumeSosButtonPress();
    }

    @Override
    public void onEnter() {
        final AppConfig settings = context.getSettings();
        selfTestRunner = new SelfTestController(context,
                context.needsHardwarePanicButtonEvents(),
                settings.isCordConfigured(),
                settings.isManDownConfigured(),
                settings.isNoMovementConfigured() || (settings.isManDownConfigured() && settings.isCombineManDown()),
                settings.isEscapeConfigured(),
                settings.isAnyLocalizationEnabled(),
                settings.isBiometricAuthenticationEnabled(AppConfig.BiometricType.ValviRo, false)


        );
        getUiController().showNotification(4);
    }

    @Override
    public void doState() {
        Log.e("ABCDE", "getContext().getConformity().shouldSkipSelfCheckBecauseRecentlyDone(): " + getContext2().getDeviceSettings().isBlocking());
        // When the device settings report blocking, the test is skipped and supervision starts
        // directly, without storing a new self-check timestamp.
        if (getContext2().getDeviceSettings().isBlocking()) {
            Log.e("ABCDE", "shouldSkipSelfCheckBecauseRecentlyDone");
            setNextState(SelfTestStep.STARTING_SUPERVISION);
            return;
        } else {
            Log.e("ABCDE", "not shouldSkipSelfCheckBecauseRecentlyDone!!!!!!!!!!!!!!!!!");
        }

        getUiController().showUi(getContext2().getContext());

        // A local copy, because onExternalStop, onUserStop or onInCharger may null the field from
        // another thread while run() blocks.
        final SelfTestController runner = selfTestRunner;
        runner.run();

        SelfTestController.Status result = runner.getStatus();

        // STOPPED releases the UI and returns to STAND_BY. SUCEESS and SKIPPED both start
        // supervision, but only SUCEESS stores the timestamp. Any other status fails with the
        // manager's current status label.
        if (SelfTestController.Status.STOPPED.equals(result)) {
            getUiController().release();
            setNextState(SelfTestStep.STAND_BY);
            return;
        } else if (SelfTestController.Status.SUCEESS.equals(result) || SelfTestController.Status.SKIPPED.equals(result)) {
            // Persist last self-check
            if (SelfTestController.Status.SUCEESS.equals(result)) {
                context.getSettings().setSelfCheckTimestamp(Timing2.nanoTime());
            }

            setNextState(SelfTestStep.STARTING_SUPERVISION);
        } else {
            fail(texts.getSelfTestFailure(context.getStatusLabel()));
            return;
        }
    }

    @Override
    public void onCordIn() {
        // Cord in is passed to the controller as false, and cord out as true.
        selfTestRunner.onCordChanged(false);
    }

    @Override
    public void onCordOut() {
        selfTestRunner.onCordChanged(true);
    }

    @Override
    public void onHardwarePanicButton() {
        selfTestRunner.onPanicButtonPressed(false);
    }

    @Override
    public void onInCharger() {
        // Returning to the charger stops the test only when the device settings require location.
        if (context.getDeviceSettings().isLocationRequired() && selfTestRunner != null) {
            // when in strict BGR mode we have returned into the cradle
            selfTestRunner.stopAndWait();
            selfTestRunner = null;
        }
    }
}
