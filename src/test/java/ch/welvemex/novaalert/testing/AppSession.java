package ch.welvemex.novaalert.testing;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;
import ch.welvemex.mobile.controller.BackgroundEventAdapter;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.ui.BaseActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.alarmserver.AlarmServer;

/** The app started from BaseActivity and logged in to the stand-in server, as the feature tests need it. */
public final class AppSession {
    /** A one-pixel PNG: the picture the tests pick, take or have the stand-in serve. */
    public static final byte[] PNG = java.util.Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    public final AlarmServer server;
    public final UIBackgroundService service;
    public final BaseActivity activity;

    private AppSession(AlarmServer server, UIBackgroundService service, BaseActivity activity) {
        this.server = server;
        this.service = service;
        this.activity = activity;
    }

    /** settings: server configuration (key, value pairs) that the stand-in sends with IndConfig after log-in. */
    public static AppSession start(String user, String password, String... settings) throws Exception {
        return start(server -> { }, user, password, settings);
    }

    /** As start, with the stand-in set up further (offered alerts, routes) before the log-in. */
    public static AppSession start(Consumer<AlarmServer> setup, String user, String password, String... settings) throws Exception {
        AlarmServer server = StandInServer.start();
        setup.accept(server);
        for (int i = 0; i + 1 < settings.length; i += 2) server.configure(settings[i], settings[i + 1]);
        // A configured server takes the app out of its demo mode (which keeps no server status history).
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("DEMO_MODE_ACTIVE", false).commit();
        UIBackgroundService service = ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        AppSession session = new AppSession(server, service, activity);
        try {
            logIn(server, service, user, password);
        } catch (AssertionError e) {
            session.stop();
            throw e;
        }
        return session;
    }

    /**
     * A new installation's first session (started, then logged in as the connection settings do),
     * ended as its process ends; the stand-in stays up for the next start.
     */
    public static AlarmServer firstSession(String user, String password) throws Exception {
        AlarmServer server = StandInServer.start();
        UIBackgroundService service = ServiceHost.createBackgroundService(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(BaseActivity.class, new Intent()).setup();
        logIn(server, service, user, password);
        ServiceHost.newProcess();
        if (!await(() -> !server.loggedInUsers().contains(user))) throw new AssertionError("no log-out at the process end");
        return server;
    }

    /**
     * Connects as the connection settings do when the user confirms server, user and password. The
     * server's first configuration makes the app log in again, and the server sends it once more then;
     * this returns once that repeat is applied (while a configuration is stored the settings read empty).
     */
    public static void logIn(AlarmServer server, UIBackgroundService service, String user, String password) throws InterruptedException {
        AtomicBoolean repeatApplied = new AtomicBoolean();
        service.getController().addBackgroundListener(new BackgroundEventAdapter() {
            @Override
            public void configChanged(boolean changed, boolean hashChanged, boolean restart) {
                if (!hashChanged) repeatApplied.set(true);
            }
        });
        service.connect(StandInServer.address(server), user, password, false, false);
        if (!await(() -> repeatApplied.get() && service.isRegisteredWithServer())) {
            throw new AssertionError("not logged in to the stand-in");
        }
    }

    /** Pushes server configuration (IndConfig) to the logged-in user, as the server does after log-in. */
    public void pushConfig(String user, String... keyValues) {
        StringBuilder xml = new StringBuilder("<IndConfig><ConfigProperties>");
        for (int i = 0; i < keyValues.length; i += 2) {
            xml.append("<Config key=\"").append(keyValues[i]).append("\">").append(keyValues[i + 1]).append("</Config>");
        }
        server.send(user, xml.append("</ConfigProperties></IndConfig>").toString());
    }

    /** Opens a navigation-graph destination the way the app's menus do, and returns the fragment shown. */
    public Fragment open(int destinationId) {
        BaseActivity.navigateTo(activity, destinationId);
        Screens.settle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Screens.settle();
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The screen of the current destination (the route screen keeps its state screens beside it). */
    public Fragment shown() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Screens.settle();
        NavDestination destination = host.getNavController().getCurrentDestination();
        String name = destination instanceof FragmentNavigator.Destination ? ((FragmentNavigator.Destination) destination).getClassName() : "";
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f.isResumed() && f.getClass().getName().equals(name)) return f;
        }
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Texts of the activity and of every dialog and dialog fragment open. */
    public List<String> texts() {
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

    public boolean awaitText(String text) throws InterruptedException {
        return await(() -> texts().contains(text));
    }

    /** Whether a text containing this shows, laying the window out again while waiting. */
    public boolean shows(String text) throws InterruptedException {
        return await(() -> listed(text));
    }

    /** One look, without waiting: whether a visible text holds this one. */
    public boolean listed(String text) {
        relayout();
        return Screens.visibleTexts(activity).stream().anyMatch(t -> t.contains(text));
    }

    /**
     * Lays the window out again: Compose measures content set after the first layout when it
     * draws, and nothing draws here.
     */
    public void relayout() {
        for (Object root : ComposeProbe.roots(activity.getWindow().getDecorView())) {
            ((View) root).requestLayout();
        }
        Screens.settle();
    }

    /** Clicks a Compose node with this text on the screen. */
    public boolean click(String label) throws InterruptedException {
        if (!awaitText(label)) throw new AssertionError(label + " not shown in " + texts());
        ComposeProbe.tap(activity.getWindow().getDecorView(), label);
        return true;
    }

    /** Presses the first button of the newest dialog. */
    public void confirmDialog() throws InterruptedException {
        if (!await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing())) throw new AssertionError("no dialog");
        Screens.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
    }

    public void stop() {
        ServiceHost.stopApplication();
        server.stop();
    }

    /** Waits up to 30 s for the condition, running the main looper meanwhile. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Asked once a round: a condition may act (tap) until it holds.
        for (int i = 0; i < 1200; i++) {
            if (condition.getAsBoolean()) return true;
            Screens.settle();
            Thread.sleep(25);
        }
        return false;
    }

    /** Waits up to 30 s for a value other than null, running the main looper meanwhile. */
    public static <T> T awaitValue(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            T v = value.get();
            if (v != null) return v;
            Screens.settle();
            Thread.sleep(25);
        }
        return value.get();
    }

    /** The device's biometrics (Robolectric's BiometricManager): usable (a finger enrolled) or not (no hardware). */
    public static void biometricsUsable(boolean usable) {
        org.robolectric.shadows.ShadowBiometricManager biometrics = org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(android.hardware.biometrics.BiometricManager.class));
        biometrics.setCanAuthenticate(usable);
    }

    /** The device's GPS receiver on, with location allowed (fine and coarse); returns the location manager. */
    public static android.location.LocationManager gpsReceiver() {
        android.app.Application context = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(context).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager locationManager =
                (android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        org.robolectric.Shadows.shadowOf(locationManager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        return locationManager;
    }

    /** The microphone (Robolectric's AudioRecord) hears 16 bytes a millisecond; counts its reads. */
    public static java.util.concurrent.atomic.AtomicInteger speakIntoMicrophone() {
        java.util.concurrent.atomic.AtomicInteger reads = new java.util.concurrent.atomic.AtomicInteger();
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                reads.incrementAndGet();
                android.os.SystemClock.sleep(Math.max(1, size / 16));
                for (int i = 0; i < size; i++) data[offset + i] = (byte) (1 + i % 100);
                return size;
            }
        });
        return reads;
    }
}
