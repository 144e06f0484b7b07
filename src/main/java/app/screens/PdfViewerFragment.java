/*
 * Displays a local file in the pdf.js viewer page bundled in the app's assets, inside a WebView.
 * Title and file are stored both in fields and in the arguments bundle. After the fragment is
 * recreated, onCreateView restores them from the arguments before loadViewer runs. loadViewer
 * configures the WebView, loads the viewer URL, and either shows the title or hides its text view.
 * Any exception during setup is printed and recorded in Firebase Crashlytics, and the view is
 * still returned.
 */
package app.screens;

import app.ui.binding.WebPageBinding;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.UITrack;

public class PdfViewerFragment extends Fragment {
    private static final Logger2 log = LoggerFactory2.getLogger(WebViewerFragment.class);
    private WebPageBinding binding;
    private File file;
    private String title;

    public static PdfViewerFragment newInstance(String title, File file) {
        PdfViewerFragment pdfViewerFragment = new PdfViewerFragment();
        pdfViewerFragment.title = title;
        pdfViewerFragment.file = file;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("file", file);
        pdfViewerFragment.setArguments(args);
        return pdfViewerFragment;
    }

    /**
     * Requires binding and file to be set; onCreateView ensures this before calling it.
     */
    private void loadViewer() {
        try {
            WebPageBinding webPageBinding = this.binding;
            final WebView webView = webPageBinding.webView;
            TextView textView = webPageBinding.messageText;
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowFileAccess(true);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setBuiltInZoomControls(true);
            webView.setWebChromeClient(new WebChromeClient());
            // The path is URL-encoded with "/" left intact. For example, /data/x/my doc.pdf
            // becomes /data/x/my%20doc.pdf, is appended as the file query parameter, and is
            // followed by the page-width zoom fragment.
            webView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(this.file.getAbsolutePath(), "/") + "#zoom=page-width");
            // An empty or missing title hides the text view instead of showing blank text.
            if (StringUtils.isEmpty(this.title)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(this.title);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.binding = WebPageBinding.inflate(layoutInflater, viewGroup, false);
        Bundle args = getArguments();
        // Arguments are read only when the fields are empty, as on a recreated instance. Instances
        // from newInstance already hold the values.
        if (this.file == null && args != null) {
            this.file = (File) args.getSerializable("file");
            this.title = args.getString("title");
        }
        loadViewer();
        return this.binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records navigation with the runtime class name on both pause and resume.
        UITrack.logNavigate("pause-activity " + getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        UITrack.logNavigate("resume-activity " + getClass().getSimpleName());
    }
}
