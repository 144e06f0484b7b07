/*
 * Drives the screen shown while a Valviro timer runs or has fired. It shows the trigger state, a
 * countdown on the mute button, and the end, reset and mute buttons. setState must supply the
 * timer and presenter before the view is created; without a timer, only the bare layout is
 * returned and the presenter is told. Ending and resetting each go through an optional PIN dialog,
 * then a yes/no confirmation, before the presenter is called. Timer updates and countdown ticks
 * are posted to the handler and do nothing once binding is null after the view is destroyed.
 */
package valviro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.alert.trigger.TriggerStateView;
import app.alert3.TriggerPhase;
import app.braderel.SupervisionTask;
import app.media.ResultFuture;
import app.ui.binding.FragmentLocalisationToneBinding;

import ch.welvemex.novaalert.ui.BaseFragment;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.UITrack;
import app.diagnostics.ValueLatch;

public class ValviroEndFragment extends BaseFragment {
    private static final Logger2 log = LoggerFactory2.getLogger(ValviroEndFragment.class);

    /**
     * Set to null in onDestroyView. The posted update methods check it before touching any view.
     */
    private FragmentLocalisationToneBinding binding;
    private ValviroEndPresenter presenter;
    /**
     * The timer's due, paused, expired, active and stopped flags decide which buttons are shown or
     * enabled.
     */
    private SupervisionTask.ValviRoTimer alertState;

    /**
     * Call this before the view is created, because onCreateView reads both fields when it builds
     * the screen.
     */
    public void setState(SupervisionTask.ValviRoTimer state, ValviroEndPresenter valviroEndPresenter) {
        alertState = state;
        presenter = valviroEndPresenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentLocalisationToneBinding.inflate(inflater, container, false);

        // Without a timer, no listeners are attached and no countdown starts; only the presenter
        // is notified.
        if (alertState == null) {
            if (presenter != null) {
                presenter.onMissingState();
            }
            return binding.getRoot();
        }

        binding.muteButton.setOnClickListener(new MuteClickListener(ValviroEndFragment.this));
        binding.endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UITrack.logUserAction("ValviroEnd.end");
                if (!ValviroEndFragment.this.canInteract()) {
                    return;
                }

                // Ending is permitted only when the server has triggered the alert, the standard
                // requires GPS, or the timer is paused; in every other case a toast explains that
                // ending is not allowed.
                if (alertState.isDue()
                    || alertState.getStandard().isRequiresGps()
                    || alertState.isPaused()) {

                    // isAllowedRoaming decides whether a PIN is asked first. Either way,
                    // confirmEndPin then asks for a yes/no confirmation.
                    if (alertState.getStandard().isAllowedRoaming()) {
                        askForPin(stringResources.getEndPinTitle(),
                            stringResources.getOkLabel(),
                            stringResources.getCancelLabel(),
                            appConfig.getValviRoAlertPin())
                            .addSuccessCallback(new ResultFuture.Callback() {
                                @Override
                                public void onResult(Object result) {
                                    ValviroEndFragment.this.confirmEndPin();
                                }
                            })
                            .addFailureCallback(() -> {
                                UITrack.logUserAction("ValviroEnd.end.pinInvalid");
                                if (!ValviroEndFragment.this.canInteract()) {
                                    return;
                                }
                                presenter.showError(stringResources.getCancelledMessage());
                            });
                    } else {
                        ValviroEndFragment.this.confirmEndPin();
                    }
                } else {
                    Toast.makeText(ValviroEndFragment.this.getActivity(), stringResources.getEndNotAllowedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        binding.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UITrack.logUserAction("ValviroEnd.reset");
                // Reset follows the same PIN-then-confirm path as end but has no due, GPS or
                // paused precondition.
                if (alertState.getStandard().isAllowedRoaming()) {
                    askForPin(stringResources.getResetPinTitle(),
                        stringResources.getOkLabel(),
                        stringResources.getCancelLabel(),
                        appConfig.getValviRoAlertPin())
                        .addSuccessCallback(new ResultFuture.Callback() {
                            @Override
                            public void onResult(Object result) {
                                ValviroEndFragment.this.confirmResetPin();
                            }
                        })
                        .addFailureCallback(() -> {
                            UITrack.logUserAction("ValviroEnd.reset.pinInvalid");
                            if (!ValviroEndFragment.this.canInteract()) {
                                return;
                            }
                            presenter.showError(stringResources.getCancelledMessage());
                        });
                } else {
                    ValviroEndFragment.this.confirmResetPin();
                }
            }
        });

        binding.triggerStateContainer.setVisibility(View.VISIBLE);
        TriggerStateView stateView = TriggerStateView.newInstance(false, false);
        stateView.postState(alertState.getEvent());
        log.debug("ValviroEnd: Current trigger state " + alertState.getEvent());

