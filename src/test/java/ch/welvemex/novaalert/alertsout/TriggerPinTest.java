package ch.welvemex.novaalert.alertsout;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.ComposeProbe;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.triggerablealert.TriggerableAlertsDetailFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An alert with a PIN: the trigger screen offers the trigger button and asks for the PIN; a
 * wrong PIN (the mistake the screen checks for) triggers nothing, the right one sends ReqUserAlarm.
 */
@RunWith(RobolectricTestRunner.class)
public class TriggerPinTest {
    private AppSession session;

    @After
    public void stop() {
        if (session != null) session.stop();
    }

    @Test(timeout = 90000)
    public void theAlertIsTriggeredOnlyWithItsPin() throws Exception {
        session = AppSession.start(server -> {
            server.setSetting("alert.5", "Gas leak");
            server.setSetting("alert.5.pin", "1357");
        }, "alice", "secret1");
        session.open(R.id.menu_command_center);
        assertTrue(session.shows("Gas leak"));
        ComposeProbe.tap(session.activity.getWindow().getDecorView(), "Gas leak");
        assertTrue(AppSession.await(() -> session.shown() instanceof TriggerableAlertsDetailFragment));
        Button trigger = session.activity.findViewById(R.id.bt_trigger_button);
        assertTrue("a PIN alert is triggered by its button", AppSession.await(trigger::isShown));
        assertEquals(session.activity.getString(R.string.trigger_alert), trigger.getText().toString());

        enterPin(trigger, "0000");
        assertEquals(session.activity.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
        assertNull("a wrong PIN triggers nothing", session.server.waitFor("ReqUserAlarm", 1500));

        enterPin(trigger, "1357");
        String request = session.server.waitFor("ReqUserAlarm", 15000);
        assertNotNull("the right PIN triggers the alert", request);
        assertTrue(request, request.contains("<AlarmID>5</AlarmID>"));
    }

    private void enterPin(Button trigger, String pin) throws InterruptedException {
        Screens.tap(trigger);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the PIN is asked", dialog != null && dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue("the dialog shows the message the trigger screen passes", message.isShown()
                && session.activity.getString(R.string.confirm).equals(message.getText().toString()));
        EditText field = find(dialog.getWindow().getDecorView());
        field.setText(pin);
        Screens.tapInDialog(session.activity.getString(R.string.confirm));
    }

    private static EditText find(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = find(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
