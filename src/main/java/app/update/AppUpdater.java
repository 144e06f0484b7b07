/*
 * Runs an in-app update check through the Play Core AppUpdateManager and shows the outcome in
 * Snackbars. checkForUpdate fetches AppUpdateInfo asynchronously, and checkUpdateStatus then shows
 * one of two Snackbars: an "update available" one whose action starts a flexible update flow, or a
 * "downloaded" one whose action installs and restarts. Before launching the flow, requestUpdate
 * registers an install-state listener, and onInstallStateChanged or onUpdateResult unregister it.
 * The snackbar field holds whichever Snackbar was shown last, and several paths dismiss and clear
 * it. lastCheckMillis is static, so the 5-second throttle applies across instances.
 */
package app.update;

import android.view.View;
import android.widget.Toast;

import ch.welvemex.novaalert.ui.BaseActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import app.diagnostics.Timing2;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

import connection.StringResources;

import app.config.AppConfig;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;

public class AppUpdater {

	private final static Logger2 log = LoggerFactory2.getLogger(AppUpdater.class);

	private final View rootView;
	private final BaseActivity activity;
	private final AppConfig config;
	private final StringResources textProvider;
	private Snackbar snackbar;
	private AppUpdateManager listenerManager;
	private InstallStateUpdatedListener installListener;
	/**
	 * Starts at 0, so the first check is never throttled; it is set only when the update flow
	 * returns OK.
	 */
	private static long lastCheckMillis;

	public AppUpdater(final View rootView, final BaseActivity activity, final AppConfig config, final StringResources textProvider) {
		this.rootView = rootView;
		this.activity = activity;
		this.config = config;
		this.textProvider = textProvider;
	}

	/**
	 * Action handler of the "update available" Snackbar; it does nothing if the activity is no
	 * longer active.
	 */
	private void startUpdate(final AppUpdateManager appUpdateManager, final AppUpdateInfo appUpdateInfo, final View view) {

		if (!activity.isActive()) {
			return;
		}

		log.debug("AppUpdater: Start update");
		requestUpdate(appUpdateManager, appUpdateInfo);
	}

	private void checkUpdateStatus(final AppUpdateManager appUpdateManager, final AppUpdateInfo appUpdateInfo) {

		try {

			// Both values are Play Core integer constants; the install status codes used here are
			// 1 pending, 2 downloading and 11 downloaded.
			final int status = appUpdateInfo.updateAvailability();
			final int installStatus = appUpdateInfo.installStatus();

			log.debug("AppUpdater: Status: " + status + ", InstallStatus: " + installStatus);
			// 1 = pending, 2 = downloading
			if (installStatus == 1 || installStatus == 2) {
				// Skips the Snackbar while a download is already under way, so the user is not
				// offered a second flow.
				return;
			}

			// 2 is UpdateAvailability.UPDATE_AVAILABLE; isUpdateTypeAllowed(0) asks about the
			// flexible update type.
			if (status == 2) {

				final int versionCode = appUpdateInfo.availableVersionCode();
				final boolean allowedUpdate = appUpdateInfo.isUpdateTypeAllowed(0);
				final int prio = appUpdateInfo.updatePriority();
				final Integer staleDays = appUpdateInfo.clientVersionStalenessDays();
				final AppConfig.AppUpdateConfig appUpdateConfig = config.getAppUpdateConfig();

				log.debug("AppUpdater: Update is available. Version: " + versionCode + ", Allowed: " + allowedUpdate + ", Prio: " + prio + ", StalnessDays: " + staleDays +
						(appUpdateConfig != null ? ", DaysTillPopUp: " + appUpdateConfig.getDaysTillPopUp() : "")
				);

				if (appUpdateConfig != null) {
					final int daysTillPopUp = appUpdateConfig.getDaysTillPopUp();
					// Example: with daysTillPopUp 7 and staleDays 3 the popup is held back and the
					// log reports 4 days to go. If staleDays is null or daysTillPopUp is 0, the
					// Snackbar is shown at once.
					if (daysTillPopUp > 0 && staleDays != null && staleDays < daysTillPopUp) {
						log.debug("AppUpdater: Prevent PopUp. DaysTillPopUp is " + daysTillPopUp + " - Show pop up in " + (daysTillPopUp - staleDays) + " Days");
						// Clears a Snackbar left from an earlier check so it does not stay visible
						// while suppressed.
						if (snackbar != null) {
							log.debug("AppUpdater: Dismiss PopUp");
							snackbar.dismiss();
							snackbar = null;
						}
						return;
					}
				}

				snackbar = Snackbar.make(rootView, textProvider.getUpdateAvailableText(), Snackbar.LENGTH_INDEFINITE);
				activity.setupSnackbar(snackbar);
				// The lambda captures this check's manager and info, so tapping starts the flow
				// for exactly this result.
				snackbar.setAction(textProvider.getUpdateActionText(), view -> startUpdate(appUpdateManager, appUpdateInfo, view));
				snackbar.show();

			} else if (appUpdateInfo.installStatus() == 11) { // 11 = downloaded
				log.debug("AppUpdater: Update downloaded");
				// Covers an update already downloaded earlier: the user is offered the restart
				// directly.
				showDownloadedSnackbar(appUpdateManager);
			}

		} catch (Exception e) {
			// Any failure while reading the info or building the Snackbar is only logged, so a
			// check never crashes the caller.
			log.error("AppUpdater: Unexpected exception while checking update! " + e.getMessage(), e);
		}
	}


