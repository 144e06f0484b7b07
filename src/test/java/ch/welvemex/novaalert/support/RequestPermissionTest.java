package ch.welvemex.novaalert.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.testing.ServiceHost;
import ch.welvemex.novaalert.ui.RequestPermissionActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The permission request activity, started the way the record dialog starts it, reports the user's answer. */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionTest {

    @After
    public void stop() {
        ServiceHost.stopApplication();
    }

    @Test(timeout = 60000)
    public void theAnswerIsBroadcastAndTheActivityCloses() {
        Context context = RuntimeEnvironment.getApplication();
        List<Boolean> answers = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                answers.add(intent.getBooleanExtra(RequestPermissionActivity.EXTRA_GRANTED, false));
            }
        }, new IntentFilter(RequestPermissionActivity.ACTION_RESULT), Context.RECEIVER_NOT_EXPORTED);

        Intent start = new Intent(context, RequestPermissionActivity.class)
                .putExtra("RequestPermissionActivity.EXTRA_PERMISSION", Manifest.permission.RECORD_AUDIO)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RequestPermissionActivity activity = Robolectric.buildActivity(RequestPermissionActivity.class, start).setup().get();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);

        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Screens.settle();
        assertEquals(List.of(true), answers);
        assertTrue(activity.isFinishing());
    }
}
