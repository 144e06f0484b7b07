/*
 * Raises an acoustic or visible alert while the connection is down, as long as close monitoring is
 * wanted. configure reads a settings string into a pre-alert delay, a sound name and a repeat
 * interval, and updateConnectionState then starts notifying when monitoring is on, some listener
 * is ready and the state is not CONNECTED, or stops otherwise. Starting switches the registered
 * Switchables off, optionally waits the delay, then shows a local alert or a simple alert plus a
 * sound handed to NotifyRegistry. Stopping switches them back on, cancels pending tasks and
 * removes CONNECTION_LOST alerts, while suspend and resume gate all of this.
 */
package connection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.alert3.Alert;
import app.alert3.AlertNotice;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;

public class NotConnectedAcousticNotifier {
    private static final Logger2 LOG = LoggerFactory2.getLogger(NotConnectedAcousticNotifier.class);
    /**
     * Registered Switchable objects; switched off when notifying starts and back on when it stops,
     * and their isReady and isOn flags decide whether monitoring is needed.
     */
    private final List listeners = new ArrayList();
    private DeviceCallbacks notifier;
    private StringResources settings;
    private Timing2.TimingTaskHandle monitorTask;
    private Timing2.TimingTaskHandle localAlertTask;
    private Timing2.TimingTaskHandle preAlertTask;
    private ConnectionState connectionState;
    private boolean suspended;
    private int preAlertSeconds;
    private boolean monitoring;
    private String soundName;
    private boolean localAlert; // True if a local alert is shown instead of playing the sound file.
    /**
     * Repeat interval in seconds; with a local alert, 0 shows it once instead of scheduling a
     * repeat.
     */
    private int repeatSeconds = 0;
    private boolean notifying;

    public NotConnectedAcousticNotifier(DeviceCallbacks notifier, StringResources settings) {
        this.monitoring = false;
        this.preAlertSeconds = 0;
        this.repeatSeconds = 0;
        this.localAlert = false;
        this.notifier = notifier;
        this.settings = settings;
    }

    private Alert.NotificationType getAlarmType() {
        return parseAlarmType(soundName);
    }

    /**
     * Maps the reserved names exactly and case-sensitively; any other value, including __ALARM__
     * or a file name, becomes ALARM, and soundName must not be null. Since isSoundType ignores
     * case, a name like __quiet__ counts as a local alert yet maps to ALARM here.
     */
    public static Alert.NotificationType parseAlarmType(String soundName) {
        Alert.NotificationType type;
        if (soundName.equals("__QUIET__")) {
            type = Alert.NotificationType.QUIET;
        } else if (soundName.equals("__NORMAL__")) {
            type = Alert.NotificationType.NORMAL;
        } else if (soundName.equals("__SPECIAL__")) {
            type = Alert.NotificationType.SPECIAL;
        } else if (soundName.equals("__SHORT__")) {
            type = Alert.NotificationType.SHORT;
        } else {
            type = Alert.NotificationType.ALARM;
        }
        return type;
    }

    /**
     * Returns at once if already notifying, so repeated non-connected updates neither restart the
     * delay nor duplicate the alert.
     */
    private synchronized void startNotifying() {
        if (this.notifying) {
            LOG.debug("Already notifying, so we just return.");
            return;
        }

        this.notifying = true;

        for (Switchable listener : (List<Switchable>) listeners) {
            listener.setOn(false);
        }

        if (preAlertSeconds > 0) {
            // Delay is in milliseconds, e.g. a pre-alert of 10 s schedules the task after 10000
            // ms; the task takes the same lock and checks notifying first, so a stop that got in
            // before it keeps the alarm from playing.
            this.preAlertTask = Timing2.runOnce(preAlertSeconds * 1000, new Runnable() {
                @Override
                public void run() {
                    synchronized (NotConnectedAcousticNotifier.this) {
                        if (notifying) {
                            playAlarm();
                        }
                    }
                }
            }, true);
            LOG.debug("Playing in " + preAlertSeconds + " seconds.");
        } else {
            LOG.debug("Playing now!");
            playAlarm();
        }
    }

