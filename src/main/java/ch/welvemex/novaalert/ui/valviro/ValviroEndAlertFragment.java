/*
 * Shows the screen for ending or resetting a raised alert, driven by a UIState.EndValviRoAlert
 * handed in through setState before the view is built. onCreateView wires the mute, end and reset
 * buttons and embeds an AlertTriggerStateFragment that shows the trigger state. Each button is
 * gated by conformity rules, and optionally by a PIN prompt and a yes/no confirmation. While mute
 * time remains or the alert is still triggering locally, a once-per-second update refreshes the
 * mute label; when triggering ends, it enables the end button and sets the event that ends the
 * updates. Posted UI callbacks and the two button-state helpers return early when binding is null,
 * which onDestroyView sets.
 */
package ch.welvemex.novaalert.ui.valviro;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ch.welvemex.androidbase.util.FutureAction;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.mobile.domain.TriggerState;
import ch.welvemex.novaalert.databinding.ValviroAlertTriggeredFragmentBinding;
import ch.welvemex.novaalert.ui.BaseFragment;
import ch.welvemex.novaalert.ui.TriggerState.AlertTriggerStateFragment;

public class ValviroEndAlertFragment extends BaseFragment {

    private static final Logger log = LoggerFactory.getLogger(ValviroEndAlertFragment.class);

    /**
     * Holds the inflated layout from onCreateView until onDestroyView; null means there is no live
     * view, and deferred work checks for that before touching widgets.
     */
    private ValviroAlertTriggeredFragmentBinding binding;

    /**
     * Must be supplied through setState before onCreateView runs; every listener and the periodic
     * update read it without a null check.
     */
    private UIState.EndValviRoAlert state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ValviroAlertTriggeredFragmentBinding.inflate(inflater, container, false);

        // Without a state, the host is asked to reload the fragment and the bare layout is
        // returned with no listeners wired.
        if (state == null) {
            ((IValviroActivity) getActivity()).reloadFragment();
            return binding.getRoot();
        }

        binding.btMuteLocalisationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UITrack.trackUserAction("ValviroEnd.mute");

