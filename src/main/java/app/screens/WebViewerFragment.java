package app.screens;

import app.ui.binding.WebPageBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.UITrack;

/**
 * Shows a web attachment (a URL or a local path) in a WebView, in the app instead of a browser.
 * Like PdfViewerFragment, the title goes to the message text and is hidden when empty.
 */
public class WebViewerFragment extends Fragment {
    private static final Logger2 log = LoggerFactory2.getLogger(WebViewerFragment.class);
    private WebPageBinding binding;
    private String title;
    private String url;

    public static WebViewerFragment newInstance(String title, String url) {
        WebViewerFragment webViewerFragment = new WebViewerFragment();
        webViewerFragment.title = title;
        webViewerFragment.url = url;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        webViewerFragment.setArguments(args);
        return webViewerFragment;
    }

    /**
     * Load failures are only logged; the page stays as the WebView shows it.
     */
    private void loadPage() {
        WebView webView = this.binding.webView;
        TextView textView = this.binding.messageText;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                log.error("WebView: Failed to load url " + error.getDescription());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                log.debug("WebView: url " + url + " loaded");
            }
        });
        webView.loadUrl(this.url);
        if (StringUtils.isEmpty(this.title)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(this.title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.binding = WebPageBinding.inflate(layoutInflater, viewGroup, false);
        Bundle args = getArguments();
        if (this.url == null && args != null) {
            this.url = args.getString("url");
            this.title = args.getString("title");
        }
        loadPage();
        return this.binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        UITrack.logNavigate("pause-activity " + getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        UITrack.logNavigate("resume-activity " + getClass().getSimpleName());
    }
}
