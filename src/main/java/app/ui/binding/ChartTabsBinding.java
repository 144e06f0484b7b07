/*
 * Holds typed references to the views of one inflated layout whose root is a ConstraintLayout: a
 * line chart in a frame, three rows, two switches, a seek bar, and a tab strip with a view pager.
 * inflate builds the view tree from a layout resource and hands its root to bind. bind looks up
 * every child by id and calls the private constructor only after all of them are found. If any
 * lookup returns null, bind throws instead of returning a partly filled binding, so every public
 * field of a returned instance is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.tabs.TabLayout;

public final class ChartTabsBinding implements ViewBinding {
  /**
   * Same object the caller passed to bind; kept private and exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout leftPanel;

  @NonNull
  public final FrameLayout chartFrame;

  @NonNull
  public final LineChart lineChart;

  @NonNull
  public final LinearLayout rowOne;

  @NonNull
  public final LinearLayout rowTwo;

  @NonNull
  public final LinearLayout rowThree;

  @NonNull
  public final MaterialSwitch firstSwitch;

  @NonNull
  public final MaterialSwitch secondSwitch;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Reached only from bind after every lookup has succeeded, so it stores the references without
   * checks.
   */
  private ChartTabsBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout leftPanel,
      @NonNull FrameLayout chartFrame, @NonNull LineChart lineChart,
      @NonNull LinearLayout rowOne, @NonNull LinearLayout rowTwo,
      @NonNull LinearLayout rowThree, @NonNull MaterialSwitch firstSwitch,
      @NonNull MaterialSwitch secondSwitch, @NonNull SeekBar seekBar,
      @NonNull TabLayout tabLayout, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.leftPanel = leftPanel;
    this.chartFrame = chartFrame;
    this.lineChart = lineChart;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.rowThree = rowThree;
    this.firstSwitch = firstSwitch;
    this.secondSwitch = secondSwitch;
    this.seekBar = seekBar;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, so callers can use layout methods
   * without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChartTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent with false, so it can build layout params for the root from parent
    // without attaching it. Attaching happens next, and only when asked; then parent must be
    // non-null or addView throws NullPointerException.
    View root = inflater.inflate(2131492927, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartTabsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Each break leaves this block with id still holding the lookup that failed, skips the return
    // and falls through to the throw below. For example, if leftPanel and chartFrame are found but
    // lineChart is null, the message names the third id.
    missingId: {
      id = 2131296591;
      LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      id = 2131296593;
      FrameLayout chartFrame = ViewBindings.findChildViewById(rootView, id);
      if (chartFrame == null) {
        break missingId;
      }

      id = 2131296864;
      LineChart lineChart = ViewBindings.findChildViewById(rootView, id);
      if (lineChart == null) {
        break missingId;
      }

      id = 2131296889;
      LinearLayout rowOne = ViewBindings.findChildViewById(rootView, id);
      if (rowOne == null) {
        break missingId;
      }

      id = 2131296890;
      LinearLayout rowTwo = ViewBindings.findChildViewById(rootView, id);
      if (rowTwo == null) {
        break missingId;
      }

      id = 2131296917;
      LinearLayout rowThree = ViewBindings.findChildViewById(rootView, id);
      if (rowThree == null) {
        break missingId;
      }

      id = 2131297219;
      MaterialSwitch firstSwitch = ViewBindings.findChildViewById(rootView, id);
      if (firstSwitch == null) {
        break missingId;
      }

      id = 2131297221;
      MaterialSwitch secondSwitch = ViewBindings.findChildViewById(rootView, id);
      if (secondSwitch == null) {
        break missingId;
      }

      id = 2131297249;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = 2131297385;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = 2131297589;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Runs only after all eleven child lookups have passed; the cast throws ClassCastException
      // if the root is not a ConstraintLayout.
      return new ChartTabsBinding((ConstraintLayout) rootView, leftPanel, chartFrame, lineChart,
          rowOne, rowTwo, rowThree, firstSwitch, secondSwitch, seekBar, tabLayout, viewPager);
    }
    // Turns the numeric id left by the failed step into its resource name, so the exception text
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
