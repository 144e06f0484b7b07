/*
 * Binds a LinearLayout-rooted layout with two nested rows and four value text views. inflate
 * builds the tree and hands the root to bind. bind resolves the six children by id and breaks out
 * at the first null, throwing a NullPointerException with that id's resource name, so callers
 * never get a partly bound instance.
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

public final class ItemStatsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by id under the root; distinct from rootView.
   */
  @NonNull
  public final LinearLayout rowFirst;

  @NonNull
  public final LinearLayout rowSecond;

  @NonNull
  public final TextView valueFirst;

  @NonNull
  public final TextView valueSecond;

  @NonNull
  public final TextView valueThird;

  @NonNull
  public final TextView valueFourth;

  /**
   * Only bind calls this, with six views that were each checked non-null.
   */
  private ItemStatsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rowFirst,
      @NonNull LinearLayout rowSecond, @NonNull TextView valueFirst,
      @NonNull TextView valueSecond, @NonNull TextView valueThird,
      @NonNull TextView valueFourth) {
    this.rootView = rootView;
    this.rowFirst = rowFirst;
    this.rowSecond = rowSecond;
    this.valueFirst = valueFirst;
    this.valueSecond = valueSecond;
    this.valueThird = valueThird;
    this.valueFourth = valueFourth;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params and does not attach; the next step attaches
    // when asked, which needs a non-null parent.
    View root = inflater.inflate(2131492928, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStatsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // A break skips the return and lands at the throw with id set to the failed lookup. For
    // example, if both rows are found but valueFirst is null, the message names the third id.
    missingId: {
      id = 2131296592;
      LinearLayout rowFirst = ViewBindings.findChildViewById(rootView, id);
      if (rowFirst == null) {
        break missingId;
      }

      id = 2131296921;
      LinearLayout rowSecond = ViewBindings.findChildViewById(rootView, id);
      if (rowSecond == null) {
        break missingId;
      }

      id = 2131297419;
      TextView valueFirst = ViewBindings.findChildViewById(rootView, id);
      if (valueFirst == null) {
        break missingId;
      }

      id = 2131297421;
      TextView valueSecond = ViewBindings.findChildViewById(rootView, id);
      if (valueSecond == null) {
        break missingId;
      }

      id = 2131297423;
      TextView valueThird = ViewBindings.findChildViewById(rootView, id);
      if (valueThird == null) {
        break missingId;
      }

      id = 2131297425;
      TextView valueFourth = ViewBindings.findChildViewById(rootView, id);
      if (valueFourth == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and runs only after all six lookups have passed.
      return new ItemStatsBinding((LinearLayout) rootView, rowFirst, rowSecond, valueFirst,
          valueSecond, valueThird, valueFourth);
    }
    // Converts the failed id into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
