package ch.welvemex.novaalert.ptt;

import static ch.welvemex.novaalert.testing.AppSession.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.novachat.ChatInformationFragment;
import java.io.ByteArrayOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Holding the talk button of the push-to-talk dashboard records (the microphone is
 * Robolectric's ShadowAudioRecord, fed a known pattern at the pace of 16-bit mono 8000 Hz) and
 * uploads it on the push-to-talk connection, where the stand-in stores it (the widget button first
 * floats the overlay); a member who talks in the channel is played out to the app (121/127) and
 * heard on its AudioTrack, also after switching to another channel, and whole when its length is odd.
 * The channel information's push-to-talk button uploads as well. Talking while the connection is down
 * shows the communication error.
 */
@RunWith(RobolectricTestRunner.class)
public class PttTalkTest {
    private AppSession app;
    private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        synchronized (heard) {
            heard.write(data, 0, data.length);
        }
    };

    @After
    public void stop() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
        if (app != null) app.stop();
    }

    @Test(timeout = 180000)
    public void holdToTalkAndHearTheOthers() throws Exception {
        AppSession.speakIntoMicrophone();
        ShadowAudioTrack.addAudioDataListener(speaker);
        app = AppSession.start(server -> {
            server.setSetting("chat.3", "Radio");
            server.setSetting("chat.3.ptt", "VOICE_ONLY");
            server.setSetting("chat.4", "Dispatch");
            server.setSetting("chat.4.ptt", "VOICE_ONLY");
        }, "alice", "secret1", "PUSH_TO_TALK_ENABLED", "true");
        assertTrue("the voice channels arrived", await(() -> app.service.getPttChannels().size() == 2));

        app.open(R.id.menu_ptt);
        assertTrue(app.awaitText("Radio"));
        assertTrue(clickText(app.activity.getWindow().getDecorView(), "Radio"));
        assertTrue("Radio is the push-to-talk channel", await(() -> app.service.getCurrentPTTChannel() != null));
        assertEquals(3, app.service.getCurrentPTTChannel().getId());

        // The widget button floats the channel's overlay over other apps.
        Screens.tap(app.shown().requireView().findViewById(R.id.iv_widget_button));
        assertTrue("the push-to-talk overlay shows", await(app.service::isPushToTalkFloaterVisible));

        View talk = app.shown().requireView().findViewById(R.id.ib_speak_button);
        assertTrue("the talk button is enabled for the channel", await(talk::isEnabled));
        String[] posted = new String[1];
        Screens.hold(talk, () -> {
            posted[0] = announced();
            assertNotNull("the voice message is announced in the channel", posted[0]);
            assertTrue(posted[0], posted[0].contains("PTT_MESSAGE"));
        });
        String messageId = posted[0].substring(posted[0].indexOf("<Content>") + 9, posted[0].indexOf('|'));

        assertEquals("3 " + messageId, received("PttUpload"));
        byte[] stored = app.server.attachment(messageId);
        assertTrue("recorded audio stored", stored.length > 0);
        assertEquals(1, stored[0]);
        assertEquals(2, stored[1]);

        // Bob talks in Radio: the stand-in plays his voice message out to the app.
        byte[] voice = new byte[6000];
        for (int i = 0; i < voice.length; i++) voice[i] = (byte) (i % 50 - 25);
        bobIsHeardIn(3, voice);

        // Switched to Dispatch, bob is heard there too (the new side connection starts with the download).
        assertTrue(clickText(app.activity.getWindow().getDecorView(), "Dispatch"));
        assertTrue("Dispatch is the push-to-talk channel", await(() -> app.service.getCurrentPTTChannel().getId() == 4));
        bobIsHeardIn(4, voice);

        // The channel's information screen has its own push-to-talk button; its recording is uploaded too.
        Screens.tap(app.shown().requireView().findViewById(R.id.iv_info_button));
        assertTrue(await(() -> app.shown() instanceof ChatInformationFragment));
        Thread.sleep(2100); // push-to-talk starts at most once in 2 s
        Screens.hold(app.shown().requireView().findViewById(R.id.ptt_button), () -> posted[0] = announced());
        assertTrue("announced: " + posted[0], String.valueOf(posted[0]).contains("PTT_MESSAGE"));
        messageId = posted[0].substring(posted[0].indexOf("<Content>") + 9, posted[0].indexOf('|'));
        assertEquals("4 " + messageId, received("PttUpload"));
        assertTrue("recorded audio stored", app.server.attachment(messageId).length > 0);
    }

    /** Bob talks in the channel: the app downloads his voice message and plays it on its AudioTrack. */
    private void bobIsHeardIn(int channel, byte[] voice) throws InterruptedException {
        synchronized (heard) {
            heard.reset();
        }
        String bobs = app.server.talk("bob", channel, voice);
        assertEquals(bobs, received("PttDownload"));
        assertTrue("bob is heard in channel " + channel, await(() -> heardBytes().length >= voice.length));
        assertArrayEquals(voice, heardBytes());
    }

    @Test(timeout = 180000)
    public void aVoiceMessageOfOddLengthIsHeardWhole() throws Exception {
        ShadowAudioTrack.addAudioDataListener(speaker);
        startInRadio();
        assertTrue(await(() -> app.service.getCurrentPTTChannel() != null));

        // The stand-in plays it out in blocks of 1024 bytes, so its last block has one byte.
        byte[] voice = new byte[1025];
        for (int i = 0; i < voice.length; i++) voice[i] = (byte) (i % 50 - 25);
        bobIsHeardIn(3, voice);
    }

    @Test(timeout = 180000)
    public void talkingWithoutConnectionShowsTheError() throws Exception {
        startInRadio();
        View talk = app.shown().requireView().findViewById(R.id.ib_speak_button);
        assertTrue(await(talk::isEnabled));

        app.server.stop();
        assertTrue("the connection is down", await(() -> !app.service.isConnected()));
        String error = app.activity.getString(R.string.chat_error_communication);
        Screens.hold(talk, () -> assertTrue(app.texts().toString(), app.awaitText(error)));
    }

    /** Starts the app with the voice channel Radio and chooses it on the push-to-talk screen. */
    private void startInRadio() throws Exception {
        app = AppSession.start(server -> {
            server.setSetting("chat.3", "Radio");
            server.setSetting("chat.3.ptt", "VOICE_ONLY");
        }, "alice", "secret1", "PUSH_TO_TALK_ENABLED", "true");
        app.open(R.id.menu_ptt);
        assertTrue(app.awaitText("Radio"));
        assertTrue(clickText(app.activity.getWindow().getDecorView(), "Radio"));
    }

    private byte[] heardBytes() {
        synchronized (heard) {
            return heard.toByteArray();
        }
    }

    /** The next voice message announced, past the read receipts the app sends for the channel it shows. */
    private String announced() throws InterruptedException {
        String got;
        do got = received("IndChatAction"); while (got != null && !got.contains("PTT_MESSAGE"));
        return got;
    }

    /** What the stand-in received of this type, while the app's main thread runs on. */
    private String received(String type) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            String got = app.server.waitFor(type, 25);
            if (got != null) return got;
            Screens.settle();
        }
        return null;
    }

    /** Taps the nearest clickable ancestor of the text view showing text. */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
                if (at.hasOnClickListeners()) {
                    Screens.tap(at);
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
