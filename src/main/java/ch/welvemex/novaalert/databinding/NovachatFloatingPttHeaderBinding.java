/*
 * Wraps the views of the novachat_floating_ptt_header layout in one object whose public fields
 * give typed access to each required child view. A caller either inflates the layout through one
 * of the two inflate methods or passes an already inflated view to bind. Both paths end in bind,
 * which looks up every required id, builds the instance through the private constructor, and
 * throws if any id is absent. The root view is held privately and returned by getRoot, and
 * novachatFloatingPttLayout refers to that same root object.
 */
package ch.welvemex.novaalert.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.welvemex.novaalert.R;

public final class NovachatFloatingPttHeaderBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts the passed view to ConstraintLayout, so a root of
   * another type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView TalkingImg;

  @NonNull
  public final ConstraintLayout clBackground;

  @NonNull
  public final ConstraintLayout clCurrentTalkingLayout;

  @NonNull
  public final ImageView ivChannelImage;

  @NonNull
  public final ImageView ivCurrentTalkingUserMuted;

  @NonNull
  public final ImageView ivPttButton;

  @NonNull
  public final ImageView ivSettingsButton;

  /**
   * Same object as rootView, because bind assigns it from the cast root rather than from a child
   * lookup.
   */
  @NonNull
  public final ConstraintLayout novachatFloatingPttLayout;

  @NonNull
  public final ProgressBar pgHeaderProgress;

  @NonNull
  public final TextView tvChannelName;

  @NonNull
  public final TextView tvCurrentTalkingUserText;

  private NovachatFloatingPttHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView TalkingImg, @NonNull ConstraintLayout clBackground,
      @NonNull ConstraintLayout clCurrentTalkingLayout, @NonNull ImageView ivChannelImage,
      @NonNull ImageView ivCurrentTalkingUserMuted, @NonNull ImageView ivPttButton,
      @NonNull ImageView ivSettingsButton, @NonNull ConstraintLayout novachatFloatingPttLayout,
      @NonNull ProgressBar pgHeaderProgress, @NonNull TextView tvChannelName,
      @NonNull TextView tvCurrentTalkingUserText) {
    this.rootView = rootView;
    this.TalkingImg = TalkingImg;
    this.clBackground = clBackground;
    this.clCurrentTalkingLayout = clCurrentTalkingLayout;
    this.ivChannelImage = ivChannelImage;
    this.ivCurrentTalkingUserMuted = ivCurrentTalkingUserMuted;
    this.ivPttButton = ivPttButton;
    this.ivSettingsButton = ivSettingsButton;
    this.novachatFloatingPttLayout = novachatFloatingPttLayout;
    this.pgHeaderProgress = pgHeaderProgress;
    this.tvChannelName = tvChannelName;
    this.tvCurrentTalkingUserText = tvCurrentTalkingUserText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NovachatFloatingPttHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NovachatFloatingPttHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params are resolved against it, and attaching is done by
    // hand below; attachToParent true with a null parent makes parent.addView throw a
    // NullPointerException.
    View root = inflater.inflate(R.layout.novachat_floating_ptt_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NovachatFloatingPttHeaderBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so when a lookup returns null and the labeled block is left,
    // id still names the view that was missing; lookups run in a fixed order, so only the first
    // absent id is reported.
    int id;
    missingId: {
      id = R.id.TalkingImg;
      ImageView TalkingImg = ViewBindings.findChildViewById(rootView, id);
      if (TalkingImg == null) {
        break missingId;
      }

      id = R.id.cl_background;
      ConstraintLayout clBackground = ViewBindings.findChildViewById(rootView, id);
      if (clBackground == null) {
        break missingId;
      }

      id = R.id.cl_current_talking_layout;
      ConstraintLayout clCurrentTalkingLayout = ViewBindings.findChildViewById(rootView, id);
      if (clCurrentTalkingLayout == null) {
        break missingId;
      }

      id = R.id.iv_channel_image;
      ImageView ivChannelImage = ViewBindings.findChildViewById(rootView, id);
      if (ivChannelImage == null) {
        break missingId;
      }

      id = R.id.iv_current_talking_user_muted;
      ImageView ivCurrentTalkingUserMuted = ViewBindings.findChildViewById(rootView, id);
      if (ivCurrentTalkingUserMuted == null) {
        break missingId;
      }

      id = R.id.iv_ptt_button;
      ImageView ivPttButton = ViewBindings.findChildViewById(rootView, id);
      if (ivPttButton == null) {
        break missingId;
      }

      id = R.id.iv_settings_button;
      ImageView ivSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (ivSettingsButton == null) {
        break missingId;
      }

      // No lookup here: the layout's root itself serves as this view, so it can never be missing.
      ConstraintLayout novachatFloatingPttLayout = (ConstraintLayout) rootView;

      id = R.id.pg_header_progress;
      ProgressBar pgHeaderProgress = ViewBindings.findChildViewById(rootView, id);
      if (pgHeaderProgress == null) {
        break missingId;
      }

      id = R.id.tv_channel_name;
      TextView tvChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelName == null) {
        break missingId;
      }

      id = R.id.tv_current_talking_user_text;
      TextView tvCurrentTalkingUserText = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTalkingUserText == null) {
        break missingId;
      }

      return new NovachatFloatingPttHeaderBinding((ConstraintLayout) rootView, TalkingImg,
          clBackground, clCurrentTalkingLayout, ivChannelImage, ivCurrentTalkingUserMuted,
          ivPttButton, ivSettingsButton, novachatFloatingPttLayout, pgHeaderProgress, tvChannelName,
          tvCurrentTalkingUserText);
    }
    // getResourceName turns the numeric id into its full package:type/entry name; for example, if
    // the TalkingImg lookup failed, id is still R.id.TalkingImg and the message ends with its
    // id/TalkingImg name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
