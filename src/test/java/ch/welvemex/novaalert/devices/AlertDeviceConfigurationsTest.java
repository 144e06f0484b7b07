package ch.welvemex.novaalert.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import ch.welvemex.mobile.controller.localisation.BtLeButton;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.alert_device_configurations.AlertDeviceConfigurationsFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Job 20: the settings drawer's alert devices entry; the user registers a scanned BLE button. */
@RunWith(RobolectricTestRunner.class)
public class AlertDeviceConfigurationsTest {
    private static final String BUTTON = "00:11:22:33:44:55";
    private AppSession app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    @Test
    public void registersAScannedBleButton() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        app = AppSession.start("alice", "secret1");
        Fragment shown = app.open(R.id.setting_menu_unrestricted_item);
        assertTrue(shown instanceof AlertDeviceConfigurationsFragment);
        View view = shown.requireView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.switch_list_title).getVisibility());

        // The scan sees a V.ALRT button.
        app.service.setBeacons(new ArrayList<>(List.of(new BtLeButton(BUTTON, -50, new byte[] {1}, System.currentTimeMillis()))));
        view.findViewById(R.id.switch_list_icon_one).performClick();
        Screens.settle();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(choice.getListView()).performItemClick(0);
        Screens.settle();

        Dialog scan = ShadowDialog.getLatestDialog();
        RecyclerView found = scan.findViewById(R.id.deviceList);
        assertTrue("scanned button listed", AppSession.await(() -> found.getChildCount() == 1));
        found.getChildAt(0).performClick();
        Screens.settle();
        assertTrue(AppSession.await(() -> ShadowDialog.getLatestDialog() != scan && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Screens.settle();

        assertTrue(AppSession.await(() -> app.service.getProtocolState() != null));
        assertEquals(BUTTON, app.service.getProtocolState().getAddress());
    }
}
