/*
 * Alerts the user while the connection is lost, either by raising a local alarm through the
 * background service or by having AccusticBackgroundProvider play a file. updateConfig parses a
 * "preAlertTime;file;internotifyTimeout" string, and stateChanged then starts notifying for any
 * state other than CONNECTED and stops it otherwise. Starting waits preAlertTime seconds on a
 * one-time task before playing, and stopping cancels that task and the repeater and ends playback.
 * Registered enablers can force close monitoring with default settings or suppress notifications,
 * and they are told through connectionNotificationChanged when notifying starts (false) or stops
 * (true). While paused, states are only recorded, and resume reapplies the last one.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.domain.IncommingAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Notifies the user when the connection is lost.
 */
public class NotConnectedNotificator {


    /**
     * A config file value equal to one of these markers, ignoring case, selects the local alarm
     * path, and getNotificationTypeForFile maps it to a notification type.
     */
    public static final String QUIET = "__QUIET__";
    public static final String NORMAL = "__NORMAL__";
    public static final String SHORT = "__SHORT__";
    public static final String ALARM = "__ALARM__";
    public static final String SPECIAL = "__SPECIAL__";

    /** The file. */
    private String file;

    /** The notifying. */
    private boolean notifying;

    /** The pre alert time. */
    private int preAlertTime = 0;

    /** The enabled. */
    private boolean enabled = false;

    /** The timer. */
    private Timing.Task timer;

    /** The last recorded connection state. */
    private ConnectionStatus lastConnectionState;

    /** The not connected notification enablers. */
    private final List<NotConnectedNotificationEnabler> notConnectedEnablers = new ArrayList<NotConnectedNotificationEnabler>();

    /** The log. */
    private static final Logger log = LoggerFactory.getLogger(NotConnectedNotificator.class);

    /** is paused */
    private boolean isPaused;

    /** internotify timeout */
    private int internotifyTimeout = 0;

    /** The not connected timer. */
    private Timing.Task notConnectedTimer;

    /** Use local android alarm instead of the accoustic notification. */
    private boolean useLocalAlarm = false;

    /** The not connected repeater. */
    private Timing.Task notConnectedRepeater;

    /**
     * Raises, repeats and clears the local alarm, and reports which notification types are
     * intense.
     */
    private IBackgroundService bgService;

    /**
     * Instantiates a new NotConnectedNotificator.
     *
     */
    public NotConnectedNotificator(IBackgroundService bgService) {
        this.bgService = bgService;
    }

    /**
     * Update config.
     *
     * @param config the config
     */
    public void updateConfig(String config) {
        // Stops first, so no timer, repeater or playback set up under the old settings keeps
        // running.
        stopNotifying();
        // A single enabler asking for close monitoring is enough, so the loop breaks at the first
        // one.
        boolean closeMonitoredConnectionIsNeeded = false;
        for (NotConnectedNotificationEnabler e : notConnectedEnablers) {
            if (e.connectionMustBeCloselyMonitored()) {
                closeMonitoredConnectionIsNeeded = true;
                log.info("NotConnectedAcousticsNotification: " + e.toString()
                        + " needs the connection to be closely monitored!");
                break;
            }
        }
        // With an empty config, notifications are enabled only when close monitoring is needed,
        // using a 10 second pre-alert, no repeat and the file "default", which is not a marker and
        // so plays through the acoustic provider.
        if (StringUtilities.isNullOrEmpty(config)) {
            if (closeMonitoredConnectionIsNeeded) {
                enabled = true;
                preAlertTime = 10;
                internotifyTimeout = 0;
                useLocalAlarm = false;
                file = "default";
                log.debug("NotConnectedAcousticsNotification: Close monitoring with default config");
                // Reapplies the last recorded state under the new settings; a null state, before
                // any stateChanged call, is not CONNECTED and therefore starts notifying.
                stateChanged(lastConnectionState);
            } else {
                enabled = false;
                log.debug("NotConnectedAcousticsNotification: Acoustic not connected notifications are disabled");
            }
        } else {
            log.debug("NotConnectedAcousticsNotification: Acoustic not connected notifications are enabled");
            // For example "30;__SHORT__;60" gives a 30 second pre-alert, the file __SHORT__ (a
            // marker, so the local alarm is used) and a repeat every 60 seconds. An unparsable
            // first field sets the pre-alert to 0, so playback starts at once.
            String[] configArr = StringUtilities.split(config, ";");
            enabled = true;
            try {
                preAlertTime = Integer.parseInt(configArr[0]);
            } catch (Exception e) {
                log.error("Failed to get pre alert time from '" + config + "'");
                preAlertTime = 0;
            }
            if (configArr.length > 1) {
                file = configArr[1];
            } else {
                log.error("NotConnectedAcousticsNotification: Failed to parse NOT_CONNECTED_ACUSTIC_NOTIFICATION '"
                        + config + "' - use default values");
                file = "default";
            }
            // This must come after file is assigned, because the choice is derived from file.
            useLocalAlarm = useLocalAlarm();
            if (configArr.length > 2) {
                try {
                    internotifyTimeout = Integer.parseInt(configArr[2]);
                } catch (Exception e) {
                    log.error("Failed to get InternotifyTimeout from '" + configArr[2] + "'");
                    internotifyTimeout = 0;
                }
            } else {
                internotifyTimeout = 0;
            }
            // Without close monitoring, the new settings take effect only at the next stateChanged
            // call.
            if (closeMonitoredConnectionIsNeeded) {
                stateChanged(lastConnectionState);
            }
        }
    }

