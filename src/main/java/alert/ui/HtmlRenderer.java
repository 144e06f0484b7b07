/*
 * Prepends a fixed inline style block to an HTML fragment and loads the result into a WebView as
 * UTF-8 text/html. buildStyle sets the font family, a body font size, and size and alignment
 * classes; loadHtml skips the style entirely for blank input.
 */
package alert.ui;

import android.webkit.WebView;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

public abstract class HtmlRenderer {
    private static final Logger2 logger = LoggerFactory2.getLogger(HtmlRenderer.class);

    private static String buildStyle(int fontSize) {
        StringBuilder sb = new StringBuilder();
        sb.append("<style name=\"nl - inline - styles\">*{font-family: Open Sans, sans-serif, System;}");
        // A size of zero or below falls back to 14, so fontSize -2 produces body{font-size:14px;}.
        int fs = fontSize <= 0 ? 14 : fontSize;
        sb.append("body{font-size:").append(fs).append("px;}");
        sb.append(".ql-size-small{font-size: 0.75em;}");
        sb.append(".ql-size-large{font-size: 1.5em;}");
        sb.append(".ql-size-large{font-size: 1.5em;}");
        sb.append(".ql-size-huge{font-size: 2.5em;}");
        sb.append(".ql-align-center{text-align: center;}");
        sb.append(".ql-align-right{text-align: right;}");
        sb.append("</style>");
        return sb.toString();
    }

    public static void loadHtml(WebView webView, String html, int fontSize) {
        String htmlMarkup;

        if (StringUtils.isBlank(html)) {
            htmlMarkup = "";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(buildStyle(fontSize));
            sb.append(html);
            htmlMarkup = sb.toString();
        }

        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // The markup is passed as data rather than a URL; blank input loads an empty page with no
        // style block.
        webView.loadDataWithBaseURL(null, htmlMarkup, "text/html", "utf-8", null);
    }
}
