package ch.welvemex.novaalert.devices;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.AdminReceiver;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.knox.KnoxSettingsFragment;
import knox.KnoxController;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 22: the Knox settings screen asks the stand-in Knox SDK for the licence, which refuses it. */
@RunWith(RobolectricTestRunner.class)
public class KnoxSettingsTest {
    private AppSession app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    @Test
    public void theRefusedLicenceIsShownAndStaysInactive() throws Exception {
        app = AppSession.start("alice", "secret1", "KPE_LICENSE", "KEY-FROM-SERVER", "CAN_SEE_KPE_SETTINGS", "true");
        assertTrue(AppSession.await(() -> !MobileClientApplication.getStartedInstance().getAppSettings().getKpeLicense().isEmpty()));
        assertTrue("Knox is found at start", KnoxController.isKnoxAvailable());
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(context, AdminReceiver.class));

        Fragment shown = app.open(R.id.action_knox_container);
        assertTrue(shown instanceof KnoxSettingsFragment);
        TextView button = shown.requireView().findViewById(R.id.license_button);
        assertEquals(app.activity.getString(R.string.kpe_activate_license), button.getText().toString());
        Screens.tap(button);
        TextView status = shown.requireView().findViewById(R.id.status_text);
        assertTrue(AppSession.await(() -> status.getVisibility() == View.VISIBLE));
        assertTrue(status.getText().toString(), status.getText().toString().startsWith("Knox licence activation failed"));
        assertFalse(KnoxController.getInstance().isLicenseActive());
        assertEquals(View.GONE, shown.requireView().findViewById(R.id.kiosk_mode_layout).getVisibility());
    }

    @Test
    public void withoutALicenceKeyTheSettingsStayHidden() throws Exception {
        app = AppSession.start("alice", "secret1");
        Fragment shown = app.open(R.id.action_knox_container);
        Screens.settle();
        assertEquals(View.GONE, shown.requireView().findViewById(R.id.settings_layout).getVisibility());
        assertEquals(View.VISIBLE, shown.requireView().findViewById(R.id.unavailable_text).getVisibility());
    }
}
