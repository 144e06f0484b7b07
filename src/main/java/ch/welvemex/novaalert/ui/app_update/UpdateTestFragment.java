/*
 * Manual test screen for the Play in-app update API. The check button queries the update info.
 * When an update is available, it shows the version and priority and wires the immediate, flexible
 * and complete buttons plus a snackbar. When an update was already downloaded, it offers
 * completion. startFlexibleUpdate registers an install listener that shows a downloading snackbar
 * and, on completion, the restart snackbar. The checkbox can make completion happen automatically.
 * onDestroyView unregisters the listener and drops the binding, which the async callbacks check
 * before touching views.
 */
package ch.welvemex.novaalert.ui.app_update;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.databinding.UpdateTestFragmentBinding;
import ch.welvemex.novaalert.ui.BaseFragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class UpdateTestFragment extends BaseFragment {
    private static final Logger log = LoggerFactory.getLogger(UpdateTestFragment.class);
    private UpdateTestFragmentBinding binding;
    /**
     * Request code passed to startUpdateFlowForResult; onActivityResult only logs the codes it
     * receives.
     */
    private static final int IMMEDIATE_RESULT = 12345;
    private static final int FLEXIBLE_RESULT = 54321;


    /**
     * Toggled by the checkbox. When true, setDownloaded calls completeUpdate right after showing
     * its snackbar.
     */
    private boolean installAfterDownload = false;

    /** The install state listener registered by startFlexibleUpdate and the manager it is on. */
    private InstallStateUpdatedListener installListener;
    private AppUpdateManager listenerManager;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        binding = UpdateTestFragmentBinding.inflate(inflater, container, false);
        // The update controls and the complete button stay hidden until a check finds an available
        // or downloaded update.
        binding.clUpdateContainer.setVisibility(View.GONE);
        binding.btComplete.setVisibility(View.GONE);

        binding.btCheckUpdate.setOnClickListener((v) -> {
            checkUpdate();
        });

        binding.cbUpdateImmediate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                installAfterDownload = isChecked;
            }
        });

        return binding.getRoot();

    }

    private void checkUpdate() {
        AppUpdateManager updateManager = AppUpdateManagerFactory.create(getContext());

        updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // The info arrives asynchronously and the view may have been destroyed by then,
            // leaving binding null.
            if (binding == null) {
                return;
            }
            final int updateAvailability = appUpdateInfo.updateAvailability();
            final int installStatus = appUpdateInfo.installStatus();

            log.debug("AppUpdater: Status: " + updateAvailability + ", InstallStatus: " + installStatus);

            if (installStatus == InstallStatus.DOWNLOADING || installStatus == InstallStatus.PENDING) {
                // The download is already started. Don't do anything
                return;
            }

            if (updateAvailability == UpdateAvailability.UPDATE_AVAILABLE) {
                final int availableVersion = appUpdateInfo.availableVersionCode();
                // The immediate type's allowance is only displayed in the text; the buttons are
                // wired regardless of it.
                final boolean updateAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);
                // If the update is available
                final int priority = appUpdateInfo.updatePriority();
                binding.tvUpdateInfo.setText("Update is available. Version: " + availableVersion + ", Prio: " + priority + ", Allowed: " + updateAllowed);
                binding.btImmediate.setOnClickListener((v) -> {
                    if (!this.isInForeground()) {
                        // App is not in foreground
                        return;
                    }
                    // Request immediate update of the apk
                    try {
                        // Returns true only when the flow was actually started; the result later
                        // comes through onActivityResult with IMMEDIATE_RESULT.
                        if (updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, getActivity(), IMMEDIATE_RESULT)) {
                            Toast.makeText(getContext(), "Update started", Toast.LENGTH_LONG).show();
                        }
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                        // Update can't be started
                        log.error("AppUpdater: Failed to start update! " + e.getMessage(), e);
                    }
                });

                binding.btComplete.setOnClickListener((v) -> {
                    updateManager.completeUpdate();
                });
                binding.clUpdateContainer.setVisibility(View.VISIBLE);
                // The snackbar action and the flexible button both call startFlexibleUpdate with
                // the same manager and info.
                Snackbar snackbar = Snackbar.make(binding.updateMainLayout, "An update is available.", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("UPDATE", (v) -> {
                    startFlexibleUpdate(updateManager, appUpdateInfo);
                });
                snackbar.show();
                binding.btFlexible.setOnClickListener((v) -> {
                    startFlexibleUpdate(updateManager, appUpdateInfo);
                });

            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                log.debug("AppUpdater: Update downloaded");
                // The update is already downloaded. Show completeUpdate button
                binding.btComplete.setVisibility(View.VISIBLE);
                binding.btComplete.setOnClickListener((v) -> {
                    updateManager.completeUpdate();
                });
                setDownloaded(updateManager);
            }
        });
    }

    /**
     * Shows a restart snackbar. With installAfterDownload set, it also completes the update at
     * once without waiting for the tap.
     */
    private void setDownloaded(final AppUpdateManager updateManager) {
        Snackbar snackbar = Snackbar.make(binding.updateMainLayout, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RESTART", (v) -> {
            // Update is downloaded, complete update flow
            updateManager.completeUpdate();
        });
        snackbar.show();
        if (installAfterDownload) {
            updateManager.completeUpdate();
        }
    }

    private void showDownloading() {
        // Each call builds a new indefinite snackbar, and the listener calls this for every
        // DOWNLOADING event.
        Snackbar snackbar = Snackbar.make(binding.updateMainLayout, "Update is downloading", Snackbar.LENGTH_INDEFINITE);
        // Update progress
        ViewGroup group = (ViewGroup) snackbar.getView().findViewById(R.id.snackbar_text).getParent();
        ProgressBar bar = new ProgressBar(getContext());
        bar.setMax(100);
        group.addView(bar);

        snackbar.show();
    }

    private void startFlexibleUpdate(AppUpdateManager updateManager, AppUpdateInfo appUpdateInfo) {
        if (!this.isInForeground()) {
            // App is not in foreground
            return;
        }

        // The listener captures binding through the fragment. It is unregistered in onDestroyView,
        // before binding is set to null.
        InstallStateUpdatedListener listener = state -> {
            log.debug("AppUpdater: Install state changed to " + state.installStatus());
            switch (state.installStatus()) {
                case InstallStatus.DOWNLOADING:
                    long bytesDownloaded = state.bytesDownloaded();
                    long bytesTotal = state.totalBytesToDownload();
                    log.debug("AppUpdater: Downloaded " + bytesDownloaded + "/" + bytesTotal + " Progress: " + (bytesTotal > 0 ? (int) (100 * bytesDownloaded / bytesTotal) : 0));
                    showDownloading();
                    break;
                case InstallStatus.DOWNLOADED:
                    binding.btComplete.setVisibility(View.VISIBLE);
                    setDownloaded(updateManager);
                    break;
            }
        };

        // Any earlier listener is removed from the manager it was registered on, which may differ
        // from updateManager, before the new one is registered.
        if (installListener != null) {
            listenerManager.unregisterListener(installListener);
        }
        installListener = listener;
        listenerManager = updateManager;
        updateManager.registerListener(listener);

        updateManager.startUpdateFlow(appUpdateInfo, getActivity(), AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build())
                .addOnSuccessListener(req -> {
            log.debug("AppUpdater: Got result Req: " + req);
        });
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Logged at error level even for normal results, for visibility during testing.
        log.error("AppUpdater: Got result Req: " + requestCode + ", Result: " + resultCode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops install events from reaching views that no longer exist.
        if (installListener != null) {
            listenerManager.unregisterListener(installListener);
            installListener = null;
            listenerManager = null;
        }
        binding = null;
    }
}
