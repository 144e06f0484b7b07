// Stand-in for the Samsung Knox SDK's AdvancedRestrictionPolicy (advanced restrictions; SDK not served
// by any registry). Every call needs an activated Knox licence, which the stand-in licence
// manager never grants, so each is refused with a SecurityException.
package com.samsung.android.knox.restriction;

public class AdvancedRestrictionPolicy {

    public boolean allowFirmwareAutoUpdate(boolean allow) { throw notPermitted(); }
    public boolean isFirmwareAutoUpdateAllowed(boolean showMessage) { throw notPermitted(); }

    private static SecurityException notPermitted() {
        return new SecurityException("Knox: no activated licence");
    }
}
