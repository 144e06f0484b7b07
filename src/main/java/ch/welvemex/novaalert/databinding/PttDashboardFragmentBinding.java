/*
 * Binds the ptt_dashboard_fragment layout into fourteen typed view fields under a ConstraintLayout
 * root. The fields mix platform widgets, a Compose host, a Material TabLayout and a ViewPager.
 * inflate inflates the layout and passes the root to bind. bind looks up each child by ID and
 * either builds a binding with all fields set or throws naming the first missing ID. No field
 * refers to the root; each of them, vPttControlContainer included, is found by a child lookup.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import ch.welvemex.novaalert.R;

import com.google.android.material.tabs.TabLayout;

public final class PttDashboardFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Only holds the Compose host; any Compose content has to be set by callers.
   */
  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final ImageButton ibSpeakButton;

  @NonNull
  public final ImageView ivCallButton;

  @NonNull
  public final ImageView ivInfoButton;

  @NonNull
  public final ImageView ivMutedButton;

  /**
   * Typed as ImageButton despite the iv prefix. Assigning the lookup result casts to ImageButton,
   * so the view under this ID must be one.
   */
  @NonNull
  public final ImageButton ivWidgetButton;

  /**
   * Held as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View pttDashboardLine;

  @NonNull
  public final TabLayout tlDashboardTab;

  @NonNull
  public final TextView tvCurrentSpeakerText;

  @NonNull
  public final TextView tvErrorText;

  @NonNull
  public final LinearLayout vCurrentSpeakerContainer;

  @NonNull
  public final LinearLayout vErrorView;

  @NonNull
  public final ConstraintLayout vPttControlContainer;

  @NonNull
  public final ViewPager vpDashboardPager;

  /**
   * Private, so instances are only created by bind after all fourteen lookups succeed.
   */
  private PttDashboardFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView composeView, @NonNull ImageButton ibSpeakButton, @NonNull ImageView ivCallButton,
      @NonNull ImageView ivInfoButton, @NonNull ImageView ivMutedButton,
      @NonNull ImageButton ivWidgetButton, @NonNull View pttDashboardLine,
      @NonNull TabLayout tlDashboardTab, @NonNull TextView tvCurrentSpeakerText,
      @NonNull TextView tvErrorText, @NonNull LinearLayout vCurrentSpeakerContainer,
      @NonNull LinearLayout vErrorView, @NonNull ConstraintLayout vPttControlContainer,
      @NonNull ViewPager vpDashboardPager) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.ibSpeakButton = ibSpeakButton;
    this.ivCallButton = ivCallButton;
    this.ivInfoButton = ivInfoButton;
    this.ivMutedButton = ivMutedButton;
    this.ivWidgetButton = ivWidgetButton;
    this.pttDashboardLine = pttDashboardLine;
    this.tlDashboardTab = tlDashboardTab;
    this.tvCurrentSpeakerText = tvCurrentSpeakerText;
    this.tvErrorText = tvErrorText;
    this.vCurrentSpeakerContainer = vCurrentSpeakerContainer;
    this.vErrorView = vErrorView;
    this.vPttControlContainer = vPttControlContainer;
    this.vpDashboardPager = vpDashboardPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PttDashboardFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no LayoutParams from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PttDashboardFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams during inflation. Attaching happens in the addView
    // below, which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.ptt_dashboard_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttDashboardFragmentBinding bind(@NonNull View rootView) {
    // Holds the ID being searched, so after a break it names the missing view.
    int id;
    missingId: {
      // The lookups run in alphabetical order of ID. The first null breaks out of the block, so if
      // iv_info_button is missing, iv_muted_button and every later ID are never checked.
      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.ib_speak_button;
      ImageButton ibSpeakButton = ViewBindings.findChildViewById(rootView, id);
      if (ibSpeakButton == null) {
        break missingId;
      }

      id = R.id.iv_call_button;
      ImageView ivCallButton = ViewBindings.findChildViewById(rootView, id);
      if (ivCallButton == null) {
        break missingId;
      }

      id = R.id.iv_info_button;
      ImageView ivInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (ivInfoButton == null) {
        break missingId;
      }

      id = R.id.iv_muted_button;
      ImageView ivMutedButton = ViewBindings.findChildViewById(rootView, id);
      if (ivMutedButton == null) {
        break missingId;
      }

      id = R.id.iv_widget_button;
      // The lookup's generic result is cast to ImageButton on assignment. A different widget type
      // under this ID throws ClassCastException instead of breaking to the missing-ID message.
      ImageButton ivWidgetButton = ViewBindings.findChildViewById(rootView, id);
      if (ivWidgetButton == null) {
        break missingId;
      }

      id = R.id.ptt_dashboard_line;
      // Any View type passes this lookup, because the field is typed as plain View.
      View pttDashboardLine = ViewBindings.findChildViewById(rootView, id);
      if (pttDashboardLine == null) {
        break missingId;
      }

      id = R.id.tl_dashboard_tab;
      TabLayout tlDashboardTab = ViewBindings.findChildViewById(rootView, id);
      if (tlDashboardTab == null) {
        break missingId;
      }

      id = R.id.tv_current_speaker_text;
      TextView tvCurrentSpeakerText = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentSpeakerText == null) {
        break missingId;
      }

      id = R.id.tv_error_text;
      TextView tvErrorText = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorText == null) {
        break missingId;
      }

      id = R.id.v_current_speaker_container;
      LinearLayout vCurrentSpeakerContainer = ViewBindings.findChildViewById(rootView, id);
      if (vCurrentSpeakerContainer == null) {
        break missingId;
      }

      id = R.id.v_error_view;
      LinearLayout vErrorView = ViewBindings.findChildViewById(rootView, id);
      if (vErrorView == null) {
        break missingId;
      }

      id = R.id.v_ptt_control_container;
      ConstraintLayout vPttControlContainer = ViewBindings.findChildViewById(rootView, id);
      if (vPttControlContainer == null) {
        break missingId;
      }

      id = R.id.vp_dashboard_pager;
      ViewPager vpDashboardPager = ViewBindings.findChildViewById(rootView, id);
      if (vpDashboardPager == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all lookups succeed. A wrong root
      // type therefore shows up as ClassCastException only when every child exists.
      return new PttDashboardFragmentBinding((ConstraintLayout) rootView, composeView, ibSpeakButton,
          ivCallButton, ivInfoButton, ivMutedButton, ivWidgetButton, pttDashboardLine,
          tlDashboardTab, tvCurrentSpeakerText, tvErrorText, vCurrentSpeakerContainer, vErrorView,
          vPttControlContainer, vpDashboardPager);
    }
    // Resolves the failing ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException reports that the layout lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
