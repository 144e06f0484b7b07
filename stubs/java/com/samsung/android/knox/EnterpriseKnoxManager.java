// Stand-in for the Samsung Knox SDK's EnterpriseKnoxManager (SDK not served by any registry):
// hands out the advanced restriction policy, whose calls all need an activated licence.
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.restriction.AdvancedRestrictionPolicy;

public class EnterpriseKnoxManager {

    private EnterpriseKnoxManager() {
    }

    public static EnterpriseKnoxManager getInstance(Context context) {
        return new EnterpriseKnoxManager();
    }

    public AdvancedRestrictionPolicy getAdvancedRestrictionPolicy() {
        return new AdvancedRestrictionPolicy();
    }
}
