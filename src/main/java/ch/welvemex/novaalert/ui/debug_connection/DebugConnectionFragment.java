/*
 * Hosts the connection debugging screen: a chart fed by the controller through setData and
 * addDataPoint, a tab pager of detail pages, and a replay mode switched by secondSwitch. In live
 * mode each new point is charted, kept as latestPoint and pushed through the adapter to every page
 * that implements InfoListener. In replay mode live points are dropped, and moving the seek bar
 * picks a stored point by its pixel position and pushes that point instead. The controller exists
 * only from onResume to onPause and the binding only from onCreateView to onDestroyView, and the
 * switch handler and scheduled task check these for null.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import app.ui.binding.ChartTabsBinding;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.alarm.LinksView;
import app.alert3.ConnectivityEvent;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.DebugConnectionController;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;

import connection.NovaAnalytics;

import java.util.List;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

import debug.ChartHelper;

public class DebugConnectionFragment extends BaseFragment implements LinksView {

    private static final Logger2 LOG = LoggerFactory2.getLogger(DebugConnectionFragment.class);

    private ChartTabsBinding binding;
    /**
     * Set in onResume and cleared in onPause, so it is null whenever the fragment is not resumed.
     */
    private DebugConnectionController controller;
    private ChartPagerAdapter pagerAdapter;

    private ChartHelper chartHelper;

    /**
     * Most recent live point, which the scheduled task pushes to the pages.
     */
    private ConnectivityEvent latestPoint;
    private ConnectivityEvent seekPoint;
    /**
     * Pixel x of the seek bar thumb, shared by the seek listener, the switch handler and the
     * marker row.
     */
    private int seekPosition = 0;

    @Override
    protected BackgroundServiceController getServiceController() {
        return controller;
    }

    @Override
    public void setData(List points) {
        // Chart errors are logged and swallowed so the caller is not interrupted.
        try {
            chartHelper.setData(points);
        } catch (Throwable e) {
            LOG.error("Error setting data " + e);
        }
    }

    @Override
    public void addDataPoint(ConnectivityEvent point) {
        try {
            // While replay mode is on, live points are dropped completely: they are neither
            // charted nor stored as latestPoint.
            if (!binding.secondSwitch.isChecked()) {
                chartHelper.add(point);
                latestPoint = point;
                updateChart(point, binding.secondSwitch.isChecked());
            }

        } catch (Throwable e) {
            LOG.error("Unexpected Error while adding Data Point: " + e);
            e.printStackTrace();
        }
    }

    private void updateChart(ConnectivityEvent point, boolean disableAutoScroll) {
        try {
            // Auto-scroll is on only in live mode; replay turns it off.
            chartHelper.setAutoScroll(!disableAutoScroll);
            pagerAdapter.dispatchChartData(point);

        } catch (Throwable e) {
            LOG.error("Unexpected Error while refreshing chart: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Pager adapter over a fixed array of (title, fragment) pairs. The same array is used to reach
     * the pages when dispatching data.
     */
    public static class ChartPagerAdapter extends FragmentPagerAdapter {

        private final Pair[] pages;

        ChartPagerAdapter(FragmentManager manager, Pair... pages) {
            super(manager);
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) pages[position].first;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return (Fragment) pages[position].second;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // super returns the fragment the FragmentManager already holds when there is one, for
            // example after recreation, and calls getItem only otherwise. The pair is updated to
            // that instance so dispatchChartData reaches the fragment actually shown.
            Object item = super.instantiateItem(container, position);
            pages[position] = Pair.create(pages[position].first, item);
            return item;
        }

        public void dispatchChartData(ConnectivityEvent data) {

            // Pages that do not implement InfoListener are skipped.
            for (Pair page : pages) {
                if (page.second instanceof InfoListener) {
                    InfoListener fragment = (InfoListener) page.second;
                    fragment.onInfoChanged(data);
                }
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        try {
            binding = ChartTabsBinding.inflate(inflater, container, false);

            // Records one analytics count each time this view is created.
            NovaAnalytics.trackCountable("Connection-debugging");

            chartHelper = new ChartHelper(binding.lineChart, getActivity(), appConfig.getConnectionDebugHistory());

            ConnectionDetailsFragment detailsFragment = new ConnectionDetailsFragment();
            // Both wifi pages use the same class and differ only in the frequency bounds in their
            // arguments, paired with the "Wifi 2.4" and "Wifi 5" tab titles.
            Fragment wifiFragment24 = new DebugConnectionFragment2();
            Bundle wifiBundle24 = new Bundle();
            wifiBundle24.putInt("LOWEST_FREQUENCY", 2412);
            wifiBundle24.putInt("HIGHEST_FREQUENCY", 2484);
            wifiFragment24.setArguments(wifiBundle24);

            Fragment wifiFragment5 = new DebugConnectionFragment2();
            Bundle wifiBundle5 = new Bundle();
            wifiBundle5.putInt("LOWEST_FREQUENCY", 5150);
            wifiBundle5.putInt("HIGHEST_FREQUENCY", 5875);
            wifiFragment5.setArguments(wifiBundle5);

            NetworkDetailFragment detailFragment = new NetworkDetailFragment();
            ScanResultFragment scanFragment = new ScanResultFragment();


            binding.rowThree.setOrientation(LinearLayout.HORIZONTAL);
            FragmentManager fragmentManager = getChildFragmentManager();

            // With proactive handover enabled, a sixth tab shows ConnectionStateFragment;
            // otherwise the same five pages appear in the same order.
            if (appConfig.isProactiveHandoverEnabled()) {
                ConnectionStateFragment stateFragment = new ConnectionStateFragment();
                pagerAdapter = new ChartPagerAdapter(fragmentManager,
                        Pair.create(stringResources.connectionDetailsTitle(), detailsFragment),
                        Pair.create("Wifi 2.4", wifiFragment24),
                        Pair.create("Wifi 5", wifiFragment5),
                        Pair.create(stringResources.scanResultsTitle(), scanFragment),
                        Pair.create(stringResources.networkDetailsTitle(), detailFragment),
                        Pair.create(stringResources.connectionStateTitle(), stateFragment)
                );
            } else {
                pagerAdapter = new ChartPagerAdapter(fragmentManager,
                        Pair.create(stringResources.connectionDetailsTitle(), detailsFragment),
                        Pair.create("Wifi 2.4", wifiFragment24),
                        Pair.create("Wifi 5", wifiFragment5),
                        Pair.create(stringResources.scanResultsTitle(), scanFragment),
                        Pair.create(stringResources.networkDetailsTitle(), detailFragment)
                );
            }


            binding.viewPager.setAdapter(pagerAdapter);
            binding.tabLayout.setupWithViewPager(binding.viewPager);
            binding.tabLayout.setSelectedTabIndicatorColor(getColorCompat(R.color.successStyle));

            // Pixel position of the seek bar thumb, used to place the marker row.
            int maxPosition = binding.seekBar.getWidth() - binding.seekBar.getPaddingLeft() - binding.seekBar.getPaddingRight();
            // Example: a width of 1000 with padding of 20 on each side leaves 960 usable pixels,
            // so progress 50 of max 100 puts the thumb at 20 + 960*50/100 = 500. Multiplying
            // before dividing keeps the integer result precise.
            seekPosition = binding.seekBar.getPaddingLeft() + maxPosition * binding.seekBar.getProgress() / binding.seekBar.getMax();
            binding.rowTwo.setX(seekPosition);

            binding.seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.debug_time_slider));
            // The bar is transparent but still laid out, so the thumb position can still be
            // computed; it fades in when replay starts.
            binding.seekBar.setAlpha(0);

            binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Recomputed on every change, whether from the user or from setProgress, so
                    // the marker row follows the thumb.
                    int maxPosition = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
                    seekPosition = seekBar.getPaddingLeft() + maxPosition * seekBar.getProgress() / seekBar.getMax();
                    binding.rowTwo.setX(seekPosition);

                    // Only replay mode turns the position into a chart point; in live mode just
                    // the marker moves.
                    if (binding.secondSwitch.isChecked()) {

                        seekPoint = chartHelper.pointAt(seekPosition);
                        updateChart(seekPoint, binding.secondSwitch.isChecked());
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }


            });


            binding.secondSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (binding.secondSwitch.isChecked()) {
                        // Replay needs stored points; with none the handler returns without
                        // showing the bar.
                        if ((chartHelper.getData() == null) || (chartHelper.getData().size() == 0)) {
                            return;
                        }
                        chartHelper.reset();
                        // Picks the stored point under the current thumb position and pushes it
                        // with auto-scroll off.
                        ConnectivityEvent point = chartHelper.pointAt(seekPosition);

                        updateChart(point, true);
                        binding.rowTwo.setVisibility(View.VISIBLE);
                        binding.seekBar.setAlpha(0f);
                        binding.seekBar.animate().alpha(1f);
                        // Moves the thumb to the end. If this changes the progress,
                        // onProgressChanged recomputes seekPosition and pushes the point there.
                        binding.seekBar.setProgress(binding.seekBar.getMax());

                    } else {
                        // Leaving replay clears the chart, hides the marker and bar, and asks the
                        // controller, when one exists, to update the debug info.
                        chartHelper.clear();
                        binding.rowTwo.setVisibility(View.INVISIBLE);
                        binding.seekBar.animate().alpha(0f);
                        if (controller != null) {
                            controller.updateDebugInfo();
                        }
                    }
                }
            });

            // After one second, pushes latestPoint to the pages unless the view is gone or replay
            // is on. latestPoint may still be null, which the shown listeners ignore.
            scheduleTask(1000, new Runnable() {
                @Override
                public void run() {
                    if ((binding != null) && (!binding.secondSwitch.isChecked())) {
                        updateChart(latestPoint, binding.secondSwitch.isChecked());
                    }
                }
            });

            binding.firstSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Checked collapses rowOne; unchecked expands it.
                    slideVisibility(binding.rowOne, !isChecked);
                }
            });


            return binding.getRoot();
        } catch (Throwable ex) {
            // Any failure while building the view is logged and null is returned, so the fragment
            // shows no view.
            String msg = ex.toString();
            LOG.error("Exception onCreateView" + msg);
        }
        return null;
    }

    // Animates the height of the view open or closed.
    public static void slideVisibility(final View v, final boolean visible) {

        // Measures the view's natural height, capped at the parent's measured height, so v must
        // have a View parent.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(((View) (v.getParent())).getMeasuredHeight(), View.MeasureSpec.AT_MOST));

        final int targetHeight = v.getMeasuredHeight();

        // In both directions the height starts at 0 with the view visible, and the first animation
        // frame then sets the real height.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height scales with interpolated time; for a 300-pixel target, time 0.5 gives
                // 150.
                int newHeight = (int) (targetHeight * interpolatedTime);
                v.getLayoutParams().height = newHeight;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (!visible) {
            // When hiding, input t is mapped to |t-1| so the height runs from full down to 0. For
            // a 300-pixel target, input 0.25 gives 225 pixels.
            a.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    return Math.abs(input - 1);
                }
            });
        }

        a.setDuration(200);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (visible) {
                    v.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A hidden view ends INVISIBLE at zero height.
                if (!visible) {
                    v.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(a);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropped on pause; the switch handler checks it for null before use.
        controller = null;
    }


    @Override
    public void onResume() {
        try {
            // Created before super.onResume() so getServiceController() already returns it while
            // the base class resumes. If this throws, the error is logged and super.onResume() is
            // skipped.
            controller = (DebugConnectionController) createController(DebugConnectionController.class, LinksView.class, this);
            super.onResume();
        } catch (Throwable ex) {
            LOG.error("Error in onResume: " + ex);
        }
    }

}
