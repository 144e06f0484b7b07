package ch.welvemex.novaalert.routesmacros;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.testing.ComposeProbe;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.testing.ServiceHost;
import ch.welvemex.novaalert.testing.StandInServer;
import ch.welvemex.novaalert.ui.BaseActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.alarmserver.AlarmServer;

/** The app started from its main activity and logged in to the stand-in server, for the macro and route tests. */
final class AppSession {
    final AlarmServer server;
    final UIBackgroundService service;
    final BaseActivity activity;

    /** settings: configuration keys and values the stand-in pushes after log-in. */
    AppSession(String user, String password, String... settings) throws Exception {
        server = StandInServer.start();
        for (int i = 0; i + 1 < settings.length; i += 2) server.configure(settings[i], settings[i + 1]);
        service = ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        // As the connection settings do when the user confirms server, user and password.
        service.connect(StandInServer.address(server), user, password, false, false);
        // The first configuration from the server changes the connection settings, so the app logs
        // in a second time; that connection stays.
        boolean loggedIn = server.waitFor("ReqAuthentification", 20000) != null
                && server.waitFor("ReqAuthentification", 20000) != null && await(service::isRegisteredWithServer);
        if (!loggedIn) {
            stop();
            throw new AssertionError("not logged in");
        }
    }

    void stop() {
        ServiceHost.stopApplication();
        server.stop();
    }

    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Screens.settle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    Fragment shown() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The screen of the current destination (the route screen keeps its state screens beside it).
        androidx.navigation.NavDestination destination = host.getNavController().getCurrentDestination();
        String name = destination instanceof androidx.navigation.fragment.FragmentNavigator.Destination
                ? ((androidx.navigation.fragment.FragmentNavigator.Destination) destination).getClassName() : "";
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f.isResumed() && f.getClass().getName().equals(name)) return f;
        }
        return null;
    }

    /** Texts of the activity and of every dialog and dialog fragment open. */
    List<String> texts() {
        List<String> out = new ArrayList<>(Screens.visibleTexts(activity));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) collect(d.getWindow().getDecorView(), out);
        }
        collectDialogFragments(activity.getSupportFragmentManager(), out);
        return out;
    }

    private void collectDialogFragments(FragmentManager fm, List<String> out) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null) {
                collect(f.getView(), out);
                out.addAll(ComposeProbe.texts(f.getView()));
            }
            collectDialogFragments(f.getChildFragmentManager(), out);
        }
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    boolean awaitText(String text) throws InterruptedException {
        return await(() -> texts().contains(text));
    }

    /** Clicks a Compose node with this text on the screen. */
    boolean click(String label) throws InterruptedException {
        if (!awaitText(label)) throw new AssertionError(label + " not shown in " + texts());
        boolean clicked = ComposeProbe.click(activity.getWindow().getDecorView(), label);
        Screens.settle();
        return clicked;
    }

    /** Presses the first button of the newest dialog. */
    void confirmDialog() throws InterruptedException {
        if (!await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing())) throw new AssertionError("no dialog");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }
}
