package ch.welvemex.novaalert.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.ColorUtils;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.ComposeProbe;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.testing.StandInServer;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.AppearanceFragment;
import ch.welvemex.novaalert.ui.about.AboutFragment;
import ch.welvemex.novaalert.ui.about.ConfigViewerActivity;
import ch.welvemex.novaalert.ui.setting.SettingFragment;
import com.google.android.material.navigation.NavigationView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The drawer's about screen (open-source licences, config viewer) and appearance (theme). */
@RunWith(RobolectricTestRunner.class)
public class AboutAndAppearanceTest extends SettingsTestBase {

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The colour of the nearest view, from this one outwards, that has a plain colour as background. */
    private static int backgroundBehind(View view) {
        while (!(view.getBackground() instanceof ColorDrawable)) view = (View) view.getParent();
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void aboutShowsTheLicencesAndTheConfigViewer() throws Exception {
        startLoggedIn("alice", "secret1");
        SettingFragment settings = openSettings();
        ImageView role = ((NavigationView) settings.requireView().findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.icon_role);
        assertTrue("the role icon shows", role.isShown() && role.getDrawable() != null);
        pick(settings, R.id.dest_about);
        assertTrue(currentFragment() instanceof AboutFragment);
        View about = currentFragment().requireView();
        assertTrue(((TextView) about.findViewById(R.id.app_version)).getText().toString().startsWith("Version: "));

        Screens.tap(about.findViewById(R.id.bt_license).findViewById(R.id.clickTarget));
        Screens.settle();
        Dialog licences = ShadowDialog.getLatestDialog();
        assertTrue(licences != null && licences.isShowing());
        WebView notices = findWebView(licences.getWindow().getDecorView());
        assertNotNull(notices);
        ShadowWebView web = Shadows.shadowOf(notices);
        String html = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadData().data;
        String licence = new java.util.Scanner(activity.getResources().openRawResource(R.raw.lic_mxparser), "UTF-8").nextLine();
        assertTrue("the mXparser notice with the text of its registered licence", html.contains("mXparser") && html.contains(licence));
        licences.dismiss();

        // the links: Facebook's and YouTube's pages
        ImageView facebook = about.findViewById(R.id.iv_facebook_button);
        ImageView youtube = about.findViewById(R.id.iv_youtube_button);
        assertTrue(facebook.getDrawable() != null && youtube.getDrawable() != null);
        Screens.tap(facebook);
        assertEquals("www.facebook.com", Shadows.shadowOf(activity).getNextStartedActivity().getData().getHost());
        Screens.tap(youtube);
        assertEquals("www.youtube.com", Shadows.shadowOf(activity).getNextStartedActivity().getData().getHost());

        View logo = about.findViewById(R.id.iv_welvemex_icon);
        for (int i = 0; i < 3; i++) Screens.tap(logo);
        Intent viewer = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigViewerActivity.class.getName(), viewer.getComponent().getClassName());
        ConfigViewerActivity shown = Robolectric.buildActivity(ConfigViewerActivity.class, viewer).setup().get();
        assertTrue(((TextView) shown.findViewById(R.id.configviewer_textc)).getText().length() > 0);
    }

    @Test
    public void appearanceSwitchesToTheDarkTheme() throws Exception {
        server = StandInServer.start();
        server.configure("NOVA_CHAT_ENABLED", "true");
        startLoggedIn("carol", "secret3");
        pick(openSettings(), R.id.dest_appearance);
        assertTrue(currentFragment() instanceof AppearanceFragment);
        String dark = activity.getString(R.string.design_dark_image_name);
        assertTrue(Screens.visibleTexts(activity).contains(dark));
        // each theme's name reads against the background behind it (WCAG's 4.5:1 for text)
        int background = backgroundBehind(currentFragment().requireView());
        for (int name : new int[] {R.string.design_system_image_name, R.string.design_light_image_name, R.string.design_dark_image_name}) {
            int color = ComposeProbe.textColor(activity.getWindow().getDecorView(), activity.getString(name));
            assertTrue(activity.getString(name) + " is readable", ColorUtils.calculateContrast(color, background) >= 4.5);
        }
        ComposeProbe.tap(activity.getWindow().getDecorView(), dark);
        Screens.settle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // In dark the routes' names read on their cards, the chat list's names and menus on its surface (AppScaffold's)
        // and the connection information's server address on its background.
        activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        View screen = activity.getWindow().getDecorView();
        activity.openFragment(R.id.menu_route, null);
        assertTrue(await(() -> ComposeProbe.texts(screen).contains("Evening round")));
        assertTrue(ColorUtils.calculateContrast(ComposeProbe.textColor(screen, "Evening round"), ComposeProbe.schemeColor(true, true)) >= 4.5);
        BaseActivity.navigateTo(activity, R.id.menu_chat);
        assertTrue(await(() -> ComposeProbe.texts(screen).contains("Team")));
        for (String text : new String[] {"Team", "\u22EE"}) {
            assertTrue(text, ColorUtils.calculateContrast(ComposeProbe.textColor(screen, text), ComposeProbe.schemeColor(true, false)) >= 4.5);
        }
        pick(openSettings(), R.id.setting_menu_connection_information);
        TextView address = Screens.textView(screen, StandInServer.address(server));
        assertTrue(ColorUtils.calculateContrast(address.getCurrentTextColor(), activity.getColor(R.color.background_alttwo)) >= 4.5);
        // About's privacy policy link reads on its background, Check for update's label on its primary-coloured button.
        pick(openSettings(), R.id.dest_about);
        TextView privacy = Screens.textView(screen, activity.getString(R.string.privacy_policy));
        assertTrue("the privacy link reads", ColorUtils.calculateContrast(privacy.getLinkTextColors().getDefaultColor(), backgroundBehind(privacy)) >= 4.5);
        pick(openSettings(), R.id.dest_update_test);
        TextView check = Screens.textView(screen, activity.getString(R.string.update_test_check));
        assertTrue("Check for update reads", ColorUtils.calculateContrast(check.getCurrentTextColor(),
                check.getBackgroundTintList().getColorForState(check.getDrawableState(), 0)) >= 4.5);
    }
}
