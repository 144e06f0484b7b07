/*
 * Shows a web page or a single image inside a WebView, as chosen by intent extras. updateWebView,
 * run from onCreate and onNewIntent, sets up the WebView and loads a url extra directly. For a
 * file extra it writes a small HTML page wrapping the image to app storage and loads that instead.
 * When an imageCenter point parses and evaluateJavascript is available, the page uses natural-size
 * image styling and is scrolled after loading so the point sits mid-screen. The generated page is
 * kept in tempTile and deleted in onDestroy.
 */
package ch.welvemex.novaalert.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.novaalert.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class WebViewActivity extends Activity
{
  private static final Logger log = LoggerFactory.getLogger(WebViewActivity.class);

  /**
   * Generated HTML page for the file extra; the same fixed file name is reused on every update.
   */
  private File tempTile;
  /**
   * Image point to scroll to, set only from a parsable imageCenter extra.
   */
  private Point webViewCenterTo;

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if (tempTile != null)
    {
      // Removes the generated page when the activity is destroyed.
      tempTile.delete();
    }
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // The stored intent is replaced so updateWebView reads the new extras.
    setIntent(intent);
    updateWebView();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.web_view_activity);
    updateWebView();
  }

  private void updateWebView()
  {
    try
    {
      WebView statusWebView = findViewById(R.id.imageWebView);
      TextView webText = findViewById(R.id.webText);

      statusWebView.getSettings().setBuiltInZoomControls(true);
      // JavaScript is enabled so the scroll script run in onPageFinished can execute.
      statusWebView.getSettings().setJavaScriptEnabled(true);
      // This client only logs load results and errors.
      statusWebView.setWebViewClient(new WebViewClient()
      {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
          log.error("WebView: Failed to load url " + description);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
          log.debug("WebView: url " + url + "loaded");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr)
        {
          log.error("WebView: Failed to load url " + rerr.toString());
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse error)
        {
          log.error("WebView: Failed to load url " + error.toString());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
          log.error("WebView: Failed to load url " + error.toString());
        }
      });

      Bundle extras = getIntent().getExtras();
      if (extras == null)
      {
        log.error("Initialisation of WebView went wrong!");
        return;
      }
      String title = extras.getString("title");
      webText.setText(title);
      setTitle(title);

      // A page URL is loaded in overview mode with a wide viewport and DOM storage enabled.
      if (extras.containsKey("url"))
      {
        WebSettings webSettings = statusWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        statusWebView.loadUrl(extras.getString("url"));
      }

      // If both url and file are given, the file page is loaded second.
      if (extras.containsKey("file"))
      {
        // check if has coordinates
        if (extras.containsKey("imageCenter"))
        {
          String unsureWhatThisIs = extras.getString("imageCenter");
          if (!StringUtilities.isNullOrEmpty(unsureWhatThisIs))
          {
            try
            {
              // Expects "x;y"; any further field is ignored, and a malformed value is dropped
              // silently.
              String[] xpos = StringUtilities.split(unsureWhatThisIs, ";");
              webViewCenterTo = new Point(Integer.parseInt(xpos[0]), Integer.parseInt(xpos[1]));
            }
            catch (Exception e)
            {
            }
          }
        }

        // evaluateJavascript exists only from KitKat on, so on older platforms the image is laid
        // out in its width-limited form instead.
        if (webViewCenterTo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
          tempTile = createTempHTMLFile(extras, true);
        }
        else
        {
          tempTile = createTempHTMLFile(extras, false);
        }
        statusWebView.loadUrl(Uri.fromFile(tempTile).toString());
      }

      // Scrolls so the point sits mid-window: point (800, 600) in a 400 by 300 window scrolls to
      // (600, 450).
      statusWebView.setWebViewClient(new WebViewClient()
      {
        @Override
        public void onPageFinished(WebView view, String url)
        {
          if (webViewCenterTo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
          {
            statusWebView.evaluateJavascript("window.scrollTo(" + webViewCenterTo.x + " - (window.innerWidth / 2),"
              + webViewCenterTo.y + " - (window.innerHeight / 2));", null);
          }
        }
      });
    }
    catch (IOException e)
    {
      e.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  public File createTempHTMLFile(Bundle extras, boolean center) throws IOException, FileNotFoundException, UnsupportedEncodingException
  {

    File mFile = new File(getFilesDir(), "temp_html_page.html");
    // createNewFile returns false when the file already exists; the FileOutputStream then
    // overwrites its old content.
    mFile.createNewFile();
    String imageUrl = extras.getString("file");
    FileOutputStream fos = new FileOutputStream(mFile);
    try
    {
      // The page is written as UTF-8, and the stream is closed even when the write fails.
      fos.write(getHTMLForImage(imageUrl, center).getBytes("UTF-8"));
    }
    finally
    {
      fos.close();
    }

    return mFile;
  }

  /**
   * Builds the wrapper page for one image, using the activity title as its alt text.
   */
  public String getHTMLForImage(String url, boolean centered)
  {
    // attribute values are escaped so quotes or tags in them cannot break the markup
    String safeUrl = TextUtils.htmlEncode(String.valueOf(url));
    // String.valueOf turns a null title into the text "null" before escaping.
    String safeTitle = TextUtils.htmlEncode(String.valueOf(getTitle()));

    // Centered mode positions the image absolutely with no size limit, so page coordinates follow
    // image pixels; otherwise the image is scaled to at most the page width.
    String valueHtml = "<html>" + "<head>" + "<style>" + (centered ? "body{display:table;} img{position:absolute}" : "img{max-width:100%; width:auto; height:auto;}") + "</style>"
      + "<title></title>" + "</head>" + "<body>" + "<img src=\"" + safeUrl + "\" alt=\"" + safeTitle + "\"/>" + "</body>";

    return valueHtml;
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Events are tagged with the simple class name, for example "resume-activity WebViewActivity".
    UITrack.trackNavigateApp("resume-activity " + this.getClass().getSimpleName());
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    UITrack.trackNavigateApp("pause-activity " + this.getClass().getSimpleName());
  }
}
