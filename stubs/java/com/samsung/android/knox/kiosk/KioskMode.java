// Stand-in for the Samsung Knox SDK's KioskMode (kiosk mode; SDK not served
// by any registry). Every call needs an activated Knox licence, which the stand-in licence
// manager never grants, so each is refused with a SecurityException.
package com.samsung.android.knox.kiosk;

import java.util.List;

public class KioskMode {

    public void enableKioskMode() { throw notPermitted(); }
    public void disableKioskMode() { throw notPermitted(); }
    public boolean isKioskModeEnabled() { throw notPermitted(); }
    public String getKioskHomePackage() { throw notPermitted(); }
    public boolean hideStatusBar(boolean hide) { throw notPermitted(); }
    public boolean isStatusBarHidden() { throw notPermitted(); }
    public boolean hideNavigationBar(boolean hide) { throw notPermitted(); }
    public boolean isNavigationBarHidden() { throw notPermitted(); }
    public boolean hideSystemBar(boolean hide) { throw notPermitted(); }
    public boolean isSystemBarHidden() { throw notPermitted(); }
    public boolean allowMultiWindowMode(boolean allow) { throw notPermitted(); }
    public boolean isMultiWindowModeAllowed() { throw notPermitted(); }
    public boolean allowAirCommandMode(boolean allow) { throw notPermitted(); }
    public boolean isAirCommandModeAllowed() { throw notPermitted(); }
    public boolean allowAirViewMode(boolean allow) { throw notPermitted(); }
    public boolean isAirViewModeAllowed() { throw notPermitted(); }
    public List<Integer> allowHardwareKeys(List<Integer> keyCodes, boolean allow) { throw notPermitted(); }
    public boolean isHardwareKeyAllowed(int keyCode) { throw notPermitted(); }

    private static SecurityException notPermitted() {
        return new SecurityException("Knox: no activated licence");
    }
}
