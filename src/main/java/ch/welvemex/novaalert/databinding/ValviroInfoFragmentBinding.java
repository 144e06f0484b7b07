/*
 * Gives typed access to the valviro_info_fragment layout: an icon, a header LinearLayout and two
 * TextViews below the root. Both inflate overloads load the layout and delegate to bind. bind
 * looks up the four ids in order and builds the holder only when all are present.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

/**
 * Binding for R.layout.valviro_info_fragment, with four required views below a LinearLayout
 * root.
 */
public final class ValviroInfoFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivContextIcon;

  @NonNull
  public final LinearLayout valviroInfoHeader;

  @NonNull
  public final TextView tvContextText;

  /**
   * R.id.tv_status is the same id constant that ValviroAlertTriggeredFragmentBinding binds, so
   * both layouts name their status text the same way.
   */
  @NonNull
  public final TextView tvStatus;

  private ValviroInfoFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivContextIcon, @NonNull LinearLayout valviroInfoHeader,
      @NonNull TextView tvContextText, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.ivContextIcon = ivContextIcon;
    this.valviroInfoHeader = valviroInfoHeader;
    this.tvContextText = tvContextText;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ValviroInfoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ValviroInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only. Attaching is done separately, so bind always gets
    // this layout's root.
    View root = inflater.inflate(R.layout.valviro_info_fragment, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValviroInfoFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The first null among the four lookups records its id and breaks out. With both
    // tv_context_text and tv_status absent, only tv_context_text is named.
    missingId: {
      ImageView ivContextIcon = ViewBindings.findChildViewById(rootView, R.id.iv_context_icon);
      if (ivContextIcon == null) {
        id = R.id.iv_context_icon;
        break missingId;
      }
      LinearLayout valviroInfoHeader = ViewBindings.findChildViewById(rootView, R.id.valviro_info_header);
      if (valviroInfoHeader == null) {
        id = R.id.valviro_info_header;
        break missingId;
      }
      TextView tvContextText = ViewBindings.findChildViewById(rootView, R.id.tv_context_text);
      if (tvContextText == null) {
        id = R.id.tv_context_text;
        break missingId;
      }
      TextView tvStatus = ViewBindings.findChildViewById(rootView, R.id.tv_status);
      if (tvStatus == null) {
        id = R.id.tv_status;
        break missingId;
      }
      // This cast happens after all four children are found. A non-LinearLayout root therefore
      // throws ClassCastException only when nothing is missing.
      return new ValviroInfoFragmentBinding((LinearLayout) rootView, ivContextIcon,
          valviroInfoHeader, tvContextText, tvStatus);
    }
    // The message carries the full resource name, for example ending in ":id/iv_context_icon".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
