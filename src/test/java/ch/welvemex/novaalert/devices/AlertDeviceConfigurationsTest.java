package ch.welvemex.novaalert.devices;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.beacon2.Beacon;
import ch.welvemex.mobile.controller.localisation.BtLeButton;
import java.util.ArrayList;
import java.util.List;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.alert_device_configurations.AlertDeviceConfigurationsFragment;
import com.google.android.material.materialswitch.MaterialSwitch;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The settings drawer's alert devices entry; lists the registered BLE button. */
@RunWith(RobolectricTestRunner.class)
public class AlertDeviceConfigurationsTest {
    private static final String BUTTON = "00:11:22:33:44:55";
    private AppSession app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    @Test(timeout = 120000)
    public void listsTheRegisteredBleButton() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        app = AppSession.start("alice", "secret1");
        app.service.setLastVisibleButtons(new ArrayList<>(List.of(new BtLeButton(BUTTON, -50, new byte[] {1}, System.currentTimeMillis()))));
        app.service.registerBtAlertButton(new Beacon(BUTTON, -50, new byte[] {1}, System.currentTimeMillis()));

        Fragment shown = app.open(R.id.setting_menu_unrestricted_item);
        assertTrue(shown instanceof AlertDeviceConfigurationsFragment);
        View view = shown.requireView();
        RecyclerView buttons = view.findViewById(R.id.switch_list_list);
        assertTrue("registered button listed", AppSession.await(() -> buttons.getChildCount() == 1));
        assertEquals(View.GONE, view.findViewById(R.id.switch_list_subtitle).getVisibility());
        assertEquals(BUTTON, app.service.getRegisteredBtAlertButton().getAddress());

        // The button's activation switch shows it active and takes the tap; without manual activation it says so and stays on.
        MaterialSwitch activation = buttons.getChildAt(0).findViewById(R.id.toggleSwitch);
        assertTrue(activation.isChecked());
        // the user scrolls the screen until the switch shows
        activation.requestRectangleOnScreen(new android.graphics.Rect(0, 0, activation.getWidth(), activation.getHeight()), true);
        Screens.settle();
        Screens.tap(activation);
        assertEquals(app.activity.getString(R.string.button_activation_not_allowed), ShadowToast.getTextOfLatestToast());
        assertTrue(((MaterialSwitch) buttons.getChildAt(0).findViewById(R.id.toggleSwitch)).isChecked());
    }
}
