/*
 * Asks the Play in-app update service whether a flexible update exists and drives it through
 * snackbars. checkUpdate queries the update info and shows either a download snackbar or, when an
 * update is already downloaded, an install snackbar. Tapping download calls startFlexibleUpdate,
 * which registers an install state listener and starts the flow. That listener shows the install
 * snackbar once the download finishes. onPause dismisses the snackbar and unregisters the
 * listener, and the next checkUpdate registers it again, so the two calls are expected to be
 * paired with the screen's pause and resume.
 */
package ch.welvemex.novaalert.ui.app_update;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.novaalert.ui.BaseActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class UpdateHelper {

    private static final Logger log = LoggerFactory.getLogger(UpdateTestFragment.class);
    private final BaseActivity activity;
    private final View view;
    private final Configuration configuration;
    private final MessageProvider msg;
    /**
     * The last snackbar shown; onPause dismisses it.
     */
    private Snackbar currentSnackBar;
    /**
     * The manager, listener and flag together track the one install listener. The flag lets
     * register and unregister each happen only once per pause/resume cycle.
     */
    private AppUpdateManager listenerManager;
    private InstallStateUpdatedListener installListener;
    private boolean listenerRegistered;
    /**
     * Static, so it is shared by every UpdateHelper instance. It is set when a flow returns
     * RESULT_OK, and it starts at 0, so the first check is not throttled.
     */
    private static long lastUpdatedStarted;

    public UpdateHelper(View view, BaseActivity activity, Configuration configuration, final MessageProvider messageProvider) {
        this.view = view;
        this.activity = activity;
        this.configuration = configuration;
        this.msg = messageProvider;
    }

    public void onPause() {
        if (currentSnackBar != null) {
            currentSnackBar.dismiss();
        }
        unregisterInstallListener();
    }

    private void unregisterInstallListener() {
        if (installListener != null && listenerRegistered) {
            listenerManager.unregisterListener(installListener);
            listenerRegistered = false;
        }
    }

    public void checkUpdate() {
        if (!configuration.showUpdateInfo()) {
            return;
        }

        // The listener onPause unregistered hears the download again, also within the 5 seconds.
        if (installListener != null && !listenerRegistered) {
            // Re-registering happens before the 5 second check below, so progress and the
            // downloaded state are still received even when the query itself is skipped.
            listenerManager.registerListener(installListener);
            listenerRegistered = true;
        }

        // Example: a flow started at 10000 ms and a check at 13000 ms give a difference of 3000
        // ms, which is below 5000, so no new query is made.
        if (Timing.currentMilliseconds() - lastUpdatedStarted < 5 * 1000) {
            return;
        }

        log.debug("AppUpdater: Check update");

        // A new manager is created for each check, and that same instance is captured by the
        // snackbar actions and by setDownloaded.
        AppUpdateManager manager = AppUpdateManagerFactory.create(activity);

        manager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            final int updateAvailability = appUpdateInfo.updateAvailability();
            final int installStatus = appUpdateInfo.installStatus();

            log.debug("AppUpdater: Status: " + updateAvailability + ", InstallStatus: " + installStatus);

            if (installStatus == InstallStatus.DOWNLOADING || installStatus == InstallStatus.PENDING) {
                // The download is already started. Don't do anything
                return;
            }

            if (updateAvailability == UpdateAvailability.UPDATE_AVAILABLE) {
                final int availableVersion = appUpdateInfo.availableVersionCode();
                // Only the flexible type is checked, because startFlexibleUpdate uses
                // AppUpdateType.FLEXIBLE.
                final boolean updateAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE);
                // If the update is available

                log.debug("AppUpdater: Update is available. Version: " + availableVersion + ", Allowed: " + updateAllowed + ", Prio: " + appUpdateInfo.updatePriority() +
                        ", StalnessDays: " + appUpdateInfo.clientVersionStalenessDays());
                if (!updateAllowed) {
                    return;
                }

                // Replaces the reference, so only the newest snackbar is dismissed in onPause.
                currentSnackBar = Snackbar.make(view, msg.getAppUpdateAvailable(), Snackbar.LENGTH_INDEFINITE);
                currentSnackBar.setAction(msg.getDownloadTitle(), (v) -> {
                    // The action can fire after the app has left the foreground, so starting the
                    // flow is skipped then.
                    if (!activity.isInForeground()) {
                        // App is not in foreground
                        return;
                    }
                    log.debug("AppUpdater: Start update");
                    startFlexibleUpdate(manager, appUpdateInfo);
                });
                currentSnackBar.show();
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                log.debug("AppUpdater: Update downloaded");
                // The update is already downloaded. Show the install snackbar
                setDownloaded(manager);
            }
        });
    }

    private void setDownloaded(final AppUpdateManager updateManager) {
        // Called from both checkUpdate and the install listener, so several install snackbars may
        // be created in turn; only the last one is kept in currentSnackBar.
        currentSnackBar = Snackbar.make(view, msg.getAppUpdateReady(), Snackbar.LENGTH_INDEFINITE);
        currentSnackBar.setAction(msg.getInstallTitle(), (v) -> {
            if (!activity.isInForeground()) {
                // App is not in foreground
                return;
            }
            // Update is downloaded, complete update flow
            log.debug("AppUpdater: complete update");
            updateManager.completeUpdate();
        });
        currentSnackBar.show();
    }

    /**
     * Registers an install listener on the given manager, then launches the flexible flow and
     * reacts to its result code.
     */
    private void startFlexibleUpdate(AppUpdateManager manager, AppUpdateInfo appUpdateInfo) {
        if (!activity.isInForeground()) {
            // App is not in foreground
            return;
        }

        InstallStateUpdatedListener listener = state -> {
            log.debug("AppUpdater: Install state changed to " + state.installStatus());
            switch (state.installStatus()) {
                case InstallStatus.DOWNLOADING:
                    long bytesDownloaded = state.bytesDownloaded();
                    long bytesTotal = state.totalBytesToDownload();
                    // Integer percentage. For example, 250 of 1000 bytes gives 25, and a total of
                    // 0 gives 0, so the division is never done by zero.
                    log.debug("AppUpdater: Downloaded " + bytesDownloaded + "/" + bytesTotal + " Progress: " + (bytesTotal > 0 ? (int) (100 * bytesDownloaded / bytesTotal) : 0));
                    break;
                case InstallStatus.DOWNLOADED:
                    setDownloaded(manager);
                    break;
            }
        };

        // The old listener is unregistered before the new one is stored, so at most one listener
        // stays registered.
        unregisterInstallListener();
        manager.registerListener(listener);
        listenerManager = manager;
        installListener = listener;
        listenerRegistered = true;

        manager.startUpdateFlow(appUpdateInfo, activity, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build())
                .addOnSuccessListener(req -> {
            log.debug("AppUpdater: Got result Req: " + req);
            // RESULT_OK starts the 5 second window and shows a toast. A cancel is only logged, and
            // a failure shows an error toast.
            switch (req) {
                case Activity.RESULT_OK:
                    log.debug("AppUpdater: Start update");
                    lastUpdatedStarted = Timing.currentMilliseconds();
                    Toast.makeText(activity, msg.getAppUpdateDownloading(), Toast.LENGTH_LONG).show();
                    return;
                case Activity.RESULT_CANCELED:
                    log.debug("AppUpdater: Update cancelled");
                    return;
                case ActivityResult.RESULT_IN_APP_UPDATE_FAILED:
                    log.error("AppUpdater: Update failed");
                    Toast.makeText(activity, msg.getAppUpdateFailed(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
