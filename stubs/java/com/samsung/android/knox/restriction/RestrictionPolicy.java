// Stand-in for the Samsung Knox SDK's RestrictionPolicy (device restrictions; SDK not served
// by any registry). Every call needs an activated Knox licence, which the stand-in licence
// manager never grants, so each is refused with a SecurityException.
package com.samsung.android.knox.restriction;

public class RestrictionPolicy {

    public boolean allowPowerOff(boolean allow) { throw notPermitted(); }
    public boolean isPowerOffAllowed() { throw notPermitted(); }
    public boolean allowSettingsChanges(boolean allow) { throw notPermitted(); }
    public boolean isSettingsChangesAllowed(boolean showMessage) { throw notPermitted(); }
    public boolean allowStatusBarExpansion(boolean allow) { throw notPermitted(); }
    public boolean isStatusBarExpansionAllowed() { throw notPermitted(); }
    public boolean allowSmartClipMode(boolean allow) { throw notPermitted(); }
    public boolean isSmartClipModeAllowed() { throw notPermitted(); }
    public boolean allowBluetooth(boolean allow) { throw notPermitted(); }
    public boolean isBluetoothEnabled(boolean showMessage) { throw notPermitted(); }
    public boolean allowWiFi(boolean allow) { throw notPermitted(); }
    public boolean isWiFiEnabled(boolean showMessage) { throw notPermitted(); }
    public boolean setCellularData(boolean enable) { throw notPermitted(); }
    public boolean isCellularDataAllowed() { throw notPermitted(); }
    public boolean allowAirplaneMode(boolean allow) { throw notPermitted(); }
    public boolean isAirplaneModeAllowed() { throw notPermitted(); }
    public boolean allowDataSaving(boolean allow) { throw notPermitted(); }
    public boolean isDataSavingAllowed() { throw notPermitted(); }
    public boolean allowAndroidBeam(boolean allow) { throw notPermitted(); }
    public boolean isAndroidBeamAllowed() { throw notPermitted(); }
    public boolean allowSVoice(boolean allow) { throw notPermitted(); }
    public boolean isSVoiceAllowed() { throw notPermitted(); }
    public boolean allowAudioRecord(boolean allow) { throw notPermitted(); }
    public boolean isAudioRecordAllowed() { throw notPermitted(); }
    public boolean allowDeveloperMode(boolean allow) { throw notPermitted(); }
    public boolean isDeveloperModeAllowed() { throw notPermitted(); }
    public boolean allowClipboardShare(boolean allow) { throw notPermitted(); }
    public boolean isClipboardShareAllowed() { throw notPermitted(); }
    public boolean setClipboardEnabled(boolean enable) { throw notPermitted(); }
    public boolean isClipboardAllowed(boolean showMessage) { throw notPermitted(); }
    public boolean allowFactoryReset(boolean allow) { throw notPermitted(); }
    public boolean isFactoryResetAllowed() { throw notPermitted(); }
    public boolean setCameraState(boolean enable) { throw notPermitted(); }
    public boolean isCameraEnabled(boolean showMessage) { throw notPermitted(); }
    public boolean setScreenCapture(boolean enable) { throw notPermitted(); }
    public boolean isScreenCaptureEnabled(boolean showMessage) { throw notPermitted(); }
    public boolean allowVideoRecord(boolean allow) { throw notPermitted(); }
    public boolean isVideoRecordAllowed() { throw notPermitted(); }
    public boolean setMicrophoneState(boolean enable) { throw notPermitted(); }
    public boolean isMicrophoneEnabled(boolean showMessage) { throw notPermitted(); }
    public boolean setLockScreenState(boolean enable) { throw notPermitted(); }
    public boolean isLockScreenEnabled(boolean showMessage) { throw notPermitted(); }

    private static SecurityException notPermitted() {
        return new SecurityException("Knox: no activated licence");
    }
}
