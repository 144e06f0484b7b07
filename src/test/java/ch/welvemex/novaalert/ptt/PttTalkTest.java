package ch.welvemex.novaalert.ptt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.testing.ServiceHost;
import ch.welvemex.novaalert.testing.StandInServer;
import ch.welvemex.novaalert.ui.BaseActivity;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import stubs.alarmserver.AlarmServer;

/**
 * Job 13: holding the talk button of the push-to-talk dashboard records (the microphone is
 * Robolectric's ShadowAudioRecord, fed a known pattern at the pace of 16-bit mono 8000 Hz) and
 * uploads it on the push-to-talk connection, where the stand-in stores it (the widget button first
 * floats the overlay); a member who talks in
 * the channel is played out to the app (121/127) and heard on its AudioTrack.
 */
@RunWith(RobolectricTestRunner.class)
public class PttTalkTest {
    private AlarmServer server;
    private UIBackgroundService service;
    private BaseActivity activity;
    private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        synchronized (heard) {
            heard.write(data, 0, data.length);
        }
    };

    @Before
    public void logIn() throws Exception {
        server = StandInServer.start();
        server.configure("PUSH_TO_TALK_ENABLED", "true");
        server.setSetting("chat.3", "Radio");
        server.setSetting("chat.3.ptt", "VOICE_ONLY");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                SystemClock.sleep(Math.max(1, size / 16)); // 16 bytes a millisecond
                for (int i = 0; i < size; i++) data[offset + i] = (byte) (1 + i % 100);
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener(speaker);
        service = ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        service.connect(StandInServer.address(server), "alice", "secret1", false, false);
        assertTrue("logged in", await(service::isRegisteredWithServer));
        assertTrue("the voice channel arrived", await(() -> service.getAlerts().size() == 1));
    }

    @After
    public void stop() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
        ServiceHost.stopApplication();
        server.stop();
    }

    @Test(timeout = 180000)
    public void holdToTalkAndHearTheOthers() throws Exception {
        BaseActivity.navigateTo(activity, R.id.menu_ptt);
        Screens.settle();
        assertTrue(await(() -> Screens.visibleTexts(activity).contains("Radio")));
        assertTrue(clickText(activity.getWindow().getDecorView(), "Radio"));
        assertTrue("Radio is the push-to-talk channel", await(() -> service.getCurrentAlert() != null));
        ChatChannel radio = service.getCurrentAlert();
        assertEquals(3, radio.getId());

        // The widget button floats the channel's overlay over other apps.
        shown().requireView().findViewById(R.id.iv_widget_button).performClick();
        assertTrue("the push-to-talk overlay shows", await(service::isForeground));

        View talk = shown().requireView().findViewById(R.id.ib_speak_button);
        assertTrue("the talk button is enabled for the channel", await(talk::isEnabled));
        touch(talk, MotionEvent.ACTION_DOWN);
        String posted = received("IndChatAction");
        assertNotNull("the voice message is announced in the channel", posted);
        assertTrue(posted, posted.contains("PTT_MESSAGE"));
        String messageId = posted.substring(posted.indexOf("<Content>") + 9, posted.indexOf('|'));
        touch(talk, MotionEvent.ACTION_UP);

        assertEquals("3 " + messageId, received("PttUpload"));
        byte[] stored = server.attachment(messageId);
        assertTrue("recorded audio stored", stored.length > 0);
        assertEquals(1, stored[0]);
        assertEquals(2, stored[1]);

        // Bob talks in Radio: the stand-in plays his voice message out to the app.
        byte[] voice = new byte[6000];
        for (int i = 0; i < voice.length; i++) voice[i] = (byte) (i % 50 - 25);
        synchronized (heard) {
            heard.reset();
        }
        String bobs = server.talk("bob", 3, voice);
        assertEquals(bobs, received("PttDownload"));
        assertTrue("bob is heard", await(() -> heardBytes().length >= voice.length));
        assertArrayEquals(voice, heardBytes());
    }

    private byte[] heardBytes() {
        synchronized (heard) {
            return heard.toByteArray();
        }
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 1f, 1f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Clicks the nearest clickable ancestor of the text view showing text. */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
                if (at.hasOnClickListeners()) return at.performClick();
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private Fragment shown() {
        Screens.settle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** What the stand-in received of this type, while the app's main thread runs on. */
    private String received(String type) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            String got = server.waitFor(type, 25);
            if (got != null) return got;
            Screens.settle();
        }
        return null;
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Screens.settle();
            Thread.sleep(25);
        }
        return condition.getAsBoolean();
    }
}
