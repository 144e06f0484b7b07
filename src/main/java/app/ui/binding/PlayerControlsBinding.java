/*
 * Gives typed access to six required children of a ConstraintLayout, among them a SeekBar, an
 * image button and two text views. inflate creates the tree and hands its root to bind. bind
 * resolves the children in ascending ID order and returns a full instance or throws naming the
 * first missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PlayerControlsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final ImageView artwork;

  @NonNull
  public final LinearLayout controlsContainer;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView elapsedText;

  @NonNull
  public final TextView durationText;

  /**
   * Parameters follow the lookup order in bind, so the final call passes the found views straight
   * through in that order.
   */
  private PlayerControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton playButton, @NonNull ImageView artwork,
      @NonNull LinearLayout controlsContainer, @NonNull SeekBar seekBar,
      @NonNull TextView elapsedText, @NonNull TextView durationText) {
    this.rootView = rootView;
    this.playButton = playButton;
    this.artwork = artwork;
    this.controlsContainer = controlsContainer;
    this.seekBar = seekBar;
    this.elapsedText = elapsedText;
    this.durationText = durationText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the new root for bind; a non-null parent only
    // shapes its layout params before the optional addView below.
    View root = inflater.inflate(2131493132, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerControlsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // id tracks the current lookup, so a break leaves the failing ID for the message: with seekBar
    // missing, three children are already found and both text views are skipped.
    missingId: {
      id = 2131296782;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = 2131296838;
      ImageView artwork = ViewBindings.findChildViewById(rootView, id);
      if (artwork == null) {
        break missingId;
      }

      id = 2131296878;
      LinearLayout controlsContainer = ViewBindings.findChildViewById(rootView, id);
      if (controlsContainer == null) {
        break missingId;
      }

      id = 2131297227;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // elapsedText and durationText share the TextView type, so exchanging their IDs would
      // compile and show each value in the other's view.
      id = 2131297462;
      TextView elapsedText = ViewBindings.findChildViewById(rootView, id);
      if (elapsedText == null) {
        break missingId;
      }

      id = 2131297528;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      // The root cast runs last, so a root that is not a ConstraintLayout fails only once all six
      // children have been found.
      return new PlayerControlsBinding((ConstraintLayout) rootView, playButton, artwork,
          controlsContainer, seekBar, elapsedText, durationText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
