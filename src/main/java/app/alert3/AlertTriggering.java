/*
 * Carries one alert being triggered: the alert, its message, time, locations and hints, plus
 * attachments and an optional phase listener. markScanStarted records the time of a localization
 * scan. shouldScanLocalization weighs that time against AppConfig to decide whether another scan
 * is due. notifyListener passes phase changes on only when a listener has been set.
 */
package app.alert3;

import ch.welvemex.mobile.domain.TriggerableAlert;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;

public class AlertTriggering {

    private final TriggerableAlert                alert;
    private final String                     message;
    private final long                       timestamp;
    private final List                hints;
    /**
     * Starts empty, and getAttachments returns this same list, so callers add attachments to it
     * directly.
     */
    private       List<Attachment> attachments = new ArrayList<>();
    private       List               locations;
    private       TriggerEvent     listener;
    
    private static final Logger2 LOG                               = LoggerFactory2.getLogger(AlertTriggering.class);
    private long                 lastScanTime;

    public AlertTriggering(TriggerableAlert alert, String message, long timestamp, List locations, List hints) {
        this.alert = alert;
        this.message = message == null ? "" : message;
        this.timestamp = timestamp;
        this.locations = locations;
        this.hints = hints;
    }

    public TriggerableAlert getAlert() {
        return alert;
    }

    public List getHints() {
        return hints;
    }
    
    public List getAttachments() {
        return attachments;
    }

    public List getLocations() {
        return this.locations;
    }

    /**
     * True only for TRIGGERING, LOCALIZATION and UPLOAD_ATTACHMENTS; every other phase, STARTED
     * included, gives false.
     */
    public static boolean isInProgress(TriggerPhase phase){
          return phase == TriggerPhase.TRIGGERING || phase == TriggerPhase.LOCALIZATION || phase == TriggerPhase.UPLOAD_ATTACHMENTS;
    }

    public String getMessage() {
        return message;
    }

    public TriggerEvent getListener() {
        return this.listener;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void markScanStarted(){

        lastScanTime = Timing2.currentTimeMillis();

    }
    public void setListener(TriggerEvent listener) {
        this.listener = listener;
    }

    /**
     * Returns false when scan-on-alert is off and true when no scan has been recorded or the
     * timeout is 0. Otherwise a scan is due once the last one is at least the timeout old. With a
     * timeout of 30 and a scan 12 s ago, 12000 < 30000 gives false and logs "12s ago - timeout is
     * 30s".
     */
    public boolean shouldScanLocalization(AppConfig config) {

        if (!config.isScanOnAlertValid()) {
            return false;
        }

        if (lastScanTime <= 0) {
            return true;
        }

        // The configured timeout is in seconds and is turned into milliseconds to match scanAge.
        int requestedTimeout = config.getScanOnAlertTimeout() * 1000;

        if (requestedTimeout == 0) {
            return true;
        }

        config.getScanTypes();
        long scanAge = Timing2.currentTimeMillis() - lastScanTime;
        // A negative timeout never allows a scan through this branch.
        boolean shouldScan =  requestedTimeout >= 0 && scanAge >= requestedTimeout;
        if(!shouldScan){
            LOG.debug("ScanOnAlert: Localization scan not needed. Last scanned " + (scanAge/1000) + "s ago - timeout is " + (requestedTimeout / 1000) +"s");
        }
        return shouldScan;
    }

    public void notifyListener(TriggerPhase phase, String message) {
        // Without a listener the phase change is dropped.
        if(listener != null){
            listener.changeState(phase, message);
        }
    }

    public String toString() {
        return "AlertTriggering{alert=" + this.alert + ", timestamp=" + this.timestamp + "}";
    }
}
