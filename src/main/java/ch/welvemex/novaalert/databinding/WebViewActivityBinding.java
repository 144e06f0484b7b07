/*
 * Binds the web_view_activity layout, a RelativeLayout root holding a WebView and a TextView, to
 * typed fields. The inflate overloads build the view tree and pass its root to bind. bind finds
 * imageWebView and then webText, and throws naming the first id it cannot find. Otherwise it
 * returns a binding in which webView and rootView are the same root object.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class WebViewActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView imageWebView;

  @NonNull
  public final TextView webText;

  /**
   * Not a WebView: this is the RelativeLayout root, cast from the view given to bind.
   */
  @NonNull
  public final RelativeLayout webView;

  private WebViewActivityBinding(@NonNull RelativeLayout rootView, @NonNull WebView imageWebView,
      @NonNull TextView webText, @NonNull RelativeLayout webView) {
    this.rootView = rootView;
    this.imageWebView = imageWebView;
    this.webText = webText;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the inflated root detached, without parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters here. Attaching happens through
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.web_view_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewActivityBinding bind(@NonNull View rootView) {
    // Keeps the id of the view being looked up so a missing one can be reported.
    int id;
    // id is set before each lookup, so the code after this block can name whichever view was
    // missing.
    missingId: {
      id = R.id.imageWebView;
      WebView imageWebView = ViewBindings.findChildViewById(rootView, id);
      if (imageWebView == null) {
        break missingId;
      }

      id = R.id.webText;
      TextView webText = ViewBindings.findChildViewById(rootView, id);
      if (webText == null) {
        break missingId;
      }

      // Assumes the view passed to bind is this layout's RelativeLayout root. A view of any other
      // class fails this cast with ClassCastException.
      RelativeLayout webView = (RelativeLayout) rootView;

      return new WebViewActivityBinding((RelativeLayout) rootView, imageWebView, webText, webView);
    }
    // Only reached through a break, with id naming imageWebView or webText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
