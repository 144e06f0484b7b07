package ch.welvemex.novaalert.alertsout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricPrompt;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import alert.ui.FullScreenDialogFragment;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.ComposeProbe;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.triggerablealert.TriggerableAlertsDetailFragment;
import com.ncorti.slidetoact.SlideToActView;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;
import stubs.alarmserver.AlarmServer;

/**
 * The trigger screen's options: a message template the server configures, a recipient found
 * with the add-recipient search or entered as a new person (one without phone, SMS or mail is
 * refused), and the biometric confirmation (cancelled: nothing is sent).
 */
@RunWith(RobolectricTestRunner.class)
public class TriggerOptionsTest {
    private AppSession session;

    @After
    public void stop() {
        if (session != null) session.stop();
    }

    @Test(timeout = 90000)
    public void aPickedTemplateIsTheMessage() throws Exception {
        openAlert(server -> { }, "Medical emergency");
        assertTrue("the templates are offered", AppSession.await(() -> {
            session.relayout();
            return ComposeProbe.click(root(), "Person injured");
        }));
        String request = slideAndAwaitAlert();
        assertTrue(request, request.contains("<Message>Person injured</Message>"));
    }

    @Test(timeout = 90000)
    public void anAddedRecipientGoesWithTheAlert() throws Exception {
        FullScreenDialogFragment dialog = openRecipients("1");
        View view = dialog.getCustomView();
        ((EditText) view.findViewById(R.id.addUserSearchInput)).setText("bo");
        Screens.tap(view.findViewById(R.id.addUserSave));
        RecyclerView found = view.findViewById(R.id.recycler);
        assertTrue("the stand-in's user is found", AppSession.await(() -> found.getChildCount() == 1));
        android.widget.ImageButton add = found.getChildAt(0).findViewById(R.id.item_action_button);
        assertNotNull("the add button shows its icon", add.getDrawable());
        Screens.tap(add);
        Screens.settle();
        android.widget.Button save = dialog.getDialog().findViewById(R.id.full_screen_dialog_action_button);
        assertEquals(session.activity.getString(R.string.save), save.getText().toString());
        Screens.tap(save);
        Screens.settle();
        String request = slideAndAwaitAlert();
        assertTrue(request, request.contains("<AlertListExtensions>bob</AlertListExtensions>"));
    }

    @Test(timeout = 90000)
    public void theNoResultsHintShowsOnlyWhileTheSearchFindsNobody() throws Exception {
        View view = openRecipients("1").getCustomView();
        View hint = view.findViewById(R.id.noSearchResults);
        ((EditText) view.findViewById(R.id.addUserSearchInput)).setText("zz");
        Screens.tap(view.findViewById(R.id.addUserSave));
        assertTrue("nobody found: the hint shows", AppSession.await(hint::isShown));
        ((EditText) view.findViewById(R.id.addUserSearchInput)).setText("bo");
        Screens.tap(view.findViewById(R.id.addUserSave));
        RecyclerView found = view.findViewById(R.id.recycler);
        assertTrue(AppSession.await(() -> found.getChildCount() == 1));
        assertTrue("someone found: the hint is gone", !hint.isShown());
    }

    @Test(timeout = 90000)
    public void anEnteredPersonGoesWithTheAlert() throws Exception {
        FullScreenDialogFragment recipients = openRecipients("5");
        TriggerableAlertsDetailFragment screen = (TriggerableAlertsDetailFragment) recipients.getParentFragment();
        Screens.tap(recipients.getCustomView().findViewById(R.id.addUserButton));
        Screens.settle();
        FullScreenDialogFragment person = dialog(screen);
        ((EditText) person.getCustomView().findViewById(R.id.addUserNameField)).setText("Dave");
        View save = person.getDialog().findViewById(R.id.full_screen_dialog_action_button);
        Screens.tap(save);
        Screens.settle();
        assertEquals("a person without phone, SMS or mail is refused",
                session.activity.getString(R.string.contact_detail_required), ShadowToast.getTextOfLatestToast());

        ((EditText) person.getCustomView().findViewById(R.id.addUserSMSField)).setText("0791234567");
        Screens.tap(save);
        View picked = recipients.getCustomView().findViewById(R.id.recipientsLayout);
        assertTrue("the stand-in's key is added", AppSession.await(() -> picked.getVisibility() == View.VISIBLE));
        Screens.tap(recipients.getDialog().findViewById(R.id.full_screen_dialog_action_button));
        Screens.settle();
        String request = slideAndAwaitAlert();
        assertTrue(request, request.contains("<AlertListExtensions>SMS_NUMBER:0791234567</AlertListExtensions>"));
    }

