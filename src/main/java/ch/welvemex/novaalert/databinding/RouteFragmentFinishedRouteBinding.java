/*
 * Binds the views of the route_fragment_finished_route layout into one object with a typed,
 * non-null field for each required view. The inflate overloads inflate the layout and forward its
 * root to bind, and bind can also be called directly on a root that was inflated elsewhere. bind
 * checks the nine children one by one in a fixed order and only then builds the instance. On the
 * first missing child, it throws an exception that names that child's id.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class RouteFragmentFinishedRouteBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts its argument to RelativeLayout before storing it here.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A plain Button, unlike the ActionButton type used in the sibling route bindings; bind looks it
   * up first.
   */
  @NonNull
  public final Button btOkButton;

  @NonNull
  public final LinearLayout routeFinishedButtonContainer;

  @NonNull
  public final LinearLayout routeFinishedHeader;

  @NonNull
  public final LinearLayout routeFinishedPage;

  @NonNull
  public final ProgressBar routeFinishedProgressbar;

  @NonNull
  public final ScrollView routeFinishedScrollview;

  @NonNull
  public final View routeFinishedShadow;

  /**
   * Uses the same id name as the header text in the checkpoint-missed binding; each binding
   * searches only under its own root.
   */
  @NonNull
  public final TextView tvHeaderText;

  @NonNull
  public final TextView tvStatusText;

  /**
   * Private, so instances exist only through bind, after every lookup has succeeded.
   */
  private RouteFragmentFinishedRouteBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btOkButton, @NonNull LinearLayout routeFinishedButtonContainer,
      @NonNull LinearLayout routeFinishedHeader, @NonNull LinearLayout routeFinishedPage,
      @NonNull ProgressBar routeFinishedProgressbar, @NonNull ScrollView routeFinishedScrollview,
      @NonNull View routeFinishedShadow, @NonNull TextView tvHeaderText,
      @NonNull TextView tvStatusText) {
    this.rootView = rootView;
    this.btOkButton = btOkButton;
    this.routeFinishedButtonContainer = routeFinishedButtonContainer;
    this.routeFinishedHeader = routeFinishedHeader;
    this.routeFinishedPage = routeFinishedPage;
    this.routeFinishedProgressbar = routeFinishedProgressbar;
    this.routeFinishedScrollview = routeFinishedScrollview;
    this.routeFinishedShadow = routeFinishedShadow;
    this.tvHeaderText = tvHeaderText;
    this.tvStatusText = tvStatusText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteFragmentFinishedRouteBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent; the inflated root stays detached.
    return inflate(inflater, null, false);
  }

  /**
   * Passing true for attachToParent with a null parent fails at parent.addView.
   */
  @NonNull
  public static RouteFragmentFinishedRouteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the call returns the inflated root itself, which bind expects,
    // while parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.route_fragment_finished_route, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteFragmentFinishedRouteBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block with id still holding the view it was looking for.
    // For example, if the status text is missing, the first eight lookups pass, id is
    // R.id.tv_status_text, and the constructor is skipped.
    missingId: {
      id = R.id.bt_ok_button;
      Button btOkButton = ViewBindings.findChildViewById(rootView, id);
      if (btOkButton == null) {
        break missingId;
      }

      id = R.id.route_finished_button_container;
      LinearLayout routeFinishedButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (routeFinishedButtonContainer == null) {
        break missingId;
      }

      id = R.id.route_finished_header;
      LinearLayout routeFinishedHeader = ViewBindings.findChildViewById(rootView, id);
      if (routeFinishedHeader == null) {
        break missingId;
      }

      id = R.id.route_finished_page;
      LinearLayout routeFinishedPage = ViewBindings.findChildViewById(rootView, id);
      if (routeFinishedPage == null) {
        break missingId;
      }

      id = R.id.route_finished_progressbar;
      ProgressBar routeFinishedProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (routeFinishedProgressbar == null) {
        break missingId;
      }

      id = R.id.route_finished_scrollview;
      ScrollView routeFinishedScrollview = ViewBindings.findChildViewById(rootView, id);
      if (routeFinishedScrollview == null) {
        break missingId;
      }

      id = R.id.route_finished_shadow;
      View routeFinishedShadow = ViewBindings.findChildViewById(rootView, id);
      if (routeFinishedShadow == null) {
        break missingId;
      }

      id = R.id.tv_header_text;
      TextView tvHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderText == null) {
        break missingId;
      }

      id = R.id.tv_status_text;
      TextView tvStatusText = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusText == null) {
        break missingId;
      }

      return new RouteFragmentFinishedRouteBinding((RelativeLayout) rootView, btOkButton,
          routeFinishedButtonContainer, routeFinishedHeader, routeFinishedPage,
          routeFinishedProgressbar, routeFinishedScrollview, routeFinishedShadow, tvHeaderText,
          tvStatusText);
    }
    // Converts the id into its resource name so the message shows a readable name rather than an
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
