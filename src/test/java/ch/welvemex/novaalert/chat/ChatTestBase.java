package ch.welvemex.novaalert.chat;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.ComposeProbe;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.testing.ServiceHost;
import ch.welvemex.novaalert.testing.StandInServer;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.novachat.ChatDetailFragment;
import ch.welvemex.novaalert.ui.triggerablealert.ConfirmAttachmentActivity;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import stubs.alarmserver.AlarmServer;

/** Alice logged in to the stand-in with chat and its attachments enabled, on the app's main screen. */
abstract class ChatTestBase {
    protected AlarmServer server;
    protected UIBackgroundService service;
    protected ActivityController<BaseActivity> screen;
    protected BaseActivity activity;

    @Before
    public void logIn() throws Exception {
        server = StandInServer.start();
        server.configure("NOVA_CHAT_ENABLED", "true");
        server.configure("NOVA_CHAT_ATTACHMENTS_ENABLED", "true");
        service = ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        screen = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup();
        activity = screen.get();
        AppSession.logIn(server, service, "alice", "secret1");
        assertTrue("the channels arrived", ChatTest.await(() -> service.getGroups().size() == 2));
    }

    @After
    public void stop() {
        // The chat screen's layout listener must not outlive the test (a pending traversal would run in the next one's set-up).
        screen.pause().stop().destroy();
        Screens.settle(); // else the next test's chat list may stay blank (the destroyed screen's pending frames)
        ServiceHost.stopApplication();
        server.stop();
    }

    protected ChatDetailFragment openTeamChat() throws Exception {
        BaseActivity.navigateTo(activity, R.id.menu_chat);
        assertTrue(ChatTest.await(() -> ComposeProbe.click(activity.getWindow().getDecorView(), "Team")));
        return (ChatDetailFragment) shown();
    }

    protected Fragment shown() {
        Screens.settle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The chat asks for a title (ConfirmAttachmentActivity); back in the chat, it is sent. */
    protected void confirmTitle(String title) {
        ShadowActivity.IntentForResult confirm = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        ConfirmAttachmentActivity titleScreen = Robolectric.buildActivity(ConfirmAttachmentActivity.class, confirm.intent).setup().get();
        ((EditText) titleScreen.findViewById(R.id.confirm_attachment_edit_text)).setText(title);
        assertTrue("its confirm", Screens.visibleTexts(titleScreen).contains(titleScreen.getString(R.string.confirm)));
        Screens.tap(titleScreen.findViewById(R.id.confirm_attachment_image_button));
        Shadows.shadowOf(activity).receiveResult(confirm.intent,
            Shadows.shadowOf(titleScreen).getResultCode(), Shadows.shadowOf(titleScreen).getResultIntent());
        screen.pause().resume(); // back from the title screen: the chat loads again and sends it
    }
}