    private void playAlarm() {
        if (this.localAlert) {
            final Alert.NotificationType alarmType = getAlarmType();

            // Show local alarm, repeated every repeatSeconds if set.
            LOG.debug("NotConnectedAcousticsNotification: Generating local alarm of Type '" + alarmType + "' because the connection is lost.");
            if (this.repeatSeconds > 0) {
                LOG.debug("NotConnectedAcousticNotification: Repeat local alert every " + this.repeatSeconds + " s");
                // Period is repeatSeconds times 1000 ms, e.g. 30 s gives 30000 ms; the handle is
                // kept so stopNotifying can cancel the repeats.
                this.localAlertTask = Timing2.runRepeatingNow(this.repeatSeconds * 1000, new Runnable() {
                    @Override
                    public void run() {
                        LOG.debug("NotConnectedAcousticsNotification: show local not connected alert");
                        notifier.showAlert(AlertNotice.create(AlertNotice.AlertReason.CONNECTION_LOST, alarmType, settings));
                    }
                }, true);
            } else {
                notifier.showAlert(AlertNotice.create(AlertNotice.AlertReason.CONNECTION_LOST, alarmType, settings));
            }
        } else {
            LOG.debug("NotConnectedAcousticsNotification: start playing");
            // Play sound every x seconds.
            notifier.showAlert(AlertNotice.createSimple(AlertNotice.AlertReason.CONNECTION_LOST, settings));
            NotifyRegistry.startNotifyingWith(soundName, this.repeatSeconds);
        }
    }

    /**
     * Runs its full cleanup even when not notifying, so each call switches listeners on and clears
     * CONNECTION_LOST alerts again.
     */
    private synchronized void stopNotifying() {
        LOG.debug("NotConnectedAcousticsNotification: stop notifying");
        this.notifying = false;

        for (Switchable listener : (List<Switchable>) listeners) {
            listener.setOn(true);
        }

        if (this.preAlertTask != null) {
            this.preAlertTask.cancel();
            this.preAlertTask = null;
        }
        if (this.localAlertTask != null) {
            this.localAlertTask.cancel();
        }

        clearNotifications();
    }

    /**
     * In local mode the sound is stopped only if no alert of the configured type is still active,
     * so another alert of that type keeps playing; in sound mode it is always stopped.
     */
    private void clearNotifications() {
        this.notifier.removeAlerts(AlertNotice.AlertReason.CONNECTION_LOST);

        if (this.localAlert) {
            LOG.debug("NotConnectedAcousticsNotification: Stop remove local not connected alarm...");
            if (!this.notifier.isAlertActive(getAlarmType())) {
                LOG.debug("NotConnectedAcousticsNotification: Stop playing");
                NotifyRegistry.stopNotifying();
            }
        } else {
            LOG.debug("NotConnectedAcousticsNotification: Stop playing");
            NotifyRegistry.stopNotifying();
        }
    }

    private boolean isLocalAlarm() {
        return isSoundType(this.soundName);
    }

    /**
     * Case-insensitive check for the reserved names; a match makes configure choose a local alert
     * instead of a sound file.
     */
    public static boolean isSoundType(String value) {
        return "__ALARM__".equalsIgnoreCase(value) || "__SPECIAL__".equalsIgnoreCase(value) || "__NORMAL__".equalsIgnoreCase(value) || "__QUIET__".equalsIgnoreCase(value) || "__SHORT__".equalsIgnoreCase(value);
    }

    public void addListener(Switchable listener) {
        listeners.add(listener);
    }

    public void removeListener(Switchable listener) {
        listeners.remove(listener);
    }

    /**
     * Replays the last recorded state, which updateConnectionState keeps storing while suspended.
     */
    public void resume() {
        suspended = false;
        updateConnectionState(this.connectionState);
    }

