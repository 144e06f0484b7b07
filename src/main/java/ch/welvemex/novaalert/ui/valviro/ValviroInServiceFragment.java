/*
 * Shows the in-service supervision screen from a UIState.InServiceState, which must be passed to
 * setInService before the view is created; otherwise the fragment asks the hosting activity to
 * reload and shows an empty layout. Tasks registered through registerPeriodicUIUpdate read that
 * state to refresh the views: every 1000 for the header, pause and unsupervised-area buttons, and
 * every 250 for tilt and movement. Button actions first go through
 * BiometricAuthenticator.executeBiometricPromptIfNeeded. They then call the state's toggle or stop
 * methods, some on a background thread, and post a chart re-initialisation back through gui. Two
 * flags, isEnteringManualPosition and shouldTryToEnterUnsupervisedAreaOnResume, carry state across
 * a trip to RegisterPositionActivity and are handled in onResume.
 */
package ch.welvemex.novaalert.ui.valviro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;

import ch.welvemex.androidbase.util.FutureAction;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.controller.IBackgroundService;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.mobile.controller.movementDetection.IMovementDetector;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.databinding.ValviroInServiceFragmentBinding;
import ch.welvemex.novaalert.ui.register_position.RegisterPositionActivity;
import ch.welvemex.novaalert.ui.util.ActionButton;
import ch.welvemex.novaalert.util.BiometricAuthenticator;
import ch.welvemex.novaalert.util.BiometricPromptCallback;

public class ValviroInServiceFragment extends ValviroMovementChartFragment {

    /**
     * Non-null only between onCreateView and onDestroyView; every periodic task and
     * initializeMovementChart return early when it is null, because they can still run after the
     * view is gone.
     */
    private ValviroInServiceFragmentBinding b;
    /**
     * Injected via setInService and read by nearly every method here, so it must be set before the
     * view is created.
     */
    private UIState.InServiceState inService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        b = ValviroInServiceFragmentBinding.inflate(inflater, container, false);

        // Without a state the fragment cannot configure any button, so it hands control back to
        // the activity and returns the bare inflated layout.
        if (inService == null) {
            ((IValviroActivity) getActivity()).reloadFragment();
            return b.getRoot();
        }

