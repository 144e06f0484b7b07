// Stand-in for the Samsung Knox SDK's CustomDeviceManager (SDK not served by any registry):
// hands out the SystemManager, whose calls all need an activated licence.
package com.samsung.android.knox.custom;

public class CustomDeviceManager {

    private CustomDeviceManager() {
    }

    public static CustomDeviceManager getInstance() {
        return new CustomDeviceManager();
    }

    public SystemManager getSystemManager() {
        return new SystemManager();
    }
}
