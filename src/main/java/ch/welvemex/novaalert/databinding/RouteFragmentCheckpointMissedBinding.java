/*
 * Binds the views of the route_fragment_checkpoint_missed layout into one object with a typed,
 * non-null field for each required view. Callers either inflate the layout through one of the
 * inflate overloads or pass an already inflated root to bind. Both routes end in bind, which looks
 * up every child by id in a fixed order and only then calls the private constructor. If any child
 * is absent, no binding is built and an exception naming the first missing id is thrown instead.
 * Once built, the object only holds references and does no further lookups.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import ch.welvemex.novaalert.ui.util.ActionButton;

public final class RouteFragmentCheckpointMissedBinding implements ViewBinding {
  /**
   * Root of the layout, typed as RelativeLayout because bind casts the view it receives to that
   * class; getRoot returns it unchanged.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public field is set once in the constructor and is non-null after a successful bind, so
   * callers need no null checks.
   */
  @NonNull
  public final ActionButton btContinuingRouteButton;

  @NonNull
  public final ActionButton btMuteLocalisationButton;

  @NonNull
  public final ActionButton btStopRouteButton;

  @NonNull
  public final LinearLayout routeCheckpointMissedActionButtonContainer;

  @NonNull
  public final LinearLayout routeCheckpointMissedHeader;

  @NonNull
  public final LinearLayout routeCheckpointMissedPage;

  @NonNull
  public final ProgressBar routeCheckpointMissedProgressbar;

  @NonNull
  public final ScrollView routeCheckpointMissedScrollview;

  /**
   * Typed as plain View, so bind accepts any view class under this id.
   */
  @NonNull
  public final View routeCheckpointMissedShadow;

  @NonNull
  public final TextView tvHeaderText;

  /**
   * Private, so bind is the only way to create an instance, and it passes the views in this
   * parameter order.
   */
  private RouteFragmentCheckpointMissedBinding(@NonNull RelativeLayout rootView,
      @NonNull ActionButton btContinuingRouteButton, @NonNull ActionButton btMuteLocalisationButton,
      @NonNull ActionButton btStopRouteButton,
      @NonNull LinearLayout routeCheckpointMissedActionButtonContainer,
      @NonNull LinearLayout routeCheckpointMissedHeader,
      @NonNull LinearLayout routeCheckpointMissedPage,
      @NonNull ProgressBar routeCheckpointMissedProgressbar,
      @NonNull ScrollView routeCheckpointMissedScrollview, @NonNull View routeCheckpointMissedShadow,
      @NonNull TextView tvHeaderText) {
    this.rootView = rootView;
    this.btContinuingRouteButton = btContinuingRouteButton;
    this.btMuteLocalisationButton = btMuteLocalisationButton;
    this.btStopRouteButton = btStopRouteButton;
    this.routeCheckpointMissedActionButtonContainer = routeCheckpointMissedActionButtonContainer;
    this.routeCheckpointMissedHeader = routeCheckpointMissedHeader;
    this.routeCheckpointMissedPage = routeCheckpointMissedPage;
    this.routeCheckpointMissedProgressbar = routeCheckpointMissedProgressbar;
    this.routeCheckpointMissedScrollview = routeCheckpointMissedScrollview;
    this.routeCheckpointMissedShadow = routeCheckpointMissedShadow;
    this.tvHeaderText = tvHeaderText;
  }

  /**
   * Returns the view that was passed to bind, not any parent that was given to inflate.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is not attached anywhere and gets no layout parameters
   * from a parent.
   */
  @NonNull
  public static RouteFragmentCheckpointMissedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent requires a non-null parent, because parent.addView is called on it.
   */
  @NonNull
  public static RouteFragmentCheckpointMissedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed so that the inflater returns the layout's own root rather than parent, which
    // is what bind needs; parent is still used to build the root's layout parameters.
    View root = inflater.inflate(R.layout.route_fragment_checkpoint_missed, parent, false);
    // Attaching by hand after inflation keeps root, not parent, as the value handed to bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException when a required child is missing, and ClassCastException when
   * rootView is not a RelativeLayout.
   */
  @NonNull
  public static RouteFragmentCheckpointMissedBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each null check breaks out of this labeled block, which skips the constructor and leaves id
    // set to the view that failed. For example, if the mute button is absent, id holds
    // R.id.bt_mute_localisation_button and the seven later lookups never run.
    missingId: {
      id = R.id.bt_continuing_route_button;
      ActionButton btContinuingRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (btContinuingRouteButton == null) {
        break missingId;
      }

      id = R.id.bt_mute_localisation_button;
      ActionButton btMuteLocalisationButton = ViewBindings.findChildViewById(rootView, id);
      if (btMuteLocalisationButton == null) {
        break missingId;
      }

      id = R.id.bt_stop_route_button;
      ActionButton btStopRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (btStopRouteButton == null) {
        break missingId;
      }

      id = R.id.route_checkpoint_missed_action_button_container;
      LinearLayout routeCheckpointMissedActionButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (routeCheckpointMissedActionButtonContainer == null) {
        break missingId;
      }

      id = R.id.route_checkpoint_missed_header;
      LinearLayout routeCheckpointMissedHeader = ViewBindings.findChildViewById(rootView, id);
      if (routeCheckpointMissedHeader == null) {
        break missingId;
      }

      id = R.id.route_checkpoint_missed_page;
      LinearLayout routeCheckpointMissedPage = ViewBindings.findChildViewById(rootView, id);
      if (routeCheckpointMissedPage == null) {
        break missingId;
      }

      id = R.id.route_checkpoint_missed_progressbar;
      ProgressBar routeCheckpointMissedProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (routeCheckpointMissedProgressbar == null) {
        break missingId;
      }

      id = R.id.route_checkpoint_missed_scrollview;
      ScrollView routeCheckpointMissedScrollview = ViewBindings.findChildViewById(rootView, id);
      if (routeCheckpointMissedScrollview == null) {
        break missingId;
      }

      id = R.id.route_checkpoint_missed_shadow;
      View routeCheckpointMissedShadow = ViewBindings.findChildViewById(rootView, id);
      if (routeCheckpointMissedShadow == null) {
        break missingId;
      }

      id = R.id.tv_header_text;
      TextView tvHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderText == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded, so the root cast happens only after the
      // children have been found.
      return new RouteFragmentCheckpointMissedBinding((RelativeLayout) rootView,
          btContinuingRouteButton, btMuteLocalisationButton, btStopRouteButton,
          routeCheckpointMissedActionButtonContainer, routeCheckpointMissedHeader,
          routeCheckpointMissedPage, routeCheckpointMissedProgressbar,
          routeCheckpointMissedScrollview, routeCheckpointMissedShadow, tvHeaderText);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the view instead of showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id in lookup order is reported, even if several views are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
