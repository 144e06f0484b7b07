/*
 * Gives typed access to a RelativeLayout holding a WebView and a text view, with the root exposed
 * again as container. inflate creates the tree and passes the root to bind, which finds both
 * children or throws naming the absent one.
 */
package app.ui.binding;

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

public final class WebPageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView webView;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final RelativeLayout container;

  private WebPageBinding(@NonNull RelativeLayout rootView, @NonNull WebView webView,
      @NonNull TextView messageText, @NonNull RelativeLayout container) {
    this.rootView = rootView;
    this.webView = webView;
    this.messageText = messageText;
    this.container = container;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false, so bind gets the new root rather than the parent; the next lines add it
    // when asked.
    View root = inflater.inflate(2131493136, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebPageBinding bind(@NonNull View rootView) {
    // The root view doubles as the container; the first missing child is reported by name.
    int id;
    missingId: {
      id = 2131296801;
      // If the WebView is absent, messageText is not searched.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = 2131297601;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // Unlike IconLabelItemBinding, the cast follows both lookups, so a missing child is reported
      // by name even when the root has the wrong type.
      RelativeLayout container = (RelativeLayout) rootView;
      return new WebPageBinding((RelativeLayout) rootView, webView, messageText, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
