package ch.welvemex.novaalert.background;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device administrator component of the app. knox/KnoxController names it when it asks the user
 * for device admin rights (ACTION_ADD_DEVICE_ADMIN), which the Knox licence activation needs.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
