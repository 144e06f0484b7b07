// Stand-in for io.flic.flic2libandroid.Flic2ButtonListener of the Flic 2 library, which no
// registry serves: the callbacks the app overrides, each empty by default.
package io.flic.flic2libandroid;

public abstract class Flic2ButtonListener {
    public void onBatteryLevelUpdated(Flic2Button button, BatteryLevel level) {
    }

    public void onButtonSingleOrDoubleClickOrHold(Flic2Button button, boolean wasQueued, boolean lastQueued, long timestamp, boolean isSingleClick, boolean isDoubleClick, boolean isHold) {
    }

    public void onConnect(Flic2Button button) {
    }

    public void onDisconnect(Flic2Button button) {
    }

    public void onFailure(Flic2Button button, int errorCode, int subCode) {
    }

    public void onReady(Flic2Button button, long timestamp) {
    }

    public void onUnpaired(Flic2Button button) {
    }
}
