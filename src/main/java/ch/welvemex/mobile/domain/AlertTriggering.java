/*
 * Holds one alert trigger: the alert, a message, a timestamp, attachments and list extensions. It
 * can optionally hold a SelfTriggeredAlert to which GUID and trigger-state updates are forwarded.
 * It also records when a LOCALIZATION trigger state was last reported, and with the Configuration
 * it decides whether another localization scan is due.
 */
package ch.welvemex.mobile.domain;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.PersistanceManager;
import ch.welvemex.mobile.controller.conf.Configuration;

import java.util.List;

public class AlertTriggering {

    private static final Logger log = LoggerFactory.getLogger(AlertTriggering.class);

    // fields
    private final TriggerableAlert alert;
    private final String message;
    private final long timestamp;
    private final List<TriggerableAlertAttachment> attachments;
    private final List<String> alertListExtensions;
    /**
     * Zero until updateTriggerState receives LOCALIZATION; shouldScanOnAlert reads that zero as
     * "never scanned".
     */
    private long lastLeLocalizationScan;

    public AlertTriggering(TriggerableAlert alert, String message, long timeStamp, List<TriggerableAlertAttachment> attachments, List<String> alertListExtensions) {
        super();
        this.alert = alert;
        this.message = message;
        this.timestamp = timeStamp;
        this.attachments = attachments;
        this.alertListExtensions = alertListExtensions;
    }

    /**
     * @return the alert
     */
    public TriggerableAlert getAlert() {
        return this.alert;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * @return the timeStamp
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * @return the attachments
     */
    public List<TriggerableAlertAttachment> getAttachments() {
        return this.attachments;
    }

    /**
     * @return the alertListExtensions
     */
    public List<String> getAlertListExtensions() {
        return this.alertListExtensions;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "AlertTriggering{alert=" + this.alert + ", timestamp=" + this.timestamp + "}";
    }

    /**
     * Set only through the setter, not the constructor; while it is null, updateServerGuid and the
     * forwarding in updateTriggerState do nothing.
     */
    @PersistanceManager.JsonIgnore
    private SelfTriggeredAlert selfTriggeredAlert;

    /**
     * @return the selfTriggeredAlert
     */
    public SelfTriggeredAlert getSelfTriggeredAlert() {
        return this.selfTriggeredAlert;
    }

    /**
     * @param selfTriggeredAlert the selfTriggeredAlert to set
     */
    public void setSelfTriggeredAlert(SelfTriggeredAlert selfTriggeredAlert) {
        this.selfTriggeredAlert = selfTriggeredAlert;
    }

    public void updateServerGuid(String guid) {
        if (this.selfTriggeredAlert != null) {
            this.selfTriggeredAlert.setGuid(guid);
        }
    }

    public void updateTriggerState(TriggerState triggerState, String message) {
        if (triggerState == TriggerState.LOCALIZATION) {
            // The time is recorded before the null check, so it is kept even when there is no
            // self-triggered alert.
            this.lastLeLocalizationScan = Timing.currentMilliseconds();
        }
        if (this.selfTriggeredAlert != null) {
            this.selfTriggeredAlert.setTriggerState(triggerState, message);
        }
    }

    public boolean shouldScanOnAlert(Configuration configuration) {
        boolean isAutoScanAllowed = configuration.shouldScanOnAlert();
        if (!isAutoScanAllowed) {
            return false;
        }

        // No recorded scan yet, so scanning is allowed whatever the timeout.
        if (this.lastLeLocalizationScan <= 0L) {
            return true;
        }

        // The configured timeout is in seconds; a value of 0 allows a scan every time.
        int timeOutMs = configuration.getScanOnAlertTimeout() * 1000;
        if (timeOutMs == 0) {
            return true;
        }
        long msSinceLastScan = Timing.currentMilliseconds() - this.lastLeLocalizationScan;
        // A negative timeout never requires a rescan once a scan has been recorded. Example: with
        // a timeout of 30 s and the last scan 12000 ms ago, 12000 >= 30000 is false, so this logs
        // "12s ago - timeout is 30s" and returns false.
        boolean isReScanRequired = timeOutMs >= 0 && msSinceLastScan >= timeOutMs;

        if (!isReScanRequired) {
            log.debug("Localization scan not needed. Last scanned " + msSinceLastScan / 1000 + "s ago - timeout is " + timeOutMs / 1000 + "s");
        }

        return isReScanRequired;
    }

}
