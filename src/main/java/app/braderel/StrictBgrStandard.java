/*
 * SafetyStandard with fixed answers for most questions: no silencing, no skipping, no GPS
 * requirement, start on boot, speaker and charger use, and no test mode. Configuration is
 * consulted only for the name variant, the connection timeout, the location flag, the recheck
 * interval and per-type alert delays and repeats. getRepeat trims the repeat so that an alert's
 * total time stays under a per-type cap.
 */
package app.braderel;

import app.config.AppConfig;
import connection.AlertType;

public class StrictBgrStandard implements SafetyStandard {

    private final AppConfig config;

    public StrictBgrStandard(AppConfig config) {
        this.config = config;
    }

    @Override
    public String getName() {
        // The mode STRICT_BGR selects the first label; any other value, null included, selects the
        // second.
        boolean strictBgr = "STRICT_BGR".equals(config.getValviRoMode());
        String result;
        if (strictBgr) {
            result = "BGR 139";
        } else {
            result = "DGUV 112-139";
        }
        return result;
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
        // The configured timeout is in seconds, so 600 becomes 600,000 ms.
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
        boolean dynamicInterval = "IF_NOT_DONE_RECENTLY".equals(config.getValviRoSelfCheckMode());
        long interval;
        if (dynamicInterval) {
            int minutes = config.getValviRoSelfCheckTimeout();
            // Minutes are converted to ms in int arithmetic: 1440 gives 86,400,000, which still
            // fits in an int. Outside IF_NOT_DONE_RECENTLY the interval is a fixed day.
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
        // ESCAPE and CORD are capped at 30 and every other type at 90; the cap is compared with
        // first value plus repeat plus delay.
        boolean critical = AlertType.ESCAPE.equals(type) || AlertType.CORD.equals(type);
        int maxTime = critical ? 30 : 90;
        int firstValue = config.getAlertFirstValue(type);
        int repeat = config.getAlertRepeat(type);
        int delay = config.getAlertDelay(type);
        int total = firstValue + repeat + delay;
        int value;
        // shorten the repeat so that the whole alert stays within the maximum time
        if (total > maxTime) {
            // Example: ESCAPE with first value 5, repeat 20 and delay 10 totals 35, excess 5, so
            // the repeat becomes 15. With repeat 3 the result would be -2 and is clamped to 0.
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
