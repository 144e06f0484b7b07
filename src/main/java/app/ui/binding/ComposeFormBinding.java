/*
 * Binds the twelve required descendants of a layout whose root is a RelativeLayout, including one
 * Compose host, into final typed fields. inflate creates the tree and passes its root to bind.
 * bind looks each view up by id, stops at the first one that is absent and reports it by resource
 * name. The root is cast only when the binding is constructed, after every lookup, so a wrong root
 * type shows up as a ClassCastException only once all children were found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ComposeFormBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final LinearLayout description;

  /**
   * Unlike entry2 to entry4 this one is a ComposeView, so its content comes from Compose code
   * rather than from child views declared in the layout.
   */
  @NonNull
  public final ComposeView entry1;

  @NonNull
  public final LinearLayout entry2;

  @NonNull
  public final LinearLayout entry3;

  @NonNull
  public final LinearLayout entry4;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ScrollView scrollLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView titleText2;

  @NonNull
  public final TextView valueText;

  /**
   * Typed as plain View, so any view class carrying this id satisfies the lookup. The same id is
   * bound as uiSeparator in ProgressOverlayBinding, and the two do not interfere because each
   * lookup searches only the tree it is given.
   */
  @NonNull
  public final View viewStub;

  /**
   * Takes the root separately from the looked-up children, and only bind calls it, with every
   * argument already checked for null.
   */
  private ComposeFormBinding(@NonNull RelativeLayout rootView, @NonNull Button button,
                             @NonNull LinearLayout description, @NonNull ComposeView entry1,
                             @NonNull LinearLayout entry2, @NonNull LinearLayout entry3,
                             @NonNull LinearLayout entry4, @NonNull ProgressBar progressBar,
                             @NonNull ScrollView scrollLayout, @NonNull TextView titleText,
                             @NonNull TextView titleText2, @NonNull TextView valueText,
                             @NonNull View viewStub) {
    this.rootView = rootView;
    this.button = button;
    this.description = description;
    this.entry1 = entry1;
    this.entry2 = entry2;
    this.entry3 = entry3;
    this.entry4 = entry4;
    this.progressBar = progressBar;
    this.scrollLayout = scrollLayout;
    this.titleText = titleText;
    this.titleText2 = titleText2;
    this.valueText = valueText;
    this.viewStub = viewStub;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeFormBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attachToParent is true, so the returned view is the
    // layout's own root rather than parent.
    View root = inflater.inflate(2131493109, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeFormBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // A break from this block means a lookup returned null, and id then holds that lookup's id.
    // Finding every view ends in the return inside the block.
    missingId: {
      id = 2131296466;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = 2131296891;
      LinearLayout description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = 2131297185;
      ComposeView entry1 = ViewBindings.findChildViewById(rootView, id);
      if (entry1 == null) {
        break missingId;
      }

      id = 2131297205;
      LinearLayout entry2 = ViewBindings.findChildViewById(rootView, id);
      if (entry2 == null) {
        break missingId;
      }

      id = 2131297206;
      LinearLayout entry3 = ViewBindings.findChildViewById(rootView, id);
      if (entry3 == null) {
        break missingId;
      }

      id = 2131297207;
      LinearLayout entry4 = ViewBindings.findChildViewById(rootView, id);
      if (entry4 == null) {
        break missingId;
      }

      id = 2131297208;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131297236;
      ScrollView scrollLayout = ViewBindings.findChildViewById(rootView, id);
      if (scrollLayout == null) {
        break missingId;
      }

      id = 2131297495;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131297523;
      TextView titleText2 = ViewBindings.findChildViewById(rootView, id);
      if (titleText2 == null) {
        break missingId;
      }

      id = 2131297537;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = 2131297582;
      View viewStub = ViewBindings.findChildViewById(rootView, id);
      if (viewStub == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only here, so a root of another type fails after all
      // twelve lookups rather than before them.
      return new ComposeFormBinding((RelativeLayout) rootView, button, description, entry1, entry2,
          entry3, entry4, progressBar, scrollLayout, titleText, titleText2, valueText, viewStub);
    }
    // Only reached through a break. For example, if entry3 is absent, id still holds the entry3 id
    // and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
