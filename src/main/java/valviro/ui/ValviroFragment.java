/*
 * Shows one supervision on screen and routes the user's actions back into it. onCreateView
 * inflates the layout, schedules a title task and a bearing task, and registers a state callback.
 * All of these redraw through updateStatusViews, which picks chart and background colours from the
 * state flags and the alarmShown latch. Actions from the compose view reach handleAction. Most of
 * them go through a biometric or confirmation prompt, then change the state asynchronously and
 * refresh the button bar. unsupervisedPending and manualPositionRequested carry the
 * manual-position detour across a screen change, and onResume resumes it.
 */
package valviro.ui;

import ch.welvemex.novaalert.R;
import app.biometric.AuthCallback;
import app.biometric.BiometricAuth;
import app.diagnostics.AsyncRunner;
import app.diagnostics.UITrack;
import app.valviro.ValviroActions;
import app.braderel.SupervisionTask.ManagedSupervision;
import app.media.ResultFuture;
import app.movement2.MovementDetector.DetectionState;
import app.ui.binding.LineChartBinding;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Unit;

public class ValviroFragment extends ChartFragment {

    /**
     * Supplies the entered pin and is passed to state.update and state.setReading. It also
     * receives the missing-state and lockout notices.
     */
    private ValviroEndPresenter host;
    /**
     * Built in initialize from the same state, so it stays null until then; refreshUi checks for
     * that.
     */
    private ValviroActions actions;

    /**
     * Set in onCreateView and cleared in onDestroyView; scheduled tasks and updateStatusViews
     * return early while it is null.
     */
    private LineChartBinding binding;

    private ManagedSupervision state;

    /**
     * Latches true the first time the locked state reports a duration of 0 or less, and nothing in
     * this class resets it. From then on, updateStatusViews uses the deactivated colours.
     */
    private boolean alarmShown;

    /**
     * True while entry to the unsupervised area waits for a manual position; onResume retries the
     * entry.
     */
    private boolean unsupervisedPending;
    /**
     * True from showing the position screen until the next onResume.
     */
    private boolean manualPositionRequested;

    public ValviroFragment() {
        super();
        manualPositionRequested = false;
        unsupervisedPending = false;
        alarmShown = false;
    }

