/*
 * Shows the running route's next checkpoint as a scrolling text, the time left, a progress bar and
 * buttons that forward choices to the host IRouteActivity. setRoute, and optionally setController,
 * must be called before the view is built; without a route the fragment asks for a reload and
 * shows an empty layout. updateCheckpointGUI refreshes time, progress, colours and buttons from
 * the route state and the controller's connection. It runs when the view is built and again
 * through scheduleTask.
 */
package ch.welvemex.novaalert.ui.route;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import ch.welvemex.androidbase.controller.RouteController;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.controller.routeControl.NextCheckpointState;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.databinding.RouteFragmentNextCheckpointBinding;
import ch.welvemex.novaalert.ui.BaseFragment;

public class NextCheckpointFragment extends BaseFragment {

    private RouteFragmentNextCheckpointBinding binding;
    private NextCheckpointState route;
    private RouteController controller;
    /**
     * Last connection state seen, true until setController or a refresh reads the controller;
     * without a controller the text always treats the screen as connected.
     */
    boolean isConnected = true;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        binding = RouteFragmentNextCheckpointBinding.inflate(inflater, container, false);

        if (route == null) {
            IRouteActivity activity = (IRouteActivity) getActivity();
            // getActivity() is null when the fragment is not attached, so reload is only requested
            // when a host exists.
            if (activity != null) {
                activity.reload();
            }

            return binding.getRoot();
        }

        // Hidden by default and shown again further down only when route protocol updates are
        // enabled.
        binding.btAddReportButton.setVisibility(View.GONE);
        updateText();

        // make marquee scroll
        binding.tvNextCheckpointText.setSelected(true);
        binding.tvNextCheckpointText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        binding.tvNextCheckpointText.setSingleLine(true);