    @Test(timeout = 90000)
    public void theBiometricPromptConfirmsTheAlert() throws Exception {
        AppSession.biometricsUsable(true);
        openAlert(server -> { }, "Intruder", "BIOMETRIC_AUTHENTICATION", "AlertTriggering");
        View trigger = session.activity.findViewById(R.id.bt_trigger_button);
        assertTrue("the alert is confirmed by its button", AppSession.await(trigger::isShown));

        Screens.tap(trigger);
        assertTrue("the biometric prompt shows", AppSession.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null));
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
        assertTrue("the cancelled prompt closes", AppSession.await(() -> session.activity.getSupportFragmentManager()
                .findFragmentByTag("androidx.biometric.BiometricFragment") == null));
        assertNull("a cancelled prompt sends nothing", session.server.waitFor("ReqUserAlarm", 1500));

        Screens.tap(trigger);
        assertTrue(AppSession.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        String request = AppSession.awaitValue(() -> sent("ReqUserAlarm"));
        assertNotNull("a recognised finger sends the alert", request);
        assertTrue(request, request.contains("<AlarmID>3</AlarmID>"));
    }

    /** Logs in, opens the command center and the trigger screen of the alert named. */
    private TriggerableAlertsDetailFragment openAlert(Consumer<AlarmServer> setup, String alert, String... settings) throws Exception {
        session = AppSession.start(setup, "alice", "secret1", settings);
        session.open(R.id.menu_command_center);
        assertTrue(session.shows(alert));
        assertTrue(ComposeProbe.click(root(), alert));
        assertTrue(AppSession.await(() -> session.shown() instanceof TriggerableAlertsDetailFragment));
        Screens.settle();
        return (TriggerableAlertsDetailFragment) session.shown();
    }

    /** The dialog the trigger screen opened last. */
    /** Opens the fire alarm that lets the user add recipients (CAN_ADD_USER_TO_ALERT_LIST) and its recipient dialog. */
    private FullScreenDialogFragment openRecipients(String addUserMode) throws Exception {
        TriggerableAlertsDetailFragment screen = openAlert(server -> server.setSetting("alert.1.alertList", "true"),
                "Fire alarm", "CAN_ADD_USER_TO_ALERT_LIST", addUserMode);
        View add = session.activity.findViewById(R.id.trigger_back_button);
        assertTrue("recipients may be added", AppSession.await(() -> add.getVisibility() == View.VISIBLE));
        Screens.tap(add);
        Screens.settle();
        return dialog(screen);
    }

    private static FullScreenDialogFragment dialog(TriggerableAlertsDetailFragment screen) {
        return (FullScreenDialogFragment) screen.getChildFragmentManager().findFragmentByTag("fullscreen_dialog");
    }

    private String sent(String type) {
        try {
            return session.server.waitFor(type, 1);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private View root() {
        return session.activity.getWindow().getDecorView();
    }

    /** Slides to trigger the alert; returns the ReqUserAlarm the stand-in got. */
    private String slideAndAwaitAlert() throws InterruptedException {
        SlideToActView slider = session.activity.findViewById(R.id.trigger_slide_to_act);
        assertTrue("the alert is triggered by sliding", AppSession.await(slider::isShown));
        Screens.slide(slider);
        String request = session.server.waitFor("ReqUserAlarm", 15000);
        assertNotNull(request);
        return request;
    }
}
