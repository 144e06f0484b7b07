/*
 * Each method is one policy question that the supervision logic asks, answered either from fixed
 * values or from the Configuration. Durations come in mixed units: the repeat self-test values and
 * the not-connected timeout are returned in milliseconds, while pre-alert times are configured
 * values.
 */
package ch.welvemex.mobile.controller.valviRo;

import ch.welvemex.mobile.controller.BackgroundAlertType;

/**
 * Per-standard policy: DGUV112_139Conformity hard-codes most answers, while
 * WelvemexValviroConformity mostly passes the configuration through.
 */
public interface IValviroConformity {

    boolean isStartIfPowerDisconnected();

    boolean isCustomLocalizationToneAllowed();

    boolean isCustomPreAlertToneAllowed();

    boolean triggerPanicButtonImmediately();

    boolean shouldCheckViolations();

    boolean requiresPassiveLocation();

    boolean shouldBlockDeviceDuringValviroCall();

    long getRepeatSelfTestTimeout();

    long getRepeatSelfTestPrewarn();

    int getNotConnectedTimeout();

    boolean shouldSkipSelfCheckBecauseRecentlyDone();

    /**
     * Takes the alert type because limits can differ by type.
     */
    int getValviRoSilentPreAlertTime(BackgroundAlertType type);

    int getValviRoPreAlertTime(BackgroundAlertType type);

    int getUnsupervisedTime();

    boolean canMuteLocalisationTone();

    boolean canDelayLocalizationTone();

    boolean canSkipSelfCheck();

    boolean requiresPINToEndAlertState();

    boolean canSuspendMonitoring();

    String getConformityName();

    boolean canExitValviroBeforeSuccessfulAlertTrigger();
}
