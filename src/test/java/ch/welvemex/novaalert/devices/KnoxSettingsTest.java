package ch.welvemex.novaalert.devices;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.AdminReceiver;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.knox.KnoxSettingsFragment;
import com.google.android.material.navigation.NavigationView;
import knox.KnoxController;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The Knox settings screen asks the stand-in Knox SDK for the licence, which refuses it. */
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

        // the settings' Knox entry asks for the password first
        NavigationView drawer = app.activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.navigation_settings, 0);
        Screens.settle();
        Screens.tap((View) Screens.textView(app.shown().requireView(), app.activity.getString(R.string.setting_menu_knox)).getParent());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText password = prompt.findViewById(R.id.pin_dialog_pin);
        assertEquals(app.activity.getString(R.string.password_hint), password.getHint().toString());
        assertEquals(app.activity.getString(R.string.confirm), prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        password.setText("3263");
        Screens.tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppSession.await(() -> app.shown() instanceof KnoxSettingsFragment));
        Fragment shown = app.shown();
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
