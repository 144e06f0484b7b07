/*
 * Shows the progress of a self-triggered alert in one of two layouts: a report view with a
 * slide-to-abort button and a collapsible timeline, or a compact circular progress indicator. A
 * new state can come from setSefTriggeredAlert, setHistoryItem, the alert's own listener or a
 * direct updateTriggerState call. Each path stores the state in lastTriggerState and posts a
 * refresh through gui. The refresh rebuilds the timeline feed, sets the indicator's step, colour
 * and icon, and writes the progress text. The controller and the alert listener are attached in
 * onResume and detached in onPause.
 */
package ch.welvemex.novaalert.ui.TriggerState;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import ch.welvemex.androidbase.controller.AlertTriggerStateController;
import ch.welvemex.androidbase.ui.AlertTriggerStateUI;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.domain.HistoryItem;
import ch.welvemex.mobile.domain.ITriggerStateListener;
import ch.welvemex.mobile.domain.SelfTriggeredAlert;
import ch.welvemex.mobile.domain.TriggerState;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.databinding.AlertTriggerStateViewBinding;
import ch.welvemex.novaalert.ui.BaseFragment;
import ch.welvemex.novaalert.ui.TriggerState.History.TimeLineAdapter;
import ch.welvemex.novaalert.ui.TriggerState.History.TimeLineModel;
import ch.welvemex.novaalert.ui.TriggerState.History.TimelineItemState;
import ch.welvemex.novaalert.ui.util.ViewHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @see AlertTriggerStateController
 */
public class AlertTriggerStateFragment extends BaseFragment implements AlertTriggerStateUI {
    private static final Logger log = LoggerFactory.getLogger(AlertTriggerStateFragment.class);

    /**
     * Fixed at construction and chooses the layout: report view with a timeline and abort slider,
     * or the compact indicator.
     */
    private final boolean isReportView;
    /**
     * Read only outside report view, where it sets whether the progress ring is drawn and which
     * icon height is used.
     */
    private final boolean showProgress;

    private AlertTriggerStateViewBinding binding;

    /**
     * Kept even while there is no view, so onCreateView can replay it; updateTimeLine reads this
     * field rather than the state passed to the posted refresh.
     */
    private TriggerState lastTriggerState;
    private SelfTriggeredAlert selfTriggeredAlert;
    /**
     * Passed to createController in onResume, so it must be set before the fragment resumes to
     * take effect.
     */
    private long triggerTime;

    private AlertTriggerStateController controller;

    // PROGRESS TIMELINE
    private TimeLineAdapter timeLineAdapter;
    /**
     * Placeholder rows given to the adapter at creation; later refreshes pass new lists through
     * updateFeed.
     */
    private final List<TimeLineModel> timeLineFeed = new ArrayList<>();
    /**
     * Must be set before onCreateView to change the placeholder rows; updateTimeLine also checks
     * it on every rebuild.
     */
    private boolean showLocalization = true;

    /**
     * Told about an abort right away and about every state change the alert reports while its
     * listener is attached.
     */
    private ITriggerStateListener triggerStateListener;

    /**
     * @param isReportView true if it is report view
     */
    public AlertTriggerStateFragment(boolean isReportView) {
        // Defaults showProgress to true.
        this.isReportView = isReportView;
        this.showProgress = true;
    }

    /**
     * @param isReportView true if it is report view
     */
    public AlertTriggerStateFragment(boolean isReportView, boolean showProgress) {
        this.isReportView = isReportView;
        this.showProgress = showProgress;
    }

