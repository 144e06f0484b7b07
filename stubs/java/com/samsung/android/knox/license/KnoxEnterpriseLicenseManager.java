// Stand-in for the Samsung Knox SDK's KnoxEnterpriseLicenseManager (SDK not served by any
// registry). It refuses every activation: each request is answered, as Knox answers, with a
// licence-status broadcast that carries an error code. No key is ever accepted.
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class KnoxEnterpriseLicenseManager {

    private static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
    private static final String EXTRA_RESULT_TYPE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE";
    private static final String EXTRA_ERROR_CODE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE";
    private static final String EXTRA_STATUS = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS";
    private static final int RESULT_TYPE_ACTIVATION = 800;
    private static final int RESULT_TYPE_DEACTIVATION = 802;
    /** Activation: the key is not accepted (this stand-in accepts none). */
    private static final int ERROR_INVALID_LICENSE = 201;
    /** Deactivation: there is no activation to undo. */
    private static final int ERROR_LICENSE_ACTIVATION_NOT_FOUND = 703;

    private final Context context;

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(context.getApplicationContext());
    }

    public void activateLicense(String licenseKey) {
        sendStatus(RESULT_TYPE_ACTIVATION, ERROR_INVALID_LICENSE);
    }

    public void deActivateLicense(String licenseKey) {
        sendStatus(RESULT_TYPE_DEACTIVATION, ERROR_LICENSE_ACTIVATION_NOT_FOUND);
    }

    private void sendStatus(int resultType, int errorCode) {
        Intent intent = new Intent(ACTION_LICENSE_STATUS);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_RESULT_TYPE, resultType);
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        intent.putExtra(EXTRA_STATUS, "fail");
        context.sendBroadcast(intent);
    }
}
