/*
 * Answers policy questions for the DGUV 112-139 standard from a shared Configuration. Most answers
 * are fixed and leave the user no freedom: no custom tones, no muting or delaying the localization
 * tone, no skipped self test, and a PIN is needed to end an alert. The configuration is read only
 * for the power-disconnect start, the self-test and not-connected timeouts, the pre-alert times
 * and the displayed name. The silent pre-alert time is shortened so that each alert type fits its
 * total limit.
 */
package ch.welvemex.mobile.controller.valviRo;

import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.mobile.controller.conf.Configuration;

public class DGUV112_139Conformity implements IValviroConformity {

    private final Configuration config;

    public DGUV112_139Conformity(Configuration config) {
	super();
	this.config = config;
    }

    @Override
    public boolean isStartIfPowerDisconnected() {
	return config.startValviRoIfPowerDiconnected();
    }

    @Override
    public boolean isCustomLocalizationToneAllowed() {
	return false;
    }

    @Override
    public boolean isCustomPreAlertToneAllowed() {
	return false;
    }

    @Override
    public boolean triggerPanicButtonImmediately() {
	return true;
    }

    @Override
    public boolean shouldCheckViolations() {
	return true;
    }

    @Override
    public boolean requiresPassiveLocation() {
	return true;
    }

    @Override
    public boolean shouldBlockDeviceDuringValviroCall() {
	return true;
    }

    @Override
    public long getRepeatSelfTestTimeout() {
	// The timeout is configured in minutes, so 30 gives 1,800,000 ms. Any other mode, including
	// null because the literal comes first, repeats every 86,400,000 ms (24 h).
	if ("IF_NOT_DONE_RECENTLY".equals(config.getValviroSelfCheckMode())) {
	    /* Repeat when timeout is reached */
	    return config.getValviroSelfCheckTimeout() * 60 * 1000;
	} else {
	    /* Repeat selftest every 24h */
	    return 24 * 60 * 60 * 1000;
	}
    }

    @Override
    public long getRepeatSelfTestPrewarn() {
	// Prewarn 1 hour before repeat is needed
	return 60 * 60 * 1000;
    }

    @Override
    public int getNotConnectedTimeout() {
	// Converts seconds to milliseconds: 60 becomes 60,000.
	return config.getValviRoNotConnectedTimeout() * 1000;
    }

    @Override
    public boolean shouldSkipSelfCheckBecauseRecentlyDone() {
	// Always do selftest
	return false;
    }

    @Override
    public int getValviRoSilentPreAlertTime(BackgroundAlertType type) {
	int maxAllowedTime;
	// Escape and cord alerts allow a total of 30; every other type allows 90.
	if (BackgroundAlertType.ESCAPE.equals(type) || BackgroundAlertType.CORD.equals(type)) {
	    maxAllowedTime = 30;
	} else {
	    maxAllowedTime = 90;
	}

	// The total is pre-alert plus silent plus detection history. For CORD, 10 + 25 + 5 = 40
	// exceeds 30 by 10, so a silent time of 25 becomes 15. A total within the limit keeps the
	// configured silent time.
	int fullTime = config.getValviRoPreAlertTime(type) + config.getValviRoSilentPreAlertTime(type) + config.getDetectionHistoryTime(type);

	if (fullTime > maxAllowedTime) {
	    // Shorten the silent time so the full time fits into the allowed maximum
	    int newSilentTime = config.getValviRoSilentPreAlertTime(type);
	    newSilentTime -= fullTime - maxAllowedTime;
	    return newSilentTime;
	} else {
	    return config.getValviRoSilentPreAlertTime(type);
	}
    }

    @Override
    public int getValviRoPreAlertTime(BackgroundAlertType type) {
	return config.getValviRoPreAlertTime(type);
    }

    @Override
    public int getUnsupervisedTime() {
	return 0;
    }

    @Override
    public boolean canMuteLocalisationTone() {
	return false;
    }

    @Override
    public boolean canDelayLocalizationTone() {
	return false;
    }

    @Override
    public boolean canSkipSelfCheck() {
	return false;
    }

    @Override
    public boolean requiresPINToEndAlertState() {
	return true;
    }

    @Override
    public boolean canSuspendMonitoring() {
	return false;
    }

    @Override
    public String getConformityName() {
	// Only the exact STRICT_BGR mode changes the name; a null or any other mode gives the DGUV
	// name.
	if ("STRICT_BGR".equals(config.getValviRoMode())) {
	    return "BGR 139";
	}
	return "DGUV 112-139";
    }

    @Override
    public boolean canExitValviroBeforeSuccessfulAlertTrigger() {
	return false;
    }
}
