package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the action panel. Every field is final and non-null after bind returns, because a missing
 * view makes bind throw.
 */
public final class ActionPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout buttonLayout;

  @NonNull
  public final Button button;

  @NonNull
  public final ImageView imageLeft;

  @NonNull
  public final ImageView imageMid;

  @NonNull
  public final ImageView imageRight;

  @NonNull
  public final ProgressBar progressionSeekbar;

  @NonNull
  public final RelativeLayout remainingLayout;

  @NonNull
  public final TextView textBig;

  @NonNull
  public final TextView textLine1;

  @NonNull
  public final TextView textLine2;

  private ActionPanelBinding(@NonNull ConstraintLayout rootView,
                             @NonNull ConstraintLayout buttonLayout, @NonNull Button button,
                             @NonNull ImageView imageLeft, @NonNull ImageView imageMid,
                             @NonNull ImageView imageRight, @NonNull ProgressBar progressionSeekbar,
                             @NonNull RelativeLayout remainingLayout, @NonNull TextView textBig,
                             @NonNull TextView textLine1, @NonNull TextView textLine2) {
    this.rootView = rootView;
    this.buttonLayout = buttonLayout;
    this.button = button;
    this.imageLeft = imageLeft;
    this.imageMid = imageMid;
    this.imageRight = imageRight;
    this.progressionSeekbar = progressionSeekbar;
    this.remainingLayout = remainingLayout;
    this.textBig = textBig;
    this.textLine1 = textLine1;
    this.textLine2 = textLine2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionPanelBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflate uses the parent's layout params without attaching. A true attachToParent with a
    // null parent throws NullPointerException at addView.
    View root = inflater.inflate(2131492910, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout. It is cast first and also exposed as buttonLayout, so a
   * wrong root type fails before any lookup runs.
   */
  @NonNull
  public static ActionPanelBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // A null lookup breaks out with id naming the view that failed. Lookups run in the order
    // below, so only the first missing view is reported.
    missingId: {
      ConstraintLayout buttonLayout = (ConstraintLayout) rootView;

      id = 2131296496;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = 2131296820;
      ImageView imageLeft = ViewBindings.findChildViewById(rootView, id);
      if (imageLeft == null) {
        break missingId;
      }

      id = 2131296826;
      ImageView imageMid = ViewBindings.findChildViewById(rootView, id);
      if (imageMid == null) {
        break missingId;
      }

      id = 2131296834;
      ImageView imageRight = ViewBindings.findChildViewById(rootView, id);
      if (imageRight == null) {
        break missingId;
      }

      id = 2131297102;
      ProgressBar progressionSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (progressionSeekbar == null) {
        break missingId;
      }

      id = 2131297182;
      RelativeLayout remainingLayout = ViewBindings.findChildViewById(rootView, id);
      if (remainingLayout == null) {
        break missingId;
      }

      // textBig is looked up before textLine1 even though its id is larger. The order only decides
      // which missing view is reported first.
      id = 2131297415;
      TextView textBig = ViewBindings.findChildViewById(rootView, id);
      if (textBig == null) {
        break missingId;
      }

      id = 2131297414;
      TextView textLine1 = ViewBindings.findChildViewById(rootView, id);
      if (textLine1 == null) {
        break missingId;
      }

      id = 2131297433;
      TextView textLine2 = ViewBindings.findChildViewById(rootView, id);
      if (textLine2 == null) {
        break missingId;
      }

      return new ActionPanelBinding((ConstraintLayout) rootView, buttonLayout, button, imageLeft,
          imageMid, imageRight, progressionSeekbar, remainingLayout, textBig, textLine1,
          textLine2);
    }
    // Reached only through a break. getResourceName turns the failed id into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
