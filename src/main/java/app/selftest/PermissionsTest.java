/*
 * Checks the overlay permission, which is required only when the device speaker is enabled. If the
 * permission is missing, the step requests it and polls once a second for about 30 seconds, then
 * completes or fails with the missing-permission text.
 */
package app.selftest;

import android.content.Context;
import android.provider.Settings;

import app.braderel.SelfTestStep;
import app.diagnostics.Timing2;

public class PermissionsTest extends SelfTestState
{
    protected PermissionsTest(SelfTestController controller, int index)
    {
        super(controller, index, SelfTestStep.SELF_TEST_PERMISSIONS);
    }

    public static boolean hasOverlayPermission(Context context)
    {
        return Settings.canDrawOverlays(context);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
    }

    @Override
    public void doState()
    {
        setCurrentTask(createAlert(SelfTestStep.SELF_TEST_PERMISSIONS, texts.selfTestPermissionsText(), context.isActiveFlag()));
        if (getContext2().getDeviceSettings().isSpeakerEnabled() && !hasOverlayPermission(getContext2().getContext()))
        {
            getContext2().requestOverlayPermission();
            // The deadline is measured from the request and checked only after each 1000 ms sleep,
            // so the loop can run a little past 30000 ms.
            long startTime = Timing2.currentTimeMillis();
            while (!hasOverlayPermission(getContext2().getContext()))
            {
                try
                {
                    Timing2.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag and leaves without completing or failing the
                    // step.
                    Thread.currentThread().interrupt();
                    return;
                }
                // An interrupt ends the step; otherwise the 30 second deadline ends the
                // loop.
                if (Timing2.currentTimeMillis() - startTime > 30 * 1000)
                {
                    break;
                }
            }

            // One last check catches a grant that arrived during the final sleep.
            if (!hasOverlayPermission(getContext2().getContext()))
            {
                fail(texts.permissionMissing(texts.overlayPermissionText()));
                return;
            }
        }
        completeState();
    }
}