    /**
     * Must run before onCreateView; otherwise state is null and the view reports onMissingState.
     */
    public void initialize(ManagedSupervision state, ValviroEndPresenter host) {
        this.host = host;
        this.state = state;
        this.actions = new ValviroActions(state);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated before the null check, so a root view is returned even when no state was
        // supplied.
        binding = LineChartBinding.inflate(inflater, container, false);

        if (state == null) {
            if (host != null) host.onMissingState();
            return binding.getRoot();
        }

        // A marquee-ellipsized TextView only scrolls while it is selected.
        binding.titleView.setSelected(true);
        binding.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        binding.titleView.setSingleLine(true );

        // Both flags are captured once here, so the title task shows the ready and running
        // indicators from the values at view creation, not the current ones.
        final boolean locked = this.state.isReady();
        final boolean running = this.state.isRunning();

        scheduleTask(1000, new Runnable() {
            @Override
            public void run() {
                // The task can run after onDestroyView has cleared the binding.
                if (binding == null) return;

                // The title is built as a chain of "+ " parts. For example, an enabled, silenced
                // state that is not done gives "+ " followed by the suspension text, while a
                // disabled one is prefixed with the not-ready text.
                String text = "";
                if (!state.isEnabled()) {
                    text = getString(R.string.alert_not_ready);
                }

                // The combined case must be tested first, because each later branch checks only
                // one flag.
                if (state.isSilenced() && state.isDone()) {
                    text += "+ " + getString(R.string.alert_suspension_active) + " + " + getString(R.string.alert_unsupervised);
                } else if (state.isSilenced()) {
                    text += "+ " + getString(R.string.alert_suspension_active);
                } else if (state.isDone()) {
                    text += "+ " + getString(R.string.alert_unsupervised);
                } else if (state.isLocked() && state.getDuration() <= 0) {
                    text += "+ " + getString(R.string.alert_lockout_active);
                } else {
                    text += "+ " + getString(R.string.alert_active);
                }

                // The location is appended only when armed or finished and getWorkerLocation
                // returns non-null.
                if (state.isArmed() || state.isFinished()) {
                    String pos = getWorkerLocation();
                    if (pos != null) { text += " + " + getResources().getString(R.string.label_location) + " " + pos; }
                }

                // setText is called only when the content differs.
                if (!text.equals(binding.titleView.getText())) {
                    binding.titleView.setText(text);
                }

                // Both branches refresh the buttons. The locked branch also redraws the status
                // views once, when the latch first trips.
                if (state.isLocked()) {
                    actions.updateButtons();
                    if (state.getDuration() <= 0 && !alarmShown) {
                        alarmShown = true;
                        updateStatusViews();
                    }
                }  else {
                    actions.updateButtons();
                }

                if (running) {
                    actions.showRunningIndicator();
                }

                if (locked) {
                    actions.showReadyIndicator();
                }
            }
        });

        final boolean onRoute = state.isVisible();
        // On a route or when paused, the stop button is hidden and no click listener is ever
        // attached.
        if (onRoute || state.isPaused()) {
            // Hiding contentLayout as well removes the content area along with the button.
            binding.actionButton.setVisibility(View.GONE);
            binding.contentLayout.setVisibility(View.GONE);
        } else {
            binding.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    UITrack.logUserAction("ValviroInService.stop");
                    // Passing false selects the stop authentication prompt and the stop
                    // confirmation.
                    toggleValviro(false);
                }
            });
        }

        // The bearing task is scheduled only if the state was active or pending when the view was
        // created.
        if (state.isActive() || state.isPending()) {
            scheduleTask(250, new Runnable() {
                @Override
                public void run() {
                    updateBearing();
                }
            });
        }

        // Paints the initial colours and chart before any callback arrives.
        updateStatusViews();

        // The success flag is ignored. Each result redraws through AsyncRunner, and only while
        // canInteract holds.
        state.setCallback(new ManagedSupervision.ManagedCallback() {
            @Override
            public void onResult(boolean success) {
                AsyncRunner.runAsync("connection state changed", new Runnable() {
                    @Override
                    public void run() {
                        if (canInteract()) {
                            updateStatusViews();
                        }
                    }
                });
            }
        });

        // Needs both binding and actions to be set, so it comes last.
        bindActions();

        return binding.getRoot();
    }

    /**
     * Shows the chart only while pending. Colours come from one rule for both chart and
     * background: enabled and not alarmed uses the active palette when done or silenced, otherwise
     * the idle palette; anything else uses the deactivated palette. For example, enabled, not
     * alarmed and silenced gives the active accent and primary colours. dataSet is reassigned on
     * each pending redraw.
     */
    private void updateStatusViews() {
        if (binding == null) return;

        final boolean active = state.isDone() || state.isSilenced();

        if (state.isPending()) {
            binding.chartView.setVisibility(View.VISIBLE);
            if (state.isEnabled() && !alarmShown) {
                if (active) {
                    dataSet = setupLineChart(binding.chartView, getColorCompat(R.color.style_active_accent_color), getColorCompat(R.color.style_active_primary_color));
                } else {
                    dataSet = setupLineChart(binding.chartView, getColorCompat(R.color.style_idle_accent_color), getColorCompat(R.color.style_idle_primary_color));
                }
            } else {
                dataSet = setupLineChart(binding.chartView, getColorCompat(R.color.style_deactivated_accent_color), getColorCompat(R.color.style_deactivated_primary_color));
            }
        } else {
            binding.chartView.setVisibility(View.GONE);
        }

        if (state.isEnabled() && !alarmShown) {
            if (active)  {
                binding.scrollView.setBackgroundColor(getColorCompat(R.color.style_active_primary_color));
            } else {
                binding.scrollView.setBackgroundColor(getColorCompat(R.color.style_idle_primary_color));
            }
        } else {
            binding.scrollView.setBackgroundColor(getColorCompat(R.color.style_deactivated_primary_color));
        }
    }

    @Nullable
    protected String getWorkerLocation() {
        // Returns null when position info is disabled; otherwise the host's entered pin wins over
        // the default position text.
        if (!appConfig.isPositionInfoEnabled()) return null;

        String pos = host.getEnteredPin();
        if (pos != null) {
            return pos;
        } else {
            return stringResources.getPositionText();
        }
    }

    /**
     * Works in two passes when the config demands a manual location before the unsupervised area.
     * In the first pass (not done, not connected, nothing pending), it sets both flags, opens the
     * position screen and stops. onResume then calls it again with the pending flag set, which
     * clears that flag. If the state is still not connected, it only shows the position text;
     * otherwise it falls through to the asynchronous start. When the state is already done or
     * connected, it starts directly.
     */
    protected void startUnsupervisedArea() {
        UITrack.logUserAction("ValviroInService.unsupervisedArea");
        if (!state.isDone() && appConfig.containsManualLocation("BEFORE_UNSUPERVISED") && !unsupervisedPending && !state.isConnected()) {
            // Ask for a manual position first; the area is entered again from onResume
            UITrack.logUserAction("ValviroInService.manualPosition.unsupervised");
            manualPositionRequested = true;
            unsupervisedPending = true;
            showScreen(R.id.fragment_request_position);
            return;
        }
        unsupervisedPending = false;

        if (!state.isDone() && appConfig.containsManualLocation("BEFORE_UNSUPERVISED") && !state.isConnected()) {
            showMessage(stringResources.getPositionText());
            return;
        }

        // setReading, the redraw and the button refresh all run in the same async task, in that
        // order.
        AsyncRunner.runAsync("Async start UnsupervisedArea", new Runnable() {
            @Override
            public void run() {
                state.setReading(host);
                updateStatusViews();
                refreshUi();
            }
        });
    }

    public boolean isManualPositionRequested() {
        return manualPositionRequested;
    }

    /**
     * restart true selects the restart prompt and confirmation, and false the stop ones;
     * state.update receives the same flag. A biometric success updates at once, while any other
     * success first needs the confirm dialog. Declining the dialog or failing authentication
     * leaves the state unchanged.
     */
    private void toggleValviro(final boolean restart) {
        final BiometricAuth.AuthAction action;
        if (restart) {
            action = BiometricAuth.AuthAction.ValviRoRestart;
        } else {
            action = BiometricAuth.AuthAction.ValviRoStop;
        }
        BiometricAuth.authenticateFromFragment(action, this, appConfig, false, new AuthCallback() {

            private void updateState(final boolean active) {
                state.update(host, active);
            }

            @Override
            public void onSuccess(boolean biometric) {
                if (biometric) {
                    AsyncRunner.runAsync("Async stop Valviro", () -> updateState(restart));
                } else {
                    showConfirmDialog(restart ? stringResources.getRestartConfirmation() : stringResources.getStopConfirmation(), stringResources.getConfirmTitle() ,stringResources.getConfirmLabel())
                            .addSuccessCallback(new ResultFuture.Callback() {
                                @Override
                                public void onResult(Object result) {
                                    UITrack.logUserAction("ValviroInService.onStopClicked.confirmed");
                                    AsyncRunner.runAsync("Async stop Valviro", () -> updateState(restart));
                                }
                            });
                }
            }

            @Override
            public void onFailure(boolean biometric) {
                // nop
            }
        });
    }

    /**
     * Posted to the state, so the status views redraw again when the state runs it.
     */
    private class PauseRunnable implements Runnable {
        public void run() {
            updateStatusViews();
        }
    }

    /**
     * Serves both starting and stopping suspension; the chosen action only changes the prompt
     * shown.
     */
    private class PauseCallback implements AuthCallback {
        @Override
        public void onSuccess(boolean biometric) {
            // Posting to the handler moves the pause work onto the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pauseValviro();
                }
            });
        }

        @Override
        public void onFailure(boolean biometric) {
            // nop
        }

        private void pauseValviro() {
            UITrack.logUserAction("ValviroInService.pause");
            // Redraws immediately and again when the state runs the posted task.
            state.postTask(new PauseRunnable());
            updateStatusViews();
            refreshUi();
        }
    }

    /**
     * Silenced picks the stop-suspension prompt, otherwise start-suspension.
     */
    private void toggleMonitoringSuspension() {
        final BiometricAuth.AuthAction action;
        if (state.isSilenced()) {
            action = BiometricAuth.AuthAction.ValviRoStopSuspension;
        } else {
            action = BiometricAuth.AuthAction.ValviRoStartSuspension;
        }

        BiometricAuth.authenticateFromFragment(action, this, appConfig, false, new PauseCallback());
    }

    /**
     * Done picks the leave prompt, otherwise enter; both directions call startUnsupervisedArea on
     * success.
     */
    private void toggleUnsupervisedArea() {
        final BiometricAuth.AuthAction action;
        if (state.isDone()) {
            action = BiometricAuth.AuthAction.ValviRoLeaveUnsupervised;
        } else {
            action = BiometricAuth.AuthAction.ValviRoEnterUnsupervised;
        }

        BiometricAuth.authenticateFromFragment(action, this, appConfig, false, new AuthCallback() {
            @Override
            public void onSuccess(boolean biometric) {
                startUnsupervisedArea();
            }

            @Override
            public void onFailure(boolean biometric) {
                // nop
            }
        });
    }

    private void bindActions() {
        TlsState.INSTANCE.bind(binding.composeView, actions, action -> handleAction(action));
    }

    /**
     * Returns null as the Unit result for the Kotlin lambda, and ignores unlisted actions. The
     * emergency button and muting the pre-alert act without any authentication prompt.
     */
    private Unit handleAction(ValviroAction action){
        switch (action){
            case EmergencyButton: host.onLockoutStarted(); break;
            case ToggleMonitoringSuspension: toggleMonitoringSuspension(); break;
            case EnterManualPosition: requestManualPosition(); break;
            case ToggleUnsupervisedArea: toggleUnsupervisedArea(); break;
            case RepeatSensorTest: repeatSelfTest(); break;
            case MutePreAlert: state.stop(); break;
            default: break;
        }
        return null;
    }

    /**
     * The supervision changed after a user action: the action bar follows it.
     */
    private void refreshUi() {
        if (actions != null) actions.updateButtons();
    }

    private void requestManualPosition() {
        UITrack.logUserAction("ValviroInService.manualPosition");
        manualPositionRequested = true;
        showScreen(R.id.fragment_request_position);
    }

    /**
     * Repeating the sensor test goes through the restart path, with its prompt and confirmation.
     */
    private void repeatSelfTest() {
        UITrack.logUserAction("ValviroInService.repeatSelftest");
        toggleValviro(true);
    }

    /**
     * Returns early when the binding or the listener is missing. While active, it rotates the icon
     * to the average acceleration plus 90 degrees, so 0 gives 90. While pending, it feeds the
     * detection state to the chart; both steps can run in one call.
     */
    private void updateBearing() {
        if (binding == null) return;
        if (state.getListener() == null) return;

        if (state.isActive()) {
            DetectionState ds = state.getListener();
            if (ds == null) return;
            if (ds.isManDown()) {
                binding.iconView.setRotation(ds.getAverageAcceleration() + 90);
            } else {
                binding.iconView.setRotation(ds.getAverageAcceleration() + 90);
            }
        }

        if (state.isPending()) {
            DetectionState ds = state.getListener();
            if (ds == null) return;
            updateChart(binding.chartView, ds);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding makes pending tasks and callbacks skip all view work.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the retry; the retry sets it again only if it reopens the
        // position screen.
        manualPositionRequested = false;
        if (unsupervisedPending) startUnsupervisedArea();
    }
}
