package ch.welvemex.novaalert.ptt;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.testing.ComposeProbe;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.testing.ServiceHost;
import ch.welvemex.novaalert.testing.StandInServer;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.novachat.ChatInformationFragment;
import ch.welvemex.novaalert.ui.ptt.PttDashboardFragment;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubs.alarmserver.AlarmServer;

/**
 * The push-to-talk dashboard (dashboard tile R.id.menu_ptt) shows the stand-in's voice channels; with one
 * chosen, its call button asks the channel to talk (the stand-in gets PTT_CALL, the user sees it confirmed) and its info button opens the
 * channel's information.
 */
@RunWith(RobolectricTestRunner.class)
public class PttDashboardTest {
    private AlarmServer server;
    private BaseActivity activity;

    @Before
    public void logIn() throws Exception {
        server = StandInServer.start();
        server.configure("NOVA_CHAT_ENABLED", "true");
        server.configure("PUSH_TO_TALK_ENABLED", "true");
        server.setSetting("chat.3", "Radio");
        server.setSetting("chat.3.ptt", "VOICE_ONLY");
        UIBackgroundService service = ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        AppSession.logIn(server, service, "alice", "secret1");
        assertTrue("the voice channel arrived", await(() -> service.getPttChannels().size() == 1));
    }

    @After
    public void stop() {
        ServiceHost.stopApplication();
        server.stop();
    }

    @Test
    public void listsTheVoiceChannels() throws Exception {
        BaseActivity.navigateTo(activity, R.id.menu_ptt);
        Fragment shown = shown();
        assertTrue(String.valueOf(shown), shown instanceof PttDashboardFragment);
        assertTrue(Screens.visibleTexts(activity).toString(), await(() -> Screens.visibleTexts(activity).contains("Radio")));
        // The text channels are no push-to-talk channels.
        assertTrue(!Screens.visibleTexts(activity).contains("Team"));
        // The channel's name reads on its card.
        assertTrue(nameReadsOnItsCard("Radio"));

        Screens.tap(clickableWith(activity.getWindow().getDecorView(), "Radio"));
        View dashboard = shown.requireView();
        assertTrue("Radio is chosen", await(() -> dashboard.findViewById(R.id.ib_speak_button).isEnabled()));
        Screens.tap(dashboard.findViewById(R.id.iv_call_button));
        String call = server.waitFor("IndChatAction", 10000);
        assertTrue(call, call != null && call.contains("PTT_CALL"));
        assertTrue("the call is confirmed", await(() -> activity.getString(R.string.ptt_call_send).equals(ShadowToast.getTextOfLatestToast())));
        Screens.tap(dashboard.findViewById(R.id.iv_info_button));
        assertTrue(await(() -> shown() instanceof ChatInformationFragment));
        assertTrue("its push-to-talk button", Screens.visibleTexts(activity).contains(activity.getString(R.string.push_to_talk_title)));
    }

    @Test
    public void theChosenChannelReadsInTheDarkAppearance() throws Exception {
        // The user sets Appearance to dark, then opens push-to-talk and chooses the channel.
        BaseActivity.navigateTo(activity, R.id.dest_appearance);
        Screens.settle();
        ComposeProbe.tap(activity.getWindow().getDecorView(), activity.getString(R.string.design_dark_image_name));
        Screens.settle();
        activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        BaseActivity.navigateTo(activity, R.id.menu_ptt);
        assertTrue(await(() -> Screens.visibleTexts(activity).contains("Radio")));
        assertTrue("the channel's name reads on its card", nameReadsOnItsCard("Radio"));
        ImageView icon = ((View) Screens.textView(activity.getWindow().getDecorView(), "Radio").getParent()).findViewById(R.id.ptt_chat_icon_default);
        assertTrue("its icon shows on its card", androidx.core.graphics.ColorUtils.calculateContrast(((PorterDuffColorFilter) icon.getColorFilter()).getColor(),
                ((android.graphics.drawable.BitmapDrawable) ((View) icon.getParent()).getBackground()).getBitmap().getPixel(1, 1)) >= 3);
        Screens.tap(clickableWith(activity.getWindow().getDecorView(), "Radio"));
        assertTrue("Radio is chosen", await(() -> shown().requireView().findViewById(R.id.ib_speak_button).isEnabled()));
        assertTrue("the chosen channel's name reads on its card", nameReadsOnItsCard("Radio"));
        BaseActivity.navigateTo(activity, R.id.menu_chat);
        assertTrue(await(() -> !(shown() instanceof PttDashboardFragment)));
        BaseActivity.navigateTo(activity, R.id.menu_ptt);
        assertTrue(await(() -> shown() instanceof PttDashboardFragment && Screens.visibleTexts(activity).contains("Radio")));
        assertTrue("still chosen", shown().requireView().findViewById(R.id.ib_speak_button).isEnabled());
        assertTrue("reopened, the chosen channel's name reads on its card", nameReadsOnItsCard("Radio"));
    }

    /** Whether the channel's name has 4.5:1 against its card's background. */
    private boolean nameReadsOnItsCard(String channel) {
        TextView name = Screens.textView(activity.getWindow().getDecorView(), channel);
        return androidx.core.graphics.ColorUtils.calculateContrast(name.getCurrentTextColor(),
                ((android.graphics.drawable.BitmapDrawable) ((View) name.getParent()).getBackground()).getBitmap().getPixel(1, 1)) >= 4.5;
    }

    /** The nearest clickable ancestor of the text view showing text. */
    private static View clickableWith(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
                if (at.hasOnClickListeners()) return at;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickableWith(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private Fragment shown() {
        Screens.settle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        return AppSession.await(condition);
    }
}
