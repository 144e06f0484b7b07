/*
 * Exposes sixteen views of a layout whose root is a LinearLayout: fifteen required descendants
 * found by id, plus the root itself as mLayout. Only bind is offered, so the caller must already
 * hold the inflated root view and pass it in. bind checks each id in a fixed order and throws with
 * the resource name of the first missing view. Otherwise it builds the holder, whose final fields
 * stay tied to that one tree. ActionPanelBinding also binds several of these ids under other field
 * names, but each bind searches only the tree it is given, so they do not interfere.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;

public final class SwitchPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout actionLayout;

  @NonNull
  public final Button changeLayoutButton;

  @NonNull
  public final Button editMeButton;

  @NonNull
  public final ImageView fastForward;

  @NonNull
  public final ImageView fastRewind;

  @NonNull
  public final ImageView replay;

  @NonNull
  public final ImageView skipNext;

  @NonNull
  public final ConstraintLayout currentLayout;

  /**
   * Same object as the root, because bind assigns the cast root here instead of looking up a
   * child.
   */
  @NonNull
  public final LinearLayout mLayout;

  /**
   * Typed as ProgressBar, so the view with this id must be a ProgressBar or a subclass.
   */
  @NonNull
  public final ProgressBar progressionSeekbar;

  @NonNull
  public final ConstraintLayout queueLayout;

  @NonNull
  public final RelativeLayout remainingLayout;

  /**
   * A Material MaterialSwitch, so the view found by this id must be that class, or the assignment
   * throws ClassCastException.
   */
  @NonNull
  public final MaterialSwitch switchButton;

  @NonNull
  public final TextView textLine1;

  @NonNull
  public final TextView textLine2;

  @NonNull
  public final TextView textLine3;

  /**
   * Private so that only bind creates instances. bind passes sixteen views by position, several of
   * the same type, so the argument order there must match these assignments.
   */
  private SwitchPanelBinding(@NonNull LinearLayout rootView,
                             @NonNull ConstraintLayout actionLayout, @NonNull Button changeLayoutButton,
                             @NonNull Button editMeButton, @NonNull ImageView fastForward,
                             @NonNull ImageView fastRewind, @NonNull ImageView replay,
                             @NonNull ImageView skipNext, @NonNull ConstraintLayout currentLayout,
                             @NonNull LinearLayout mLayout, @NonNull ProgressBar progressionSeekbar,
                             @NonNull ConstraintLayout queueLayout,
                             @NonNull RelativeLayout remainingLayout,
                             @NonNull MaterialSwitch switchButton, @NonNull TextView textLine1,
                             @NonNull TextView textLine2, @NonNull TextView textLine3) {
    this.rootView = rootView;
    this.actionLayout = actionLayout;
    this.changeLayoutButton = changeLayoutButton;
    this.editMeButton = editMeButton;
    this.fastForward = fastForward;
    this.fastRewind = fastRewind;
    this.replay = replay;
    this.skipNext = skipNext;
    this.currentLayout = currentLayout;
    this.mLayout = mLayout;
    this.progressionSeekbar = progressionSeekbar;
    this.queueLayout = queueLayout;
    this.remainingLayout = remainingLayout;
    this.switchButton = switchButton;
    this.textLine1 = textLine1;
    this.textLine2 = textLine2;
    this.textLine3 = textLine3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The view passed must be the top of the layout tree and a LinearLayout, since all lookups
   * search below it and it is cast to become mLayout.
   */
  @NonNull
  public static SwitchPanelBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out with id holding its id, and the return inside is reached only
    // when all fifteen lookups succeed.
    missingId: {
      id = 2131296462;
      ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = 2131296469;
      Button changeLayoutButton = ViewBindings.findChildViewById(rootView, id);
      if (changeLayoutButton == null) {
        break missingId;
      }

      id = 2131296495;
      Button editMeButton = ViewBindings.findChildViewById(rootView, id);
      if (editMeButton == null) {
        break missingId;
      }

      id = 2131296820;
      ImageView fastForward = ViewBindings.findChildViewById(rootView, id);
      if (fastForward == null) {
        break missingId;
      }

      id = 2131296826;
      ImageView fastRewind = ViewBindings.findChildViewById(rootView, id);
      if (fastRewind == null) {
        break missingId;
      }

      id = 2131296832;
      ImageView replay = ViewBindings.findChildViewById(rootView, id);
      if (replay == null) {
        break missingId;
      }

      id = 2131296834;
      ImageView skipNext = ViewBindings.findChildViewById(rootView, id);
      if (skipNext == null) {
        break missingId;
      }

      id = 2131296901;
      ConstraintLayout currentLayout = ViewBindings.findChildViewById(rootView, id);
      if (currentLayout == null) {
        break missingId;
      }

      // Cast midway through the lookups, so a root that is not a LinearLayout fails with
      // ClassCastException only after the first eight lookups succeeded.
      LinearLayout mLayout = (LinearLayout) rootView;

      id = 2131297096;
      ProgressBar progressionSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (progressionSeekbar == null) {
        break missingId;
      }

      id = 2131297181;
      ConstraintLayout queueLayout = ViewBindings.findChildViewById(rootView, id);
      if (queueLayout == null) {
        break missingId;
      }

      id = 2131297182;
      RelativeLayout remainingLayout = ViewBindings.findChildViewById(rootView, id);
      if (remainingLayout == null) {
        break missingId;
      }

      id = 2131297216;
      MaterialSwitch switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      id = 2131297441;
      TextView textLine1 = ViewBindings.findChildViewById(rootView, id);
      if (textLine1 == null) {
        break missingId;
      }

      id = 2131297493;
      TextView textLine2 = ViewBindings.findChildViewById(rootView, id);
      if (textLine2 == null) {
        break missingId;
      }

      id = 2131297531;
      TextView textLine3 = ViewBindings.findChildViewById(rootView, id);
      if (textLine3 == null) {
        break missingId;
      }

      // The second cast cannot fail, because the same cast already succeeded for mLayout.
      return new SwitchPanelBinding((LinearLayout) rootView, actionLayout, changeLayoutButton,
          editMeButton, fastForward, fastRewind, replay, skipNext, currentLayout, mLayout,
          progressionSeekbar, queueLayout, remainingLayout, switchButton, textLine1, textLine2,
          textLine3);
    }
    // Only a break reaches this point. For example, if switchButton is absent, id still holds the
    // switchButton id and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
