package ch.welvemex.novaalert.chat;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.testing.ComposeProbe;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.testing.ServiceHost;
import ch.welvemex.novaalert.testing.StandInServer;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.DashboardFragment;
import ch.welvemex.novaalert.ui.novachat.ChatDetailFragment;
import ch.welvemex.novaalert.ui.novachat.ChatInformationFragment;
import ch.welvemex.novaalert.ui.novachat.ChatMessageDetailFragment;
import ch.welvemex.novaalert.ui.novachat.ChatListFragment;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.alarmserver.AlarmServer;

/**
 * The chat list shows the stand-in's channels; a chat sends a text and shows the others' messages;
 * its information shows the members and mutes the chat for a time (the stand-in gets MUTE_CHANNEL and answers
 * with the channel muted, so the switch stays on).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private AlarmServer server;
    private UIBackgroundService service;
    private BaseActivity activity;

    @Before
    public void logIn() throws Exception {
        server = StandInServer.start();
        server.configure("NOVA_CHAT_ENABLED", "true");
        service = ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        AppSession.logIn(server, service, "alice", "secret1");
        assertTrue("the channels arrived", await(() -> service.getGroups().size() == 2));
    }

    @After
    public void stop() {
        ServiceHost.stopApplication();
        server.stop();
    }

    @Test
    public void listOpenSendAndReceive() throws Exception {
        // The dashboard's chat tile opens R.id.menu_chat.
        Fragment list = open(R.id.menu_chat);
        assertTrue(list instanceof ChatListFragment);
        assertTrue(await(() -> ComposeProbe.texts(activity.getWindow().getDecorView()).contains("Alice and Bob")));
        assertTrue(ComposeProbe.texts(activity.getWindow().getDecorView()).contains("Team"));

        assertTrue(ComposeProbe.click(activity.getWindow().getDecorView(), "Team"));
        ChatDetailFragment chat = (ChatDetailFragment) shown();
        EditText input = chat.requireView().findViewById(R.id.message_input);
        android.view.View send = chat.requireView().findViewById(R.id.preview_image);

        // A blank field offers the record button, not send; typed text brings the send button to its place.
        assertTrue(chat.requireView().findViewById(R.id.record_button).isShown() && !send.isShown());
        assertEquals(activity.getString(R.string.write_message), input.getHint().toString());
        input.setText("Hello team");
        Screens.tap(send);
        String posted = server.waitFor("IndChatAction", 10000);
        assertNotNull("the stand-in got the message", posted);
        assertTrue(posted, posted.contains("<Action>POST_MESSAGE</Action>") && posted.contains("Hello team"));
        assertTrue("the input is cleared once sent", await(() -> input.getText().length() == 0));
        assertTrue("the relayed message is shown", await(() -> shows("Hello team")));

        server.postChatMessage("bob", 1, "Hi Alice");
        assertTrue("bob's message is shown", await(() -> shows("Hi Alice")));
        // His row shows his name, the text and the time apart, none drawn over another.
        java.util.List<android.graphics.Rect> parts = shownTexts(rowWith(chat.requireView(), "Hi Alice"), new java.util.ArrayList<>());
        assertEquals(parts.toString(), 3, parts.size());
        for (int i = 0; i < 3; i++) for (int j = i + 1; j < 3; j++) assertTrue(parts.toString(), !android.graphics.Rect.intersects(parts.get(i), parts.get(j)));
        ChatChannel team = (ChatChannel) service.getGroups().stream().filter(c -> ((ChatChannel) c).getId() == 1).findFirst().get();
        assertEquals(2, team.getMessages().size());
    }

    @Test
    public void informationAndReadReceipts() throws Exception {
        open(R.id.menu_chat);
        assertTrue(await(() -> ComposeProbe.click(activity.getWindow().getDecorView(), "Team")));
        ChatDetailFragment chat = (ChatDetailFragment) shown();
        ((EditText) chat.requireView().findViewById(R.id.message_input)).setText("Read me");
        Screens.tap(chat.requireView().findViewById(R.id.preview_image));
        assertNotNull(server.waitFor("IndChatAction", 10000));
        assertTrue(await(() -> rowWith(chat.requireView(), "Read me") != null));

        // Tapping the own message opens its detail with the read receipts.
        Screens.tap(clickable(rowWith(chat.requireView(), "Read me")));
        Fragment detail = shown();
        assertTrue(detail.getClass().getSimpleName(), detail instanceof ChatMessageDetailFragment);
        assertTrue(await(() -> shows("Read me")));
        assertFalse("resend and delete are for failed messages", detail.requireView().findViewById(R.id.action_container).isShown());
        activity.getOnBackPressedDispatcher().onBackPressed();
        Screens.settle();

        // The chat header opens the chat information: the members of the channel.
        ChatDetailFragment again = (ChatDetailFragment) shown();
        assertTrue(await(() -> ComposeProbe.texts(again.requireView()).contains("Team")));
        ComposeProbe.tap(again.requireView(), "Team");
        Fragment info = shown();
        assertTrue(info.getClass().getSimpleName(), info instanceof ChatInformationFragment);
        androidx.recyclerview.widget.RecyclerView members = info.requireView().findViewById(R.id.member_list);
        assertTrue("the three members", await(() -> members.getAdapter().getItemCount() == 3));
        assertTrue(Screens.visibleTexts(activity).toString(), shows("bob"));
        assertTrue(Screens.visibleTexts(activity).toString(), shows(activity.getString(R.string.leave_chat)));
    }

    @Test
    public void muteTheChatForEightHours() throws Exception {
        // A direct chat has nothing to mute: its information shows no switch.
        open(R.id.menu_chat);
        assertTrue(await(() -> ComposeProbe.click(activity.getWindow().getDecorView(), "Alice and Bob")));
        ChatDetailFragment direct = (ChatDetailFragment) shown();
        assertTrue(await(() -> ComposeProbe.texts(direct.requireView()).contains("Alice and Bob")));
        ComposeProbe.tap(direct.requireView(), "Alice and Bob");
        Fragment directInfo = shown();
        androidx.recyclerview.widget.RecyclerView directMembers = directInfo.requireView().findViewById(R.id.member_list);
        assertTrue("the two members", await(() -> directMembers.getAdapter().getItemCount() == 2));
        assertTrue(!directInfo.requireView().findViewById(R.id.mute_switch).isShown());

        open(R.id.menu_chat);
        assertTrue(await(() -> ComposeProbe.click(activity.getWindow().getDecorView(), "Team")));
        ChatDetailFragment chat = (ChatDetailFragment) shown();
        assertTrue(await(() -> ComposeProbe.click(chat.requireView(), "Team")));
        Fragment info = shown();
        android.widget.CompoundButton mute = info.requireView().findViewById(R.id.mute_switch);
        assertTrue("a group chat can be muted", await(mute::isShown));
        assertEquals(activity.getString(R.string.mute), mute.getText().toString());

        // Switching mute on asks for how long; 8 hours is chosen.
        Screens.tap(mute);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.RadioButton eight = dialog.findViewById(2);
        // Its OK and Cancel read on the dialog's surface.
        android.util.TypedValue surface = new android.util.TypedValue();
        dialog.getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.colorSurface, surface, true);
        for (int which : new int[] {android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEGATIVE}) {
            assertTrue("OK and Cancel read", androidx.core.graphics.ColorUtils.calculateContrast(dialog.getButton(which).getCurrentTextColor(), surface.data) >= 4.5);
        }
        assertTrue(eight.isShown());
        assertEquals("8 hours", eight.getText().toString());
        Screens.tap(eight);
        long chosenAt = app.diagnostics.Timing2.currentTimeMillis();
        Screens.tap(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));

        String[] sent = new String[1];
        assertTrue("the stand-in got the chat action", await(() -> {
            try {
                return sent[0] != null || (sent[0] = server.waitFor("IndChatAction", 5)) != null;
            } catch (InterruptedException e) {
                return false;
            }
        }));
        String action = sent[0];
        assertTrue(action, action.contains("<Action>MUTE_CHANNEL</Action>"));
        long until = Long.parseLong(action.substring(action.indexOf("<Content>") + 9, action.indexOf("</Content>")).trim());
        long eightHours = 8 * 3600 * 1000L;
        assertTrue(action, until >= chosenAt + eightHours - 60000 && until <= app.diagnostics.Timing2.currentTimeMillis() + eightHours + 60000);
        // The stand-in answers with the channel muted until then: the switch stays on and shows the end.
        assertTrue("the switch stays on", await(() -> mute.isChecked() && info.requireView().findViewById(R.id.muted_until_text).isShown()));
    }

    @Test
    public void theInformationOfAChatTheUserWasTakenOutOfGoesToTheDashboard() throws Exception {
        open(R.id.menu_chat);
        assertTrue(await(() -> ComposeProbe.click(activity.getWindow().getDecorView(), "Team")));
        ChatDetailFragment chat = (ChatDetailFragment) shown();
        assertTrue(await(() -> ComposeProbe.click(chat.requireView(), "Team")));
        assertTrue(shown() instanceof ChatInformationFragment);

        // The server takes alice out of the team; a changed heartbeat makes the app log in again, and
        // the channel list of that log-in lacks the team.
        server.setSetting("chat.1.members", "bob,carol");
        server.configure("HEARTBEAT_INTERVAL", "21");
        server.send("alice", "<IndConfig><ConfigProperties><Config key=\"HEARTBEAT_INTERVAL\">21</Config></ConfigProperties></IndConfig>");
        assertTrue("the team is gone", await(() -> service.getGroups().size() == 1));
        assertTrue("the dashboard is shown", await(() -> shown() instanceof DashboardFragment));
    }

    /** The message row (a direct child of the list) that shows text. */
    private static android.view.View rowWith(android.view.View chat, String text) {
        androidx.recyclerview.widget.RecyclerView list = chat.findViewById(R.id.message_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            java.util.List<String> texts = new java.util.ArrayList<>();
            collect(list.getChildAt(i), texts);
            for (String t : texts) if (t.contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static void collect(android.view.View v, java.util.List<String> out) {
        if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Where the shown, non-empty texts under v lie on the window. */
    private static java.util.List<android.graphics.Rect> shownTexts(android.view.View v, java.util.List<android.graphics.Rect> out) {
        if (v instanceof android.widget.TextView && v.isShown() && ((android.widget.TextView) v).length() > 0) {
            android.graphics.Rect r = new android.graphics.Rect();
            v.getGlobalVisibleRect(r);
            out.add(r);
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) shownTexts(((android.view.ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The first view under v that has a click listener. */
    private static android.view.View clickable(android.view.View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = clickable(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean shows(String text) {
        for (String shown : Screens.visibleTexts(activity)) {
            if (shown.contains(text)) return true;
        }
        return false;
    }

    private Fragment open(int destinationId) {
        BaseActivity.navigateTo(activity, destinationId);
        Screens.settle();
        return shown();
    }

    private Fragment shown() {
        Screens.settle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static boolean await(BooleanSupplier condition) throws InterruptedException {
        return AppSession.await(condition);
    }
}
