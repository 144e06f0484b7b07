/*
 * Relaunches the app's launch activity after its package has been replaced by an update, unless
 * the app is already running or its saved activity timestamp says it should stay down. The last
 * activity timestamp from the app settings decides the outcome: a recent value or no recorded
 * value allows the restart, while an old value or the noLifeCheckValue marker blocks it. Each
 * outcome is logged, and any failure is logged and reported to Crashlytics instead of propagating.
 */
package ch.welvemex.novaalert.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import app.alert.AlertApplication;

import ch.welvemex.novaalert.MobileClientApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;

public class AppUpdateBroadcastReceiver extends BroadcastReceiver {
    /**
     * Marker stored as the last activity timestamp when the user stopped the app; an update that
     * finds it does not restart the app.
     */
    public static int noLifeCheckValue = -1;
    /**
     * Inactivity limit of 5 minutes (300000 ms); onReceive adds 2 more minutes of slack before
     * treating the app as abandoned.
     */
    public static int inactivityLimitMs = 5 * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are ignored, which also keeps the equals call below from
        // failing on null.
        if (intent.getAction() == null) return;

        if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {

            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            try {
                // A running process needs no relaunch, so only a Crashlytics breadcrumb is left.
                if (MobileClientApplication.isAppAlive()) {
                    crashlytics.log("Updater: App has been updated - Restart canceled because App is already running");
                    return;
                }

                Log.d("Updater", "Update received..");
                AlertApplication app = AlertApplication.getInstance();
                if (app != null) {
                    String deviceSerial = app.getAppSettings().getDeviceSerial();
                    // The logged version is the device serial with its first "ANDROID-" prefix
                    // removed.
                    String version = deviceSerial.replaceFirst("ANDROID-", "");
                    Log.d("Updater", "App is present - Updated to " + version);

                    boolean restart = true;
                    try {

                        long lastActivity = app.getAppSettings().getLastAppActivityTimestamp();
                        String msg = "";
                        if (lastActivity > 0) {
                            long duration = Timing2.currentTimeMillis() - lastActivity;
                            // Example: with the default limit the threshold is 420000 ms, so a
                            // last activity 8 minutes ago blocks the restart and one 3 minutes ago
                            // allows it.
                            if (duration > inactivityLimitMs + 2 * 60 * 1000) {
                                restart = false;
                            }
                            msg = ", Last App Life-Check was " + app.getMessages().formatDurationShort(duration / 1000) + " ago " + (restart ? "(Restart App now)" : "(Prevent restart - App was inactive for too long)");
                        } else if (lastActivity == noLifeCheckValue) {
                            msg = ", Prevent restart - App was stopped by the user before the update";
                            restart = false;
                        } else {
                            msg = ", Restart App";
                        }

                        Logger2 updateLogger = LoggerFactory2.getLogger(AppUpdateBroadcastReceiver.class);
                        updateLogger.info("Updater: Updated to version " + version + (StringUtils.isEmpty(msg) ? "" : msg));
                    } catch (Exception e) {
                        Log.e("Updater", "Failed to log version");
                    }

                    if (!restart) return;
                } else {
                    Log.d("Updater", "App is not present");
                }
                Log.d("Updater", "App has been updated - Restart");

                crashlytics.log("Updater: App has been updated - Restart");

                PackageManager pm = context.getPackageManager();
                Intent startApp = pm.getLaunchIntentForPackage("ch.welvemex.novaalert");
                context.startActivity(startApp);

            } catch (Exception e) {
                Log.e("Updater", "Unexpected exception while restarting app after update!", e);
                crashlytics.recordException(e);
            }
        }
    }
}
