/*
 * Configuration-driven SafetyStandard: most answers come straight from AppConfig, some are fixed
 * constants, and the name is an empty string. Several methods hinge on the self-check mode string,
 * where IF_NOT_DONE_RECENTLY turns on hourly repeats, a recheck interval derived from the
 * self-check timeout, and the blocking check. The config object is held by reference, so every
 * call reflects the configuration's current values.
 */
package app.braderel;

import app.config.AppConfig;
import connection.AlertType;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;

public class DefaultStandard implements SafetyStandard {

    private final static Logger2 LOG = LoggerFactory2.getLogger(DefaultStandard.class);

    private final AppConfig config;

    public DefaultStandard(AppConfig config) {
        this.config = config;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public boolean isAlertOnRemoval() {
        // True only for a positive suspension time; zero or negative disables removal alerts.
        return config.getMonitoringSuspensionTime() > 0;
    }

    @Override
    public boolean isEnabledByDefault() {
        return false;
    }

    @Override
    public int getTimeoutMillis() {
        // The configured timeout is in seconds, so 30 becomes 30000 ms.
        return config.getValviRoNotConnectedTimeout() * 1000;
    }

    @Override
    public long getRepeatIntervalMillis() {
        boolean dynamicInterval = "IF_NOT_DONE_RECENTLY".equals(config.getValviRoSelfCheckMode());
        // One hour (3,600,000 ms) in IF_NOT_DONE_RECENTLY mode, otherwise 0; a null mode also
        // gives 0 because the constant is compared first.
        return dynamicInterval ? 60 * 60 * 1000 : 0;
    }

    @Override
    public boolean isStartOnBoot() {
        return config.isTriggerPanicImmediately();
    }

    @Override
    public boolean isRequiresGps() {
        return true;
    }

    @Override
    public boolean isSkippable() {
        return "SKIPPABLE".equals(config.getValviRoSelfCheckMode());
    }

    @Override
    public boolean isAllowsSilence() {
        return true;
    }

    @Override
    public boolean isLocationRequired() {
        return config.isValviRoStartIfPowerDisconnected();
    }

    @Override
    public boolean isBlocking() {
        boolean result = false;
        // Outside IF_NOT_DONE_RECENTLY mode the result stays false; inside it, the difference from
        // the stored self-check timestamp, divided by 1000 and then by 60, is compared with the
        // self-check timeout.
        if ("IF_NOT_DONE_RECENTLY".equals(config.getValviRoSelfCheckMode())) {
            long now = Timing2.nanoTime();
            long ts = config.getSelfCheckTimestamp();
            long dt = (now - ts) / 1000 / 60;
            result = dt < config.getValviRoSelfCheckTimeout();
        }
        return result;
    }

    @Override
    public long getRecheckIntervalMillis() {
        boolean dynamicInterval = "IF_NOT_DONE_RECENTLY".equals(config.getValviRoSelfCheckMode());
        // A self-check timeout of 30 gives 1,800,000 ms; other modes return 0.
        return dynamicInterval ? config.getValviRoSelfCheckTimeout() * 60 * 1000 : 0;
    }

    @Override
    public int getRetryCount() {
        return config.getUnsupervisedTime();
    }

    @Override
    public boolean isPhoneCallRequired() {
        return true;
    }

    @Override
    public boolean isVibrate() {
        return true;
    }

    @Override
    public boolean isUsesCharger() {
        return false;
    }

    @Override
    public int getDelay(AlertType type) {
        return config.getAlertDelay(type);
    }

    @Override
    public boolean isSpeakerEnabled() {
        return false;
    }

    @Override
    public int getRepeat(AlertType type) {
        return config.getAlertRepeat(type);
    }

    @Override
    public boolean isAllowedRoaming() {
        // Roaming is allowed only when an alert PIN is set and not blank.
        return false == StringUtils.isBlank(config.getValviRoAlertPin());
    }

    @Override
    public boolean isTestable() {
        return true;
    }

}
