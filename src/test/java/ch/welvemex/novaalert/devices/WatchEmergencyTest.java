package ch.welvemex.novaalert.devices;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import ch.welvemex.novaalert.EmergencyActivity;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.ServiceHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Watch side: the emergency screen waits for the phone's answer over the Wear message
 * link. The host has no Google Play services, so no phone answers and the screen takes its own
 * "no connection" path instead of offering the button.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchEmergencyTest {

    @After
    public void stop() {
        ServiceHost.stopApplication();
    }

    @Test
    public void withoutAPhoneTheEmergencyScreenReportsNoConnection() throws Exception {
        EmergencyActivity watch = Robolectric.buildActivity(EmergencyActivity.class).setup().get();
        TextView state = watch.findViewById(R.id.state_text);
        assertEquals(View.GONE, watch.findViewById(R.id.trigger_alert).getVisibility());
        assertTrue(AppSession.await(() -> state.getVisibility() == View.VISIBLE));
        assertEquals(watch.getString(R.string.no_connection), state.getText().toString());
        assertEquals(View.GONE, watch.findViewById(R.id.trigger_alert).getVisibility());
    }
}
