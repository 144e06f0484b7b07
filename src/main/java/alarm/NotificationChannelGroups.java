/*
 * Wraps construction of a NotificationChannelGroup from an id and display name in one static call.
 */
package alarm;

import android.app.NotificationChannelGroup;

public abstract class NotificationChannelGroups {
    public static NotificationChannelGroup create(String groupId,CharSequence name){
        return new NotificationChannelGroup(groupId,name);
    }
}
