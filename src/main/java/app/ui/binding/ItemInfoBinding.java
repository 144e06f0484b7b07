/*
 * Binds a LinearLayout-rooted layout holding a nested row and three text views. inflate inflates
 * the layout and passes the root to bind. bind finds the four children by id and throws a
 * NullPointerException naming the first one missing; otherwise it builds the binding through the
 * private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * LinearLayout with 3 TextViews
 */
public final class ItemInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested row found by id, not the root returned by getRoot.
   */
  @NonNull
  public final LinearLayout contentRow;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView countText;

  private ItemInfoBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentRow,
      @NonNull TextView nameText, @NonNull TextView dateText, @NonNull TextView countText) {
    this.rootView = rootView;
    this.contentRow = contentRow;
    this.nameText = nameText;
    this.dateText = dateText;
    this.countText = countText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is given to the inflater only for layout params; the view is attached next when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(2131492930, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInfoBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // If contentRow and nameText are found but dateText is null, id still holds the third id when
    // the break lands at the throw, so the message names dateText's resource.
    missingId: {
      id = 2131296920;
      LinearLayout contentRow = ViewBindings.findChildViewById(rootView, id);
      if (contentRow == null) {
        break missingId;
      }

      id = 2131297448;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = 2131297449;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = 2131297454;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      return new ItemInfoBinding((LinearLayout) rootView, contentRow, nameText, dateText,
          countText);
    }
    // Converts the id of the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
