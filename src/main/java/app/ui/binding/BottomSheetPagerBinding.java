/*
 * Gives typed access to a bottom sheet rooted in a CoordinatorLayout with eleven required
 * children, among them a drag handle, a ViewPager2, a ComposeView and two buttons. inflate creates
 * the view tree and hands its root to bind. bind resolves the children in ascending ID order and
 * stops at the first one absent, throwing with its resource name. A returned instance has every
 * field set, and getRoot returns the same CoordinatorLayout that bind was given.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

public final class BottomSheetPagerBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final LinearLayout tabsLayout;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final BottomSheetDragHandleView dragHandle;

  @NonNull
  public final Button confirmButton;

  /**
   * Parameters come in bind's lookup order, not field order; each is stored by name, so reordering
   * the fields is harmless, but reordering parameters must be matched in the call at the end of
   * bind.
   */
  private BottomSheetPagerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button cancelButton, @NonNull Button confirmButton,
      @NonNull BottomSheetDragHandleView dragHandle, @NonNull ComposeView composeView,
      @NonNull LinearLayout headerLayout, @NonNull ViewPager2 viewPager,
      @NonNull LinearLayout tabsLayout, @NonNull LinearLayout footerLayout,
      @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull TextView hintText) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.headerLayout = headerLayout;
    this.viewPager = viewPager;
    this.cancelButton = cancelButton;
    this.tabsLayout = tabsLayout;
    this.footerLayout = footerLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.hintText = hintText;
    this.dragHandle = dragHandle;
    this.confirmButton = confirmButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then calling addView ends with the same tree as attaching, but bind
    // always receives the inflated root, since inflating with attach true would return the parent
    // instead.
    View root = inflater.inflate(2131492956, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetPagerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Every failed lookup breaks to the single error path below, where id still holds the failing
    // ID; if dragHandle is missing, the cancel and confirm buttons have already been found and the
    // remaining eight children are not searched.
    missingId: {
      id = 2131296457;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = 2131296467;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = 2131296676;
      BottomSheetDragHandleView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = 2131296703;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = 2131296879;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131297065;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = 2131297307;
      // tabsLayout's ID is also bound by ChatScreenBinding as bottomBar; each bind searches only
      // below its own root, so the two bindings do not conflict.
      LinearLayout tabsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabsLayout == null) {
        break missingId;
      }

      id = 2131297343;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // The three TextView lookups use consecutive IDs of one type; pairing a field with a
      // neighbour's ID would still compile and put text in the wrong view.
      id = 2131297512;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131297513;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131297514;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      return new BottomSheetPagerBinding((CoordinatorLayout) rootView, cancelButton, confirmButton,
          dragHandle, composeView, headerLayout, viewPager, tabsLayout, footerLayout, titleText,
          subtitleText, hintText);
    }
    // getResourceName yields the package:type/entry form of the failed ID, so the message shows
    // the view's name as written in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
