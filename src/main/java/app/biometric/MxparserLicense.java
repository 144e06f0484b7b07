/*
 * Supplies the mXparser licence entry for the licences dialog library. Its summary and its full
 * text are both read from one raw resource, and it reports an empty version.
 */
package app.biometric;

import android.content.Context;

import ch.welvemex.novaalert.R;

import de.psdev.licensesdialog.licenses.License;

public class MxparserLicense extends License {
    @Override
    public String readSummaryTextFromResources(Context context) {
        return this.getContent(context, R.raw.lic_mxparser);
    }

    @Override
    public String readFullTextFromResources(Context context) {
        // The full text is the same as the summary.
        return this.readSummaryTextFromResources(context);
    }

    @Override
    public String getName() {
        return "Simplified BSD License mXparser";
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public String getUrl() {
        return "http://mathparser.org/mxparser-license/";
    }
}
