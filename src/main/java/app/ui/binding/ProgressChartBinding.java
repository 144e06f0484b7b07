/*
 * Builds a typed view holder for a layout with a LinearLayout root. The children include a
 * LineChart, a ComposeView, a ProgressBar, a ScrollView, and several text, button and layout
 * views. inflate creates the tree from a fixed layout resource and calls bind. bind resolves ten
 * children by id in order and fills one more field from the root itself rather than by lookup. It
 * constructs the holder only when every lookup succeeds, otherwise it throws naming the first
 * missing resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;

import com.github.mikephil.charting.charts.LineChart;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProgressChartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LineChart chartView;

  @NonNull
  public final LinearLayout bodyLayout;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  private ProgressChartBinding(@NonNull final LinearLayout rootView,
      @NonNull final Button actionButton, @NonNull final ImageView iconView,
      @NonNull final LinearLayout headerLayout, @NonNull final LineChart chartView,
      @NonNull final LinearLayout bodyLayout, @NonNull final LinearLayout footerLayout,
      @NonNull final ComposeView composeView, @NonNull final ProgressBar progressBar,
      @NonNull final ScrollView scrollView, @NonNull final TextView titleView,
      @NonNull final TextView subtitleView) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.iconView = iconView;
    this.headerLayout = headerLayout;
    this.chartView = chartView;
    this.bodyLayout = bodyLayout;
    this.footerLayout = footerLayout;
    this.composeView = composeView;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressChartBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The tree is inflated detached so that bind always receives the new root. The explicit
    // addView then requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(2131492978, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressChartBinding bind(@NonNull final View rootView) {
    int id;
    // Each successful lookup is kept only in a local variable. A break at any point discards the
    // views found so far and falls through to the throw.
    missingId: {
      id = 2131296471;
      Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }
      id = 2131296854;
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }
      id = 2131296860;
      LinearLayout headerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }
      id = 2131296865;
      LineChart chartView = (LineChart) ViewBindings.findChildViewById(rootView, id);
      if (chartView == null) {
        break missingId;
      }
      id = 2131296931;
      LinearLayout bodyLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }
      // the root view itself serves as this layout
      LinearLayout footerLayout = (LinearLayout) rootView;
      // By this point footerLayout is the root itself, taken by cast because the id lookup never
      // matches the root. A root of another type has therefore already thrown ClassCastException
      // before the remaining lookups run.
      id = 2131296942;
      ComposeView composeView = (ComposeView) ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }
      id = 2131297119;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      id = 2131297228;
      ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }
      id = 2131297511;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }
      id = 2131297530;
      TextView subtitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      // The same view is passed as both the root and footerLayout, so getRoot() and footerLayout
      // return one object.
      return new ProgressChartBinding(footerLayout, actionButton, iconView, headerLayout, chartView, bodyLayout, footerLayout, composeView, progressBar, scrollView, titleView, subtitleView);
    }
    // id holds whichever of the ten lookups returned null first. For example, a missing 2131297119
    // is reported only after the compose view was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
