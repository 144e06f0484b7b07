package ch.welvemex.novaalert.debug;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import ch.welvemex.mobile.com.xml.entities.DisconnectReason;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.debug_connection.DebugConnectionFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: the debug screens of the settings drawer show the live data they are about. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {
    private DebugSession app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    private TextView text(int id) {
        return app.activity.findViewById(id);
    }

    @Test(timeout = 120000)
    public void theConnectionScreenShowsTheStandInsAddressAndTheConnectionEvents() throws Exception {
        app = DebugSession.start("alice", "secret1", "CONNECTION_DEBUG_ENABLED", "true");
        assertTrue(app.openFromSettings(R.id.dest_debug_connection) instanceof DebugConnectionFragment);
        // the connection is cut and made again while the screen shows: its events arrive live
        app.service.reconnect(DisconnectReason.MANUAL_RECONNECT);
        String address = "127.0.0.1:" + app.server.port();
        // the connection details page: the address connected to and the event
        assertTrue(DebugSession.await(() -> text(R.id.summary_values_value_six) != null
                && text(R.id.summary_values_value_six).getText().toString().contains(address)
                && ("RECONNECT".contentEquals(text(R.id.summary_values_value_seven).getText())
                        || "HEARTBEAT".contentEquals(text(R.id.summary_values_value_seven).getText()))));
    }

}
