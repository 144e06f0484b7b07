/*
 * Validates a Configuration against the DGUV 112-139 rules and returns one message for each broken
 * rule, or an empty list when everything conforms. Every check runs whatever earlier checks found,
 * and the inherited helpers append to the same list, so messages come out in check order. Five
 * flags record whether each passive alert kind is usable, and if none is, an extra conflict is
 * reported. Silent pre-alert ranges are checked only after the matching pre-alert time passes,
 * because their upper bound depends on it.
 */
package ch.welvemex.mobile.controller.valviRo;

import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.conf.Configuration;

import java.util.ArrayList;
import java.util.List;

public class DGUV112_139ConformityChecker extends BaseConformityChecker {

    public DGUV112_139ConformityChecker(MessageProvider msg) {
	super(msg);
    }

    @Override
    public List<String> checkConfiguration(Configuration conf) {
	final List<String> errors = new ArrayList<String>();

	// Validate BatteryLowThreshold between 5 and 100
	ValidateIntegerKey("BATTERY_LOW_THRESHOLD", conf.getBatteryLowThreshold(), 5, 100, errors);

	// Manual Alert
	boolean manualLifecheckDefined = false;
	// The block runs when either the alert config exists or an interval is set. An interval
	// without a config gives a must-be-defined error and clears the flag, so it doesn't count as a
	// passive alert, but the range checks still run. A config with interval 0 fails the 1 to 15
	// range.
	if (conf.hasValviRoManualLifecheckAlertConfig() || conf.getManualLifecheckInterval() > 0) {
	    manualLifecheckDefined = true;

	    if (!conf.hasValviRoManualLifecheckAlertConfig()) {
		errors.add(msg.getConflictKeyMustBeDefined("MANUAL_LIFECHECK_ALERT_CONFIG"));
		manualLifecheckDefined = false;
	    }

	    // Validate ManualLifecheckInterval between 1 and 15
	    ValidateIntegerKey("LONE_WORKER_MANUAL_LIFECHECK_INTERVAL", conf.getManualLifecheckInterval(), 1, 15, errors);
	    // Validate ManualLifecheckPreAlertTime between 5 and 45
	    ValidatePreAlertOfKey("MANUAL_LIFECHECK_ALERT_CONFIG", conf.getValviRoPreAlertTime(BackgroundAlertType.MANUAL_LIFECHECK), 5, 45, errors);
	}

	// CORD
	boolean cordDefined = false;
	// The silent time is bounded by 30 minus the pre-alert time: a pre-alert of 10 allows silent 0
	// to 20, so a silent time of 25 reports a maximum of 20. The check is skipped when the
	// pre-alert is out of range, so no second error comes from a bad bound.
	if (conf.hasValviRoCordAlertConfig()) {
	    cordDefined = true;

	    // 0 <= CordPreAlertTime <= 15
	    if (ValidatePreAlertOfKey("CORD_ALERT_CONFIG", conf.getValviRoPreAlertTime(BackgroundAlertType.CORD), 0, 15, errors)) {

		// 0<=CordSilentPreAlert<=Max(30 - CordPreAlert)
		ValidateSilentPreAlertOfKey("CORD_ALERT_CONFIG", conf.getValviRoSilentPreAlertTime(BackgroundAlertType.CORD), conf.getValviRoPreAlertTime(BackgroundAlertType.CORD), 0, 30, errors);
	    }
	}

	// ESCAPE
	boolean escapeDefined = false;
	// The pre-alert limit shrinks with the detection history time, so a history of 5 allows 0 to
	// 10. Escape must have no silent pre-alert at all.
	if (conf.hasValviRoEscapeAlertConfig()) {
	    escapeDefined = true;

	    // 0 <= EscapePreAlertTime <= 15 - EscapeDetectionHistoryTime
	    ValidatePreAlertOfKey("ESCAPE_ALERT_CONFIG", conf.getValviRoPreAlertTime(BackgroundAlertType.ESCAPE), 0, 15 - conf.getDetectionHistoryTime(BackgroundAlertType.ESCAPE), errors);

	    // EscapeSilentPreAlertTime == 0
	    if (conf.getValviRoSilentPreAlertTime(BackgroundAlertType.ESCAPE) > 0) {
		errors.add(msg.getConflictKeyMustBeSetToX(msg.getTheSilentPreAlertOf("ESCAPE_ALERT_CONFIG"), "0"));
	    }
	}

	// Man down
	boolean manDownDefined = false;
	if (conf.hasValviRoManDownAlertConfig()) {
	    // Man down still gets its range checks, but it counts as a passive alert only when it can
	    // fire without also needing no movement.
	    manDownDefined = !conf.isOnlyFireManDownIfAlsoNoMovement();

	    // 0 <= ManDownPreAlertTime <= 15
	    if (ValidatePreAlertOfKey("MAN_DOWN_ALERT_CONFIG", conf.getValviRoPreAlertTime(BackgroundAlertType.MAN_DOWN), 0, 15, errors)) {
		// 0<=ManDownSilentPreAlert<=Max(90 - ManDownPreAlert)
		ValidateSilentPreAlertOfKey("MAN_DOWN_ALERT_CONFIG", conf.getValviRoSilentPreAlertTime(BackgroundAlertType.MAN_DOWN), conf.getValviRoPreAlertTime(BackgroundAlertType.MAN_DOWN), 0, 90, errors);
	    }
	}

	// No movement
	boolean noMovementDefined = false;
	if (conf.hasValviRoNoMovementAlertConfig()) {
	    noMovementDefined = true;

	    // 0 <= NoMovementPreAlertTime <= 15
	    if (ValidatePreAlertOfKey("NO_MOVEMENT_ALERT_CONFIG", conf.getValviRoPreAlertTime(BackgroundAlertType.NO_MOVEMENT), 0, 15, errors)) {
		// 0<=NoMovementSilentPreAlert<=Max(90 - NoMovementPreAlert)
		ValidateSilentPreAlertOfKey("NO_MOVEMENT_ALERT_CONFIG", conf.getValviRoSilentPreAlertTime(BackgroundAlertType.NO_MOVEMENT), conf.getValviRoPreAlertTime(BackgroundAlertType.NO_MOVEMENT), 0, 90, errors);
	    }
	}

	// Check for at least one of them is defined
	if (!(manualLifecheckDefined || cordDefined || escapeDefined || noMovementDefined || manDownDefined)) {
	    // Only the five passive flags count here; the panic button does not.
	    errors.add(msg.getConflictNoPassiveAlert());
	}

	// ValviRoMinToneDuration != -1
	ValidateIntegerKeyIsNotValue("LONE_WORKER_MIN_TONE_DURATION", conf.getValviRoMinToneDuration(), -1, errors);

	// ValviRoNotConnectedTimeout between 1 and 600
	ValidateIntegerKey("LONE_WORKER_NOT_CONNECTED_TIMEOUT", conf.getValviRoNotConnectedTimeout(), 1, 600, errors);

	// A timeout of 0 has already failed the range above, and the interval is then bounded by 600.
	// Otherwise the interval may not exceed the timeout, so a timeout of 120 allows 1 to 120.
	if (conf.getValviRoNotConnectedTimeout() == 0) {
	    // LocationInfoInterval between 1 and 600
	    ValidateIntegerKey("LOCATION_INFO_INTERVAL", conf.getLocationInfoInterval(), 1, 600, errors);
	} else {
	    // LocationInfoInterval between 1 and ValviRoNotConnectedTimeout
	    ValidateIntegerKey("LOCATION_INFO_INTERVAL", conf.getLocationInfoInterval(), 1, conf.getValviRoNotConnectedTimeout(), errors);
	}

	// Only these two modes pass, and the literal-first comparison makes a null mode an error too.
	if (!("ALWAYS".equals(conf.getLocalizationMode()) || "ONLY_WHILE_VALVIRO".equals(conf.getLocalizationMode()))) {
	    errors.add(msg.getConflictKeyMustBeDefined("LOCALIZATION_MODE"));
	}

	// check for at least one localization technology
	if (!conf.isGPSEnabled() && !conf.isWifiScanEnabled() && !conf.isBTScanEnabled()) {
	    // GPS alone is enough only when it is mandatory; optional GPS needs Wi-Fi or Bluetooth
	    // scanning as well.
	    errors.add(msg.getConflictNoLocalisation());
	} else if (conf.isGPSEnabled() && conf.isValviRoGPSOptional()) {
	    if (!conf.isWifiScanEnabled() && !conf.isBTScanEnabled()) {
		errors.add(msg.getConflictKeyMustBeSetToX("LONE_WORKER_GPS_OPTIONAL", "false"));
	    }
	}

	// The panic button config is required whether or not any passive alerts are set.
	if (!conf.hasValviRoPanicButtonAlertConfig()) {
	    errors.add(msg.getConflictKeyMustBeDefined("PANIC_BUTTON_ALERT_CONFIG"));
	}

	// ValviRoAlertPIN
	if (StringUtilities.isNullOrEmpty(conf.getValviRoAlertPIN())) {
	    // Null and empty strings both count as undefined for the PIN, the emergency number and the
	    // admin password.
	    errors.add(msg.getConflictKeyMustBeDefined("LONE_WORKER_ALERT_PIN"));
	}
	// ValviRoEmergencyNumber
	if (StringUtilities.isNullOrEmpty(conf.getValviRoEmergencyNumber())) {
	    errors.add(msg.getConflictKeyMustBeDefined("LONE_WORKER_EMERGENCY_NUMBER"));
	}
	// AdminPassword
	if (StringUtilities.isNullOrEmpty(conf.getAdminPassword())) {
	    errors.add(msg.getConflictKeyMustBeDefined("ADMIN_PASSWORD"));
	}

	// PasswordForShutdown
	if (!conf.requiresAdminForShutdown()) {
	    // Shutdown and simple configuration must both be password-protected.
	    errors.add(msg.getConflictKeyMustBeSetToX("REQUIRES_PASSWORD_FOR_SHUTDOWN", "true"));
	}

	// PasswordForSimpleConfig
	if (!conf.requiresPasswordForSimpleConfig()) {
	    errors.add(msg.getConflictKeyMustBeSetToX("REQUIRES_PASSWORD_FOR_SIMPLE_CONFIG", "true"));
	}

	// SoftwarePanicButton
	if (conf.isValviroSoftwarePanicButtonOnly()) {
	    errors.add(msg.getConflictKeyMustBeSetToX("LONE_WORKER_SOFTWARE_PANIC_BUTTON", "false"));
	}

	// AudioVolume >= 50%
	ValidateIntegerKey("AUDIO_VOLUME", conf.getAudioVolume(), 50, 100, errors);

	// Selfcheck Mode
	ValidateIntegerKey("VALVIRO_SELF_CHECK_TIMEOUT", conf.getValviroSelfCheckTimeout(), 0, 1440, errors);
	// The timeout above is held to 0 to 1440 minutes, one day; any mode but SKIPPABLE passes this
	// mode check.
	if (conf.getValviroSelfCheckMode().equals("SKIPPABLE")) {
	    errors.add(msg.getConflictKeyMustBeSetToX("VALVIRO_SELF_CHECK_MODE", "REQUIRED oder IF_NOT_DONE_RECENTLY"));
	}

	// A pre-alert without sound fails.
	if (!conf.isSoundOnPreAlert()) {
	    errors.add(msg.getConflictKeyMustBeSetToX("PRE_ALERT_NOTIFY_CONFIG", "vibrate;sound oder sound"));
	}

	// HIDE_LONE_WORKER_END_ALERT_BUTTON
	ValidateBooleanKeyIsNotValue("HIDE_LONE_WORKER_END_ALERT_BUTTON", conf.isHideValviRoEndAlertButton(), false, errors);

	// AcknowledgementTimeout
	ValidateIntegerKey("ACK_TIMEOUT", conf.getAcknowledgementTimeout() / 1000, 10, 120, errors);

	// ANSWER_PHONE_CALLS must be among the extended Android permissions.
	if (!conf.hasExtendedAndroidPermissions("ANSWER_PHONE_CALLS")) {
	    errors.add(msg.getConflictKeyMustBeSetToX("EXTENDED_ANDROID_PERMISSIONS", "ANSWER_PHONE_CALLS"));
	}

	// LONE_WORKER_STRICT_LOCALIZATION_TEST
	ValidateBooleanKeyIsNotValue("LONE_WORKER_STRICT_LOCALIZATION_TEST", conf.isStrictValviRoLocalizationTest(), false, errors);

	// The list is created fresh on each call, and an empty list means the configuration conforms.
	return errors;
    }

}
