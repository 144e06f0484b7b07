/*
 * Shows the route's next checkpoint with a scrolling title, the remaining time, a
 * progress-weighted description and action buttons. The owner must call setRoute and setCheckpoint
 * before the view is created. onCreateView then wires the buttons and calls bindView. bindView
 * re-reads the CheckpointState, compares the controller's active flag with routeRunning to decide
 * whether the title needs rebuilding, and recolours the view. User actions clear the checkpoint's
 * pending flag and are then passed on to the RouteListener.
 */
package app.route;

import app.route2.CheckpointState;
import app.ui.binding.ComposeFormBinding;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import ch.welvemex.androidbase.controller.RouteController;
import ch.welvemex.novaalert.ui.BaseFragment;

import kotlin.Unit;

import app.diagnostics.UITrack;

public class NextCheckpointFragment extends BaseFragment {

    private RouteController route;
    private RouteListener listener;
    private CheckpointState checkpoint;
    private ComposeFormBinding binding;
    /**
     * Last route-active value the title was built for; setRoute overwrites this default with the
     * controller's current value.
     */
    boolean routeRunning = true;

    /**
     * Ignores the action when canInteract is false. Otherwise it logs the action, clears the
     * pending flag before forwarding and dispatches on the action; an action without a case is
     * still logged and clears pending but reaches no listener method.
     */
    private Unit onCheckpointAction(CheckpointAction action) {
        if (!canInteract()) {
            return null;
        }
        UITrack.logUserAction("NextCheckpoint." + action);
        checkpoint.clearPending();
        switch (action) {
            case ExtendTime:
                listener.extendTime(checkpoint.getRoute(), checkpoint.getCheckpoint());
                break;
            case AddEvent:
                listener.addEvent(checkpoint);
                break;
            case MutePreAlert:
                listener.mutePreAlert();
                break;
            case StopRoute:
                listener.stopRoute(checkpoint.getRoute(), this);
                break;
        }
        return null;
    }
    /**
     * The description gets a layout weight equal to the progress percent, so 40 percent gives
     * weight 40.0 against its siblings in the LinearLayout.
     */
    private void updateWeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.binding.description.getLayoutParams();
        params.weight = (float) this.checkpoint.getProgressPercent();
        this.binding.description.setLayoutParams(params);
    }

    private void updateRemaining() {
        this.binding.valueText.setText(this.stringResources.formatRemainingTime(this.checkpoint.getRemainingSeconds()));
    }

    /**
     * Returns at once when the view is gone, so a scheduled refresh does nothing after
     * onDestroyView. Text and weight update first, while colours and buttons need a Context and
     * are skipped when detached. An inactive route outranks a near deadline, which outranks the
     * normal colours.
     */
    private void bindView() {
        ComposeFormBinding composeFormBinding = this.binding;
        if (composeFormBinding == null) {
            return;
        }
        checkRouteState();
        updateRemaining();
        updateWeight();
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (this.route != null && !this.route.isRouteActive()) {
            this.binding.scrollLayout.setBackgroundColor(ContextCompat.getColor(context, 2131099816));
            this.binding.valueText.setTextColor(ContextCompat.getColor(context, 2131100491));
        } else if (this.checkpoint.isNearDeadline()) {
            this.binding.scrollLayout.setBackgroundColor(ContextCompat.getColor(context, 2131100500));
            this.binding.valueText.setTextColor(ContextCompat.getColor(context, 2131100504));
        } else {
            this.binding.scrollLayout.setBackgroundColor(ContextCompat.getColor(context, 2131099810));
            this.binding.valueText.setTextColor(ContextCompat.getColor(context, 2131100544));
        }

        NextCheckpointFragment fragment = this;
        // Rebuilds the extra buttons from the current pending, time-left, config and listener
        // flags; each press comes back through onCheckpointAction.
        NextCheckpointUi.Companion.setAdditionButtons(composeFormBinding.entry1, 
            this.checkpoint.isPending(), this.checkpoint.hasTimeLeft(), 
            this.appConfig.isRouteProtocolUpdates(), 
            this.appConfig.isRouteStopAllowed(), 
            this.listener.isRouteActive(), 
            action -> fragment.onCheckpointAction(action)
        );
    }

    /**
     * Rebuilds the title only when the controller's active flag differs from routeRunning. For
     * example, a change from true to false adds the second prefix once rather than on every
     * refresh.
     */
    private void checkRouteState() {
        if (this.route == null) {
            return;
        }
        boolean active = this.route.isRouteActive();
        if (active == this.routeRunning) {
            return;
        }
        this.routeRunning = active;
        updateTitle();
    }

    /**
     * With the route not running, the base title gets a second "+ " and string prefix, giving "+ B
     * + A name", where A is the first string and B the second.
     */
    private void updateTitle() {
        String title = "+ " + getString(2131887355) + " " + this.checkpoint.getCheckpointName();
        if (!this.routeRunning) {
            title = "+ " + getString(2131886812) + " " + title;
        }
        this.binding.titleText.setText(title);
    }

    public void setRoute(RouteController route, RouteListener listener) {
        this.route = route;
        this.listener = listener;
        this.routeRunning = route.isRouteActive();
    }

    public void setCheckpoint(CheckpointState checkpoint) {
        this.checkpoint = checkpoint;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ComposeFormBinding.inflate(inflater, container, false);
        // Without a checkpoint the listener is told and a bare layout is returned, with no title,
        // buttons or refresh set up.
        if (checkpoint == null) {
            if (listener != null) {
                listener.onNoCheckpoint();
            }
            return binding.getRoot();
        }
        updateTitle();
        // A marquee TextView scrolls only while selected, so selection is set together with the
        // single-line marquee mode.
        binding.titleText.setSelected(true);
        binding.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        binding.titleText.setSingleLine(true);
        binding.viewStub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UITrack.logUserAction("NextCheckpoint.shadow");
            }
        });
        // Passes bindView to the base class's scheduleTask with 1000, which keeps the
        // remaining-time text and colours current.
        scheduleTask(1000, new Runnable() {
            @Override
            public void run() {
                NextCheckpointFragment.this.bindView();
            }
        });
        binding.titleText2.setText(checkpoint.getRouteName());
        binding.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UITrack.logUserAction("NextCheckpoint.confirmCheckpoint");
                // Clears pending before confirming, then rebinds at once so the buttons show the
                // new state without waiting for the timer.
                if (canInteract()) {
                    checkpoint.clearPending();
                    listener.confirmCheckpoint(checkpoint.getRoute(), checkpoint.getCheckpoint());
                    bindView();
                }
            }
        });

        bindView();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding makes later bindView calls return early.
        this.binding = null;
    }
}
