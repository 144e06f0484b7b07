/*
 * Binds the route_detail_fragment layout, a RelativeLayout root with start and cancel buttons,
 * header, page and button containers, a ScrollView, a description TextView and a shadow view.
 * inflate loads the layout and delegates to bind. bind looks up all eight children by id in a
 * fixed order and either returns a binding with every field set or throws naming the first missing
 * id. None of the fields here is taken from the root itself.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class RouteDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btCancelButton;

  @NonNull
  public final Button btStartButton;

  @NonNull
  public final LinearLayout llHeader;

  @NonNull
  public final LinearLayout routeDetailButtonContainer;

  @NonNull
  public final LinearLayout routeDetailPage;

  @NonNull
  public final ScrollView routeDetailScrollview;

  @NonNull
  public final TextView tvDescription;

  /**
   * Declared as View, so the lookup accepts any view type under v_shadow.
   */
  @NonNull
  public final View vShadow;

  /**
   * Private, so only bind can create an instance, and only after all lookups succeed.
   */
  private RouteDetailFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btCancelButton, @NonNull Button btStartButton, @NonNull LinearLayout llHeader,
      @NonNull LinearLayout routeDetailButtonContainer, @NonNull LinearLayout routeDetailPage,
      @NonNull ScrollView routeDetailScrollview, @NonNull TextView tvDescription,
      @NonNull View vShadow) {
    this.rootView = rootView;
    this.btCancelButton = btCancelButton;
    this.btStartButton = btStartButton;
    this.llHeader = llHeader;
    this.routeDetailButtonContainer = routeDetailButtonContainer;
    this.routeDetailPage = routeDetailPage;
    this.routeDetailScrollview = routeDetailScrollview;
    this.tvDescription = tvDescription;
    this.vShadow = vShadow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here. It must be non-null when attachToParent is true,
    // since it is then added to below.
    View root = inflater.inflate(R.layout.route_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteDetailFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Order matters only for the message. With both bt_start_button and tv_description absent, id
    // is bt_start_button when the block is left, because the scan stops at the first miss.
    missingId: {
      id = R.id.bt_cancel_button;
      Button btCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (btCancelButton == null) {
        break missingId;
      }

      id = R.id.bt_start_button;
      Button btStartButton = ViewBindings.findChildViewById(rootView, id);
      if (btStartButton == null) {
        break missingId;
      }

      id = R.id.ll_header;
      LinearLayout llHeader = ViewBindings.findChildViewById(rootView, id);
      if (llHeader == null) {
        break missingId;
      }

      id = R.id.route_detail_button_container;
      LinearLayout routeDetailButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (routeDetailButtonContainer == null) {
        break missingId;
      }

      id = R.id.route_detail_page;
      LinearLayout routeDetailPage = ViewBindings.findChildViewById(rootView, id);
      if (routeDetailPage == null) {
        break missingId;
      }

      id = R.id.route_detail_scrollview;
      // A view with this id that is not a ScrollView fails with ClassCastException, not with the
      // missing-view error.
      ScrollView routeDetailScrollview = ViewBindings.findChildViewById(rootView, id);
      if (routeDetailScrollview == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.v_shadow;
      View vShadow = ViewBindings.findChildViewById(rootView, id);
      if (vShadow == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups; a root that is not a RelativeLayout throws
      // ClassCastException.
      return new RouteDetailFragmentBinding((RelativeLayout) rootView, btCancelButton, btStartButton,
          llHeader, routeDetailButtonContainer, routeDetailPage, routeDetailScrollview,
          tvDescription, vShadow);
    }
    // Reached only by a break, when id holds the first id not found beneath the root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
