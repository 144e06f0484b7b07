/*
 * Holds typed references to the eight required children of a layout with a LinearLayout root. The
 * children mix classic widgets with a LineChart, a ComposeView and a ScrollView. inflate creates
 * the tree from a fixed layout resource and passes it to bind. bind looks up each child by id in
 * sequence and builds the holder only when all eight are present, otherwise it throws with the
 * name of the missing resource. Every reference is final, so one instance stays tied to one
 * inflated tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;

import com.github.mikephil.charting.charts.LineChart;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LineChartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final LineChart chartView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ScrollView scrollView;

  private LineChartBinding(@NonNull final LinearLayout rootView, @NonNull final Button actionButton,
      @NonNull final ImageView iconView, @NonNull final LineChart chartView,
      @NonNull final LinearLayout contentLayout, @NonNull final LinearLayout footerLayout,
      @NonNull final ComposeView composeView, @NonNull final TextView titleView,
      @NonNull final ScrollView scrollView) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.iconView = iconView;
    this.chartView = chartView;
    this.contentLayout = contentLayout;
    this.footerLayout = footerLayout;
    this.composeView = composeView;
    this.titleView = titleView;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LineChartBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, while parent still informs the
    // layout params. addView below attaches the root only when asked.
    View root = inflater.inflate(2131492976, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LineChartBinding bind(@NonNull final View rootView) {
    int id;
    // ViewBindings.findChildViewById searches the root's children and their descendants but not
    // the root itself. Every id here must therefore belong to a view nested inside it.
    missingId: {
      id = 2131296497;
      Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }
      id = 2131296818;
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }
      id = 2131296865;
      // The cast assumes the view with this id is a LineChart. Any other widget under the same id
      // raises ClassCastException rather than the missing-view error.
      LineChart chartView = (LineChart) ViewBindings.findChildViewById(rootView, id);
      if (chartView == null) {
        break missingId;
      }
      id = 2131296904;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }
      id = 2131296926;
      LinearLayout footerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }
      id = 2131296941;
      ComposeView composeView = (ComposeView) ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }
      id = 2131297458;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }
      id = 2131297568;
      ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      return new LineChartBinding((LinearLayout) rootView, actionButton, iconView, chartView, contentLayout, footerLayout, composeView, titleView, scrollView);
    }
    // This point is reached only through a break, and id names the first view not found. For
    // example, it is 2131296865 if the chart is absent while the button and icon exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
