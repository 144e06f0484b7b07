/*
 * Checks the overlay permission when the conformity requires blocking the device during a call;
 * otherwise the step advances at once. If the permission is missing, it asks for it and polls once
 * a second for about 30 seconds. If the permission is still not granted, the step fails with a
 * missing-permission message.
 */
package ch.welvemex.novaalert.valviRo.states.selftest;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;

public class PermissionCheckState extends SelfTestStateHandler
{

    protected PermissionCheckState(SelfTestStateMachine machine, int currentStep)
    {
        super(machine, currentStep);
    }

    @Override
    public void doOnEnter()
    {
        super.doOnEnter();
    }

    /**
     * Before Android 6.0 (API 23) overlay drawing is granted at install, so the check reports true
     * there.
     */
    public static boolean isOverlayPermissionSet(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    @Override
    public void doStateInBackgroundThread()
    {
        updateUIState(createTextOnlyInfoState(ValviRoState.SELF_TEST_PERMISSIONS, messages.getCheckingAppPermissions(), context.isUserRequestedStart()));

        if (getContext().getConformity().shouldBlockDeviceDuringValviroCall())
        {
            if (!isOverlayPermissionSet(getContext().getAndroidContext()))
            {
                // Now try to ask for permission (on newer devices)
                getContext().askForBlockWhileLocalCallPermission();
                // We will now wait for some seconds (max 30) if the user decides to give permission.
                long endWaiting = Timing.currentMilliseconds() + 30000;
                while (!isOverlayPermissionSet(getContext().getAndroidContext()))
                {
                    try
                    {
                        Timing.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                    }
                    // The deadline is tested only after each one-second sleep, so the loop can run
                    // about a second past 30 seconds. A grant seen by the loop condition ends it
                    // early.
                    if (Timing.currentMilliseconds() - endWaiting > 0)
                    {
                        break;
                    }
                }
                // Checked once more because the loop may have ended at the deadline rather than on
                // a grant.
                if (!isOverlayPermissionSet(getContext().getAndroidContext()))
                {
                    technicalProblem(messages.getMissingRequiredPermission(messages.getOverlayPermission()));
                    return;
                }
            }
        }
        continueWithNextSelfTest();
    }
}
