/*
 * Answers policy questions mostly from the Configuration, with few fixed limits: custom tones,
 * muting, delaying and early exit are allowed, and violation checks are off. Self-test repeat,
 * prewarn and skipping apply only in IF_NOT_DONE_RECENTLY mode, where the time of the last
 * successful self test decides; other modes yield 0. Monitoring suspension and the end-alert PIN
 * are enabled only when their settings are present.
 */
package ch.welvemex.mobile.controller.valviRo;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.mobile.controller.conf.Configuration;

public class WelvemexValviroConformity implements IValviroConformity {

    private static final Logger log = LoggerFactory.getLogger(WelvemexValviroConformity.class);
    private final Configuration config;

    public WelvemexValviroConformity(Configuration config) {
	super();
	this.config = config;
    }

    @Override
    public boolean isStartIfPowerDisconnected() {
	return config.startValviRoIfPowerDiconnected();
    }

    @Override
    public boolean canSuspendMonitoring() {
	// A suspension time of 0 or less disables suspension.
	return config.getMonitoringSuspensionTime() > 0;
    }

    @Override
    public boolean isCustomLocalizationToneAllowed() {
	return true;
    }

    @Override
    public boolean isCustomPreAlertToneAllowed() {
	return true;
    }

    @Override
    public boolean triggerPanicButtonImmediately() {
	return config.triggerValviRoPanicButtonImmediately();
    }

    @Override
    public boolean shouldCheckViolations() {
	return false;
    }

    @Override
    public boolean requiresPassiveLocation() {
	return false;
    }

    @Override
    public boolean shouldBlockDeviceDuringValviroCall() {
	return false;
    }

    @Override
    public boolean requiresPINToEndAlertState() {
	// A null or empty PIN means an alert can end without one.
	return !StringUtilities.isNullOrEmpty(config.getValviRoAlertPIN());
    }

    @Override
    public long getRepeatSelfTestTimeout() {
	// Converts the timeout from minutes to milliseconds, so 15 gives 900,000. Other modes give 0
	// instead of a fixed day.
	if ("IF_NOT_DONE_RECENTLY".equals(config.getValviroSelfCheckMode())) {
	    /* Repeat when timeout is reached */
	    return config.getValviroSelfCheckTimeout() * 60 * 1000;
	} else {
	    return 0;
	}
    }

    @Override
    public long getRepeatSelfTestPrewarn() {
	// The prewarn of 3,600,000 ms applies only when repeating is active.
	if ("IF_NOT_DONE_RECENTLY".equals(config.getValviroSelfCheckMode())) {
	    // Prewarn 1 hour before repeat is needed
	    return 60 * 60 * 1000;
	} else {
	    return 0;
	}
    }

    @Override
    public int getNotConnectedTimeout() {
	return config.getValviRoNotConnectedTimeout() * 1000;
    }

    /**
     * The age is truncated to whole minutes. With a timeout of 60, a self test 59.9 minutes old
     * counts as 59 and the self check is skipped; one 60 minutes old is not skipped.
     */
    @Override
    public boolean shouldSkipSelfCheckBecauseRecentlyDone() {
	// Skip when the last successful self test is younger than the timeout (minutes)
	return "IF_NOT_DONE_RECENTLY".equals(config.getValviroSelfCheckMode()) && (Timing.currentMillisSinceJanuary1970() - config.getLastSuccessfulValviroSelftest()) / 1000 / 60 < config.getValviroSelfCheckTimeout();
    }

    @Override
    public int getValviRoSilentPreAlertTime(BackgroundAlertType type) {
	return config.getValviRoSilentPreAlertTime(type);
    }

    @Override
    public int getValviRoPreAlertTime(BackgroundAlertType type) {
	return config.getValviRoPreAlertTime(type);
    }

    @Override
    public int getUnsupervisedTime() {
	return config.getUnsupervisedTime();
    }

    @Override
    public boolean canMuteLocalisationTone() {
	return true;
    }

    @Override
    public boolean canDelayLocalizationTone() {
	return true;
    }

    @Override
    public boolean canSkipSelfCheck() {
	// SKIPPABLE is the only mode that allows skipping, and the DGUV checker rejects it.
	return "SKIPPABLE".equals(config.getValviroSelfCheckMode());
    }

    @Override
    public String getConformityName() {
	return "";
    }

    @Override
    public boolean canExitValviroBeforeSuccessfulAlertTrigger() {
	return true;
    }
}
