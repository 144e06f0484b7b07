package ch.welvemex.novaalert.devices;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.beacon2.Beacon;
import ch.welvemex.mobile.controller.localisation.BtLeButton;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.alert_device_configurations.BtReconnectFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The dashboard's "reconnect" entry shows the registered alert button and its state. */
@RunWith(RobolectricTestRunner.class)
public class BtReconnectScreenTest {
    private static final String BUTTON = "00:11:22:33:44:55";
    private AppSession app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    @Test
    public void showsTheRegisteredButtonAsNotConnected() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        app = AppSession.start("alice", "secret1");
        app.service.setLastVisibleButtons(new ArrayList<>(List.of(new BtLeButton(BUTTON, -50, new byte[] {1}, System.currentTimeMillis()))));
        app.service.registerBtAlertButton(new Beacon(BUTTON, -50, new byte[] {1}, System.currentTimeMillis()));

        Fragment shown = app.open(R.id.bt_reconnect_fragment);
        assertTrue(shown instanceof BtReconnectFragment);
        View view = shown.requireView();
        assertEquals("ID: 33-44-55", ((TextView) view.findViewById(R.id.action_panel_title)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.action_panel_connection_icon).getVisibility());
        assertEquals("no test while the button is not connected", View.INVISIBLE, view.findViewById(R.id.action_panel_button).getVisibility());
    }
}
