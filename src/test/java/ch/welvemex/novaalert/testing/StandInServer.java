package ch.welvemex.novaalert.testing;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import app.alert.AlertApplication;
import java.nio.file.Paths;
import org.robolectric.RuntimeEnvironment;
import stubs.alarmserver.AlarmServer;

/** Runs the stand-in alarm server on loopback and points the app's server settings at it. */
public final class StandInServer {
    private StandInServer() {}

    public static AlarmServer start() throws Exception {
        return AlarmServer.start(0, Paths.get("stubs/server/alarm-server.properties"));
    }

    /** The stand-in speaks plain TCP: the app's ENCRYPT_COMMUNICATION setting is switched off. */
    public static void plainConnection() {
        AlertApplication app = (AlertApplication) RuntimeEnvironment.getApplication();
        // The controller's settings write their defaults on first use; ours go in after them.
        app.getControllerConfiguration();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("ENCRYPT_COMMUNICATION", false).commit();
    }

    /** The server address as the connection settings take it. */
    public static String address(AlarmServer server) {
        return "127.0.0.1:" + server.port();
    }
}
