package ch.welvemex.novaalert.settings;

import ch.welvemex.novaalert.testing.AppSession;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import ch.welvemex.novaalert.ui.setting.SettingFragment;
import com.google.android.material.navigation.NavigationView;
import org.robolectric.shadows.ShadowDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import app.config.AppConfig;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.testing.ServiceHost;
import ch.welvemex.novaalert.testing.StandInServer;
import ch.welvemex.novaalert.ui.BaseActivity;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubs.alarmserver.AlarmServer;

/** Starts the app with the stand-in server beside it; the settings tests act on its screens. */
abstract class SettingsTestBase {
    AlarmServer server;
    UIBackgroundService service;
    BaseActivity activity;

    @After
    public void stop() {
        ServiceHost.stopApplication();
        if (server != null) server.stop();
    }

    /** The app started from the dashboard, not yet told where the server is. */
    void startApp() throws Exception {
        if (server == null) server = StandInServer.start();
        service = ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        Screens.settle();
    }

    /** The app started and logged in to the stand-in as the user. */
    void startLoggedIn(String user, String password) throws Exception {
        startApp();
        AppSession.logIn(server, service, user, password);
        Screens.settle();
    }

    /** Opens the settings from the activity's drawer, as the user does. */
    SettingFragment openSettings() {
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.navigation_settings, 0);
        Screens.settle();
        return (SettingFragment) currentFragment();
    }

    /** Picks an entry of the settings drawer. */
    void pick(SettingFragment settings, int entry) {
        NavigationView entries = settings.getView().findViewById(R.id.navigation_view);
        entries.getMenu().performIdentifierAction(entry, 0);
        Screens.settle();
    }

    /** Taps an entry of the settings drawer as a finger does (its row, at its centre). */
    void tap(SettingFragment settings, int entry) {
        NavigationView drawer = settings.getView().findViewById(R.id.navigation_view);
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) drawer.getChildAt(0);
        android.view.View row = row(list, entry);
        // The user slides the list up until the entry has a row (Screens.tap slides a row cut off at the edge into view).
        while (row == null && list.canScrollVertically(1)) {
            int[] at = new int[2];
            list.getLocationInWindow(at);
            Screens.drag(list.getRootView(), at[0] + list.getWidth() / 2f, at[1] + list.getHeight() / 2f, -list.getHeight() / 3f);
            row = row(list, entry);
        }
        if (row == null) throw new AssertionError("no row for the entry " + activity.getResources().getResourceEntryName(entry));
        Screens.tap(row);
    }

    private static android.view.View row(android.view.View v, int entry) {
        if (v instanceof androidx.appcompat.view.menu.MenuView.ItemView
                && ((androidx.appcompat.view.menu.MenuView.ItemView) v).getItemData().getItemId() == entry) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = row(((android.view.ViewGroup) v).getChildAt(i), entry);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the newest PIN / password prompt and confirms it. */
    static void answerPrompt(String text) throws InterruptedException {
        if (!await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())) {
            throw new AssertionError("no prompt");
        }
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.pin_dialog_pin)).setText(text);
        Screens.tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Settings of the app (the device admin's or the server's configuration). */
    static void setting(String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value); else editor.putString(key, (String) value);
        editor.commit();
    }

    static AppConfig appConfig() {
        return MobileClientApplication.getInstance().getAppSettings();
    }

    Fragment currentFragment() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static boolean await(BooleanSupplier condition) throws InterruptedException {
        return AppSession.await(condition);
    }
}
