/*
 * Maps a layout with a RelativeLayout root onto a single immutable holder for its sixteen required
 * children. These are three buttons, an ImageView, five LinearLayouts, a ListView, a ScrollView, a
 * ShimmerFrameLayout and four TextViews. inflate creates the tree from a fixed layout resource and
 * sends it to bind. bind checks the children one by one by id and builds the holder only when all
 * sixteen exist. Any gap ends binding with an exception naming the first missing resource, so a
 * partly bound object is never returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.shimmer.ShimmerFrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ShimmerListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final Button thirdButton;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final LinearLayout layoutA;

  @NonNull
  public final LinearLayout layoutB;

  @NonNull
  public final LinearLayout layoutC;

  @NonNull
  public final ListView listView;

  @NonNull
  public final LinearLayout layoutD;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ShimmerFrameLayout shimmerLayout;

  @NonNull
  public final TextView textA;

  @NonNull
  public final TextView textB;

  @NonNull
  public final TextView textC;

  @NonNull
  public final TextView textD;

  @NonNull
  public final LinearLayout layoutE;

  /**
   * The constructor only assigns fields and performs no checks. The non-null guarantee comes from
   * bind, which is the only caller of this private constructor.
   */
  private ShimmerListBinding(@NonNull final RelativeLayout rootView,
      @NonNull final Button firstButton, @NonNull final Button secondButton,
      @NonNull final Button thirdButton, @NonNull final ImageView iconView,
      @NonNull final LinearLayout layoutA, @NonNull final LinearLayout layoutB,
      @NonNull final LinearLayout layoutC, @NonNull final ListView listView,
      @NonNull final LinearLayout layoutD, @NonNull final ScrollView scrollView,
      @NonNull final ShimmerFrameLayout shimmerLayout, @NonNull final TextView textA,
      @NonNull final TextView textB, @NonNull final TextView textC, @NonNull final TextView textD,
      @NonNull final LinearLayout layoutE) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.iconView = iconView;
    this.layoutA = layoutA;
    this.layoutB = layoutB;
    this.layoutC = layoutC;
    this.listView = listView;
    this.layoutD = layoutD;
    this.scrollView = scrollView;
    this.shimmerLayout = shimmerLayout;
    this.textA = textA;
    this.textB = textB;
    this.textC = textC;
    this.textD = textD;
    this.layoutE = layoutE;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerListBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing false defers attachment to addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(2131492991, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerListBinding bind(@NonNull final View rootView) {
    int id;
    // There are sixteen sequential lookups, and a null at any step leaves the labelled block at
    // once, so later ids are not searched. For example, if only 2131296940 is missing, the seven
    // views before it are found and the error names the ListView's resource.
    missingId: {
      id = 2131296464;
      Button firstButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }
      id = 2131296485;
      Button secondButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }
      id = 2131296499;
      Button thirdButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }
      id = 2131296839;
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }
      id = 2131296886;
      LinearLayout layoutA = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutA == null) {
        break missingId;
      }
      id = 2131296895;
      LinearLayout layoutB = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutB == null) {
        break missingId;
      }
      id = 2131296912;
      LinearLayout layoutC = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutC == null) {
        break missingId;
      }
      id = 2131296940;
      ListView listView = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }
      id = 2131296947;
      LinearLayout layoutD = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutD == null) {
        break missingId;
      }
      id = 2131296948;
      ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }
      id = 2131297386;
      // The ShimmerFrameLayout is cast like the framework widgets. A different view type under
      // this id fails with ClassCastException instead of the missing-view message.
      ShimmerFrameLayout shimmerLayout = (ShimmerFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayout == null) {
        break missingId;
      }
      id = 2131297443;
      TextView textA = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textA == null) {
        break missingId;
      }
      id = 2131297478;
      TextView textB = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textB == null) {
        break missingId;
      }
      id = 2131297526;
      TextView textC = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textC == null) {
        break missingId;
      }
      id = 2131297530;
      TextView textD = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textD == null) {
        break missingId;
      }
      id = 2131297574;
      LinearLayout layoutE = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutE == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. The Buttons, LinearLayouts and
      // TextViews share types within each group, so swapping two of them would still compile and
      // bind the wrong fields.
      return new ShimmerListBinding((RelativeLayout) rootView, firstButton, secondButton, thirdButton, iconView, layoutA, layoutB, layoutC, listView, layoutD, scrollView, shimmerLayout, textA, textB, textC, textD, layoutE);
    }
    // This point is reached only through a break. getResourceName turns the stored id into the
    // resource's full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
