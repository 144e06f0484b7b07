package ch.welvemex.novaalert.watch;

import androidx.core.app.NotificationCompat;

import ch.welvemex.androidbase.UserSettings;
import ch.welvemex.mobile.domain.IncommingAlert;

/**
 * Contract between the alerting app and a paired Wear OS watch: forwards incoming alerts to the
 * watch and tells it when the app closes.
 */
public interface IWatchController {

    /**
     * Send a notification to the watch corresponding to a new incomming alert.
     * @param builder the notification builder to adopt
     * @param incommingAlert the incomming alert containing relevand informations
     * @param notificationID the notification ID to use on Android
     * @param notification the notification settings
     * @param silent if set, no vibration message is sent to the watch
     */
    void adjustNotification(NotificationCompat.Builder builder, IncommingAlert incommingAlert, int notificationID,
                            UserSettings.Notification notification, boolean silent);

    /**
     * Informs the watch, that the app will be closed
     * (and stops listening for messages from the watch)
     */
    void shutdown();
}