    /**
     * Sets the flag before stopping so state updates arriving later are recorded but do not
     * restart notifying.
     */
    public void suspend() {
        this.suspended = true;
        stopNotifying();
    }

    /**
     * After a reset monitoring is off, so state updates only stop notifying until configure runs
     * again.
     */
    public void reset() {
        stopNotifying();
        this.monitoring = false;
        NotifyRegistry.setProvider(null);
    }

    public void updateConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;

        if (this.suspended) {
            return;
        }

        boolean needsMonitoring = false;
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            Switchable listener = (Switchable) iterator.next();
            if (listener.isReady()) {
                needsMonitoring = true;
                break;
            }
        }

        // Stops when monitoring is off or no listener is ready; otherwise any state other than
        // CONNECTED, including null before the first update, starts notifying.
        if (!this.monitoring || !needsMonitoring) {
            stopNotifying();
        } else if (connectionState == ConnectionState.CONNECTED) {
            if (this.monitorTask != null) {
                this.monitorTask.cancel();
                this.monitorTask = null;
            }
            stopNotifying();
        } else {
            startNotifying();
        }
    }

    /**
     * Settings have the form preAlertSeconds;soundName;repeatSeconds, e.g. "5;__QUIET__;30" gives
     * a 5 s delay and a local QUIET alert repeated every 30 s, while "0;siren" hands siren to
     * NotifyRegistry at once with no repeat.
     */
    public void configure(String settings) {
        stopNotifying();
        boolean needsMonitoring = false;
        for (Iterator iterator = this.listeners.iterator(); iterator.hasNext();) {
            Switchable listener = (Switchable) iterator.next();
            if (listener.isOn()) {
                LOG.info("NotConnectedAcousticsNotification: " + listener.toString() + " needs the connection to be closely monitored!");
                needsMonitoring = true;
                break;
            }
        }
        // With no settings, close monitoring falls back to a 10 s delay and the sound named
        // default, but only if some listener is on.
        if (StringUtils.isEmpty(settings)) {
            if (needsMonitoring) {
                this.monitoring = true;
                this.preAlertSeconds = 10;
                this.repeatSeconds = 0;
                this.localAlert = false;
                this.soundName = "default";
                LOG.debug("NotConnectedAcousticsNotification: Close monitoring with default config");
                updateConnectionState(this.connectionState);
            } else {
                this.monitoring = false;
                LOG.debug("NotConnectedAcousticsNotification: Acoustic not connected notifications are disabled");
            }
            return;
        }

        String[] parts = StringUtils.split(settings, ";");

        this.monitoring = true;

        try {
            // A missing or non-numeric first field gives a delay of 0, so the alert starts at
            // once.
            this.preAlertSeconds = Integer.parseInt(parts[0]);
        } catch (Exception e) {
            LOG.error("Failed to get pre alert time from '" + settings + "'");
            this.preAlertSeconds = 0;
        }

        if (parts.length > 1) {
            this.soundName = parts[1];
        } else {
            LOG.error("NotConnectedAcousticsNotification: Failed to parse NOT_CONNECTED_ACUSTIC_NOTIFICATION '" + settings + "' - use default values");
            this.soundName = "default";
        }

        this.localAlert = isLocalAlarm();

        if (parts.length > 2) {
            try {
                this.repeatSeconds = Integer.parseInt(parts[2]);
            } catch (Exception e2) {
                LOG.error("Failed to get InternotifyTimeout from '" + parts[2] + "'");
                this.repeatSeconds = 0;
            }
        } else {
            this.repeatSeconds = 0;
        }

        LOG.debug("NotConnectedAcousticsNotification: Acoustic not connected notifications are enabled with PreAlert=" + this.preAlertSeconds + ", File=" + this.soundName + ", LocalAlert=" + this.localAlert + ", Timeout=" + this.repeatSeconds);
        // Without a listener that is on, nothing is re-evaluated here and notifying stays stopped
        // until the next state update.
        if (needsMonitoring) {
            updateConnectionState(this.connectionState);
        }
    }
}
