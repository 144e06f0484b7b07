/*
 * Contract for a set of supervision rules: each implementation answers which behaviours are on,
 * timeouts and intervals in milliseconds, a retry count, and per-alert-type delay and repeat
 * values.
 */
package app.braderel;

import connection.AlertType;

public interface SafetyStandard {

    String getName();

    boolean isAlertOnRemoval();

    boolean isEnabledByDefault();

    int getTimeoutMillis();

    long getRepeatIntervalMillis();

    boolean isStartOnBoot();

    boolean isRequiresGps();

    boolean isSkippable();

    boolean isAllowsSilence();

    boolean isLocationRequired();

    boolean isBlocking();

    long getRecheckIntervalMillis();

    int getRetryCount();

    boolean isPhoneCallRequired();

    boolean isVibrate();

    boolean isUsesCharger();

    int getDelay(AlertType type);

    boolean isSpeakerEnabled();

    int getRepeat(AlertType type);

    boolean isAllowedRoaming();

    boolean isTestable();
}
