/*
 * Drives repeated localization of the device and shows the result, and any map download, on a
 * BannerView. On attach, if the service supports localization, it builds a LocalizationHelper,
 * starts a repeating timer and shows the last pending position. Every refresh runs on a background
 * thread. The volatile updating flag is set under a lock and cleared by the listener's result
 * callbacks, so only one refresh runs at a time. A result either updates the map from the local
 * file or starts a download whose progress also goes to the view.
 */
package ch.welvemex.androidbase.controller;

import android.net.Uri;

import app.alarm.BannerView;

import app.beacon2.LocationCollector;

import app.media.LocalizationHelper;

import connection.FileTransferManager;
import connection.PositionReading;

import ch.welvemex.mobile.com.xml.entities.TriggerReason;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;

public class LocalizationController extends BackgroundServiceController {

    private static final Logger2 logger = LoggerFactory2.getLogger(LocalizationController.class);

    private final BannerView view;
    /**
     * With autoUpdate, a result that has a map position is shown even when it isn't updated, and
     * debug scans may run on each refresh.
     */
    private final boolean autoUpdate;
    private LocalizationHelper localization;
    private Timing2.TimingTaskHandle refreshTimer;
    /**
     * True from the start of a refresh until onUnsupported, onFailed or onLocalized; onStarted
     * leaves it set.
     */
    private volatile boolean updating = false;
    /**
     * Fixed on attach as autoUpdate combined with the store's debug setting.
     */
    private boolean debugRefresh;

    public LocalizationController(BannerView view, boolean autoUpdate) {
        this.view = view;
        this.autoUpdate = autoUpdate;
    }

    private void doRefreshLocalization(final boolean downloadAccepted) {
        // The check and the set happen under one lock, so two threads can't both start a refresh;
        // a caller that finds one running returns without queuing.
        synchronized (this) {
            if (updating) {
                logger.debug("Localization is already updating...");
                return;
            } else {
                updating = true;
            }
        }

        if (debugRefresh) {
            logger.debug("Localino: Debug - refresh location");
            // In debug mode a fresh LCL scan runs before localization, on this background thread.
            service.scanForNewLocation(LocationCollector.LocationType.LCL, TriggerReason.MAN_DEBUG);
        }

        // Each refresh gets a new listener, and that listener clears updating when it reports a
        // result.
        localization.refreshLocalization(downloadAccepted, new LocalizationListener());
    }

    private void onTimerTick() {
        refreshLocalization(false);
    }

    private void stopTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public void refreshLocalization(final boolean downloadAccepted) {
        // Callers never block; the refresh and any scan happen on a background thread.
        AsyncRunner.runAsync("RefreshLocalization", () -> doRefreshLocalization(downloadAccepted));
    }

    @Override
    protected void onAttached() {
        if (!service.isLocalizationSupported()) {
            logger.error("LocalizationController: Localization is not supported!");
            view.onLocalizationNotSupported();
            return;
        }

        // refresh at most every 5 seconds
        int t = Math.max(5, store.getDynamicLocationRefresh());
        logger.debug("Start refresh dynamic location interval: " + t + "s");
        debugRefresh = autoUpdate && store.isDebugEnabled();
        // The helper exists before the timer's first tick, which runs at once on another thread.
        localization = new LocalizationHelper(service,
                autoUpdate);
        // Each tick calls refreshLocalization(false), so timer refreshes never accept a download;
        // an interval of t = 5 gives 5000 ms.
        refreshTimer = Timing2.runRepeatingNow(t * 1000, () -> onTimerTick(), true);

        PositionReading reading = service.getPendingPosition();
        if (reading == null) {
            return;
        }

        // The pending position is mapped and shown from the local file right away, marked as
        // updated.
        localization.mapLocalPositions(reading);
        view.onMapDownloadFinished(reading, Uri.fromFile(FileTransferManager.getLocalizationFile()).toString(), true);
    }

    @Override
    protected void onDetaching() {
        super.onDetaching();
        stopTimer();
    }

    public long getLocationTimestamp() {
        // Returns 0 when there is no pending position or no service.
        return hasLocalization() ? service.getPendingPosition().getTimestamp() : 0;
    }

    public boolean hasLocalization() {
        return service != null && service.getPendingPosition() != null;
    }

    class LocalizationListener implements LocalizationHelper.LocalizationListener {

        @Override
        public void onStarted() {
            view.onLocalizationStart();
        }

        @Override
        public void onUnsupported() {
            updating = false;
            view.onLocalizationNotSupported();
        }

        @Override
        public void onFailed() {
            updating = false;
            view.onLocalizationFailed();
        }

        @Override
        public void onLocalized(PositionReading record, final boolean download, final boolean updated) {
            updating = false;

            // Raw reading, label and kind are shown for every result, before any map handling.
            view.onLocalizationReceived(record.getRaw(), record.getLabel(), record.getKind());

            // When download is false, the local map file is shown only if the position changed, or
            // with autoUpdate whenever the record has a map position; when download is true, a
            // download starts instead.
            if (!download) {
                if (updated || (autoUpdate && record.hasMapPosition())) {
                    view.onMapDownloadFinished(record, Uri.fromFile(FileTransferManager.getLocalizationFile()).toString(), updated);
                }
            } else {
                localization.downloadLocalization(record, new DownloadListener());
            }
        }

        /**
         * Passes download progress to the view; on success the map is shown from the local file,
         * marked as updated. Download errors don't touch updating, which onLocalized has already
         * cleared.
         */
        class DownloadListener implements LocalizationHelper.DownloadListener {

            @Override
            public void onStart() {
                view.onMapDownloadStart();
            }

            @Override
            public void onProgress(int progress) {
                view.onMapDownload(progress);
            }

            @Override
            public void onDone(PositionReading r, final String name) {
                view.onMapDownloadFinished(r, Uri.fromFile(FileTransferManager.getLocalizationFile()).toString(), true);
            }

            @Override
            public void onError() {
                view.onMapDownloadFailed();
            }
        }
    }
}
