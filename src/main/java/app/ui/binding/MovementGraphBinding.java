/*
 * Collects the ten required children of a layout with a LinearLayout root into one immutable
 * holder. The children include two buttons, two icons, a FlexboxLayout and a MovementGraphView.
 * inflate builds the tree from a fixed layout resource and forwards it to bind. bind resolves the
 * children one id at a time and gives up at the first gap by throwing with that resource's name.
 * Callers then reach every child through public final fields and the root through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.welvemex.novaalert.ui.MovementGraphView;

import com.google.android.flexbox.FlexboxLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MovementGraphBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final FlexboxLayout tagsLayout;

  @NonNull
  public final ImageView firstIconView;

  @NonNull
  public final ImageView secondIconView;

  @NonNull
  public final LinearLayout leftLayout;

  @NonNull
  public final LinearLayout rightLayout;

  @NonNull
  public final MovementGraphView movementGraphView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView valueView;

  private MovementGraphBinding(@NonNull final LinearLayout rootView,
      @NonNull final Button firstButton, @NonNull final Button secondButton,
      @NonNull final FlexboxLayout tagsLayout, @NonNull final ImageView firstIconView,
      @NonNull final ImageView secondIconView, @NonNull final LinearLayout leftLayout,
      @NonNull final LinearLayout rightLayout, @NonNull final MovementGraphView movementGraphView,
      @NonNull final TextView titleView, @NonNull final TextView valueView) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.tagsLayout = tagsLayout;
    this.firstIconView = firstIconView;
    this.secondIconView = secondIconView;
    this.leftLayout = leftLayout;
    this.rightLayout = rightLayout;
    this.movementGraphView = movementGraphView;
    this.titleView = titleView;
    this.valueView = valueView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MovementGraphBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The tree is inflated detached and then attached explicitly when attachToParent is true. In
    // that case parent must not be null.
    View root = inflater.inflate(2131492982, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MovementGraphBinding bind(@NonNull final View rootView) {
    int id;
    // Lookups follow ascending id order, and the first null leaves the block with id still set.
    // For example, a missing 2131296854 is reported after both buttons, the FlexboxLayout and the
    // first icon were found.
    missingId: {
      id = 2131296464;
      Button firstButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }
      id = 2131296491;
      Button secondButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }
      id = 2131296735;
      FlexboxLayout tagsLayout = (FlexboxLayout) ViewBindings.findChildViewById(rootView, id);
      if (tagsLayout == null) {
        break missingId;
      }
      id = 2131296837;
      ImageView firstIconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (firstIconView == null) {
        break missingId;
      }
      id = 2131296854;
      ImageView secondIconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (secondIconView == null) {
        break missingId;
      }
      id = 2131296888;
      LinearLayout leftLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (leftLayout == null) {
        break missingId;
      }
      id = 2131296933;
      LinearLayout rightLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rightLayout == null) {
        break missingId;
      }
      id = 2131296986;
      // MovementGraphView is resolved like any framework view. The cast means the layout must
      // declare this id on that type or a subclass of it.
      MovementGraphView movementGraphView = (MovementGraphView) ViewBindings.findChildViewById(rootView, id);
      if (movementGraphView == null) {
        break missingId;
      }
      id = 2131297457;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }
      id = 2131297461;
      TextView valueView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      // Arguments must follow the private constructor's parameter order. The two Buttons and the
      // two ImageViews share types, so swapping either pair would still compile and bind the wrong
      // fields.
      return new MovementGraphBinding((LinearLayout) rootView, firstButton, secondButton, tagsLayout, firstIconView, secondIconView, leftLayout, rightLayout, movementGraphView, titleView, valueView);
    }
    // Resources.getResourceName resolves the id stored by the failing lookup. If that id is
    // unknown to the resources, it throws its own NotFoundException before this message is built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
