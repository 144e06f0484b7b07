/*
 * Validates an AppConfig against a fixed set of supervision requirements and returns every
 * violation as a localized message; the list is empty when all checks pass. Checks run in a set
 * order and never stop early. Each per-alert-type block checks the delay first and checks the
 * repeat against the remaining budget only when the delay passed. A flag tracks whether at least
 * one alert type counts as enabled, and the later checks cover timeouts, location sources, PIN,
 * number, passwords, audio, self-check, pre-alert, acknowledgement and a required extended
 * permission.
 */
package app.braderel;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import connection.AlertType;
import connection.StringResources;
import app.diagnostics.StringUtils;

public class ValviRoConfigValidator extends ValidatorBase {

    public ValviRoConfigValidator(StringResources messages) {
        super(messages);
    }

    public List validate(AppConfig config) {

        List errors = new ArrayList<>();

        checkRange("BATTERY_LOW_THRESHOLD", config.getBatteryLowThreshold(), 5, 100, errors);

        // A manual life check counts as wanted if it is configured or has a positive interval; the
        // case where it is wanted but not configured is reported just below.
        boolean manualLifeCheck = config.isManualLifecheckConfigured() || config.getValviRoManualLifecheckInterval() > 0;
        // at least one alert type has to be active
        boolean alertTypeEnabled = false;

        if (manualLifeCheck) {
            if (!config.isManualLifecheckConfigured()) {
                String message = messages.notConfigured("MANUAL_LIFECHECK_ALERT_CONFIG");
                errors.add(message);
            } else {
                alertTypeEnabled = true;
            }
            checkRange("LONE_WORKER_MANUAL_LIFECHECK_INTERVAL", config.getValviRoManualLifecheckInterval(), 1, 15, errors);
            checkInRange("MANUAL_LIFECHECK_ALERT_CONFIG", config.getAlertDelay(AlertType.MANUAL_LIFECHECK), 5, 45, errors);
        }

        if (config.isCordConfigured()) {
            alertTypeEnabled = true;
            AlertType cord = AlertType.CORD;
            // The repeat is bounded by 30 minus the delay, so delay 10 allows repeat 0..20. This
            // check is skipped when the delay itself is out of range.
            boolean success = checkInRange("CORD_ALERT_CONFIG", config.getAlertDelay(cord), 0, 15, errors);
            if (success) {
                checkBoundedBy("CORD_ALERT_CONFIG", config.getAlertRepeat(cord), config.getAlertDelay(cord), 0, 30, errors);
            }
        }

        if (config.isEscapeConfigured()) {
            alertTypeEnabled = true;
            AlertType escape = AlertType.ESCAPE;
            int firstValue = config.getAlertFirstValue(escape);
            // The upper delay bound shrinks by the first value, so first value 5 allows delay
            // 0..10.
            checkInRange("ESCAPE_ALERT_CONFIG", config.getAlertDelay(escape), 0, 15 - firstValue, errors);
            // Any positive repeat is reported, because escape alerts must use repeat 0.
            boolean ok = config.getAlertRepeat(escape) > 0;
            if (ok) {
                String valueMessage = messages.setTo(messages.localizedName("ESCAPE_ALERT_CONFIG"), "0");
                errors.add(valueMessage);
            }
        }

        if (config.isManDownConfigured()) {
            // Man down counts as an enabled alert type only when it is not combined; otherwise the
            // flag keeps its earlier value.
            alertTypeEnabled = !config.isCombineManDown() || alertTypeEnabled;
            AlertType manDown = AlertType.MAN_DOWN;
            boolean success = checkInRange("MAN_DOWN_ALERT_CONFIG", config.getAlertDelay(manDown), 0, 15, errors);
            if (success) {
                // The budget is 90 here, so delay 15 leaves repeat 0..75.
                checkBoundedBy("MAN_DOWN_ALERT_CONFIG", config.getAlertRepeat(manDown), config.getAlertDelay(manDown), 0, 90, errors);
            }
        }

        if (config.isNoMovementConfigured()) {
            alertTypeEnabled = true;
            AlertType noMovement = AlertType.NO_MOVEMENT;
            boolean success = checkInRange("NO_MOVEMENT_ALERT_CONFIG", config.getAlertDelay(noMovement), 0, 15, errors);
            if (success) {
                checkBoundedBy("NO_MOVEMENT_ALERT_CONFIG", config.getAlertRepeat(noMovement), config.getAlertDelay(noMovement), 0, 90, errors);
            }
        }

        // Reported when no block above set the flag, including the case where a combined man down
        // is the only alert configured.
        if (!alertTypeEnabled) {
            String message = messages.noAlertTypeEnabled();
            errors.add(message);
        }

        // Reported only when the minimum tone duration is exactly -1.
        checkEquals("LONE_WORKER_MIN_TONE_DURATION", config.getValviRoMinToneDuration(), -1, errors);

        checkRange("LONE_WORKER_NOT_CONNECTED_TIMEOUT", config.getValviRoNotConnectedTimeout(), 1, 600, errors);

        int timeout = config.getValviRoNotConnectedTimeout();
        // The location interval may not exceed the connection timeout, so timeout 120 allows
        // 1..120. A zero timeout, already reported above, falls back to 1..600.
        if (timeout == 0) {
            checkRange("LOCATION_INFO_INTERVAL", config.getLocationInfoInterval(), 1, 600, errors);
        } else {
            checkRange("LOCATION_INFO_INTERVAL", config.getLocationInfoInterval(), 1, timeout, errors);
        }

        // Only ALWAYS and ONLY_WHILE_VALVIRO are accepted; a null mode is reported too.
        if (!"ALWAYS".equals(config.getLocalizationMode()) && !"ONLY_WHILE_VALVIRO".equals(config.getLocalizationMode())) {
            String message = messages.notConfigured("LOCALIZATION_MODE");
            errors.add(message);
        }

        // Having no location source at all is one error. GPS as the only source while marked
        // optional is another, and the two branches are exclusive.
        if (!config.isGpsEnabled() && !config.isWifiScanEnabled() && !config.isBtScanEnabled()) {
            String message = messages.noLocationSource();
            errors.add(message);
        } else if (config.isGpsEnabled() && config.isValviRoGpsOptional() && !config.isWifiScanEnabled() && !config.isBtScanEnabled()) {
            String valueMessage = messages.setTo("LONE_WORKER_GPS_OPTIONAL", "false");
            errors.add(valueMessage);
        }

        if (!config.isPanicConfigured()) {
            String message = messages.notConfigured("PANIC_BUTTON_ALERT_CONFIG");
            errors.add(message);
        }

        if (StringUtils.isBlank(config.getValviRoAlertPin())) {
            String message = messages.notConfigured("LONE_WORKER_ALERT_PIN");
            errors.add(message);
        }

        if (StringUtils.isBlank(config.getValviRoEmergencyNumber())) {
            String message = messages.notConfigured("LONE_WORKER_EMERGENCY_NUMBER");
            errors.add(message);
        }

        if (StringUtils.isBlank(config.getDefaultPassword())) {
            String message = messages.notConfigured("ADMIN_PASSWORD");
            errors.add(message);
        }

        if (false == config.isShutdownPasswordRequired()) {
            String valueMessage = messages.setTo("REQUIRES_PASSWORD_FOR_SHUTDOWN", "true");
            errors.add(valueMessage);
        }

        if (false == config.isSimpleConfigPasswordRequired()) {
            String valueMessage = messages.setTo("REQUIRES_PASSWORD_FOR_SIMPLE_CONFIG", "true");
            errors.add(valueMessage);
        }

        if (config.isSoftwarePanicAllowed()) {
            String valueMessage = messages.setTo("LONE_WORKER_SOFTWARE_PANIC_BUTTON", "false");
            errors.add(valueMessage);
        }

        checkRange("AUDIO_VOLUME", config.getDefaultVolume(), 50, 100, errors);

        checkRange("VALVIRO_SELF_CHECK_TIMEOUT", config.getValviRoSelfCheckTimeout(), 0, 1440, errors);

        // Only SKIPPABLE is rejected; every other mode passes this check.
        if (config.getValviRoSelfCheckMode().equals("SKIPPABLE")) {
            String valueMessage = messages.setTo("VALVIRO_SELF_CHECK_MODE", "REQUIRED oder IF_NOT_DONE_RECENTLY");
            errors.add(valueMessage);
        }

        if (!config.isSoundPreAlert()) {
            String valueMessage = messages.setTo("PRE_ALERT_NOTIFY_CONFIG", "vibrate;sound oder sound");
            errors.add(valueMessage);
        }

        // Reported when the end-alert button is not hidden.
        checkBoolean("HIDE_LONE_WORKER_END_ALERT_BUTTON", config.isEndAlertHidden(), false, errors);

        // The acknowledgement timeout is divided by 1000 with truncation before the 10..120 check,
        // so 9999 yields 9 and is reported.
        checkRange("ACK_TIMEOUT", config.getAcknowledgementTimeout() / 1000, 10, 120, errors);

        if (false == config.isExtendedPermission("ANSWER_PHONE_CALLS")) {
            String valueMessage = messages.setTo("EXTENDED_ANDROID_PERMISSIONS", "ANSWER_PHONE_CALLS");
            errors.add(valueMessage);
        }

        // Reported when the strict localization test is off.
        checkBoolean("LONE_WORKER_STRICT_LOCALIZATION_TEST", config.isValviRoStrictLocalization(), false, errors);

        return errors;
    }

}