        // Setting a listener makes the shadow view clickable, so it consumes taps instead of
        // passing them to the views beneath.
        binding.vShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UITrack.trackUserAction("NextCheckpoint.shadow");
                // just eat this click
            }
        });

        // Passes scheduleTask the value 1000 and a refresh task; updateCheckpointGUI returns early
        // if the view is gone by the time the task runs.
        scheduleTask(1000, new Runnable() {
            @Override
            public void run() {
                updateCheckpointGUI();
            }
        });

        if (config.isRouteStopAllowed()) {
            binding.btStopRouteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UITrack.trackUserAction("NextCheckpoint.stopRoute");
                    if (!isInForeground()) {
                        return;
                    }

                    // Each action button except add-report first records the user's confirmation
                    // and hides confirm-start, so acting on the route also counts as confirming
                    // it.
                    route.setUserConfirmation();
                    binding.btConfirmStartButton.setVisibility(View.GONE);

                    // callback to main activity
                    IRouteActivity activity = (IRouteActivity) getActivity();
                    activity.onStopRoute(route.getRoute(), NextCheckpointFragment.this);
                }
            });
        } else {
            binding.btStopRouteButton.setVisibility(View.GONE);
        }

        if (config.getRouteProtocolUpdatesEnabled()) {
            binding.btAddReportButton.setVisibility(View.VISIBLE);
            binding.btAddReportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UITrack.trackUserAction("NextCheckpoint.addUpdateInfo");
                    if (!isInForeground()) {
                        return;
                    }

                    // callback to main activity
                    IRouteActivity activity = (IRouteActivity) getActivity();
                    // Hands over the whole NextCheckpointState, not just the route as the other
                    // callbacks do.
                    activity.startRouteReportActivity(route);
                }
            });
        }

        binding.btExtendTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UITrack.trackUserAction("NextCheckpoint.extendTime");
                if (!isInForeground()) {
                    return;
                }

                route.setUserConfirmation();
                binding.btConfirmStartButton.setVisibility(View.GONE);

                // callback to main activity
                IRouteActivity activity = (IRouteActivity) getActivity();
                activity.extendRouteCheckpointTime(route.getRoute(),
                        route.getCheckpoint());
            }

        });

        binding.btMutePrealertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UITrack.trackUserAction("NextCheckpoint.mutePrealert");
                if (!isInForeground()) {
                    return;
                }

                route.setUserConfirmation();
                binding.btConfirmStartButton.setVisibility(View.GONE);

                // callback to main activity
                IRouteActivity activity = (IRouteActivity) getActivity();
                activity.onMutePrealert();

                // Hidden at once; the next refresh shows it again if the activity still reports
                // the prewarn playing.
                binding.btMutePrealertButton.setVisibility(View.GONE);
            }
        });

        binding.btConfirmStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UITrack.trackUserAction("NextCheckpoint.confirmStart");
                if (!isInForeground()) {
                    return;
                }

                route.setUserConfirmation();
                binding.btConfirmStartButton.setVisibility(View.GONE);
            }
        });

        binding.btConfirmCheckpointReachedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UITrack.trackUserAction("NextCheckpoint.confirmCheckpoint");
                if (!isInForeground()) {
                    return;
                }

                route.setUserConfirmation();
                binding.btConfirmStartButton.setVisibility(View.GONE);

                // callback to main activity
                IRouteActivity activity = (IRouteActivity) getActivity();
                activity.onConfirmCheckpoint(route.getRoute(),
                        route.getCheckpoint());
            }
        });


        binding.tvRouteName.setText(route.getRouteDescription());

        // Confirm-start is offered only while the route state still asks for the user's
        // confirmation.
        binding.btConfirmStartButton.setVisibility(route.isRequireUserConfirmation() ? View.VISIBLE : View.GONE);

        // The first refresh runs right away, so the screen does not wait for the scheduled task to
        // show time, progress and colours.
        updateCheckpointGUI();

        return binding.getRoot();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Builds the marquee text from parts that each start with "+ ". Example: when disconnected
     * with the checkpoint description Gate 2, the result is "+ <no connection> + <checkpoint> Gate
     * 2"; when connected, only the checkpoint part appears.
     */
    private void updateText() {
        String checkpointText = "";
        if (! isConnected) {
            checkpointText += "+ " + getString(R.string.lone_worker_no_connection) + " ";
        }

        checkpointText += "+ " + getString(R.string.route_checkpoint) + " " + route.getCheckpointDescription();

        binding.tvNextCheckpointText.setText(checkpointText);
    }

    /**
     * Does nothing when no controller is set or the connection state has not changed, so the text
     * is rebuilt only on a change.
     */
    private void updateIfConnectionChanged() {
        if (controller == null) {
            return;
        }


        boolean isNowConnected = controller.isConnected();
        if (isNowConnected == isConnected) {
            return;
        }

        isConnected = isNowConnected;
        updateText();
    }

    /**
     * Calls isConnected at once, so the controller must not be null; reading the state here lets
     * the first text show the right connection state.
     */
    public void setController(RouteController controller) {
        this.controller = controller;

        isConnected = controller.isConnected();
    }

    private void updateCheckpointGUI() {
        // The view may be gone when a scheduled refresh runs, and every step below needs the
        // binding.
        if (binding == null) {
            return;
        }

        updateIfConnectionChanged();

        setTimeLeft();
        setProgressLeft();

        // Colours go by priority: a lost connection wins over pre-alert, which wins over the
        // normal green state; with no controller the connection case is skipped.
        if (controller != null && !controller.isConnected()) {
            binding.scrollView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.inServiceMovementGraphDisconnectedTop));
            binding.tvTimeLeft.setTextColor(ContextCompat.getColor(requireContext(), R.color.inServiceMovementGraphDisconnectedTop));
        } else if (route.isInPreAlert()) {
            binding.scrollView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.preAlertBackground));
            binding.tvTimeLeft.setTextColor(ContextCompat.getColor(requireContext(), R.color.preAlertBackground));
        } else {
            binding.scrollView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.greenBackground));
            binding.tvTimeLeft.setTextColor(ContextCompat.getColor(requireContext(), R.color.timeColor));
        }

        IRouteActivity activity = (IRouteActivity) getActivity();
        // On each refresh, the mute pre-alert button follows the activity's prewarn state.
        if (activity.isRouteCheckpointPrewarnPlaying()) {
            binding.btMutePrealertButton.setVisibility(View.VISIBLE);
        } else {
            binding.btMutePrealertButton.setVisibility(View.GONE);
        }

        // Extend-time is offered only while the route state allows it.
        if (route.canExtendTime()) {
            binding.btExtendTimeButton.setVisibility(View.VISIBLE);
        } else {
            binding.btExtendTimeButton.setVisibility(View.GONE);
        }
    }


    private void setProgressLeft() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.llCheckpointProgress.getLayoutParams();

        // Progress is shown through the bar's layout weight, set directly from the route's
        // progress value.
        params.weight = route.getProgres();
        binding.llCheckpointProgress.setLayoutParams(params);
    }

    private void setTimeLeft() {
        // The message bundle turns the remaining seconds into display text.
        binding.tvTimeLeft.setText(msg.getWelvemexTimeRemainingToCheckpoint(route.getSecondsRemaining()));
    }

    public void setRoute(NextCheckpointState route) {
        this.route = route;
    }

}