	private void completeUpdate(final AppUpdateManager appUpdateManager, final View view) {

		if (!activity.isActive()) {
			return;
		}

		log.debug("AppUpdater: complete update");

		// Play Core installs the downloaded flexible update and restarts the app.
		appUpdateManager.completeUpdate();
	}

	private void onInstallStateChanged(final AppUpdateManager appUpdateManager, final InstallState installState) {

		log.debug("AppUpdater: Install state changed to " + installState.installStatus());

		switch (installState.installStatus()) {
			case 11: // downloaded
				// The listener is removed as soon as the download completes, and then the restart
				// Snackbar is offered.
				unregisterInstallListener();
				showDownloadedSnackbar(appUpdateManager);
				break;

			case 2: // downloading

				final long bytesDownloaded = installState.bytesDownloaded();
				final long totalBytes = installState.totalBytesToDownload();

				// Progress is truncated integer percent computed in long, e.g. 1,234,567 of
				// 5,000,000 bytes gives 123,456,700 / 5,000,000 = 24.
				log.debug("AppUpdater: Downloaded " + bytesDownloaded + "/" + totalBytes + " Progress: " + (bytesDownloaded > 0 ? (int) (100 * bytesDownloaded / totalBytes) : 0));

				break;
		}
	}

	private void onUpdateResult(final Integer resultCode) {

		log.debug("AppUpdater: Got result Req: " + resultCode);

		switch (resultCode) {

			case -1: // ok
				log.debug("AppUpdater: Start update");
				// Starting an update suppresses further checks for the next 5 seconds.
				lastCheckMillis = Timing2.currentTimeMillis();
				Toast.makeText(activity, textProvider.getUpdateStartedText(), Toast.LENGTH_LONG).show();
				break;

			case 0: // canceled
				log.debug("AppUpdater: Update cancelled");
				// A declined flow needs no progress listener.
				unregisterInstallListener();
				break;

			case 1: // in-app update failed
				log.error("AppUpdater: Update failed");
				unregisterInstallListener();
				Toast.makeText(activity, textProvider.getUpdateFailedText(), Toast.LENGTH_LONG).show();
				break;
		}
	}

	/**
	 * The listener must be removed from the same manager it was registered on, so both fields are
	 * kept and cleared together; the null check makes repeated calls harmless.
	 */
	private void unregisterInstallListener() {
		if (installListener != null) {
			listenerManager.unregisterListener(installListener);
			installListener = null;
			listenerManager = null;
		}
	}

	/**
	 * Used both by checkUpdateStatus and by the install listener once a download finishes.
	 */
	private void showDownloadedSnackbar(final AppUpdateManager appUpdateManager) {
		snackbar = Snackbar.make(rootView, textProvider.getUpdateDownloadedText(), Snackbar.LENGTH_INDEFINITE);
		activity.setupSnackbar(snackbar);
		snackbar.setAction(textProvider.getRestartActionText(), view -> completeUpdate(appUpdateManager, view));
		snackbar.show();
	}

	private void requestUpdate(final AppUpdateManager appUpdateManager, final AppUpdateInfo appUpdateInfo) {

		if (!activity.isActive()) {
			return;
		}

		// Drops a listener from any earlier flow, so at most one is registered at a time.
		unregisterInstallListener();
		listenerManager = appUpdateManager;
		installListener = installState -> onInstallStateChanged(appUpdateManager, installState);
		appUpdateManager.registerListener(installListener);

		// Type 0 is the flexible update type, so the download runs in the background; the success
		// listener receives the flow's Integer result code.
		appUpdateManager.startUpdateFlow(appUpdateInfo, activity, AppUpdateOptions.newBuilder(0).build()).addOnSuccessListener(AppUpdater.this::onUpdateResult);
	}


	public void checkForUpdate() {

		// When updates are disabled by config, any visible popup is also removed.
		if (!config.isAppUpdateEnabled()) {
			if (snackbar != null) {
				log.debug("AppUpdater: Dismiss PopUp");
				snackbar.dismiss();
				snackbar = null;
			}
			return;
		}

		// Example: an OK result at 1,000,000 ms causes a call at 1,003,000 to return (3,000 <
		// 5,000), while a call at 1,006,000 proceeds.
		if (Timing2.currentTimeMillis() - lastCheckMillis < 5000) {
			return;
		}

		log.debug("AppUpdater: Check update");

		// A fresh manager is created per check; only the success outcome of getAppUpdateInfo is
		// handled.
		final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
		appUpdateManager.getAppUpdateInfo().addOnSuccessListener((final AppUpdateInfo appUpdateInfo) -> checkUpdateStatus(appUpdateManager, appUpdateInfo));
	}

	public void dismissPopUp() {
		if (snackbar != null) {
			snackbar.dismiss();
			snackbar = null;
		}
	}


}
