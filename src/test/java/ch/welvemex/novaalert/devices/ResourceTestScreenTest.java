package ch.welvemex.novaalert.devices;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import java.util.concurrent.TimeUnit;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.resource_test.ResourceTestFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The resource test lists every sound the app ships and plays the one clicked. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTestScreenTest {
    private AppSession app;

    @After
    public void stop() {
        ShadowMediaPlayer.resetStaticState();
        if (app != null) app.stop();
    }

    @Test
    public void playsTheClickedSoundAndOffersPlayAgainWhenItEnds() throws Exception {
        // every sound lasts 200 ms in the stand-in media player
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(200, 0));
        app = AppSession.start("alice", "secret1");
        Fragment shown = app.open(R.id.dest_resource_test);
        assertTrue(shown instanceof ResourceTestFragment);
        LinearLayout rows = shown.requireView().findViewById(R.id.compose_scroll_content_layout);
        assertEquals("one row a sound", 38, rows.getChildCount());
        LinearLayout row = (LinearLayout) rows.getChildAt(3);
        assertEquals("beep", ((TextView) row.getChildAt(1)).getText().toString());
        Button play = (Button) row.getChildAt(0);
        Screens.scrollTo(play);
        Screens.tap(play);
        assertTrue("the button offers to cancel while the sound plays", AppSession.await(() -> "Cancel".contentEquals(play.getText())));
        assertTrue("and Play again when it has ended", AppSession.await(() -> "Play".contentEquals(play.getText())));
        Screens.settle();
    }

    @Test
    public void aSecondClickOnThePlayingSoundStopsIt() throws Exception {
        Button play = startFirstSound(600000);
        Screens.tap(play);
        assertTrue("stopped long before its end", AppSession.await(() -> "Play".contentEquals(play.getText())));
    }

    @Test
    public void aSoundThatEndsAfterTheScreenWasLeftLeavesTheAppRunning() throws Exception {
        startFirstSound(1000);
        Fragment shown = app.shown();
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue("the resource test is left", AppSession.await(() -> shown.getActivity() == null));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the sound ends
        Screens.settle();
        assertFalse("the app still runs", app.activity.isFinishing());
    }

    /** Opens the resource test with sounds of this length and plays the first; its button then offers Cancel. */
    private Button startFirstSound(int durationMs) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        app = AppSession.start("alice", "secret1");
        Fragment shown = app.open(R.id.dest_resource_test);
        LinearLayout rows = shown.requireView().findViewById(R.id.compose_scroll_content_layout);
        Button play = (Button) ((LinearLayout) rows.getChildAt(0)).getChildAt(0);
        Screens.scrollTo(play);
        Screens.tap(play);
        assertTrue(AppSession.await(() -> "Cancel".contentEquals(play.getText())));
        return play;
    }
}
