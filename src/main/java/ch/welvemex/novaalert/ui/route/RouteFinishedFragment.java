/*
 * Shows the finished route's description and a status message, and the OK button asks the activity
 * to confirm the finished route. The state is supplied through setRoute before the fragment is
 * displayed. If the state is missing, as after the fragment is recreated with only its no-argument
 * constructor, the fragment asks the activity to reload and shows the bare layout.
 */
package ch.welvemex.novaalert.ui.route;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.controller.routeControl.RouteFinishedState;
import ch.welvemex.novaalert.databinding.RouteFragmentFinishedRouteBinding;
import ch.welvemex.novaalert.ui.BaseFragment;

public class RouteFinishedFragment extends BaseFragment {

    private RouteFragmentFinishedRouteBinding b;
    private RouteFinishedState uiState;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        b = RouteFragmentFinishedRouteBinding.inflate(inflater, container, false);

        if (uiState == null) {
            ((IRouteActivity) getActivity()).reload();
            return b.getRoot();
        }
        
        b.tvHeaderText.setText(uiState.getRouteDescription());
        b.tvStatusText.setText(msg.getFinishedRoute(uiState.getRouteDescription()));

        b.btOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                UITrack.trackUserAction("RouteFinished.ok");
                // The tap is tracked even when the fragment is not in the foreground, but
                // confirmation is sent only when it is.
                if (!isInForeground()) {
                    return;
                }
                ((IRouteActivity) getActivity()).confirmRouteFinished();
            }
        });

        return b.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


        b = null;
    }

    public void setRoute(final RouteFinishedState uiState) {
        this.uiState = uiState;
    }
}
