/*
 * Screen shown after a route checkpoint was missed. setRoute must supply the CheckpointMissedState
 * before the view is built; otherwise the host activity is asked to reload and an empty layout is
 * shown. Three buttons act through the host IRouteActivity: stop the route, mute the localisation
 * tone and continue the route. The config decides whether the last two are offered, and each click
 * is ignored unless the fragment is in the foreground.
 */
package ch.welvemex.novaalert.ui.route;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.controller.routeControl.CheckpointMissedState;
import ch.welvemex.novaalert.databinding.RouteFragmentCheckpointMissedBinding;
import ch.welvemex.novaalert.ui.BaseFragment;

public class CheckpointTimeElapsedFragment extends BaseFragment {

    private RouteFragmentCheckpointMissedBinding binding;
    private CheckpointMissedState route;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {


        binding = RouteFragmentCheckpointMissedBinding.inflate(inflater, container, false);

        if (route == null) {
            IRouteActivity activity = (IRouteActivity) getActivity();
            activity.reload();
            return binding.getRoot();
        }


        binding.tvHeaderText.setText(route.getRouteDescription());

        binding.btStopRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UITrack.trackUserAction("CheckpointTimeElapsed.stopRoute");
                // A click that arrives while the fragment is not in the foreground is logged but
                // does nothing.
                if (!isInForeground()) {
                    return;
                }

                // callback to main activity
                IRouteActivity activity = (IRouteActivity) getActivity();
                activity.onStopRoute(route.getRoute(), CheckpointTimeElapsedFragment.this);
            }
        });

        // The mute button is wired only when the config plays a tone on missed checkpoints, its
        // minimum tone duration is zero or more, and the tone is not already muted; in every other
        // case the button is hidden.
        if (config.isPlayLocalisationToneOnMissedCheckpoint() && config.getValviRoMinToneDuration() >= 0 && ! route.isLocalosationToneMuted()) {
            binding.btMuteLocalisationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UITrack.trackUserAction("CheckpointTimeElapsed.muteLocalisation");
                    if (!isInForeground()) {
                        return;
                    }

                    // Muting is refused while tone time is left: a value of 5, for example, shows
                    // a toast built from that 5 instead of muting.
                    if (route.getLocalisationToneTimeLeft() > 0) {
                        String message = msg.getValviRoMuteOnlyIn(route.getLocalisationToneTimeLeft());
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        IRouteActivity activity = (IRouteActivity) getActivity();
                        // The route state and the button change only if the activity reports that
                        // muting worked, so a refused mute leaves the button for another try.
                        if (activity.muteRoutesLocalisationTone()) {
                            route.setLocalisationToneMuted(true);

                            binding.btMuteLocalisationButton.setVisibility(View.GONE);
                        }
                    }


                }
            });
        } else {
            binding.btMuteLocalisationButton.setVisibility(View.GONE);
        }

        binding.btContinuingRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UITrack.trackUserAction("CheckpointTimeElapsed.continueRoute");
                if (!isInForeground()) {
                    return;
                }

                // The config is checked again at click time; if resuming is no longer allowed, the
                // button hides itself.
                if (config.canResumeRoute()) {
                    IRouteActivity activity = (IRouteActivity) getActivity();
                    activity.resumeRoute(route.getRoute());
                } else {
                    binding.btContinuingRouteButton.setVisibility(View.GONE);
                }
            }
        });

        // The button is hidden up front when the config does not allow resuming.
        if (! (config.canResumeRoute())) {
            binding.btContinuingRouteButton.setVisibility(View.GONE);
        }


        return binding.getRoot();
     }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }


    public void setRoute(CheckpointMissedState route) {
        this.route = route;
    }
}