    /**
     * Use local android alarm?
     * 
     * @param file The Name of the alarm
     * 
     * @return true, if is local android alarm needs to be used
     */
    public static boolean useLocalAlarm(String file) {
        // The comparison ignores case, like the switch in getNotificationTypeForFile(String).
        return (ALARM.equalsIgnoreCase(file) || SPECIAL.equalsIgnoreCase(file) || NORMAL.equalsIgnoreCase(file)
                || QUIET.equalsIgnoreCase(file) || SHORT.equalsIgnoreCase(file));
    }

    /**
     * Use local android alarm?
     * 
     * @return true, if is local android alarm needs to be used
     */
    private boolean useLocalAlarm() {
        return useLocalAlarm(file);
    }

    /**
     * State changed.
     *
     * @param lastConnectionState the state
     */
    public void stateChanged(ConnectionStatus lastConnectionState) {
        // The state is stored before the pause check, so resume can reapply the newest state.
        this.lastConnectionState = lastConnectionState;
        if (isPaused) {
            return;
        }

        // Any one enabler that suppresses notifications overrides all the others.
        boolean suppressNotification = false;
        for (NotConnectedNotificationEnabler n : notConnectedEnablers) {
            if (n.isNoConnectionNotificationSuppressed()) {
                suppressNotification = true;
                break;
            }
        }

        if (enabled == false || suppressNotification) {
            stopNotifying();
            return;
        }

        // Every other state, including null, counts as not connected.
        if (lastConnectionState == ConnectionStatus.CONNECTED) {
            if (notConnectedTimer != null) {
                notConnectedTimer.cancel();
                notConnectedTimer = null;
            }
            stopNotifying();
        } else {
            startNotifying();
        }
    }

    /**
     * Start notifying.
     */
    private synchronized void startNotifying() {
        // Repeated not-connected states return here, so the pre-alert timer and playback are not
        // restarted.
        if (notifying) {
            log.debug("Already notifying, so we just return.");
            return;
        }

        notifying = true;
        for (NotConnectedNotificationEnabler l : notConnectedEnablers) {
            l.connectionNotificationChanged(false);
        }

        // preAlertTime is in seconds; for example 10 becomes a 10000 ms one-time task.
        if (preAlertTime > 0) {
            timer = Timing.createOnetimeTask(preAlertTime * 1000, new Runnable() {
                @Override
                public void run() {
                    // The flag is checked again under the same monitor as stopNotifying, so a stop
                    // that happens before the task fires prevents playback.
                    synchronized (NotConnectedNotificator.this) {
                        if (notifying) {
                            startPlaying();
                        }
                    }
                }
            }, true);
            log.debug("Playing in " + preAlertTime + " seconds.");
        } else {
            log.debug("Playing now!");
            startPlaying();
        }
    }

