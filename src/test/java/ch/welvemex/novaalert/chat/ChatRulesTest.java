package ch.welvemex.novaalert.chat;

import static ch.welvemex.novaalert.testing.AppSession.PNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import ch.welvemex.mobile.controller.ChatMessageState;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatMessage;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.novachat.ChatDetailFragment;
import ch.welvemex.novaalert.ui.novachat.ChatMessageDetailFragment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.alarmserver.AlarmServer;

/**
 * The rules chat rests on: messages kept in time order and once each; the unread count and the read
 * mark sent to the server; own messages that cannot go out (refused, connection down) kept as failed
 * with their error until resent by hand; a refused upload fails its message, a tap uploads it again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest extends ChatTestBase {
    @Test
    public void messagesAreKeptInTimeOrderAndOnceEach() throws Exception {
        server.postChatMessage("bob", 1, "Second");
        // Written a minute earlier on a device that was offline: it arrives later but goes first.
        server.postChatMessage("bob", 1, "First", System.currentTimeMillis() - 60000);
        // Delivered again (a lost acknowledgement): nothing is added or counted twice.
        server.deliverChatAgain(1);
        server.postChatMessage("bob", 1, "Third");
        assertTrue(ChatTest.await(() -> team().getMessages().size() == 3 && unreadOnTheDashboard() == 3));
        openTeamChat();
        assertTrue(ChatTest.await(() -> rowIndex("Third") >= 0));
        assertTrue(rowIndex("First") >= 0 && rowIndex("First") < rowIndex("Second") && rowIndex("Second") < rowIndex("Third"));
        assertEquals(3, team().getMessages().size());
    }

    @Test
    public void unreadCountAndTheReadMarkSentToTheServer() throws Exception {
        server.postChatMessage("alice", 1, "Mine"); // from the own user on another device: never unread
        server.postChatMessage("bob", 1, "One");
        server.postChatMessage("bob", 1, "Two");
        assertTrue(ChatTest.await(() -> team().getMessages().size() == 3));
        assertEquals(2, unreadOnTheDashboard());

        // Opening the chat marks everything read: the newest message's id goes to the server.
        ChatDetailFragment chat = openTeamChat();
        assertEquals(String.valueOf(newestId()), content(awaitChatAction("READ_MESSAGE")));
        assertTrue(ChatTest.await(() -> unreadOnTheDashboard() == 0));

        // Away from the chat, the server has lost the mark: its next update carries an older one,
        // the app keeps its own and sends it again; the new message is unread.
        int readUpTo = newestId();
        BaseActivity.navigateTo(activity, R.id.menu_chat);
        Screens.settle();
        while (server.waitFor("IndChatAction", 300) != null) { } // the chat's last marks
        server.forgetReadMark("alice", 1);
        server.postChatMessage("bob", 1, "Three");
        assertEquals(String.valueOf(readUpTo), content(awaitChatAction("READ_MESSAGE")));
        assertTrue(ChatTest.await(() -> unreadOnTheDashboard() == 1));
    }

    @Test
    public void aMessageThatCannotGoOutStaysFailedUntilResent() throws Exception {
        ChatDetailFragment chat = openTeamChat();
        // The connection is down: the message is kept, marked failed with the communication error.
        int port = server.port();
        server.stop();
        assertTrue(ChatTest.await(() -> !service.isRegisteredWithServer()));
        send(chat, "Offline");
        awaitOwn("Offline", ChatMessageState.ERROR);
        assertEquals("Error: Chat error communication", errorShownFor("Offline"));

        // Back online the app logs in again but does not send it by itself.
        Path settings = Files.createTempFile("alarm-server", ".properties");
        settings.toFile().deleteOnExit();
        Files.write(settings, (new String(Files.readAllBytes(Paths.get("stubs/server/alarm-server.properties")), "UTF-8")
            + "\nconfig.NOVA_CHAT_ENABLED=true\n").getBytes("UTF-8"));
        server = AlarmServer.start(port, settings);
        assertTrue(ChatTest.await(() -> service.isRegisteredWithServer()));
        assertNull(server.waitFor("IndChatAction", 1000));
        assertEquals(ChatMessageState.ERROR, own("Offline").getMessageState());

        // The action of its detail (still shown) resends it: posted once, now sent.
        Screens.tap(shown().requireView().findViewById(R.id.action_button));
        assertTrue(content(awaitChatAction("POST_MESSAGE")).contains("Offline"));
        awaitOwn("Offline", ChatMessageState.SENT);
        assertEquals(1, team().getMessages().size());

        // Refused by the server (IndError 430 with the channel and its code): failed with that error.
        server.refuseChatPosts(436);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(ChatTest.await(() -> shown() instanceof ChatDetailFragment));
        send((ChatDetailFragment) shown(), "Refused");
        awaitOwn("Refused", ChatMessageState.ERROR);
        assertEquals("Error: Chat error channel existence", errorShownFor("Refused"));
    }

    @Test
    public void aRefusedUploadFailsItsMessageAndATapUploadsItAgain() throws Exception {
        server.refuseUploads(true);
        ChatDetailFragment chat = openTeamChat();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.write(picked.toPath(), PNG);
        chat.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        confirmTitle("Door");
        String fileId = awaitReceived("AttachmentUploadRefused");
        awaitOwn("Door", ChatMessageState.ERROR);
        assertNull("nothing posted", server.waitFor("IndChatAction", 200));
        assertEquals("Error: Chat error communication", errorShownFor("Door"));

        // No retry by itself: the failed image is tapped in the chat and goes up again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Screens.settle();
        server.refuseUploads(false);
        ChatDetailFragment again = (ChatDetailFragment) shown();
        assertTrue(ChatTest.await(() -> again.requireView().findViewById(R.id.icon_view) != null));
        Screens.tap(again.requireView().findViewById(R.id.icon_view));
        assertEquals(fileId, awaitReceived("AttachmentUpload"));
        assertTrue(server.attachment(fileId).length > 0);
        assertTrue(content(awaitChatAction("POST_MESSAGE")).contains(fileId));
        awaitOwn("Door", ChatMessageState.SENT);
        assertEquals(1, team().getMessages().size());
    }

    private ChatChannel team() {
        for (Object c : service.getGroups()) if (((ChatChannel) c).getId() == 1) return (ChatChannel) c;
        throw new AssertionError("no Team channel");
    }

    /** What the dashboard's chat tile counts: the unread messages of all chats. */
    private int unreadOnTheDashboard() {
        int count = 0;
        for (Object messages : ((java.util.Map<?, ?>) service.getAllUnreadMessages()).values()) count += ((Collection<?>) messages).size();
        return count;
    }

    private int newestId() {
        int newest = 0;
        for (ChatMessage m : team().getMessages()) newest = Math.max(newest, m.getId());
        return newest;
    }

    private ChatMessage own(String text) {
        for (ChatMessage m : team().getMessages()) if (m.isOwnMessage() && m.getContent().contains(text)) return m;
        return null;
    }

    private ChatMessage awaitOwn(String text, ChatMessageState state) throws InterruptedException {
        assertTrue(text + " " + state, ChatTest.await(() -> own(text) != null && own(text).getMessageState() == state));
        return own(text);
    }

    private static void send(ChatDetailFragment chat, String text) {
        ((EditText) chat.requireView().findViewById(R.id.message_input)).setText(text);
        Screens.tap(chat.requireView().findViewById(R.id.preview_image));
    }

    /** The index of the chat's row that shows text, or -1. */
    private int rowIndex(String text) {
        RecyclerView list = shown().requireView().findViewById(R.id.message_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (first(list.getChildAt(i), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null) return i;
        }
        return -1;
    }

    /** The first view under v (v too) that matches. */
    private static View first(View v, Predicate<View> matches) {
        if (matches.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = first(((ViewGroup) v).getChildAt(i), matches);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the message's row (its first view that takes a tap); an own message opens its detail. */
    private void openDetailOf(String text) {
        int row = rowIndex(text);
        if (row >= 0) Screens.tap(first(((RecyclerView) shown().requireView().findViewById(R.id.message_list)).getChildAt(row), View::hasOnClickListeners));
    }

    /** The error line of the message's detail (opened from the chat). */
    private String errorShownFor(String text) throws InterruptedException {
        assertTrue(ChatTest.await(() -> {
            if (!(shown() instanceof ChatMessageDetailFragment)) openDetailOf(text);
            return shown() instanceof ChatMessageDetailFragment;
        }));
        TextView status = shown().requireView().findViewById(R.id.status_text);
        assertTrue(ChatTest.await(() -> status.getText().length() > 0));
        return status.getText().toString();
    }

    /** The next IndChatAction with this action the stand-in received. */
    private String awaitChatAction(String action) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            String xml = awaitReceived("IndChatAction");
            if (xml.contains("<Action>" + action + "</Action>")) return xml;
        }
        throw new AssertionError("no " + action);
    }

    /** The next message (or transfer) of this type the stand-in received, while the app runs on. */
    private String awaitReceived(String type) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            Screens.settle();
            String received = server.waitFor(type, 25);
            if (received != null) return received;
        }
        throw new AssertionError("the stand-in got no " + type);
    }

    private static String content(String xml) {
        return xml.substring(xml.indexOf("<Content>") + 9, xml.indexOf("</Content>")).trim();
    }

}
