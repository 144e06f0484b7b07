/*
 * Shows one attachment of an alert in a CameraView and, when that attachment carries an in-house
 * map position, keeps the user's own position on the map current. On attach it looks up the
 * attachment list by server GUID across open alerts, history and continuing alerts, picks the
 * attachment by id and hands it to the view. If in-house maps are enabled and localization is
 * supported, it creates a LocalizationHelper. Where dynamic location is allowed, it also starts a
 * repeating refresh and shows the last known position. Detaching cancels the timer, and
 * downloadAttachment needs attach to have set the attachment first.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.CameraView;

import app.alert3.Alert;
import ch.welvemex.mobile.domain.Attachment;
import app.alert3.HistoryItem;

import app.media.AttachmentCache;
import app.media.LocalizationHelper;

import connection.PositionReading;

import java.io.File;
import java.util.List;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ProgressListener;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;

import androidx.core.util.Pair;

public class ImageViewController extends BackgroundServiceController {

    private static final Logger2 logger = LoggerFactory2.getLogger(ImageViewController.class);

    private final CameraView view;

    /**
     * Both stay null when the one-argument constructor is used; attachmentId is matched with
     * equals against each attachment id, so a null id matches no attachment.
     */
    private String serverGuid;
    private String attachmentId;
    private Attachment attachment;
    private LocalizationHelper localization;
    /**
     * Null while no refresh runs; startDynamicRefresh checks it, so repeated calls still keep a
     * single timer.
     */
    private Timing2.TimingTaskHandle refreshTimer;


    public ImageViewController(CameraView view, String serverGuid, String attachmentId) {
        this.view = view;
        this.serverGuid = serverGuid;
        this.attachmentId = attachmentId;
    }

    public ImageViewController(CameraView view) {
        this.view = view;
    }

    private void startDynamicRefresh() {
        if (refreshTimer != null) return;

        // refresh at most every 5 seconds
        int t = Math.max(5, store.getDynamicLocationRefresh());
        logger.debug("Start refresh dynamic location interval: " + t + "s");
        // The setting is in seconds: a value of 2 becomes 5, or 5000 ms, and a value of 30 stays
        // 30, or 30000 ms.
        refreshTimer = Timing2.runRepeatingNow(t * 1000, new Runnable() {
            @Override
            public void run() {
                // Passes no callback, so a timer tick updates the view only when the position
                // actually changed.
                localize(null);
            }
        }, true);
    }

    private void stopDynamicRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private List<Attachment> findAttachments() {
        try {
            // Lookup order is the open alert, then the history item looked up as not
            // self-triggered, then continuing alerts by process id; the first hit wins.
            if (StringUtils.isEmpty(serverGuid)) {
                return null;
            }
            Alert alert = service.findAlert(serverGuid);
            if (alert != null) {
                return alert.getAttachments();
            }
            HistoryItem item = service.findAlertByKey(serverGuid, false);
            if (item != null) {
                return item.getAnswerInfo().getAttachments();
            }
            for (ch.welvemex.mobile.domain.ContinuingAlert a : (List<ch.welvemex.mobile.domain.ContinuingAlert>) service.getControllerContinuingAlerts()) {
                if (a.getProcessID().equals(serverGuid)) {
                    return a.getAttachments();
                }
            }
            logger.error("Attachments for id " + serverGuid + " not found!");
            return null;
        } catch (Exception e) {
            logger.error("Unexpected Exception while getting attachments from serverGUID! " + e.getMessage(), e);
            return null;
        }
    }

    private void localize(final LocalizationHelper.LocalizationCallback callback) {
        // Null until attach finds a localizable attachment, so calling refreshLocation before that
        // only logs this error.
        if (localization == null) {
            logger.error("ImageViewController: Localization is not available!");
        } else {
            localization.refreshLocalization(false, new LocalizationHelper.LocalizationListener() {
                @Override
                public void onStarted() {
                    view.onLocalizationStart();
                }

                @Override
                public void onUnsupported() {
                    view.onLocalizationNotSupported();
                }

                @Override
                public void onFailed() {
                    view.onLocalizationFailed();
                }

                @Override
                public void onLocalized(PositionReading r, boolean download, final boolean updated) {
                    // An explicit request that gives a callback always reaches the view; a timer
                    // tick reaches it only when the position was updated.
                    if (callback != null || updated) {
                        view.onLocalizationFinished(r, callback);
                    }
                }
            });
        }
    }

    public void downloadAttachment() {
        // The target file is prepared on the caller's thread; the download runs in the background,
        // and failures are reported to the view's error handler.
        final Pair<Boolean, File> pair = AttachmentCache.prepareAttachmentFile(attachment);
        AsyncRunner.runAsync("Downloading attachment", new Runnable() {
            @Override
            public void run() {
                try {
                    // The download writes to the file prepared above, and that file goes to the
                    // view on completion; the AtomicBoolean is a new false flag that nothing else
                    // holds.
                    service.downloadAttachment(attachment, pair.second, new ProgressListener() {
                        @Override
                        public void start() {
                            view.startUpdating();
                        }

                        @Override
                        public void onProgress(int percent) {
                            view.updateProgressChanged(percent);
                        }

                        @Override
                        public void onComplete() {
                            view.updateFinished(attachment, pair.second);
                        }

                        @Override
                        public void onError(String error) {
                            view.updateFailed(error);
                        }
                    }, new java.util.concurrent.atomic.AtomicBoolean(false));
                } catch (Exception e) {
                    e.printStackTrace();
                    view.updateFailed(e.getMessage());
                }
            }
        });
    }


    @Override
    protected void onAttached() {

        List<Attachment> attachments = findAttachments();
        if (attachments == null) {
            logger.error("ImageViewController: Attachment could nor be found");
            view.setAttachment(null);
            return;
        }

        // Reset before the search, so a re-attach that finds no matching id shows null rather than
        // an earlier attachment.
        attachment = null;
        for (Attachment a : attachments) {
            if (a.getAttachmentID().equals(attachmentId)) {
                attachment = a;
                break;
            }
        }

        view.setAttachment(attachment);

        // All three conditions must hold; otherwise the view only shows the attachment, with no
        // localization.
        if (attachment != null && attachment.getInHouseMapPosition() != null && store.isInHouseMapEnabled()) {
            if (!service.isLocalizationSupported()) {
                logger.error("ImageViewController: Localization is not supported!");
                view.onLocalizationNotSupported();
            } else {
                localization = new LocalizationHelper(service, false);
                // Without dynamic location the helper exists but nothing refreshes until
                // refreshLocation is called, and that call also starts the timer.
                if (!store.canSeeDynamicLocation()) {
                    return;
                }
                startDynamicRefresh();
                // show old data instantly
                PositionReading r = service.getPendingPosition();
                if (r == null) {
                    return;
                }
                view.onLocalizationFinished(r, null);
            }
        }
    }

    @Override
    protected void onDetaching() {
        // The parent's detaching runs first, then the refresh timer is cancelled.
        super.onDetaching();
        stopDynamicRefresh();
    }

    public void refreshLocation(LocalizationHelper.LocalizationCallback cb) {
        startDynamicRefresh();
        localize(cb);
    }

    public long getLocationTimestamp() {
        // Returns 0 when there is no pending position.
        return service.getPendingPosition() != null ? service.getPendingPosition().getTimestamp() : 0;
    }

    public boolean hasLocalization() {
        // Also false before a service is attached, while service is null.
        return service != null && service.getPendingPosition() != null;
    }
}