    /**
     * Start playing.
     */
    private void startPlaying() {
        // Whether the local alarm is used was set by updateConfig from the file value.
        if (useLocalAlarm) {
            final IncommingAlert.NotificationType type = getNotificationTypeForFile();
            log.debug("NotConnectedAcousticsNotification: Generating local alarm of Type '" + type
                    + "' because the connection is lost.");
            bgService.ensureLocalNotConnectedAlarmNotifying(type);

            // Only non-intense types with a positive timeout are repeated; for example a timeout
            // of 60 re-raises the alarm every 60000 ms.
            if (!bgService.isNotificationTypeIntense(type) && internotifyTimeout > 0) {
                log.debug("NotConnectedAcousticNotification: Repeat local alert every " + internotifyTimeout + " s");
                notConnectedRepeater = Timing.createRepetitiveTask(internotifyTimeout * 1000, new Runnable() {
                    @Override
                    public void run() {
                        log.debug("NotConnectedAcousticsNotification: show local not connected alert");
                        bgService.ensureLocalNotConnectedAlarmNotifying(type);

                    }
                }, true);
            }
        } else {
            log.debug("NotConnectedAcousticsNotification: start playing");
            // The file name and repeat timeout are both passed on to the acoustic provider.
            AccusticBackgroundProvider.startNotifyingWith(file, internotifyTimeout);
        }
    }

    /**
     * Gets the notification type corresponding to a file.
     * 
     * @param file
     *            the name of the file
     * @return the notification type
     */
    public static IncommingAlert.NotificationType getNotificationTypeForFile(String file) {
        // file must not be null, because a switch on a null String throws NullPointerException.
        // Matching ignores case, and every other value, including "default", maps to ALARM.
        switch (file.toUpperCase(Locale.ROOT)) {
            // The labels are uppercase, so they match the uppercased input; ALARM has no case of
            // its own and is reached through default.
            case QUIET:
                return IncommingAlert.NotificationType.QUIET;
            case NORMAL:
                return IncommingAlert.NotificationType.NORMAL;
            case SHORT:
                return IncommingAlert.NotificationType.SHORT;
            case SPECIAL:
                return IncommingAlert.NotificationType.SPECIAL;
            default:
                return IncommingAlert.NotificationType.ALARM;
        }
    }

    /**
     * Gets the notification type corresponding to the current file.
     * 
     * @return the notification type
     */
    private IncommingAlert.NotificationType getNotificationTypeForFile() {
        return getNotificationTypeForFile(this.file);
    }

    /**
     * Stop notifying.
     */
    private synchronized void stopNotifying() {
        // This runs on every config update, pause, shutdown and CONNECTED state even when nothing
        // is playing, so the enablers receive connectionNotificationChanged(true) each time.
        log.debug("NotConnectedAcousticsNotification: stop notifying");
        notifying = false;
        for (NotConnectedNotificationEnabler l : notConnectedEnablers) {
            l.connectionNotificationChanged(true);
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (notConnectedRepeater != null) {
            notConnectedRepeater.cancel();
        }

        stopPlaying();
    }

    /**
     * Stop playing.
     */
    private void stopPlaying() {
        // The local alarm is moved to history under a fixed key. Acoustic playback is stopped only
        // for non-intense types, matching the condition under which startPlaying sets up the
        // repeater.
        if (useLocalAlarm) {
            log.debug("NotConnectedAcousticsNotification: Stop remove local not connected alarm...");
            bgService.moveLocalAlarmToHistory("__NOT_CONNECTED_LOCAL_ALARM__");
            if (!bgService.isNotificationTypeIntense(getNotificationTypeForFile())) {
                log.debug("NotConnectedAcousticsNotification: Stop playing");
                AccusticBackgroundProvider.stopNotifying();
            }
        } else {
            log.debug("NotConnectedAcousticsNotification: Stop playing");
            AccusticBackgroundProvider.stopNotifying();
        }

    }

    /**
     * Shutdown.
     */
    public void shutdown() {
        // The flag is cleared after stopping, so later stateChanged calls only stop notifying
        // again.
        this.stopNotifying();
        this.enabled = false;
        AccusticBackgroundProvider.setProvider(null);
    }

    /**
     * Adds a notification enabler.
     *
     * @param list the enabler
     */
    public void addNotificationEnabler(NotConnectedNotificationEnabler list) {
        // The enabler list is a plain list, so adding the same enabler twice makes it act and be
        // notified twice.
        notConnectedEnablers.add(list);
    }

    /**
     * Removes a notification enabler.
     *
     * @param list the enabler
     */
    public void removeNotificationEnabler(NotConnectedNotificationEnabler list) {
        // Only the first matching registration is removed.
        notConnectedEnablers.remove(list);
    }

    /**
     * Sets the paused.
     */
    public void setPaused() {
        // Setting the flag before stopping makes any stateChanged call that follows only record
        // the state.
        isPaused = true;
        stopNotifying();
    }

    /**
     * Resume.
     */
    public void resume() {
        // Reapplies the state recorded while paused, which may start notifying right away.
        isPaused = false;
        stateChanged(lastConnectionState);
    }
}
