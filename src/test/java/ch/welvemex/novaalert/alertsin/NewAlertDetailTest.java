package ch.welvemex.novaalert.alertsin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.alertsout.ComposeInput;
import ch.welvemex.novaalert.ui.newalert.NewAlertsDetailsFragment;
import ch.welvemex.novaalert.ui.newalert.NewAlertsFragment;
import android.hardware.biometrics.BiometricManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowChoreographer;

/** Job 6: the new alerts list opens an alert's details, where the user answers it (RspAlarm). */
@RunWith(RobolectricTestRunner.class)
public class NewAlertDetailTest {
    private AppSession session;

    @After
    public void stop() {
        if (session != null) session.stop();
    }

    private String answerOnDetail(String user, String password, boolean positive, String... config) throws Exception {
        // The list blinks an unanswered alert (an endless animation): frames run only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        session = AppSession.start(user, password, config);
        String guid = session.server.alertUser(user, 1, "Fire in hall B", "", "NEVER");
        assertTrue(session.open(R.id.menu_ticker) instanceof NewAlertsFragment);
        View root = session.activity.getWindow().getDecorView();
        assertTrue("the list shows the alert", session.shows("Fire in hall B"));
        assertTrue(ComposeInput.clickAround(root, "Fire in hall B"));
        assertTrue("the item opens the details", AppSession.await(() -> session.shown() instanceof NewAlertsDetailsFragment));
        assertTrue("the details show the message", session.shows("Fire in hall B"));
        boolean[] tapped = new boolean[1];
        assertTrue("the answer cards are there", AppSession.await(() -> {
            session.relayout();
            return tapped[0] || (tapped[0] = ResponseButtons.tap(root, positive));
        }));
        String[] answer = new String[1];
        AppSession.await(() -> (answer[0] = session.server.answerOf(guid, user)) != null || session.server.received().stream().anyMatch(m -> m.contains("IndDeviceWarning")));
        return answer[0];
    }

    @Test(timeout = 90000)
    public void acceptingOnTheDetailsAnswersTheServer() throws Exception {
        assertEquals("ACCEPTED", answerOnDetail("alice", "secret1", true));
    }

    /**
     * Job 11, device warnings: answering asks for a fingerprint where the configuration says so; a
     * device without the hardware answers nothing and tells the server (IndDeviceWarning).
     */
    @Test(timeout = 90000)
    public void aDeviceWithoutBiometricsWarnsTheServerInsteadOfAnswering() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        assertNull(answerOnDetail("bob", "secret2", false, "BIOMETRIC_AUTHENTICATION", "AlertAcknowledge"));
        String warning = session.server.waitFor("IndDeviceWarning", 10000);
        assertNotNull("the server is told", warning);
        assertTrue(warning, warning.contains("Biometric hardware is not supported"));
    }
}