        // A marquee TextView only scrolls while it is selected, so selection plus single-line are
        // needed for long headers to move.
        b.tvHeaderStatus.setSelected(true);
        b.tvHeaderStatus.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        b.tvHeaderStatus.setSingleLine(true);
        registerPeriodicUIUpdate(1000, new Runnable() {
            @Override
            public void run() {
                if (b == null) {
                    return;
                }
                // The header is built by concatenation: disconnected and suspended gives the
                // no-connection text followed by "+ " and the suspended text; when connected and
                // nothing special applies, the result starts with "+ " and then the in-service
                // text.
                String headerText = "";
                if (!inService.isConnected()) {
                    headerText = getString(R.string.lone_worker_no_connection);
                }
                if (inService.isSuspended() && inService.isInUnsupervisedArea()) {
                    headerText += "+ " + getString(R.string.lone_worker_state_suspended) + " + " + getString(R
                            .string.lone_worker_unsupervised);
                } else if (inService.isSuspended()) {
                    headerText += "+ " + getString(R.string.lone_worker_state_suspended);
                } else if (inService.isInUnsupervisedArea()) {
                    headerText += "+ " + getString(R.string.lone_worker_unsupervised);
                } else if (inService.isRepeatSelfTestRequiredSoon() && inService.getRepeatSelfTestTimeLeft() <= 0) {
                    headerText += "+ " + getString(R.string.repeat_self_test);
                } else {
                    headerText += "+ " + getString(R.string.lone_worker_state_in_service);
                }

                // The location suffix is added only when manual entry is allowed or required, and
                // getCurrentLocationText returns null when the supervision mode is inactive, which
                // leaves the header unchanged.
                if (inService.canEnterManualLocationWhenValviro() ||
                        inService.mustEnterManualLocationBeforeUnsupervised()) {
                    String currentLocationText = getCurrentLocationText();
                    if (currentLocationText != null) {
                        headerText += " + " + getResources().getString(R.string.show_position) + " " +
                                currentLocationText;
                    }
                }

                // Text is set only when it differs, so the view is not reset every second while
                // the header stays the same.
                if (!headerText.equals(b.tvHeaderStatus.getText())) {
                    b.tvHeaderStatus.setText(headerText);
                }

                if (inService.isRepeatSelfTestRequiredSoon()) {
                    b.btRepeatSelfTestButton.setVisibility(View.VISIBLE);
                    if (inService.getRepeatSelfTestTimeLeft() <= 0) {
                        // The flag is latched once when the time left reaches zero, and the chart
                        // is rebuilt. initializeMovementChart treats the flag like a lost
                        // connection, so the chart and background switch to the disconnected
                        // colours.
                        if (!sensorTestRequiredNow) {
                            sensorTestRequiredNow = true;
                            initializeMovementChart();
                        }
                        b.btRepeatSelfTestButton.setText(msg.getRepeatSelfTest());
                    } else {
                        b.btRepeatSelfTestButton.setText(msg.getRepeatSelfTest() + "(" + msg.getTimeSpanInWords
                                (inService.getRepeatSelfTestTimeLeft()) + ")");
                    }
                } else {
                    b.btRepeatSelfTestButton.setVisibility(View.GONE);
                }
            }
        });
        // The self-test button reuses the stop path with the restart flag set, so the
        // ValviRoRestart prompt and the restart confirmation text are used.
        b.btRepeatSelfTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UITrack.trackUserAction("ValviroInService.repeatSelftest");
                onStopClicked(true);
            }
        });

        // Stop is hidden together with the main button container while on route or when manual
        // stop is not allowed; otherwise it goes through onStopClicked(false).
        if (inService.isValviRoOnRoute() || inService.mustNotStopSupervisionManually()) {
            b.btStopButton.setVisibility(View.GONE);
            b.llMainButtonContainer.setVisibility(View.GONE);
        } else {
            b.btStopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UITrack.trackUserAction("ValviroInService.stop");
                    onStopClicked(false);
                }
            });
        }

        if (inService.canEnterManualLocationWhenValviro()) {
            b.btManualPositionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UITrack.trackUserAction("ValviroInService.manualPosition");
                    // This is set before the position activity starts; onResume clears it again
                    // when this fragment comes back to the foreground.
                    isEnteringManualPosition = true;
                    Intent intent = new Intent(getActivity(), RegisterPositionActivity.class);
                    getActivity().startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation
                            (getActivity()).toBundle());
                }
            });
        } else {
            b.btManualPositionButton.setVisibility(View.GONE);
        }

        if (inService.canSuspend()) {
            b.btPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The prompt type follows the current state: while suspended the tap ends the
                    // suspension, otherwise it starts one.
                    BiometricAuthenticator.InternalBioAuthType type = inService.isSuspended()
                            ? BiometricAuthenticator.InternalBioAuthType.ValviRoStopSuspension
                            : BiometricAuthenticator.InternalBioAuthType.ValviRoStartSuspension;
                    BiometricAuthenticator.executeBiometricPromptIfNeeded(type, ValviroInServiceFragment.this,
                            config, false,
                            new BiometricPromptCallback() {
                                @Override
                                public void success(boolean ignored) {
                                    // The biometric callback is posted to gui. The chart is
                                    // rebuilt immediately and again through the callback given to
                                    // onToggleSuspendClicked. runAllRegisteredUITasksNow then
                                    // refreshes the header and buttons without waiting for the
                                    // next 1000 tick.
                                    gui.post(() -> {
                                        UITrack.trackUserAction("ValviroInService.pause");
                                        inService.onToggleSuspendClicked(new Runnable() {
                                            @Override
                                            public void run() {
                                                initializeMovementChart();
                                            }
                                        });
                                        initializeMovementChart();
                                        runAllRegisteredUITasksNow();
                                    });

                                }

                                @Override
                                public void onCancel(boolean ignored) {
                                }
                            });
                }
            });

            // This keeps the pause button's icon and countdown text in step with the suspension
            // state.
            registerPeriodicUIUpdate(1000, new Runnable() {
                @Override
                public void run() {

                    if (b == null) {
                        return;
                    }

                    updateSuspensionButton(inService, b.btPauseButton);
                }
            });
        } else {
            b.btPauseButton.setVisibility(View.GONE);
        }

        setupPanicButton(inService.isFakePanicButton(), b.btPanicButton);

        // Unsupervised-area controls exist only when the state has such an area; otherwise both
        // related buttons are hidden.
        if (inService.hasUnsupervisedArea()) {
            b.btNotControledAreaButton.setVisibility(View.VISIBLE);

            b.btNotControledAreaButton.setOnClickListener(v -> {

                BiometricAuthenticator.InternalBioAuthType type = inService.isInUnsupervisedArea() ?
                        BiometricAuthenticator.InternalBioAuthType.ValviRoLeaveUnsupervised
                        : BiometricAuthenticator.InternalBioAuthType.ValviRoEnterUnsupervised;
                BiometricAuthenticator.executeBiometricPromptIfNeeded(type, ValviroInServiceFragment.this,
                        config, false, new BiometricPromptCallback() {
                            @Override
                            public void success(boolean ignored) {
                                handleToggleUnsupervisedArea();
                            }

                            @Override
                            public void onCancel(boolean ignored) {
                            }
                        });
            });

            // The mute button's visibility is decided once, here at view creation. A click clears
            // the pre-alert and hides the button, and no periodic task shows it again.
            b.btMutePrealertButton.setVisibility(inService.isUnsupervisedPreAlert() ? View.VISIBLE : View.GONE);
            b.btMutePrealertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UITrack.trackUserAction("ValviroInService.mutePrealert");
                    inService.clearUnsupervisedPreAlert();
                    b.btMutePrealertButton.setVisibility(View.GONE);
                }
            });

            registerPeriodicUIUpdate(1000, new Runnable() {
                @Override
                public void run() {
                    if (b == null) {
                        return;
                    }
                    updateUnsupervisedAreaButton(inService, b.btNotControledAreaButton);
                }
            });
        } else {
            b.btNotControledAreaButton.setVisibility(View.GONE);
            b.btMutePrealertButton.setVisibility(View.GONE);
        }

        if (inService.isTiltEnabled() || inService.isMovementEnabled()) {
            // Tilt and movement need a faster refresh than the text, so they use a 250 interval
            // and only when at least one of them is enabled.
            registerPeriodicUIUpdate(250, new Runnable() {
                @Override
                public void run() {
                    updateTiltAndMovementViews();
                }
            });
        }


        initializeMovementChart();
        // The listener posts to gui and skips fragments that are not in the foreground. A
        // connection change then recolours the chart between the connected and disconnected
        // schemes.
        inService.setOnConnectionChangedListener(new UIState.InServiceState.IConnectionStateChanged() {
            @Override
            public void onConnectionChanged(boolean isConnected) {
                gui.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isInForeground()) {
                            return;
                        }
                        initializeMovementChart();
                    }
                });
            }
        });

        return b.getRoot();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding makes the periodic tasks and the runnables still queued on gui do
        // nothing after the view is destroyed.
        b = null;
    }

    /**
     * The toggle runs in up to two passes. On the first attempt to enter an area that requires a
     * manual location, with no valid location, it opens RegisterPositionActivity, sets the retry
     * flag and returns. onResume then calls it again; the flag skips that branch, is cleared, and
     * if there is still no valid location a toast is shown instead of another launch.
     */
    protected void handleToggleUnsupervisedArea() {
        UITrack.trackUserAction("ValviroInService.unsupervisedArea");
        if (!inService.isInUnsupervisedArea() && config.hasManualLocationEntry("BEFORE_UNSUPERVISED") &&
                !shouldTryToEnterUnsupervisedAreaOnResume && !inService.hasValidLocationForEnteringUnsupervisedArea
                ()) {

            UITrack.trackUserAction("ValviroInService.manualPosition.unsupervised");
            isEnteringManualPosition = true;
            shouldTryToEnterUnsupervisedAreaOnResume = true;
            Intent intent = new Intent(getActivity(), RegisterPositionActivity.class);
            getActivity().startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation
                    (getActivity()).toBundle());
            return;
        }

        // Clearing the flag here means onResume retries only once per attempt, whatever the
        // outcome below.
        shouldTryToEnterUnsupervisedAreaOnResume = false;

        if (!inService.isInUnsupervisedArea() && config.hasManualLocationEntry("BEFORE_UNSUPERVISED") &&
                !inService.hasValidLocationForEnteringUnsupervisedArea()) {
            showToast(msg.getNoCurrentLocation());
            return;
        }

        // The toggle runs off the UI thread and needs the activity to implement
        // UserAwareReconnectable. Afterwards the chart and the registered UI tasks are refreshed
        // back on gui.
        Threading.executeAsync("Async start UnsupervisedArea", new Runnable() {
            @Override
            public void run() {
                inService.onToggleUnsupervisedArea((IBackgroundService.UserAwareReconnectable) getActivity());
                gui.post(() -> {
                    initializeMovementChart();
                    runAllRegisteredUITasksNow();
                });
            }
        });
    }

    /**
     * True from the moment this fragment launches the position activity until its next onResume.
     */
    public boolean isEnteringManualPosition() {
        return isEnteringManualPosition;
    }

    private boolean isEnteringManualPosition = false;
    /**
     * This is set only when the position activity is launched for entering an unsupervised area,
     * so that onResume resumes that toggle.
     */
    private boolean shouldTryToEnterUnsupervisedAreaOnResume = false;
    /**
     * Once true, the chart uses the disconnected colours; nothing in this class sets it back to
     * false.
     */
    private boolean sensorTestRequiredNow = false;

    @Override
    public void onResume() {
        super.onResume();
        isEnteringManualPosition = false;
        if (shouldTryToEnterUnsupervisedAreaOnResume) {
            handleToggleUnsupervisedArea();
        }
    }

    /**
     * Three colour schemes apply. Disconnected, or a due sensor test, wins over grey, and grey
     * (unsupervised area or suspended) wins over normal. The background is recoloured even when
     * the chart is hidden. Each call replaces movementDataSet with a fresh, empty data set.
     */
    private void initializeMovementChart() {
        if (b == null) {
            return;
        }
        boolean useGrey = false;
        if (inService.isInUnsupervisedArea() || inService.isSuspended()) {
            useGrey = true;
        }

        if (inService.isMovementEnabled()) {
            b.lcMovementChart.setVisibility(View.VISIBLE);
            if (inService.isConnected() && !sensorTestRequiredNow) {
                if (useGrey) {
                    movementDataSet = setupMovementChart(b.lcMovementChart, getColor(R.color
                                    .inServiceMovementGraphGreyTop),
                            getColor(R.color.inServiceMovementGraphGreyBottom));
                } else {
                    movementDataSet = setupMovementChart(b.lcMovementChart, getColor(R.color
                            .inServiceMovementGraphTop), getColor(R.color.inServiceMovementGraphBottom));
                }
            } else {
                movementDataSet = setupMovementChart(b.lcMovementChart, getColor(R.color
                                .inServiceMovementGraphDisconnectedTop),
                        getColor(R.color.inServiceMovementGraphDisconnectedBottom));
            }
        } else {
            b.lcMovementChart.setVisibility(View.GONE);
        }
        if (inService.isConnected() && !sensorTestRequiredNow) {
            if (useGrey) {
                b.vBackground.setBackgroundColor(getColor(R.color.inServiceMovementGraphGreyBottom));
            } else {
                b.vBackground.setBackgroundColor(getColor(R.color.inServiceMovementGraphBottom));
            }
        } else {
            b.vBackground.setBackgroundColor(getColor(R.color
                    .inServiceMovementGraphDisconnectedBottom));
        }
    }

    private void updateTiltAndMovementViews() {
        if (b == null) {
            return;
        }
        // Without current readings neither the tilt icon nor the chart is touched for this tick.
        if (inService.getCurrentSensorValues() == null) {
            return;
        }

        if (inService.isTiltEnabled()) {
            IMovementDetector.SensorValues tiltSensorVals = inService.getCurrentSensorValues();
            if (tiltSensorVals == null) {
                return;
            }
            if (tiltSensorVals.isTiltAlert()) {
                // The icon is rotated by the tilt plus 90 degrees, so a tilt of 0 shows the icon
                // turned 90 degrees.
                b.ivActiveTilt.setRotation(tiltSensorVals.getCurrentTilt() + 90);
            } else {
                b.ivActiveTilt.setRotation(tiltSensorVals.getCurrentTilt() + 90);
            }
        }

        if (inService.isMovementEnabled()) {
            IMovementDetector.SensorValues movementSensorValues = inService.getCurrentSensorValues();
            if (movementSensorValues == null) {
                return;
            }
            // This draws into movementDataSet, which is the data set created by the most recent
            // initializeMovementChart call.
            updateMovementChart(b.lcMovementChart, movementSensorValues);
        }
    }


    /**
     * The icon and text follow the state: while suspended the button shows the end-pause icon and
     * the remaining suspension time, otherwise the pause icon and the configured suspension
     * length.
     */
    private void updateSuspensionButton(UIState.InServiceState inService, ActionButton btPauseButton) {
        if (inService.isSuspended()) {
            btPauseButton.setIcon(getResources().getDrawable(R.drawable.button_end_pause));
            btPauseButton.setText(msg.getValviRoMonitoringSuspended(inService
                    .getSuspensionTimeLeft()));
        } else {
            btPauseButton.setIcon(getResources().getDrawable(R.drawable.button_pause));
            btPauseButton.setText(msg.getValviRoSuspendFor(inService.getSuspensionTime
                    ()));
        }
    }

    protected void updateUnsupervisedAreaButton(UIState.InServiceState inService,
                                                ActionButton notControledAreaButton) {
        if (inService.isInUnsupervisedArea()) {
            // Inside an area the label offers to exit and puts the remaining time in words on a
            // second line in parentheses.
            notControledAreaButton.setText(msg.getExitUnsupervisedArea() + "\n(" + msg.getTimeSpanInWords(inService
                    .getUnsupervisedTimeLeft()) + ")");
        } else {
            notControledAreaButton.setText(msg.getEnterUnsupervisedArea());
        }
    }

    /**
     * The panic button setup is delegated to the hosting activity, which must implement
     * IValviroActivity.
     */
    public void setupPanicButton(Boolean isFakePanic, View btPanicButton) {
        ((IValviroActivity) getActivity()).setupPanicButton(isFakePanic, btPanicButton);
    }

    private void onStopClicked(final boolean isRestartBecauseOfSensors) {
        final BiometricAuthenticator.InternalBioAuthType type = isRestartBecauseOfSensors ?
                BiometricAuthenticator.InternalBioAuthType.ValviRoRestart
                : BiometricAuthenticator.InternalBioAuthType.ValviRoStop;

        BiometricAuthenticator.executeBiometricPromptIfNeeded(type, this, config, false, new
                BiometricPromptCallback() {
                    @Override
                    public void success(boolean userNotInteractedWithDevice) {
                        // When the prompt reports that the user did not interact with the device,
                        // the stop or restart starts at once. Otherwise the user must answer yes
                        // in a confirmation dialog first; No and a cancelled prompt do nothing.
                        if (userNotInteractedWithDevice) {
                            Threading.executeAsync("Async stop Valviro", () -> inService
                                    .onStopClicked((IBackgroundService.UserAwareReconnectable) getActivity(),
                                            isRestartBecauseOfSensors));
                        } else {
                            confirmWithUser(isRestartBecauseOfSensors ?
                                    msg.getReallyRestartWorkerSupervision() : msg.getReallyStopValviRoSupervision
                                    (), msg.getYes(), msg.getNo())
                                    .onSuccess(new FutureAction.SuccessCallback<Void>() {
                                        @Override
                                        public void run(Void aVoid) {
                                            UITrack.trackUserAction("ValviroInService.onStopClicked.confirmed");
                                            Threading.executeAsync("Async stop Valviro",
                                                    () -> inService.onStopClicked((IBackgroundService.UserAwareReconnectable)
                                                                    getActivity(),
                                                            isRestartBecauseOfSensors));
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onCancel(boolean userNotInteractedWithDevice) {
                    }
                });

    }

    /**
     * Returns null when the supervision mode is inactive, the activity's manual location when one
     * exists, and otherwise the no-current-location message.
     */
    protected String getCurrentLocationText() {
        if (!config.isValviRoActive()) {
            return null;
        }
        String currentLocation = ((IValviroActivity) getActivity())
                .getCurrentManualLocation();
        if (currentLocation == null) {
            return msg.getNoCurrentLocation();
        } else {
            return currentLocation;
        }
    }


    public void setInService(UIState.InServiceState inService) {
        this.inService = inService;
    }
}
