/*
 * Builds a NotificationChannel from an id, display name and importance through a single static
 * factory.
 */
package alarm;

import android.app.NotificationChannel;

public abstract class NotificationChannels {
    public static NotificationChannel create(String id, CharSequence name, int importance){
        return new NotificationChannel(id, name, importance);
    }
}
