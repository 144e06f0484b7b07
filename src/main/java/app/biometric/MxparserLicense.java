package app.biometric;

import android.content.Context;

import ch.welvemex.novaalert.R;

import licenses.LicenseInfo;

/**
 * Summary and full text are the same raw resource.
 */
public class MxparserLicense extends LicenseInfo {
    @Override
    public String getSummaryText(Context context) {
        return this.readRawText(context, R.raw.lic_mxparser);
    }

    @Override
    public String getFullText(Context context) {
        return this.getSummaryText(context);
    }

    @Override
    public String getName() {
        return "Simplified BSD License mXparser";
    }
}