    public void setShowLocalization(boolean showLocalization) {
        this.showLocalization = showLocalization;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; nulled in onDestroyView, and the posted
        // refreshes check for that.
        this.binding = AlertTriggerStateViewBinding.inflate(inflater, container, false);

        // Kept hidden until updateStatusBar decides the abort button may be shown.
        binding.btAbortAlerting.setVisibility(View.GONE);

        // Replays a state that was set before the view existed; because updateTriggerState posts
        // its work, the refresh runs after this view has been returned.
        if (this.lastTriggerState != null) {
            updateTriggerState(this.lastTriggerState);
        }
        if (this.isReportView) {
            binding.btAbortAlerting.setOnSlideCompleteListener(view -> {
                // Slides completed while the fragment is not in the foreground are ignored
                // entirely.
                if (!isInForeground()) {
                    return;
                }
                // Puts the slider back to its start so the button can be slid again.
                binding.btAbortAlerting.resetSlider();
                UITrack.trackUserAction("AlertTriggerState.slider.abort-alert");
                controller.abortAlerting(this.selfTriggeredAlert);
                // The listener gets ABORTED at once, without waiting for the alert to report the
                // new state.
                if (triggerStateListener != null) triggerStateListener.onTriggerStateChanged(TriggerState.ABORTED);
            });


            /* Progress TimeLine */
            // if header is clicked, toggle the timeline
            binding.headerView.setOnClickListener(v -> setTimeLineVisible(!(binding.recyclerView.getVisibility() == View.VISIBLE), true));

            // set up recycler view
            this.timeLineFeed.clear();
            // Before any state arrives, every row is INACTIVE with timestamp 0, so getDateTime
            // returns null and no time is shown; there are four rows, or three when localization
            // is hidden.
            this.timeLineFeed.add(new TimeLineModel(TriggerState.STARTED, 0, TimelineItemState.INACTIVE));
            if (showLocalization)
                this.timeLineFeed.add(new TimeLineModel(TriggerState.LOCALIZATION, 0, TimelineItemState.INACTIVE));
            this.timeLineFeed.add(new TimeLineModel(TriggerState.TRIGGERING, 0, TimelineItemState.INACTIVE));
            this.timeLineFeed.add(new TimeLineModel(TriggerState.TRIGGERED, 0, TimelineItemState.INACTIVE));

            binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            this.timeLineAdapter = new TimeLineAdapter(this.timeLineFeed, new TimeLineAdapter.ITimeLineAdapter() {
                @Override
                public String getAlertStateText(TriggerState state) {
                    return getAlertProcessText(state);
                }

                @Override
                public String getDateTime(long timestamp) {
                    // A timestamp of 0 marks a step that was not reached, so null is returned
                    // instead of a formatted epoch date.
                    if (timestamp == 0)
                        return null;
                    return msg.getDateTimeAccurate(new Date(timestamp));
                }
            });
            binding.recyclerView.setAdapter(this.timeLineAdapter);

        } else {
            // Compact mode: the timeline, the expander and the lower text are hidden, and the top
            // text is shown.
            binding.cpAlertState.setIsProgressVisible(showProgress);
            if (showProgress) {
                // Converts dp to pixels; at density 2.0 the ring is 10 × 2 = 20 px wide.
                binding.cpAlertState.setProgressStrokeWidth((int) (10 * getResources().getDisplayMetrics().density));
            }
            // At density 2.0 the image margin becomes 23 × 2 = 46 px.
            binding.cpAlertState.setImageMargin((int) (23 * getResources().getDisplayMetrics().density));

            binding.recyclerView.setVisibility(View.GONE);
            binding.expanderIcon.setVisibility(View.GONE);

            binding.tvAlertProgress.setVisibility(View.GONE);
            binding.tvAlertStateTop.setVisibility(View.VISIBLE);

            // set default height
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    (int) getResources().getDimension(showProgress ? R.dimen.valviroMainIconHeightProgress : R.dimen.valviroMainIconHeight));
            // Width wraps the content; height comes from the dimension that matches whether the
            // progress ring is shown.
            binding.cpAlertState.setLayoutParams(params);
        }

