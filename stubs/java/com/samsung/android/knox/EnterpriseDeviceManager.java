// Stand-in for the Samsung Knox SDK's EnterpriseDeviceManager (SDK not served by any registry):
// reports a Knox API level and hands out the policy objects. Without an activated licence (the
// stand-in licence manager never activates one) every policy call is refused with a
// SecurityException, as Knox refuses it.
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.restriction.RestrictionPolicy;

public class EnterpriseDeviceManager {

    /** The Knox API level this stand-in reports. */
    private static final int API_LEVEL = 33;

    private EnterpriseDeviceManager() {
    }

    public static int getAPILevel() {
        return API_LEVEL;
    }

    public static EnterpriseDeviceManager getInstance(Context context) {
        return new EnterpriseDeviceManager();
    }

    public KioskMode getKioskMode() {
        return new KioskMode();
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return new RestrictionPolicy();
    }

    public ApplicationPolicy getApplicationPolicy() {
        return new ApplicationPolicy();
    }

    public boolean setAdminRemovable(boolean removable) { throw notPermitted(); }
    public boolean getAdminRemovable() { throw notPermitted(); }

    private static SecurityException notPermitted() {
        return new SecurityException("Knox: no activated licence");
    }
}
