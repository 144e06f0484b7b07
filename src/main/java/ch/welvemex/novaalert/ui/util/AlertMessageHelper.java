/*
 * Loads alarm message HTML into a WebView. Non-empty text gets an inline style block as a prefix,
 * and that block's body font size comes from the configuration. Null or empty text loads an empty
 * page with no styles.
 */
package ch.welvemex.novaalert.ui.util;

import android.webkit.WebView;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.conf.Configuration;

public class AlertMessageHelper {

    private static final Logger log = LoggerFactory.getLogger(AlertMessageHelper.class);


    /**
     * Builds the style block. The body font size is the configured value in px when it is
     * positive; zero or a negative value gives 14px. For example, 18 yields font-size:18px and 0
     * yields font-size:14px.
     */
    private static String GetPreFix(Configuration configuration) {

        int textSizeForAlarmMessage = configuration.getTextSizeForAlarmMessage();

        return "<style name=\"nl - inline - styles\">*{font-family: Open Sans, sans-serif, System;}"
                + "body{font-size:"
                + (textSizeForAlarmMessage > 0 ? textSizeForAlarmMessage : 14)
                + "px;}"
                + ".ql-size-small{font-size: 0.75em;}"
                + ".ql-size-large{font-size: 1.5em;}"
                + ".ql-size-large{font-size: 1.5em;}"
                + ".ql-size-huge{font-size: 2.5em;}"
                + ".ql-align-center{text-align: center;}"
                + ".ql-align-right{text-align: right;}"
                + "</style>";


    }


    public static void loadHtmlText(final WebView webView, String htmlText, Configuration configuration) {

        String preFix = "";
        if (StringUtilities.isNullOrEmpty(htmlText)) {
            htmlText = "";
        } else {
            preFix = GetPreFix(configuration);
            htmlText = preFix + htmlText;
        }

        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // With a null base URL, the page loads with about:blank as its base.
        webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
    }
}