        return binding.getRoot();
    }

    /**
     * Does nothing outside report view, where the recycler view stays hidden.
     */
    private void setTimeLineVisible(boolean visible, boolean animate) {
        if (!this.isReportView) return;

        if (animate) {
            if (visible) ViewHelper.expand(binding.recyclerView);
            else ViewHelper.collapse(binding.recyclerView);
        } else binding.recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);

        // The expander icon follows the requested state, even while an animation is still running.
        binding.expanderIcon.setImageResource(visible ? R.drawable.small_icon_less : R.drawable.small_icon_more);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view binding; the posted refreshes and setHistoryItem return early when it
        // is null.
        binding = null;
    }

    @Override
    public void onResume() {
        // A new controller is made on every resume and detached in onPause, so it exists only
        // while the fragment is resumed.
        this.controller = createController(AlertTriggerStateController.class, AlertTriggerStateUI.class, this, triggerTime);

        if (this.selfTriggeredAlert != null) {
            TriggerState triggerState = this.selfTriggeredAlert.getTriggerState();
            // Only in-progress states get a live listener; a finished alert is drawn once with its
            // stored state.
            if (triggerState == TriggerState.TRIGGERING || triggerState == TriggerState.LOCALIZATION) {
                this.selfTriggeredAlert.setTriggerStateListener(state -> {
                    updateTriggerState(state);
                    if (triggerStateListener != null) triggerStateListener.onTriggerStateChanged(state);
                });
            } else {
                updateTriggerState(triggerState);
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (controller != null) {
            controller.detachBackgroundServiceAndUI();
            controller = null;
        }
        // Stops the alert from calling back into a paused fragment; onResume sets the listener
        // again if the alert is still in progress.
        if (selfTriggeredAlert != null) selfTriggeredAlert.setTriggerStateListener(null);
    }

    @Override
    public void setHistoryItem(HistoryItem historyItem) {
        // With no view or no foreground, the whole item is dropped, so selfTriggeredAlert is not
        // replaced either.
        if (binding == null) return;
        if (!isInForeground()) return;
        this.selfTriggeredAlert = historyItem.getSelfTriggeredAlert();

        TriggerState triggerState = this.selfTriggeredAlert.getTriggerState();

        updateTriggerState(triggerState);
    }

    // ***** private methods *****//
    private void updateStatusBar(TriggerState triggerState) {

        log.debug("TriggerStateView: state changed to " + triggerState);

        // states which are shown as loading
        boolean isInLoadingState = triggerState == TriggerState.TRIGGERING ||
                triggerState == TriggerState.LOCALIZATION;

        if (this.isReportView) {
            // The abort button stays hidden until the alert has made at least two tries; for
            // example, with 2 tries in TRIGGERING it is shown. With no alert set, only the loading
            // state decides.
            if (this.selfTriggeredAlert != null && this.selfTriggeredAlert.getTriggerTries() < 2)
                binding.btAbortAlerting.setVisibility(View.GONE);
            else binding.btAbortAlerting.setVisibility(isInLoadingState ? View.VISIBLE : View.GONE);
        }

        // This class drops null states before calling here, so the button update above is the only
        // work done for null.
        if (triggerState == null) return;
        // Steps: 1 = localization, 2 = triggering, 3 = any final state. STARTED and unlisted
        // states leave the indicator as it was.
        switch (triggerState) {
            case TRIGGERED:
            case TRIGGERED_BY_SERVER:
                binding.cpAlertState.setProgressColor(getColor(R.color.alert_state_positive));
                binding.cpAlertState.setImageSource(this.isReportView ? R.drawable.quit_button_response_positive : R.drawable.valviro_info_alert_sucessfully_triggered);
                this.binding.cpAlertState.setCurrentStep(3);
                // A success collapses the timeline without animation; failure states leave it as
                // it is.
                setTimeLineVisible(false, false);
                break;
            case ACCESS_DENIED:
            case ABORTED:
                binding.cpAlertState.setProgressColor(getColor(R.color.alert_state_negative));
                binding.cpAlertState.setImageSource(R.drawable.small_info_outline_red);
                this.binding.cpAlertState.setCurrentStep(3);
                break;
            case TRIGGERING:
                binding.cpAlertState.setProgressColor(getColor(R.color.alert_state_positive));
                binding.cpAlertState.setImageSource(this.isReportView ? R.drawable.menu_icon_trigger_alert_dash : R.drawable.valviro_info_alert_triggering);
                this.binding.cpAlertState.setCurrentStep(2);
                break;
            case LOCALIZATION:
                binding.cpAlertState.setProgressColor(getColor(R.color.alert_state_positive));
                binding.cpAlertState.setImageSource(this.isReportView ? R.drawable.menu_icon_manual_position : R.drawable.valviro_info_alert_localization);
                this.binding.cpAlertState.setCurrentStep(1);
                break;
        }
    }

    private void updateTimeLine() {
        // Any missing piece skips the rebuild; lastTriggerState is set before the refresh runs, so
        // it is normally present there.
        if (this.timeLineAdapter == null || this.binding == null || this.selfTriggeredAlert == null || this.lastTriggerState == null)
            return;

        List<TimeLineModel> feed = new ArrayList<>();
        Map<TriggerState, Long> triggerStateHistory = this.selfTriggeredAlert.getTriggerStateHistory();
        // With no recorded history, the feed is a single row: TRIGGERED and COMPLETED on success,
        // otherwise STARTED and FAILED, dated with the alert timestamp.
        if (triggerStateHistory == null) {
            feed.add(new TimeLineModel(this.selfTriggeredAlert.wasSuccessful() ? TriggerState.TRIGGERED : TriggerState.STARTED, this.selfTriggeredAlert.getTimestamp(), this.selfTriggeredAlert.wasSuccessful() ? TimelineItemState.COMPLETED : TimelineItemState.FAILED));

            this.timeLineAdapter.updateFeed(feed);
            return;
        }


        // add start event
        feed.add(new TimeLineModel(TriggerState.STARTED, this.selfTriggeredAlert.getTimestamp(), TimelineItemState.COMPLETED));

        // For STARTED, or any state not listed, the feed holds only the start row.
        switch (this.lastTriggerState) {
            case LOCALIZATION:
                feed.add(getTimeLineModel(this.lastTriggerState, triggerStateHistory, TimelineItemState.ACTIVE));
                feed.add(new TimeLineModel(TriggerState.TRIGGERING, 0, TimelineItemState.INACTIVE));
                feed.add(new TimeLineModel(TriggerState.TRIGGERED, 0, TimelineItemState.INACTIVE));
                break;

            case TRIGGERING:
                // The localization row is added only if it was recorded with a non-zero time and
                // showLocalization is on.
                TimeLineModel item = getTimeLineModelIfAvailable(TriggerState.LOCALIZATION, triggerStateHistory, TimelineItemState.COMPLETED);
                if (item != null) {
                    if (showLocalization) feed.add(item);
                }
                feed.add(getTimeLineModel(this.lastTriggerState, triggerStateHistory, TimelineItemState.ACTIVE));
                feed.add(new TimeLineModel(TriggerState.TRIGGERED, 0, TimelineItemState.INACTIVE));
                break;

            case TRIGGERED:
            case TRIGGERED_BY_SERVER:
            case ACCESS_DENIED:
            case ABORTED:
                item = getTimeLineModelIfAvailable(TriggerState.LOCALIZATION, triggerStateHistory, TimelineItemState.COMPLETED);
                if (item != null) {
                    if (showLocalization) feed.add(item);
                }
                feed.add(getTimeLineModel(TriggerState.TRIGGERING, triggerStateHistory, TimelineItemState.COMPLETED));
                // The last row is FAILED for ACCESS_DENIED or ABORTED and COMPLETED for either
                // triggered state; for example, ABORTED gives start COMPLETED, TRIGGERING
                // COMPLETED, ABORTED FAILED.
                feed.add(getTimeLineModel(this.lastTriggerState, triggerStateHistory, (this.lastTriggerState != TriggerState.TRIGGERED && this.lastTriggerState != TriggerState.TRIGGERED_BY_SERVER) ? TimelineItemState.FAILED : TimelineItemState.COMPLETED));
                break;
        }
        this.timeLineAdapter.updateFeed(feed);
    }

    private TimeLineModel getTimeLineModel(TriggerState triggerState, Map<TriggerState, Long> triggerStateHistory, TimelineItemState state) {
        // A missing entry gives 0, which the adapter callback shows as no time.
        long time = triggerStateHistory != null && triggerStateHistory.containsKey(triggerState) ? triggerStateHistory.get(triggerState) : 0;

        return new TimeLineModel(triggerState, time, state);
    }

    private TimeLineModel getTimeLineModelIfAvailable(TriggerState triggerState, Map<TriggerState, Long> triggerStateHistory, TimelineItemState state) {
        if (triggerStateHistory != null && triggerStateHistory.containsKey(triggerState)) {
            long time = triggerStateHistory.get(triggerState);
            // A stored time of 0 counts the same as no entry, so the row is left out.
            if (time == 0) return null;

            return new TimeLineModel(triggerState, time, state);
        }
        return null;
    }

    /**
     * Maps a state to its text from msg; any state not listed gives an empty string.
     */
    private String getAlertProcessText(TriggerState triggerState) {
        String progress;
        switch (triggerState) {
            case LOCALIZATION:
                progress = msg.getUpdatingLocalization();
                break;
            case TRIGGERING:
                progress = msg.getTriggeringAlert();
                break;

            case TRIGGERED:
                progress = msg.getAlertSuccessfullyTriggered();
                break;

            case TRIGGERED_BY_SERVER:
                progress = msg.getValviroServersideLifecheckTriggered();
                break;

            case ACCESS_DENIED:
                // Joins two messages with " - ".
                progress = msg.getAlertNotTriggered() + " - " + msg.getAccessDenied();
                break;

            case ABORTED:
                progress = msg.getAlertAborted();
                break;

            case STARTED:
                progress = msg.getContinuingAlertStarted();
                break;

            default:
                progress = "";
        }

        return progress;
    }

    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }

    public void setSefTriggeredAlert(SelfTriggeredAlert selfTriggeredAlert) {
        this.selfTriggeredAlert = selfTriggeredAlert;

        // A successful alert is shown as TRIGGERED whatever state it has stored.
        if (selfTriggeredAlert.wasSuccessful()) updateTriggerState(TriggerState.TRIGGERED);
        else updateTriggerState(selfTriggeredAlert.getTriggerState());
    }

    public void updateTriggerState(TriggerState triggerState) {
        this.lastTriggerState = triggerState;

        // Without gui the state is only stored, and onCreateView replays it later.
        if (gui == null) return;
        // The checks below run when the posted task runs, not when it is posted, so a task queued
        // before the view went away still returns safely.
        gui.post(() -> {
            if (binding == null) return;
            if (!isInForeground()) return;

            if (triggerState == null) return;

            // The timeline is rebuilt from the field, so a refresh queued earlier draws the newest
            // state; the status bar and text use this task's own state.
            updateTimeLine();

            updateStatusBar(triggerState);

            String progress = getAlertProcessText(triggerState);

            // Both texts get the same value; compact mode hides tvAlertProgress and shows
            // tvAlertStateTop.
            binding.tvAlertProgress.setText(progress);
            binding.tvAlertStateTop.setText(progress);
        });
    }

    public void setTriggerStateListener(ITriggerStateListener triggerStateListener) {
        this.triggerStateListener = triggerStateListener;
    }
}
