/*
 * Supplies the mXparser Simplified BSD license to the licenses dialog library. The text comes from
 * a raw resource, and the name and URL are fixed.
 */
package ch.welvemex.novaalert.util;

import android.content.Context;

import ch.welvemex.novaalert.R;

import de.psdev.licensesdialog.licenses.License;

public class ModifiedBSDLicenseMXParser extends License {

   @Override
   public String readSummaryTextFromResources(Context context) {
      // The summary shows the full license text.
      return readFullTextFromResources(context);
   }

   @Override
   public String readFullTextFromResources(Context context) {
      return getContent(context, R.raw.modified_bsd_mxparser_license);
   }

   @Override
   public String getName() {
      return "Simplified BSD License mXparser";
   }

   @Override
   public String getUrl() {
      return "http://mathparser.org/mxparser-license/";
   }

   @Override
   public String getVersion() {
      // No version is given, so an empty string is returned.
      return "";
   }
}
