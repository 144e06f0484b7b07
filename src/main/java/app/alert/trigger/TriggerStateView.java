/*
 * Shows the progress of a self-triggered alert as a stepper with a text label. In interactive mode
 * it also shows an expandable timeline list and a slider that aborts the alert. Phases arrive from
 * setAlert, setHistoryItem, or a listener attached to the alert in onResume, and each one goes
 * through postState. postState stores the phase and posts updateStateUi through the inherited
 * handler. updateStateUi rebuilds the timeline from the alert's per-phase timestamp history and
 * then restyles the stepper. The binding exists only between onCreateView and onDestroyView, and
 * the controller only between onResume and onPause.
 */
package app.alert.trigger;

import app.alarm.CategoryView;
import timeline.OperationQueue;
import timeline.StepStatus;
import timeline.TimelineAdapter;
import app.alert3.AlertTriggering;
import app.alert3.EventListener;
import app.alert3.HistoryItem;
import app.alert3.TriggerEvent;
import app.alert3.TriggerPhase;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Logger2;
import app.diagnostics.UITrack;
import app.ui.binding.SlideStepperBinding;

import alert.ui.ViewUtils;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.welvemex.androidbase.controller.AlertTriggerStateController;
import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;

import com.ncorti.slidetoact.SlideToActView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TriggerStateView extends BaseFragment implements CategoryView {
    private static final Logger2 LOG = LoggerFactory2.getLogger(TriggerStateView.class);
    /**
     * Initial list given to the TimelineAdapter; onCreateView clears it and refills it with
     * INACTIVE placeholder steps before the real history is known.
     */
    private final List timelineItems = new ArrayList();
    /**
     * Chooses the full layout (slider, footer toggle, timeline) or the compact stepper-only
     * layout; it is set only by the factory methods.
     */
    private boolean interactive;
    private boolean hasLocalization = true;
    /**
     * Recomputed from the alert's attachment list in setAlert and setHistoryItem; onCreateView
     * reads it to decide whether the placeholder list includes an upload step.
     */
    private boolean hasAttachments = false;
    private boolean progressVisible;
    private EventListener stateListener;
    private SlideStepperBinding binding;
    private TimelineAdapter timelineAdapter;
    /**
     * Last phase given to postState, kept even when no handler exists yet so onCreateView can
     * replay it.
     */
    private TriggerPhase state;

    /**
     * Passed as the only constructor argument when onResume creates the controller.
     */
    private long alertId;
    private TriggerEvent alert;
    private AlertTriggerStateController triggerController;

    /**
     * Interactive flag as given, with the progress bar visible.
     */
    public static TriggerStateView newInstance(boolean interactive) {
        final TriggerStateView view = new TriggerStateView();
        view.interactive = interactive;
        view.progressVisible = true;
        return view;
    }

    /**
     * progressVisible only takes effect in the non-interactive branch of onCreateView.
     */
    public static TriggerStateView newInstance(boolean interactive, boolean progressVisible) {
        final TriggerStateView view = new TriggerStateView();
        view.interactive = interactive;
        view.progressVisible = progressVisible;
        return view;
    }

    /**
     * Builds a step whose timestamp comes from the phase history, or 0 when the map is null or
     * lacks the phase; formatTime later shows no time for 0. A key mapped to null would fail when
     * unboxed to long.
     */
    private static OperationQueue stepFor(final TriggerPhase phase, final Map phaseMap, final StepStatus status) {
        long ts = 0;
        if (phaseMap != null && phaseMap.containsKey(phase)) {
            ts = (Long) phaseMap.get(phase);
        }
        return new OperationQueue(phase, ts, status);
    }

    /**
     * Unlike stepFor, returns null when the phase is absent or its timestamp is 0, so callers can
     * leave out phases that never happened; for example {LOCALIZATION: 0} yields null.
     */
    private static OperationQueue completedStepOrNull(final TriggerPhase phase, final Map phaseMap, final StepStatus status) {
        if (phaseMap != null && phaseMap.containsKey(phase)) {
            final long ts = (Long) phaseMap.get(phase);
            if (ts == 0) {
                return null;
            } else {
                return new OperationQueue(phase, ts, status);
            }
        } else {
            return null;
        }
    }

    /**
     * Slide-complete callback. It resets the slider so it can be used again, logs the action,
     * hands the alert to the controller, then reports ABORTED to the external listener.
     */
    private void onSlideAborted(SlideToActView v) {
        if (!canInteract()) {
            return;
        }
        binding.slideView.resetSlider();
        UITrack.logUserAction("AlertTriggerState.slider.abort-alert");
        triggerController.applyAlertState(alert);
        if (stateListener != null) {
            stateListener.onEvent(TriggerPhase.ABORTED);
        }
    }

    private void onToggleClick(View v) {
        // Anything other than VISIBLE (GONE or INVISIBLE) counts as collapsed, so the click
        // expands the list with animation.
        final boolean expand = binding.listView.getVisibility() != View.VISIBLE;
        setExpanded(expand, true);
    }

    /**
     * Phase callback from the alert, attached in onResume. The UI update is posted for later,
     * while the external listener is told at once on the calling thread.
     */
    private void onControllerState(final TriggerPhase newState) {
        postState(newState);
        if (stateListener != null) {
            stateListener.onEvent(newState);
        }
    }

    private void applyState(final TriggerPhase newState) {
        LOG.debug("TriggerStateView: state changed to " + newState);
        boolean isTriggering = AlertTriggering.isInProgress(newState);
        // In interactive mode the slider stays hidden while the alert has fewer than 2 trigger
        // tries. Otherwise it shows only while the phase is in progress: with 1 try it is hidden
        // whatever the phase, and with 3 tries during an in-progress phase it is visible.
        if (interactive) {
            if (alert != null && alert.getTriggerTries() < 2) {
                binding.slideView.setVisibility(View.GONE);
            } else {
                binding.slideView.setVisibility(isTriggering ? View.VISIBLE : View.GONE);
            }
        }
        if (newState == null) {
            return;
        }
        // Maps each phase to a colour, an icon and a step index from 1 to 3. Red marks
        // LOCALIZATION_FAILED, ABORTED and ACCESS_DENIED, and the non-interactive layout uses its
        // own icons. Phases without a case, such as STARTED, leave the stepper as it was.
        switch (newState) {
            case UPLOAD_ATTACHMENTS:
                binding.stepper.setProgressColor(getColorCompat(R.color.green));
                binding.stepper.setImageSource(R.drawable.icon_upload);
                binding.stepper.setCurrentStep(1);
                break;
            case LOCALIZATION:
                binding.stepper.setProgressColor(getColorCompat(R.color.green));
                binding.stepper.setImageSource(interactive ? R.drawable.icon_localize : R.drawable.icon_cancel_alert);
                binding.stepper.setCurrentStep(1);
                break;
            case LOCALIZATION_FAILED:
                binding.stepper.setProgressColor(getColorCompat(R.color.red));
                binding.stepper.setImageSource(interactive ? R.drawable.icon_localize : R.drawable.icon_cancel_alert);
                binding.stepper.setCurrentStep(1);
                break;
            case TRIGGERING:
                binding.stepper.setProgressColor(getColorCompat(R.color.green));
                binding.stepper.setImageSource(interactive ? R.drawable.icon_trigger : R.drawable.icon_alert3);
                binding.stepper.setCurrentStep(2);
                break;
            case TRIGGERED:
            case TRIGGERED_BY_SERVER:
                binding.stepper.setProgressColor(getColorCompat(R.color.green));
                binding.stepper.setImageSource(interactive ? R.drawable.icon_check : R.drawable.icon_alert_circle);
                binding.stepper.setCurrentStep(3);
                // Once triggered, the list collapses without animation; setExpanded does nothing
                // in non-interactive mode.
                setExpanded(false, false);
                break;
            case ABORTED:
                binding.stepper.setProgressColor(getColorCompat(R.color.red));
                binding.stepper.setImageSource(R.drawable.icon_x);
                binding.stepper.setCurrentStep(3);
                break;
            case ACCESS_DENIED:
                binding.stepper.setProgressColor(getColorCompat(R.color.red));
                binding.stepper.setImageSource(R.drawable.icon_x);
                binding.stepper.setCurrentStep(3);
                break;
        }
    }

    private void updateStateUi(final TriggerPhase newState) {
        // Runs later through the handler, so the view may have been destroyed between the post and
        // this call.
        if (binding == null) {
            return; // view was destroyed before
        }
        if (!canInteract()) {
            return;
        }
        if (newState == null) {
            return;
        }
        // The timeline is rebuilt first, then the stepper is restyled; title and subtitle get the
        // same label, and each layout shows only one of them.
        updateTimeline();
        applyState(newState);
        final String label = getStateLabel(newState);
        binding.titleText.setText(label);
        binding.subtitleText.setText(label);
    }

    private void updateTimeline() {
        LOG.debug("Update timeline - has attach " + hasAttachments);
        // The adapter exists only in interactive mode, so the compact layout never builds a
        // timeline.
        if (timelineAdapter == null || binding == null || alert == null || state == null) {
            return;
        }

        final List items = new ArrayList<>();
        final Map phaseMap = alert.getTriggerStateHistory();
        // Without a history, the timeline is a single summary row at the alert timestamp:
        // TRIGGERED/COMPLETED if the alert succeeded, otherwise STARTED/FAILED.
        if (phaseMap == null) {
            items.add(new OperationQueue(
                    alert.isSuccessful() ? TriggerPhase.TRIGGERED : TriggerPhase.STARTED,
                    alert.getTimestamp(),
                    alert.isSuccessful() ? StepStatus.COMPLETED : StepStatus.FAILED
            ));
            timelineAdapter.setItems(items);
            return;
        }

        // We always add the 'started' state.
        items.add(new OperationQueue(TriggerPhase.STARTED, alert.getTimestamp(), StepStatus.COMPLETED));

        // Each case lists earlier phases that have nonzero timestamps as COMPLETED, the current
        // phase as ACTIVE or FAILED, and later phases as INACTIVE placeholders with timestamp 0.
        // For example, TRIGGERING with history {UPLOAD_ATTACHMENTS: t1, LOCALIZATION: t2,
        // TRIGGERING: t3} and attachments yields STARTED, upload t1, localization t2, triggering
        // t3 ACTIVE, then TRIGGERED INACTIVE. STARTED has no case, so only the started row is
        // shown.
        switch (state) {
            case UPLOAD_ATTACHMENTS:
                // add 'uploading attachments'.
                items.add(stepFor(state, phaseMap, StepStatus.ACTIVE));

                // hasLocalization only gates this placeholder; the LOCALIZATION case adds its
                // active step regardless.
                if (hasLocalization) {
                    items.add(new OperationQueue(TriggerPhase.LOCALIZATION, 0, StepStatus.INACTIVE));
                }
                items.add(new OperationQueue(TriggerPhase.TRIGGERING, 0, StepStatus.INACTIVE));
                items.add(new OperationQueue(TriggerPhase.TRIGGERED, 0, StepStatus.INACTIVE));
                break;
            case LOCALIZATION:
                // Add attachments if exists
                OperationQueue step = completedStepOrNull(TriggerPhase.UPLOAD_ATTACHMENTS, phaseMap, StepStatus.COMPLETED);
                if (step != null && hasAttachments) {
                    items.add(step);
                }
                // add 'localizing'.
                items.add(stepFor(state, phaseMap, StepStatus.ACTIVE));
                items.add(new OperationQueue(TriggerPhase.TRIGGERING, 0, StepStatus.INACTIVE));
                items.add(new OperationQueue(TriggerPhase.TRIGGERED, 0, StepStatus.INACTIVE));
                break;
            case LOCALIZATION_FAILED:
                // Add attachments if exists
                step = completedStepOrNull(TriggerPhase.UPLOAD_ATTACHMENTS, phaseMap, StepStatus.COMPLETED);
                if (step != null && hasAttachments) {
                    items.add(step);
                }
                // add 'localizing'.
                step = completedStepOrNull(TriggerPhase.LOCALIZATION, phaseMap, StepStatus.COMPLETED);
                if (step != null && hasLocalization) {
                    items.add(step);
                }
                items.add(stepFor(state, phaseMap, StepStatus.FAILED));
                items.add(new OperationQueue(TriggerPhase.TRIGGERING, 0, StepStatus.INACTIVE));
                items.add(new OperationQueue(TriggerPhase.TRIGGERED, 0, StepStatus.INACTIVE));
                break;
            case TRIGGERING:
                // Add attachments if exists
                step = completedStepOrNull(TriggerPhase.UPLOAD_ATTACHMENTS, phaseMap, StepStatus.COMPLETED);
                if (step != null && hasAttachments) {
                    items.add(step);
                }
                // add 'localizing'.
                step = completedStepOrNull(TriggerPhase.LOCALIZATION, phaseMap, StepStatus.COMPLETED);
                if (step != null && hasLocalization) {
                    items.add(step);
                }
                // add 'triggering'.
                items.add(stepFor(state, phaseMap, StepStatus.ACTIVE));
                items.add(new OperationQueue(TriggerPhase.TRIGGERED, 0, StepStatus.INACTIVE));
                break;
            case ABORTED:
            case ACCESS_DENIED:
            case TRIGGERED:
            case TRIGGERED_BY_SERVER:
                // Add attachments if exists
                step = completedStepOrNull(TriggerPhase.UPLOAD_ATTACHMENTS, phaseMap, StepStatus.COMPLETED);
                if (step != null && hasAttachments) {
                    items.add(step);
                }
                // add 'localizing'.
                step = completedStepOrNull(TriggerPhase.LOCALIZATION, phaseMap, StepStatus.COMPLETED);
                if (step != null && hasLocalization) {
                    items.add(step);
                }
                // A recorded localization failure is shown as FAILED, and the triggering step then
                // appears only for TRIGGERED, not for TRIGGERED_BY_SERVER, ABORTED or
                // ACCESS_DENIED. Without a failure the triggering step is always COMPLETED, with
                // timestamp 0 if it was never recorded. The final row is COMPLETED for both
                // triggered phases and FAILED for the others.
                final OperationQueue failedStep = completedStepOrNull(TriggerPhase.LOCALIZATION_FAILED, phaseMap, StepStatus.FAILED);
                if (failedStep != null) {
                    items.add(failedStep);
                    if (state == TriggerPhase.TRIGGERED) {
                        items.add(stepFor(TriggerPhase.TRIGGERING, phaseMap, StepStatus.COMPLETED));
                    }
                } else {
                    // add 'triggering'.
                    items.add(stepFor(TriggerPhase.TRIGGERING, phaseMap, StepStatus.COMPLETED));
                }
                // add 'triggered'.
                items.add(stepFor(state, phaseMap, state == TriggerPhase.TRIGGERED || state == TriggerPhase.TRIGGERED_BY_SERVER ? StepStatus.COMPLETED : StepStatus.FAILED));
                break;
        }

        timelineAdapter.setItems(items);
    }

    /**
     * Used for the header label and, through the adapter's Formatter, for each timeline row.
     * ACCESS_DENIED joins title and detail with " - ", and any phase without a case gets an empty
     * string.
     */
    private String getStateLabel(final TriggerPhase newState) {
        switch (newState) {
            case UPLOAD_ATTACHMENTS:
                return stringResources.getUploadingAttachmentsText();
            case LOCALIZATION:
                return stringResources.getLocalizingText();
            case LOCALIZATION_FAILED:
                return stringResources.getLocalizationFailedText();
            case TRIGGERING:
                return stringResources.getTriggeringText();
            case TRIGGERED:
                return stringResources.getTriggeredText();
            case TRIGGERED_BY_SERVER:
                return stringResources.getTriggeredByServerText();
            case ACCESS_DENIED:
                return stringResources.getAccessDeniedTitle() + " - " + stringResources.getAccessDeniedDetail();
            case ABORTED:
                return stringResources.getAbortedText();
            case STARTED:
                return stringResources.getStartedText();
            default:
                return "";
        }
    }

    /**
     * Animated changes go through ViewUtils expand/collapse, otherwise visibility is set directly.
     * The icon shows an up arrow when expanded and the info icon when collapsed.
     */
    private void setExpanded(boolean expand, boolean animate) {
        if (!interactive) {
            return; // no item list attached.
        }
        if (animate) {
            if (expand) {
                ViewUtils.expand(binding.listView);
            } else {
                ViewUtils.collapse(binding.listView);
            }
        } else {
            binding.listView.setVisibility(expand ? View.VISIBLE : View.GONE);
        }
        binding.iconView.setImageResource(expand ? R.drawable.icon_arrow_up : R.drawable.icon_info);
    }

    /**
     * The listener receives ABORTED from the slider and every phase reported through
     * onControllerState.
     */
    public void setStateListener(final EventListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    protected BackgroundServiceController getServiceController() {
        // Null before the first onResume and again after each onPause.
        return triggerController;
    }

    @Override
    public void setHistoryItem(final HistoryItem historyItem) {
        // Ignored once the view is gone or canInteract fails, so an update arriving then is
        // dropped rather than queued.
        if (binding == null) {
            return; // view was destroyed before
        }
        if (!canInteract()) {
            return;
        }
        alert = historyItem.getSelfTriggered();
        hasAttachments = alert.getAttachments() != null && alert.getAttachments().size() > 0;
        // Unlike setAlert, a successful alert is not forced to TRIGGERED; its stored trigger state
        // is posted as is.
        postState(alert.getTriggerState());
    }

    /**
     * Posts a state update on the UI thread.
     */
    public void postState(final TriggerPhase newState) {
        // Stored before the handler check, so a phase set before a handler exists is kept for the
        // replay in onCreateView.
        state = newState;
        final Handler uiHandler = handler;
        if (uiHandler == null) {
            return;
        }
        // The lambda captures newState, not the field, so each posted update applies its own phase
        // even if later posts change state first.
        uiHandler.post(() -> updateStateUi(newState));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SlideStepperBinding.inflate(inflater, container, false);
        // The slider starts hidden; applyState decides its visibility once a phase arrives.
        binding.slideView.setVisibility(View.GONE);

        if (state != null) {
            // The replay runs after this method returns and timelineAdapter has been created, so
            // the rebuilt timeline replaces the placeholders.
            postState(state);
        }
        if (interactive) {
            binding.slideView.setOnSlideCompleteListener(this::onSlideAborted);
            binding.footerLayout.setOnClickListener(this::onToggleClick);
            timelineItems.clear();
            // Placeholder rows shown until the first state update rebuilds the list from the
            // alert's history; the upload row depends on hasAttachments at this moment.
            timelineItems.add(new OperationQueue(TriggerPhase.STARTED, 0, StepStatus.INACTIVE));
            if (hasAttachments) {
                timelineItems.add(new OperationQueue(TriggerPhase.UPLOAD_ATTACHMENTS, 0, StepStatus.INACTIVE));
            }
            if (hasLocalization) {
                timelineItems.add(new OperationQueue(TriggerPhase.LOCALIZATION, 0, StepStatus.INACTIVE));
            }
            timelineItems.add(new OperationQueue(TriggerPhase.TRIGGERING, 0, StepStatus.INACTIVE));
            timelineItems.add(new OperationQueue(TriggerPhase.TRIGGERED, 0, StepStatus.INACTIVE));
            binding.listView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            timelineAdapter = new TimelineAdapter(timelineItems, new TimelineAdapter.Formatter() {
                @Override
                public String labelFor(final TriggerPhase state) {
                    return TriggerStateView.this.getStateLabel(state);
                }

                @Override
                public String formatTime(long ts) {
                    // A timestamp of 0 means the step has no time, so no text is shown. Same-day
                    // times show the clock only, and others show time and date.
                    if (ts == 0) {
                        return null;
                    }
                    final Date d = new Date(ts);
                    return isSameDay(d) ? stringResources.formatClockOnly(d) : stringResources.formatTimeDate(d);
                }
            });
            binding.listView.setAdapter(timelineAdapter);
        } else {
            // Apply progress visibility
            binding.stepper.setIsProgressVisible(progressVisible);
            // set increased stroke width if the progress bar is visible
            final float density = getResources().getDisplayMetrics().density;
            if (progressVisible) {
                binding.stepper.setProgressStrokeWidth((int) (density * 10));
            }
            binding.stepper.setImageMargin((int) (density * 23));
            binding.listView.setVisibility(View.GONE);
            binding.iconView.setVisibility(View.GONE);
            binding.titleText.setVisibility(View.GONE);
            binding.subtitleText.setVisibility(View.VISIBLE);
            // Stepper height comes from one of two dimension resources, depending on whether the
            // progress bar is shown.
            binding.stepper.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(progressVisible ? R.dimen.msc_progress_height_with_progress_bar : R.dimen.msc_progress_height_without_progress_bar)));
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding turns any still-queued updateStateUi and later setHistoryItem calls
        // into no-ops.
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the controller and detaching the alert's listener stops phase callbacks while
        // paused; onResume rebuilds both.
        triggerController = null;
        if (alert != null) {
            alert.setTriggerStateListener(null);
        }
    }

    @Override
    public void onResume() {
        final Object[] constructorArgs = new Object[]{alertId};
        // A new controller is created on every resume with alertId as its constructor argument.
        triggerController = (AlertTriggerStateController) createController(AlertTriggerStateController.class, CategoryView.class, this, constructorArgs);
        if (alert != null) {
            final TriggerPhase phase = alert.getTriggerState();
            // Both branches post the current phase; only an in-progress phase also gets a listener
            // for later changes.
            if (!AlertTriggering.isInProgress(phase)) {
                postState(phase);
            } else {
                postState(phase);
                alert.setTriggerStateListener((TriggerPhase newState) -> onControllerState(newState));
            }
        }
        // The parent's onResume runs only after the controller and listener are in place.
        super.onResume();
    }

    /**
     * The alert is dereferenced at once, so it must be non-null. A successful alert is shown as
     * TRIGGERED whatever its stored trigger state, and without a handler the phase is only stored.
     */
    public void setAlert(final TriggerEvent alert) {
        this.alert = alert;
        hasAttachments = alert.getAttachments() != null && alert.getAttachments().size() > 0;
        if (alert.isSuccessful()) {
            postState(TriggerPhase.TRIGGERED);
        } else {
            postState(alert.getTriggerState());
        }
    }

    /**
     * Read when placeholders are built in onCreateView and on every timeline rebuild, so setting
     * it before the view is created keeps both lists consistent.
     */
    public void setHasLocalization(boolean has) {
        this.hasLocalization = has;
    }

}
