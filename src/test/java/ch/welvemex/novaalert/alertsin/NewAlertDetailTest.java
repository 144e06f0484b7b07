package ch.welvemex.novaalert.alertsin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.alertsout.ComposeInput;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.newalert.NewAlertsDetailsFragment;
import ch.welvemex.novaalert.ui.newalert.NewAlertsFragment;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The new alerts list opens an alert's details, where the user answers it (RspAlarm). */
@RunWith(RobolectricTestRunner.class)
public class NewAlertDetailTest {
    private AppSession session;
    private String guid;

    @After
    public void stop() {
        if (session != null) session.stop();
    }

    /** Logs in, has the stand-in alert the user and opens the alert from the new alerts list. */
    private void openDetail(String user, String password, String pin, String pinMode, String... config) throws Exception {
        // The list blinks an unanswered alert (an endless animation): frames run only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        session = AppSession.start(user, password, config);
        guid = session.server.alertUser(user, 1, "Fire in hall B", pin, pinMode);
        assertTrue(session.open(R.id.menu_ticker) instanceof NewAlertsFragment);
        assertTrue("the list shows the alert", session.shows("Fire in hall B"));
        assertTrue(ComposeInput.clickAround(session.activity.getWindow().getDecorView(), "Fire in hall B"));
        assertTrue("the item opens the details", AppSession.await(() -> session.shown() instanceof NewAlertsDetailsFragment));
        assertTrue("the details show the message", session.shows("Fire in hall B"));
    }

    private void tap(boolean positive) throws InterruptedException {
        View root = session.activity.getWindow().getDecorView();
        boolean[] tapped = new boolean[1];
        assertTrue("the answer cards are there", AppSession.await(() -> {
            session.relayout();
            return tapped[0] || (tapped[0] = ResponseButtons.tap(root, positive));
        }));
    }

    private String answer(String user) throws InterruptedException {
        AppSession.await(() -> session.server.answerOf(guid, user) != null);
        return session.server.answerOf(guid, user);
    }

    /** Types the PIN into the PIN dialog the answer opened and confirms it. */
    private void enterPin(String pin) throws InterruptedException {
        assertTrue("the PIN dialog opens", AppSession.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.pin_dialog_pin) != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pin_dialog_pin)).setText(pin);
        Screens.tap(dialog.getButton(Dialog.BUTTON_POSITIVE));
        Screens.settle();
    }

    @Test(timeout = 90000)
    public void acceptingOnTheDetailsAnswersTheServer() throws Exception {
        openDetail("alice", "secret1", "", "NEVER");
        List<Bitmap> cards = AppSession.awaitValue(() -> {
            session.relayout();
            List<Bitmap> drawn = ResponseButtons.images(session.activity.getWindow().getDecorView());
            return drawn.isEmpty() ? null : drawn;
        });
        assertNotEquals("reject and accept are told apart by shape", shape(cards.get(0)), shape(cards.get(1)));
        View bar = session.activity.findViewById(R.id.base_progressbar);
        assertTrue("the bar shows while the alert waits for its answer", bar.isShown());
        tap(true);
        assertEquals("ACCEPTED", answer("alice"));
        // Once answered, the details close; the bar they showed goes with them.
        assertTrue("the details close", AppSession.await(() -> !(session.shown() instanceof NewAlertsDetailsFragment)));
        session.open(R.id.dest_home);
        assertFalse("back on the dashboard, the bar is gone", bar.isShown());
    }

    /** Details the configuration keeps open after the answer show no progress any more. */
    @Test(timeout = 90000)
    public void answeredDetailsKeptOpenEndTheirProgress() throws Exception {
        openDetail("alice", "secret1", "", "NEVER", "CLOSE_IF_INACTIVE_TIMEOUT", "300");
        View bar = session.activity.findViewById(R.id.base_progressbar);
        tap(true);
        assertEquals("ACCEPTED", answer("alice"));
        assertTrue("the bar goes while the details stay open",
                AppSession.await(() -> session.shown() instanceof NewAlertsDetailsFragment && !bar.isShown()));
    }

    /** Where the image is drawn, on an 8x8 grid. */
    private static String shape(Bitmap image) {
        StringBuilder grid = new StringBuilder();
        for (int i = 0; i < 64; i++) {
            grid.append(Color.alpha(image.getPixel(image.getWidth() * (2 * (i % 8) + 1) / 16, image.getHeight() * (2 * (i / 8) + 1) / 16)) > 0 ? '#' : '.');
        }
        return grid.toString();
    }

    /** A wrong PIN answers nothing; the right one sends the rejection. */
    @Test(timeout = 90000)
    public void rejectingAskedForThePinNeedsTheRightPin() throws Exception {
        openDetail("bob", "secret2", "4711", "ALWAYS_PIN");
        tap(false);
        enterPin("1234");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        assertNull("a wrong PIN sends nothing", session.server.answerOf(guid, "bob"));
        tap(false);
        enterPin("4711");
        assertEquals("REJECTED", answer("bob"));
    }

    /**
     * Device warnings: answering asks for a fingerprint where the configuration says so; a
     * device without the hardware answers nothing and tells the server (IndDeviceWarning).
     */
    @Test(timeout = 90000)
    public void aDeviceWithoutBiometricsWarnsTheServerInsteadOfAnswering() throws Exception {
        AppSession.biometricsUsable(false);
        openDetail("bob", "secret2", "", "NEVER", "BIOMETRIC_AUTHENTICATION", "AlertAcknowledge");
        tap(false);
        String warning = session.server.waitFor("IndDeviceWarning", 10000);
        assertNotNull("the server is told", warning);
        assertTrue(warning, warning.contains("Biometric hardware is not supported"));
        assertNull("and nothing is answered", session.server.answerOf(guid, "bob"));
    }
}
