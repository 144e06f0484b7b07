// Stand-in for the Samsung Knox SDK's SystemManager (SDK not served by any registry): the
// hardware-key policy. Without an activated licence (never, here) each call is refused with a
// SecurityException.
package com.samsung.android.knox.custom;

public class SystemManager {

    SystemManager() {
    }

    public int setHardKeyIntentState(int type, int keyCode, int keyEvent, int state) { throw notPermitted(); }
    public int getHardKeyIntentState(int keyCode, int keyEvent) { throw notPermitted(); }
    public int getHardKeyBlockState(int keyCode, int keyEvent) { throw notPermitted(); }

    private static SecurityException notPermitted() {
        return new SecurityException("Knox: no activated licence");
    }
}
