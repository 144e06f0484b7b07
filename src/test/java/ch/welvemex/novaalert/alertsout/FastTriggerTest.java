package ch.welvemex.novaalert.alertsout;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.Screens;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Fast alert: holding an alert shortcut on the dashboard triggers it (ReqUserAlarm); a short tap
 * (the harmless mistake the code checks for) triggers nothing and tells the user to hold.
 */
@RunWith(RobolectricTestRunner.class)
public class FastTriggerTest {
    private AppSession session;

    @After
    public void stop() {
        if (session != null) session.stop();
    }

    @Test(timeout = 90000)
    public void holdingTheShortcutTriggersTheAlert() throws Exception {
        // The server configures alert 4 ("Silent panic", no text, no PIN) as a dashboard shortcut held 300 ms.
        session = AppSession.start("alice", "secret1", "ALERT_SHORTCUTS", "4", "ALERT_SHORTCUT_PRESS_DURATION", "300");
        View shortcut = touchable(session, "Silent panic");
        assertNotNull("the dashboard shows the shortcut", shortcut);

        press(shortcut, 50);
        assertNull("a short tap triggers nothing", session.server.waitFor("ReqUserAlarm", 1500));
        assertEquals("a short tap tells to hold", session.activity.getString(R.string.shortcut_hold_to_trigger),
                ShadowToast.getTextOfLatestToast());

        press(shortcut, 900);
        String request = session.server.waitFor("ReqUserAlarm", 15000);
        assertNotNull("the stand-in got the alert", request);
        assertTrue(request, request.contains("<AlarmID>4</AlarmID>"));
    }

    private static void press(View shortcut, long millis) throws Exception {
        Screens.hold(shortcut, () -> {
            for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                Screens.settle();
            }
        });
    }

    /** The view holding the shortcut's hold-to-trigger listener, found from the shortcut's text. */
    private static View touchable(AppSession session, String text) throws InterruptedException {
        View[] found = new View[1];
        AppSession.await(() -> {
            TextView label = find(session.activity.getWindow().getDecorView(), text);
            for (View v = label; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (touchListener(v) != null) {
                    found[0] = v;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static View.OnTouchListener touchListener(View v) {
        try {
            Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(v);
            if (listeners == null) return null;
            Field touch = listeners.getClass().getDeclaredField("mOnTouchListener");
            touch.setAccessible(true);
            return (View.OnTouchListener) touch.get(listeners);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