        // commitAllowingStateLoss lets the add proceed even after the fragment state was saved, at
        // the cost of the transaction not being restored later.
        getChildFragmentManager().beginTransaction()
        .add(binding.triggerStateContainer.getId(), stateView)
        .commitAllowingStateLoss();

        // A server-triggered alert enables end at once and shows that phase. A running, unpaused
        // timer instead gets a listener whose phase changes go through postTriggerUpdate. A paused
        // timer gets neither.
        if (alertState.isDue()) {
            log.debug("ValviroEnd: Alert is triggered by server");
            setEndButtonEnabled(true);
            stateView.postState(TriggerPhase.TRIGGERED_BY_SERVER);
        } else if (!alertState.isPaused()) {
            log.debug("ValviroEnd: Alert is not yet triggered - set listener");
            alertState.handle(currentState -> postTriggerUpdate(stateView, currentState));
        }

        // Mute is hidden for standards that are not testable; otherwise it is enabled only once
        // the timer has expired.
        if (!alertState.getStandard().isTestable()) {
            binding.muteButton.setVisibility(View.GONE);
        } else {
            updateMuteButton();
        }

        boolean alertActive = isAlertActive();
        // The countdown starts if seconds remain or a local alert is active. For example, 30
        // seconds left starts it, while 0 seconds left with a server-triggered alert does not,
        // because isAlertActive is false when due.
        if (alertState.getRemainingSeconds() > 0 || alertActive) {
            if (alertActive) {
                log.debug("ValviroEnd: Alert is triggering - disable end button");
                setEndButtonEnabled(false);
            }

            // The latch starts unsignalled and is given to both the scheduler and every tick;
            // onCountdownTick signals it once the timer has expired and no local alert is active.
            ValueLatch running = new ValueLatch(false);
            scheduleConditionalTask(1000, running, () -> postCountdownTick(stateView, running));
        }

        // This runs after the enable logic above, so the config setting hides end regardless of
        // its enabled state.
        if (appConfig.isEndAlertHidden()) {
            binding.endButton.setVisibility(View.GONE);
        }

        updateResetButton();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Re-applies the config-based visibility of reset and end. It reads binding without a null
     * check, so it must be called while the view exists.
     */
    public void updateButtons() {
        updateResetButton();
        if (!appConfig.isEndAlertHidden()) {
            binding.endButton.setVisibility(View.VISIBLE);
        } else {
            binding.endButton.setVisibility(View.GONE);
        }
    }

    private void updateResetButton() {
        // Reset is hidden only when config hides it and the user may not reset; either condition
        // alone keeps it visible.
        if (appConfig.isResetAlertHidden() && !appConfig.canUserResetAlarm()) {
            binding.resetButton.setVisibility(View.GONE);
        } else {
            binding.resetButton.setVisibility(View.VISIBLE);
            log.debug("ValviroEnd: Show reset button. " +
                "HideButton: " + appConfig.isResetAlertHidden() + ", " +
                "CanUserReset: " + appConfig.canUserResetAlarm());
        }
    }

    /**
     * Runs once per scheduled tick on the handler. The binding check drops ticks that arrive after
     * the view is destroyed.
     */
    private void onCountdownTick(TriggerStateView stateView, ValueLatch running) {
        if (binding == null) {
            return;
        }
        
        if (alertState.getRemainingSeconds() > 0) {
            // Alert has not expired - update label
            binding.muteButton.setText(stringResources.getCountdownText(alertState.getRemainingSeconds()));
        } else {
            // At zero, the label is pinned to 0 and mute is re-evaluated, because it becomes
            // enabled only after expiry.
            binding.muteButton.setText(stringResources.getCountdownText(0));
            updateMuteButton();

            if (!isAlertActive()) {
                // Alert has expired - update the visual state and enable the end button
                TriggerPhase newState = alertState.isDue()
                    ? TriggerPhase.TRIGGERED_BY_SERVER
                    : alertState.getEvent();

                log.debug("ValviroEnd: Alert triggered (" + newState + ") - update state & end button");
                stateView.postState(newState);

                setEndButtonEnabled(true);
                // While a local alert stays active this branch is skipped on every tick, so end
                // stays disabled and the latch stays unsignalled.
                running.signal();
            }
        }
    }

    private void postCountdownTick(TriggerStateView stateView, ValueLatch running) {
        // Ticks come from the scheduler, so the view work is posted to the handler rather than
        // done in the tick itself.
        handler.post(() -> onCountdownTick(stateView, running));
    }

    private void updateTriggerState(TriggerPhase newState, TriggerStateView stateView) {
        if (binding == null) {
            return;
        }

        log.debug("ValviroEnd: Update trigger state " + newState);
        stateView.postState(newState);
    }

