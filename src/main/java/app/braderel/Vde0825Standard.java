/*
 * SafetyStandard with the same fixed answers as the strict standard: start on boot, speaker and
 * charger use, and no silencing, skipping, GPS need, retries or test mode. Configuration supplies
 * the connection timeout, the location flag, the recheck interval and alert delays. getRepeat caps
 * each alert's total time, more tightly for ESCAPE.
 */
package app.braderel;

import app.config.AppConfig;
import connection.AlertType;

public class Vde0825Standard implements SafetyStandard {

    private final AppConfig config;

    public Vde0825Standard(AppConfig config) {
        this.config = config;
    }

    @Override
    public String getName() {
        return "VDE 0825-11";
    }

    @Override
    public boolean isAlertOnRemoval() {
        return false;
    }

    @Override
    public boolean isEnabledByDefault() {
        return true;
    }

    @Override
    public int getTimeoutMillis() {
        // The configured timeout is in seconds, so 600 gives 600,000 ms.
        return config.getValviRoNotConnectedTimeout() * 1000;
    }

    @Override
    public long getRepeatIntervalMillis() {
        return 60 * 60 * 1000;
    }

    @Override
    public boolean isStartOnBoot() {
        return true;
    }

    @Override
    public boolean isRequiresGps() {
        return false;
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    @Override
    public boolean isAllowsSilence() {
        return false;
    }

    @Override
    public boolean isLocationRequired() {
        return config.isValviRoStartIfPowerDisconnected();
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public long getRecheckIntervalMillis() {
        // IF_NOT_DONE_RECENTLY uses the self-check timeout in minutes (30 gives 1,800,000 ms); any
        // other mode, null included, gives a fixed 24 hours.
        boolean dynamicInterval = "IF_NOT_DONE_RECENTLY".equals(config.getValviRoSelfCheckMode());
        long interval;
        if (dynamicInterval) {
            int minutes = config.getValviRoSelfCheckTimeout();
            interval = minutes * 60 * 1000;
        } else {
            interval = 24 * 60 * 60 * 1000;
        }
        return interval;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public boolean isPhoneCallRequired() {
        return false;
    }

    @Override
    public boolean isVibrate() {
        return false;
    }

    @Override
    public boolean isUsesCharger() {
        return true;
    }

    @Override
    public int getDelay(AlertType type) {
        return config.getAlertDelay(type);
    }

    @Override
    public boolean isSpeakerEnabled() {
        return true;
    }

    @Override
    public int getRepeat(AlertType type) {
        boolean critical = AlertType.ESCAPE.equals(type);
        // Only ESCAPE gets the cap of 10; all other types, CORD included, get 90.
        int maxTime = critical ? 10 : 90;
        int firstValue = config.getAlertFirstValue(type);
        int repeat = config.getAlertRepeat(type);
        int delay = config.getAlertDelay(type);
        int total = firstValue + repeat + delay;
        int value;
        // shorten the repeat so that the whole alert stays within the maximum time
        if (total > maxTime) {
            // Example: ESCAPE with first value 4, repeat 6 and delay 5 totals 15, excess 5, so the
            // repeat becomes 1. The max keeps the result from going negative.
            int excess = total - maxTime;
            value = Math.max(0, repeat - excess);
        } else {
            value = repeat;
        }
        return value;
    }

    @Override
    public boolean isAllowedRoaming() {
        return true;
    }

    @Override
    public boolean isTestable() {
        return false;
    }

}
