/*
 * Holds typed references to the views of one layout whose root is a ConstraintLayout, so callers
 * reach them through fields instead of repeated id lookups. inflate builds the view tree, attaches
 * it to a parent if asked, and hands the root to bind. bind resolves nine required descendants by
 * id in a fixed order. It either builds the holder or throws a NullPointerException that names the
 * first id it could not find. All fields are final, so a binding stays tied to the one tree it was
 * made from, and a new tree needs a fresh inflate or bind.
 */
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

public final class ActionPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as the root, because bind assigns the cast root view here instead of
   * looking anything up.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView imageLeft;

  @NonNull
  public final ImageView addressLine;

  @NonNull
  public final ImageView streetLine;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout remainingLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView valueText;

  /**
   * Private, so instances come only from bind, after every lookup has returned a non-null view.
   */
  private ActionPanelBinding(@NonNull ConstraintLayout rootView,
                             @NonNull ConstraintLayout contentLayout, @NonNull Button actionButton,
                             @NonNull ImageView imageLeft, @NonNull ImageView addressLine,
                             @NonNull ImageView streetLine, @NonNull ProgressBar progressBar,
                             @NonNull RelativeLayout remainingLayout, @NonNull TextView subtitleText,
                             @NonNull TextView titleText, @NonNull TextView valueText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.actionButton = actionButton;
    this.imageLeft = imageLeft;
    this.addressLine = addressLine;
    this.streetLine = streetLine;
    this.progressBar = progressBar;
    this.remainingLayout = remainingLayout;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionPanelBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater give the root the parent's layout
    // parameters while still returning the inflated root itself, which bind needs.
    View root = inflater.inflate(2131492910, parent, false);
    // With attachToParent true the parent must be non-null, because addView on a null parent
    // throws NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout. It is cast first and also exposed as contentLayout, so a
   * wrong root type fails before any lookup runs.
   */
  @NonNull
  public static ActionPanelBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Any failed lookup breaks out of this labelled block with id holding the failing id, and only
    // the path where all nine views exist returns from inside it. The label and the String
    // declared after the block share a name without clashing, since Java keeps labels in their own
    // namespace.
    missingId: {
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = 2131296496;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131296820;
      ImageView imageLeft = ViewBindings.findChildViewById(rootView, id);
      if (imageLeft == null) {
        break missingId;
      }

      id = 2131296826;
      ImageView addressLine = ViewBindings.findChildViewById(rootView, id);
      if (addressLine == null) {
        break missingId;
      }

      id = 2131296834;
      ImageView streetLine = ViewBindings.findChildViewById(rootView, id);
      if (streetLine == null) {
        break missingId;
      }

      id = 2131297102;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131297182;
      RelativeLayout remainingLayout = ViewBindings.findChildViewById(rootView, id);
      if (remainingLayout == null) {
        break missingId;
      }

      // subtitleText is looked up before titleText even though its id is larger. The order only decides
      // which missing view is reported first.
      id = 2131297415;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131297414;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131297433;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // This second cast cannot fail, because the same cast already succeeded for contentLayout.
      return new ActionPanelBinding((ConstraintLayout) rootView, contentLayout, actionButton, imageLeft,
          addressLine, streetLine, progressBar, remainingLayout, subtitleText, titleText,
          valueText);
    }
    // Reached only through a break, so id is the last one assigned, which is the missing view, and
    // getResourceName turns it into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