    private void postTriggerUpdate(TriggerStateView stateView, TriggerPhase newState) {
        // The timer listener only posts; updateTriggerState then checks binding on the handler
        // before updating the view.
        handler.post(() -> updateTriggerState(newState, stateView));
    }

    /**
     * Returns true if the alert is active and was not triggered by the server.
     */
    private boolean isAlertActive() {
        return alertState.isActive()
            && !alertState.isDue();
    }

    private void updateMuteButton() {
        if (binding == null) {
            return;
        }

        // A stopped timer hides mute. Otherwise enabled mirrors isExpired, so an expired timer
        // enables it, and the button changes only when the value differs.
        if (alertState.isStopped()) {
            binding.muteButton.setVisibility(View.GONE);
        } else {
            boolean newState = alertState.isExpired();
            if (alertState.isExpired() != binding.muteButton.isEnabled()) {
                log.debug("ValviroEnd: Set mute button " + (newState ? "enabled" : "disabled"));
                binding.muteButton.setEnabled(newState);
            }
        }
    }

    private void setEndButtonEnabled(boolean enabled) {
        if (binding == null) {
            return;
        }

        // Redundant calls return early, so logging and alpha changes happen only on real
        // transitions, and repeated ticks stay quiet.
        if (enabled == binding.endButton.isEnabled()) {
            return;
        }

        log.debug("ValviroEnd: Set end button " + (enabled ? "enabled" : "disabled"));
        binding.endButton.setEnabled(enabled);
        // Half alpha makes the disabled state visible as well as non-clickable.
        binding.endButton.setAlpha(enabled ? 1f : .5f);
    }

    /**
     * This is the second step of ending, after any PIN. A yes answer reaches the presenter only if
     * its worker is ready; otherwise an info dialog reports that the action is unavailable.
     */
    private void confirmEndPin() {
        showConfirmation(
            stringResources.getEndConfirmMessage(),
            stringResources.getYesLabel(),
            stringResources.getNoLabel()
        )
        .addSuccessCallback(new ResultFuture.Callback() {
            @Override
            public void onResult(Object result) {
                UITrack.logUserAction("ValviroEnd.end.confirmedPin");
                if (!canInteract()) {
                    return;
                }
                if (presenter.isWorkerReady()) {
                    // Each confirmed end calls onPinVerified and then onEndConfirmed, and
                    // confirmed resets use the same pair with onResetConfirmed.
                    presenter.onPinVerified();
                    presenter.onEndConfirmed();
                } else {
                    ValviroEndFragment.this.showInfoDialog(stringResources.getNotAvailableMessage(), stringResources.getOkLabel());
                }
            }
        })
        .addFailureCallback(ValviroEndFragment.this::onEndPinCancelled);
    }

    /**
     * Runs when the end confirmation is declined, and shows the cancelled message only if the
     * fragment can still interact.
     */
    private void onEndPinCancelled() {
        UITrack.logUserAction("ValviroEnd.end.confirmedPinCancel");
        if (!canInteract()) {
            return;
        }
        presenter.showError(stringResources.getCancelledMessage());
    }

    /**
     * Works like confirmEndPin but for reset, and ends in onResetConfirmed.
     */
    private void confirmResetPin() {
        showConfirmation(
            stringResources.getResetConfirmMessage(),
            stringResources.getYesLabel(),
            stringResources.getNoLabel()
        )
        .addSuccessCallback(new ResultFuture.Callback() {
            @Override
            public void onResult(Object result) {
                UITrack.logUserAction("ValviroEnd.reset.confirmedPin");
                if (!canInteract()) {
                    return;
                }
                if (presenter.isWorkerReady()) {
                    presenter.onPinVerified();
                    presenter.onResetConfirmed();
                } else {
                    ValviroEndFragment.this.showInfoDialog(stringResources.getNotAvailableMessage(), stringResources.getOkLabel());
                }
            }
        })
        .addFailureCallback(ValviroEndFragment.this::onResetPinCancelled);
    }

    private void onResetPinCancelled() {
        UITrack.logUserAction("ValviroEnd.reset.confirmedPinCancel");
        if (!canInteract()) {
            return;
        }
        presenter.showError(stringResources.getCancelledMessage());
    }

    /**
     * Package-private accessors used by MuteTask and MuteResultCallback to read the presenter and
     * timer and to refresh the mute button.
     */
    static ValviroEndPresenter presenterOf(ValviroEndFragment fragment) {
        return fragment.presenter;
    }

    static SupervisionTask.ValviRoTimer stateOf(ValviroEndFragment fragment) {
        return fragment.alertState;
    }

    static void refreshMuteButton(ValviroEndFragment fragment) {
        fragment.updateMuteButton();
    }
}
