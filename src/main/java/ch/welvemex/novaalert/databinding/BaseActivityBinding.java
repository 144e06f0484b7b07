/*
 * Gives typed access to every named part of the base_activity layout, whose root is a
 * RelativeLayout. The inflate overloads create the layout and pass its root to bind, which finds
 * nineteen child views by id in a fixed order. Three of them, the background location view, the
 * permission explanation and the welcome screen, are wrapped by their own bindings, so their inner
 * views are reached through nested binding objects. All results go into final fields set once by
 * the private constructor. The first absent view stops bind with an exception naming its id, so a
 * returned binding is always complete.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

import com.google.android.material.appbar.AppBarLayout;

public final class BaseActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ProgressBar baseProgressbar;

  /**
   * Kept as a plain View, so the lookup accepts any view type under this id.
   */
  @NonNull
  public final View baseShadow;

  @NonNull
  public final ConstraintLayout baseSuccessBg;

  @NonNull
  public final ImageView baseSuccessImage;

  /**
   * Nested binding built from the view with id bg_location_view by
   * BackgroundLocationViewBinding.bind, which checks that view's own children and casts it to
   * ConstraintLayout.
   */
  @NonNull
  public final BackgroundLocationViewBinding bgLocationView;

  /**
   * Nested binding for the view with id bg_permission_explanation, built by
   * PermissionExplanationScreenBinding.bind.
   */
  @NonNull
  public final PermissionExplanationScreenBinding bgPermissionExplanation;

  @NonNull
  public final ConstraintLayout bgSuccessImageHolder;

  /**
   * Nested binding for the view with id bg_welcome_screen, built by WelcomeScreenBinding.bind.
   */
  @NonNull
  public final WelcomeScreenBinding bgWelcomeScreen;

  /**
   * Plain View, like baseShadow, so no widget type is required of it.
   */
  @NonNull
  public final View connectionStatus;

  @NonNull
  public final LinearLayout connectionStatusContainer;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final TextView pageTitle;

  @NonNull
  public final LinearLayout serverStatusHistorySideTitle;

  @NonNull
  public final TextView shadowText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private so instances come only from bind; the arguments follow the order of the fields, and
   * the nested bindings are passed already built.
   */
  private BaseActivityBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull ProgressBar baseProgressbar, @NonNull View baseShadow,
      @NonNull ConstraintLayout baseSuccessBg, @NonNull ImageView baseSuccessImage,
      @NonNull BackgroundLocationViewBinding bgLocationView,
      @NonNull PermissionExplanationScreenBinding bgPermissionExplanation,
      @NonNull ConstraintLayout bgSuccessImageHolder,
      @NonNull WelcomeScreenBinding bgWelcomeScreen, @NonNull View connectionStatus,
      @NonNull LinearLayout connectionStatusContainer, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull DrawerLayout drawerLayout, @NonNull LinearLayout mainContent,
      @NonNull TextView pageTitle, @NonNull LinearLayout serverStatusHistorySideTitle,
      @NonNull TextView shadowText, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.baseProgressbar = baseProgressbar;
    this.baseShadow = baseShadow;
    this.baseSuccessBg = baseSuccessBg;
    this.baseSuccessImage = baseSuccessImage;
    this.bgLocationView = bgLocationView;
    this.bgPermissionExplanation = bgPermissionExplanation;
    this.bgSuccessImageHolder = bgSuccessImageHolder;
    this.bgWelcomeScreen = bgWelcomeScreen;
    this.connectionStatus = connectionStatus;
    this.connectionStatusContainer = connectionStatusContainer;
    this.coordinatorLayout = coordinatorLayout;
    this.drawerLayout = drawerLayout;
    this.mainContent = mainContent;
    this.pageTitle = pageTitle;
    this.serverStatusHistorySideTitle = serverStatusHistorySideTitle;
    this.shadowText = shadowText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent supply layout parameters; the
    // explicit addView below then attaches it, which needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.base_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id first, so a break leaves id naming the first view not found and skips all
    // later lookups. For example, if appbar and base_progressbar are found but base_shadow is not,
    // the exception names base_shadow and base_success_bg is never searched.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.base_progressbar;
      ProgressBar baseProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (baseProgressbar == null) {
        break missingId;
      }

      id = R.id.base_shadow;
      View baseShadow = ViewBindings.findChildViewById(rootView, id);
      if (baseShadow == null) {
        break missingId;
      }

      id = R.id.base_success_bg;
      ConstraintLayout baseSuccessBg = ViewBindings.findChildViewById(rootView, id);
      if (baseSuccessBg == null) {
        break missingId;
      }

      id = R.id.base_success_image;
      ImageView baseSuccessImage = ViewBindings.findChildViewById(rootView, id);
      if (baseSuccessImage == null) {
        break missingId;
      }

      // Only the container view is found here; the next step passes it to
      // BackgroundLocationViewBinding.bind, so a root there that is not a ConstraintLayout fails
      // with ClassCastException before the later lookups run.
      id = R.id.bg_location_view;
      View bgLocationView = ViewBindings.findChildViewById(rootView, id);
      if (bgLocationView == null) {
        break missingId;
      }
      // Built before bg_permission_explanation and the later ids are checked, so this nested
      // binding exists even when bind fails afterwards.
      BackgroundLocationViewBinding binding_bgLocationView = BackgroundLocationViewBinding.bind(bgLocationView);

      // Same pattern: find the container, then build its nested binding before moving on to
      // bg_success_image_holder.
      id = R.id.bg_permission_explanation;
      View bgPermissionExplanation = ViewBindings.findChildViewById(rootView, id);
      if (bgPermissionExplanation == null) {
        break missingId;
      }
      PermissionExplanationScreenBinding binding_bgPermissionExplanation = PermissionExplanationScreenBinding.bind(bgPermissionExplanation);

      id = R.id.bg_success_image_holder;
      ConstraintLayout bgSuccessImageHolder = ViewBindings.findChildViewById(rootView, id);
      if (bgSuccessImageHolder == null) {
        break missingId;
      }

      // The last nested binding; the remaining lookups are plain views.
      id = R.id.bg_welcome_screen;
      View bgWelcomeScreen = ViewBindings.findChildViewById(rootView, id);
      if (bgWelcomeScreen == null) {
        break missingId;
      }
      WelcomeScreenBinding binding_bgWelcomeScreen = WelcomeScreenBinding.bind(bgWelcomeScreen);

      id = R.id.connection_status;
      View connectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatus == null) {
        break missingId;
      }

      id = R.id.connection_status_container;
      LinearLayout connectionStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatusContainer == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.drawer_layout;
      DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.main_content;
      LinearLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.page_title;
      TextView pageTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      id = R.id.server_status_history_side_title;
      LinearLayout serverStatusHistorySideTitle = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusHistorySideTitle == null) {
        break missingId;
      }

      id = R.id.shadow_text;
      TextView shadowText = ViewBindings.findChildViewById(rootView, id);
      if (shadowText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all nineteen lookups succeed, so a root of
      // another type fails here with ClassCastException.
      return new BaseActivityBinding((RelativeLayout) rootView, appbar, baseProgressbar, baseShadow,
          baseSuccessBg, baseSuccessImage, binding_bgLocationView, binding_bgPermissionExplanation,
          bgSuccessImageHolder, binding_bgWelcomeScreen, connectionStatus, connectionStatusContainer,
          coordinatorLayout, drawerLayout, mainContent, pageTitle, serverStatusHistorySideTitle,
          shadowText, toolbar);
    }
    // getResourceName turns the int id left by the break into its full resource name, for example
    // one ending in id/toolbar when only the last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
