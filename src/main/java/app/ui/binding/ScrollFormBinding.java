/*
 * Binds a form rooted in a RelativeLayout: a button, three LinearLayout entries, a progress bar, a
 * ScrollView, a plain separator view and two text views, all of them required. inflate creates the
 * tree and calls bind, which looks up the nine views in order and throws on the first absent one
 * with its resource name. The root is cast only when the binding is built, after all lookups
 * succeed.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScrollFormBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final LinearLayout entry1;

  @NonNull
  public final LinearLayout entry2;

  @NonNull
  public final LinearLayout entry3;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ScrollView scrollLayout;

  /**
   * Plain View, so the id may belong to any view class.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView valueText;

  /**
   * Only bind calls this, passing each view in the same order as the fields. If two LinearLayout
   * arguments were swapped there, it would compile yet bind the wrong entries.
   */
  private ScrollFormBinding(@NonNull RelativeLayout rootView, @NonNull Button button,
                            @NonNull LinearLayout entry1, @NonNull LinearLayout entry2,
                            @NonNull LinearLayout entry3, @NonNull ProgressBar progressBar,
                            @NonNull ScrollView scrollLayout, @NonNull View separator,
                            @NonNull TextView titleText, @NonNull TextView valueText) {
    this.rootView = rootView;
    this.button = button;
    this.entry1 = entry1;
    this.entry2 = entry2;
    this.entry3 = entry3;
    this.progressBar = progressBar;
    this.scrollLayout = scrollLayout;
    this.separator = separator;
    this.titleText = titleText;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollFormBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's root for bind, and parent, when
    // given, only supplies layout parameters.
    View root = inflater.inflate(2131493108, parent, false);
    // A true flag with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollFormBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Leaving this block by break means a lookup returned null, and id still holds that lookup's
    // id.
    missingId: {
      id = 2131296485;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = 2131297197;
      LinearLayout entry1 = ViewBindings.findChildViewById(rootView, id);
      if (entry1 == null) {
        break missingId;
      }

      id = 2131297198;
      LinearLayout entry2 = ViewBindings.findChildViewById(rootView, id);
      if (entry2 == null) {
        break missingId;
      }

      id = 2131297199;
      LinearLayout entry3 = ViewBindings.findChildViewById(rootView, id);
      if (entry3 == null) {
        break missingId;
      }

      id = 2131297200;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131297201;
      ScrollView scrollLayout = ViewBindings.findChildViewById(rootView, id);
      if (scrollLayout == null) {
        break missingId;
      }

      id = 2131297202;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = 2131297459;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131297530;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // The RelativeLayout cast happens here, so a wrong root type is reported only after all nine
      // lookups passed.
      return new ScrollFormBinding((RelativeLayout) rootView, button, entry1, entry2, entry3,
          progressBar, scrollLayout, separator, titleText, valueText);
    }
    // For example, if entry2 is absent, the break leaves id at the entry2 id and the message names
    // that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