                // The mute checks run on a new thread, and each resulting view change is posted
                // back with runOnUiThread.
                new Thread(new Runnable() {
                    public void run() {
                        if (!isInForeground()) {
                            return;
                        }

                        final Activity host = getActivity();
                        final IValviroActivity activity = (IValviroActivity) host;
                        // getActivity can return null once the fragment is detached; casting null
                        // succeeds, so this check is what stops the work.
                        if (activity == null) { return; }

                        // Access is refused only when conformity forbids muting and the alert has
                        // already been triggered successfully; if conformity forbids muting but
                        // the alert has not succeeded yet, the flow falls through to the canMute
                        // check.
                        if (!state.getConformity().canMuteLocalisationTone() && state.isAlertSucessfullyTriggered()) {
                            host.runOnUiThread(() -> activity.showShortMessage(msg.getAccessDenied()));
                            return;
                        }

                        if (!state.canMute()) {
                            host.runOnUiThread(() -> activity.showShortMessage(msg.getValviRoMuteOnlyIn(state.getTimeLeft())));
                            return;
                        }

                        // With no PIN configured, muting happens at once; otherwise the PIN
                        // prompt's success callback mutes. Both paths check foreground again
                        // because time has passed since the click.
                        if (StringUtilities.isNullOrEmpty(config.getValviRoAlertPIN())) {
                            host.runOnUiThread(() -> {
                                if (!isInForeground()) return;

                                activity.onMuteLocalizationTone();
                                activity.showShortMessage(msg.getValviRoMuted());
                                updateMuteButtonState();
                            });
                        } else {
                            host.runOnUiThread(() -> confirmWithUser(msg.getPIN(), msg.getOk(), msg.getAbort(), config.getValviRoAlertPIN()).onSuccess(o -> {
                                if (!isInForeground()) return;

                                activity.onMuteLocalizationTone();
                                activity.showShortMessage(msg.getValviRoMuted());
                                updateMuteButtonState();
                            }));
                        }
                    }
                }).start();
            }
        });

        binding.btEndButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UITrack.trackUserAction("ValviroEnd.end");
                if (!isInForeground()) return;
                // Ending is refused only when all three hold: not server-triggered, conformity
                // forbids leaving before a successful trigger, and the alert has not succeeded. A
                // server-triggered alert therefore always passes this gate.
                if ((!state.isServerSideTriggered() && !state.getConformity().canExitValviroBeforeSuccessfulAlertTrigger() && !state.isAlertSucessfullyTriggered())) {
                    Toast.makeText(getActivity(), msg.getValviRoEndDisabledMsg(), Toast.LENGTH_LONG).show();
                    return;
                }

                // Passing the PIN still leads to the yes/no confirmation in endValviRo, so the
                // user confirms twice.
                if (state.getConformity().requiresPINToEndAlertState()) {
                    confirmWithUser(msg.getPIN(), msg.getOk(), msg.getAbort(), config.getValviRoAlertPIN()).onSuccess(new FutureAction.SuccessCallback<Void>() {
                        public void run(Void value) {
                            endValviRo();
                        }
                    }).onFailure(() -> {
                        UITrack.trackUserAction("ValviroEnd.end.pinInvalid");
                        if (!isInForeground()) return;
                        ((IValviroActivity) getActivity()).showShortMessage(msg.getUserAbort());
                    });
                } else {
                    endValviRo();
                }

            }
        });

        binding.btResetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UITrack.trackUserAction("ValviroEnd.reset");
                // Reset uses the same PIN rule as ending, but it has no gate on trigger state or
                // conformity like the end button has.
                if (state.getConformity().requiresPINToEndAlertState()) {
                    confirmWithUser(msg.getPIN(), msg.getOk(), msg.getAbort(), config.getValviRoAlertPIN())
                            .onSuccess(new FutureAction.SuccessCallback<Void>() {
                                public void run(Void value) {
                                    resetValviRo();
                                }
                            })
                            .onFailure(() -> {
                                UITrack.trackUserAction("ValviroEnd.reset.pinInvalid");
                                if (!isInForeground()) return;
                                ((IValviroActivity) getActivity()).showShortMessage(msg.getUserAbort());
                            });
                } else {
                    resetValviRo();
                }
            }
        });

        binding.llAlertStateView.setVisibility(View.VISIBLE);
        AlertTriggerStateFragment alertTriggerStateFragment = new AlertTriggerStateFragment(false, false);
        // The child gets its initial trigger state before it is added to the container, and the
        // branches below may overwrite it.
        alertTriggerStateFragment.updateTriggerState(state.getTriggerState());
        log.debug("ValviroEnd: Current trigger state " + state.getTriggerState());
        getChildFragmentManager().beginTransaction().add(binding.llAlertStateView.getId(), alertTriggerStateFragment).commit();

        // A server trigger enables the end button and forces the indicator to TRIGGERED_BY_SERVER.
        // If the alert has not succeeded yet, a listener posts each later state to the UI thread.
        // If it has already succeeded locally, no listener is set and the initial state stays.
        if (state.isServerSideTriggered()) {
            log.debug("ValviroEnd: Alert is triggered by server");
            setEndButtonEnabled(true);
            alertTriggerStateFragment.updateTriggerState(TriggerState.TRIGGERED_BY_SERVER);
        } else if (!state.isAlertSucessfullyTriggered()) {
            log.debug("ValviroEnd: Alert is not yet triggered - set listener");
            state.setTriggerListener(externalTriggerState -> gui.post(() -> {
                if (binding == null) return;
                log.debug("ValviroEnd: Update trigger state " + externalTriggerState);
                alertTriggerStateFragment.updateTriggerState(externalTriggerState);
            }));
        }

        // When conformity forbids muting, the button is removed entirely; otherwise its enabled
        // flag comes from the muted and canMute state.
        if (!state.getConformity().canMuteLocalisationTone()) {
            binding.btMuteLocalisationButton.setVisibility(View.GONE);
        } else {
            updateMuteButtonState();
        }

        // Computed once for the setup decision; the tick below calls isAlertTriggering again each
        // second.
        boolean isAlertTriggering = isAlertTriggering();
        // Example: timeLeft 0 while still triggering locally disables the end button and starts
        // the ticks. timeLeft 0 with no triggering starts nothing, and the end button keeps
        // whatever state it already has.
        if (state.getTimeLeft() > 0 || isAlertTriggering) {
            if (isAlertTriggering) {
                log.debug("ValviroEnd: Alert is triggering - disable end button");
                setEndButtonEnabled(false);
            }

            // Refresh the mute countdown every second until the alert has finished triggering
            final ManualResetEvent uiUpdate = new ManualResetEvent<>(false);
            registerPeriodicUIUpdate(1000, uiUpdate, () -> gui.post(() -> {
                if (binding == null) return;
                if (state.getTimeLeft() > 0) {
                    binding.btMuteLocalisationButton.setText(msg.getValviRoMute(state.getTimeLeft()));
                } else {
                    binding.btMuteLocalisationButton.setText(msg.getValviRoMute(0));
                    updateMuteButtonState();
                    // While time is up but the alert is still triggering locally, each tick only
                    // pins the label at zero and refreshes the mute button; the end button stays
                    // disabled.
                    if (!isAlertTriggering()) {
                        TriggerState currentState;
                        // A server trigger takes precedence over the locally reported trigger
                        // state.
                        if (state.isServerSideTriggered()) {
                            currentState = TriggerState.TRIGGERED_BY_SERVER;
                        } else {
                            currentState = state.getTriggerState();
                        }
                        log.debug("ValviroEnd: Alert triggered (" + currentState + ") - update state & end button");
                        alertTriggerStateFragment.updateTriggerState(currentState);
                        setEndButtonEnabled(true);
                        // Setting the event is the only completion signal given to the periodic
                        // update, and it happens only once time is up and triggering has ended.
                        uiUpdate.set();
                    }
                }
            }));
        }

        // configChanged can make the button visible again later.
        if (config.isHideValviRoEndAlertButton()) {
            binding.btEndButton.setVisibility(View.GONE);
        }
        updateResetAlertButton();

        return binding.getRoot();
    }

    private boolean isAlertTriggering() {
        // A server-triggered alert never counts as triggering, so background work on the device
        // does not block the end button in that case.
        return state.isAlertStillTriggeringInBackground() && !state.isServerSideTriggered();
    }

    private void updateMuteButtonState() {
        if (binding == null) return;

        // The button is enabled only when not already muted and muting is currently allowed; if
        // the enabled state is unchanged, the method returns before logging.
        boolean buttonEnabled = !state.isMuted() && state.canMute();
        if (buttonEnabled == binding.btMuteLocalisationButton.isEnabled()) return;

        log.debug("ValviroEnd: Set mute button " + (buttonEnabled ? "enabled" : "disabled"));
        binding.btMuteLocalisationButton.setEnabled(buttonEnabled);
    }

    private void setEndButtonEnabled(boolean enabled) {
        if (binding == null) return;
        if(enabled == binding.btEndButton.isEnabled()) return;
        log.debug("ValviroEnd: Set end button " + (enabled ? "enabled" : "disabled"));
        binding.btEndButton.setEnabled(enabled);
        // Besides disabling the button, this dims it to half opacity, or restores full opacity
        // when enabling.
        binding.btEndButton.setAlpha(enabled ? 1f : 0.5f);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding makes already-posted callbacks and the periodic update skip their
        // view work.
        binding = null;
    }

    /**
     * Asks a yes/no question after any PIN step. On yes with a connection, the method mutes the
     * localisation tone and then asks the activity to reset. Without a connection, it only shows a
     * broken-connection notice.
     */
    private void resetValviRo() {
        confirmWithUser(msg.getValviRoReallyResetAlert(), msg.getYes(), msg.getNo()).onSuccess(new FutureAction.SuccessCallback<Void>() {
            @Override
            public void run(Void value) {
                UITrack.trackUserAction("ValviroEnd.reset.confirmedPin");
                if (!isInForeground()) return;

                final IValviroActivity activity = (IValviroActivity) getActivity();
                if (activity == null) { return; }

                if (!activity.isConnected()) {
                    confirmWithUser(msg.getConnectionBroken(), msg.getOk());
                    return;
                }

                activity.onMuteLocalizationTone();
                activity.resetAlertValviRo();
            }
        }).onFailure(() -> {
            UITrack.trackUserAction("ValviroEnd.reset.confirmedPinCancel");
            if (!isInForeground()) return;
            ((IValviroActivity) getActivity()).showShortMessage(msg.getUserAbort());
        });
    }

    /**
     * Same confirmation flow as resetValviRo, but on yes it mutes and then asks the activity to
     * end the alert.
     */
    private void endValviRo() {
        confirmWithUser(msg.getValviRoReallyEndAlert(), msg.getYes(), msg.getNo()).onSuccess(new FutureAction.SuccessCallback<Void>() {
            @Override
            public void run(Void value) {
                UITrack.trackUserAction("ValviroEnd.end.confirmedPin");
                if (!isInForeground()) return;

                final IValviroActivity activity = (IValviroActivity) getActivity();
                if (activity == null) { return; }

                if (!activity.isConnected()) {
                    confirmWithUser(msg.getConnectionBroken(), msg.getOk());
                    return;
                }

                activity.onMuteLocalizationTone();
                activity.endAlertValviro();
            }
        }).onFailure(() -> {
            UITrack.trackUserAction("ValviroEnd.end.confirmedPinCancel");
            if (!isInForeground()) return;
            IValviroActivity activity = (IValviroActivity) getActivity();
            if (activity == null) { return; }
            activity.showShortMessage(msg.getUserAbort());
        });
    }

    private void updateResetAlertButton() {
        // canUserResetAlarm overrides the hide flag: hide=true with canUserReset=true still shows
        // the button; the button is gone only when hidden and the user cannot reset.
        if (!config.isHideValviRoResetAlertButton() || config.canUserResetAlarm()) {
            binding.btResetButton.setVisibility(View.VISIBLE);
            log.debug("ValviroEnd: Show reset button. HideButton: " + config.isHideValviRoResetAlertButton() + ", CanUserReset: " +  config.canUserResetAlarm());
        } else {
            binding.btResetButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Reapplies both button visibilities from config. It dereferences binding directly, so it
     * needs a live view.
     */
    public void configChanged() {
        updateResetAlertButton();
        if (!config.isHideValviRoEndAlertButton()) {
            binding.btEndButton.setVisibility(View.VISIBLE);
        } else {
            binding.btEndButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stored only; the screen reads it on the next onCreateView, and a listener already set on an
     * earlier state stays on that object.
     */
    public void setState(final UIState.EndValviRoAlert state) {
        this.state = state;
    }
}
