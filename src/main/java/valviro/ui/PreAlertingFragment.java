package valviro.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import kotlin.Unit;

import app.biometric.AuthCallback;
import app.biometric.BiometricAuth;
import app.biometric.BiometricAuth.AuthAction;
import app.diagnostics.Timing2;
import app.diagnostics.Timing2.TimingTaskHandle;
import app.diagnostics.UITrack;
import app.braderel.SupervisionTask.TimedSupervision;
import app.braderel.SupervisionTask.TimedSupervision.TimerListener;
import app.movement2.MovementDetector.DetectionState;
import app.ui.binding.ProgressChartBinding;

import ch.welvemex.novaalert.R;

/**
 * Pre-alert screen for a timed supervision. It shows the countdown, an optional movement chart and
 * arrow, and lets the user end it through the action button.
 */
public class PreAlertingFragment extends ChartFragment {

    private ProgressChartBinding binding;
    private ValviroEndPresenter callback;

    private TimedSupervision session;
    private TimingTaskHandle timer;

    /**
     * Must be called before the view is created. Without a session, onCreateView reports missing
     * state and shows the bare layout.
     */
    public void setSessionAndCallback(TimedSupervision session, ValviroEndPresenter callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ProgressChartBinding.inflate(inflater, container, false);

        if (session == null) {
            if (callback != null) { callback.onMissingState(); }
            return binding.getRoot();
        }

        // Initialize the chart.
        if (session.isPending()) {
            binding.chartView.setVisibility(View.VISIBLE);
            // The chart exists only while the session is pending. The 250 ms chart refresh below
            // is scheduled under the same condition, so dataSet is set whenever updateChart runs.
            dataSet = setupLineChart(binding.chartView,
                    getColorCompat(hasFlag(32) ? R.color.silentPreAlertingPrimary : R.color.preAlertingPrimary),
                    getColorCompat(hasFlag(32) ? R.color.silentPreAlertingBackground : R.color.preAlertingBackground));
        } else {
            binding.chartView.setVisibility(View.GONE);
        }

        // Paint the action button.
        TlsState.INSTANCE.bindButton(binding.composeView, this::onCancelRequested);

        // CrashSafety: Check if the session checks for movement activity before updating the arrows.
        if (session.isActive()) {
            binding.iconView.setVisibility(View.VISIBLE);
            // Every 250 ms the arrow is rotated by the average acceleration, offset by 90 degrees.
            scheduleTask(250, new Runnable() {
                @Override
                public void run() {

                    // CrashSafety: Exit if the view is destroyed (in a different thread).
                    if (binding == null) { return; }

                    // CrashSafety: The alert may have been cancelled in a different thread.
                    DetectionState sample = session.getListener();
                    if (sample == null) { return; }

                    // Rotate to indicate detected movement.
                    if (sample.isManDown()) {
                        binding.iconView.setRotation(sample.getAverageAcceleration() + 90f);
                    } else {
                        binding.iconView.setRotation(sample.getAverageAcceleration() + 90f);
                    }
                }
            });
        }

        // Only periodically update the chart if it is present in the view.
        if (session.isPending()) {
            scheduleTask(250, new Runnable() {
                @Override
                public void run() {

                    // CrashSafety: Exit if the view is destroyed (in a different thread).
                    if (binding == null) { return; }

                    // CrashSafety: The alert may have been cancelled in a different thread.
                    DetectionState sample = session.getListener();
                    if (sample == null) { return; }

                    // Update the chart periodically.
                    updateChart(binding.chartView, sample);
                }
            });
        } else {
            binding.chartView.setVisibility(View.GONE);
        }

        // Flag 32 selects the silent variant and takes precedence. The other flags are only
        // checked when it is absent.
        if (hasFlag(32)) {

            // Show the silent alarm text.
            binding.subtitleView.setText("+ " + getResources().getString(R.string.valviroStartActivated));

            // Apply silent colors if necessary.
            binding.scrollView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.silentPreAlertingBackground));
            binding.titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.silentPreAlertingTitle));

        } else {

            // Apply default colors.
            binding.scrollView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.preAlertingScreenBackground));
            binding.titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.preAlertingText));

            // Flags are checked in this order, so only the first match sets the subtitle. A value
            // holding 4 and 2 shows the text for 4. With none of them, the subtitle keeps its
            // layout text.
            if (hasFlag(4)) {
                binding.subtitleView.setText("+ " + getString(R.string.status) + " " + getString(R.string.menuWorkGroups));
            } else if (hasFlag(8)) {
                binding.subtitleView.setText("+ " + getString(R.string.status) + " " + getString(R.string.lifeCheck));
            } else if (hasFlag(2)) {
                binding.subtitleView.setText("+ " + getString(R.string.status) + " " + getString(R.string.menuFallDetection));
            } else if (hasFlag(1)) {
                binding.subtitleView.setText("+ " + getString(R.string.status) + " " + getString(R.string.menuMovementDetection));
            } else if (hasFlag(16)) {
                binding.subtitleView.setText("+ " + getString(R.string.status) + " " + getString(R.string.valviroOverride));
            }
        }

        // Set an on click listener for the end button.
        binding.actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Log the user action.
                UITrack.logUserAction("ValviroPreAlerting.endButton");

                // Do not authenticate if the alarm is not silent.
                if (!hasFlag(32)) {
                    // Outside the silent variant, the alert is started directly without
                    // authentication.
                    callback.onAlertStarted();
                    return;
                }

                // Authenticate using biometrics or a pin.
                BiometricAuth.authenticateFromFragment(AuthAction.ValviRoConfirmLifeCheck, PreAlertingFragment.this, appConfig, false, new AuthCallback() {

                    private void proceed() {
                        callback.onAlertStarted();
                    }

                    @Override
                    public void onSuccess(boolean forCertificateAccess) {
                        // Success is posted to the handler before the presenter is called. A
                        // failed or cancelled authentication leaves the screen unchanged.
                        handler.post(this::proceed);
                    }

                    @Override
                    public void onFailure(boolean forCertificateAccess) {
                        // Not handled.
                    }
                });

            }
        });

        // Schedule an update of the text every second as the counter may need to be changed to seconds.
        scheduleTask(1000, new Runnable() {
            @Override
            public void run() {
                // The 1 s timer only posts. The views are touched from the handler, and the
                // binding check runs there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // CrashSafety: Exit if the view is destroyed (in a different thread).
                        if (binding == null) { return; }

                        if (hasFlag(32)) {
                            // Texts are rebuilt from the remaining time on every tick, so their
                            // wording can change as the time runs down.
                            binding.actionButton.setText(stringResources.getSilentEndButtonText(session.getRemaining()));
                            binding.titleView.setText(stringResources.getPreAlertingTitle(session.getRemaining()));
                        } else {
                            binding.actionButton.setText(stringResources.getEndButtonText(session.getRemaining()));
                            binding.titleView.setText(stringResources.getPreAlertingTitle(session.getRemaining()));
                        }
                    }
                });
            }
        });

        // Set the callback if the timer expires and send starts.
        session.setListener(new TimerListener() {

            private void hideHeader() {

                // CrashSafety: Exit if the view is destroyed (in a different thread).
                if (binding == null) { return; }

                binding.headerLayout.setVisibility(View.GONE);
            }

            private void showHeader() {

                // CrashSafety: Exit if the view is destroyed (in a different thread).
                if (binding == null) { return; }

                binding.headerLayout.setVisibility(View.VISIBLE);
            }

            private void updateProgress(long started, int duration) {

                // CrashSafety: Exit if the view is destroyed (in a different thread).
                if (binding == null) { return; }

                // Calculate the progress percentage.
                long currentTime = Timing2.currentTimeMillis();
                // Percentage of the duration elapsed since started, truncated. Started 0, duration
                // 10000 ms and now 2500 gives 25. Values above 100 occur once the duration has
                // passed.
                int progress = (int) (((float) (currentTime - started)) / duration * 100);

                // Set the value on the progress view.
                binding.progressBar.setProgress(progress);
            }

            private void postProgress(long started, int duration) {
                handler.post(() -> updateProgress(started, duration));
            }

            @Override
            public void onStart() {

                // Prevent multiple timers from scheduling if a new timer starts (with a different duration).
                if (timer != null) {
                    // A new timer cycle replaces the previous progress timer. The header is hidden
                    // and the old repeating task is cancelled, so two timers never drive the same
                    // bar.
                    handler.post(this::hideHeader);
                    timer.cancel();
                }
            }

            @Override
            public void onTick(int duration, long started) {
                handler.post(this::showHeader);
                // Progress is refreshed every 100 ms from this tick's start time and duration. The
                // handle is kept so onStart and onDestroyView can cancel it.
                timer = Timing2.runRepeatingNow(100, () -> postProgress(started, duration), true);

            }
        });

        // Subtitle text may be too long and should therefore scroll.
        binding.subtitleView.setSelected(true);
        // A marquee only scrolls while the view is selected and single line, so these three calls
        // belong together.
        binding.subtitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        binding.subtitleView.setSingleLine(true);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Once the view is gone, the session listener is removed and the progress timer cancelled,
        // so neither posts more view work for this fragment.
        super.onDestroyView();

        // Disable the listener.
        if (session != null) { session.setListener(null); }

        // Stop the timer.
        if (timer != null) { timer.cancel(); }

        binding = null;
    }

    /**
     * Returns Unit to fit the Kotlin function type passed to bindButton. The value returned is
     * null.
     */
    private Unit onCancelRequested() {
        callback.onLockoutStarted();
        return null;
    }

    /**
     * True only if every bit of flag is set in the session's getElapsed value. For example, 36
     * holds flags 32 and 4 but not 8.
     */
    public boolean hasFlag(int flag) {
        return (session.getElapsed() & flag) == flag;
    }
}
