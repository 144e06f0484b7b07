/*
 * Shows a finished route's name and message with one button that reports the finish to the
 * RouteListener. setData must be called before the view is created. With no route, the listener's
 * onNoCheckpoint is called and a layout without text or button handler is returned.
 */
package app.route;

import app.route2.StoppedState;
import app.ui.binding.ScrollFormBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.welvemex.novaalert.ui.BaseFragment;

import app.diagnostics.UITrack;

public class RouteFinishedFragment extends BaseFragment {
    private ScrollFormBinding binding;
    private RouteListener listener;
    private StoppedState route;

    public void setData(StoppedState route, RouteListener listener) {
        this.listener = listener;
        this.route = route;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = ScrollFormBinding.inflate(inflater, container, false);
        if (this.route == null) {
            RouteListener routeListener = this.listener;
            if (routeListener != null) {
                routeListener.onNoCheckpoint();
            }
        } else {
            this.binding.titleText.setText(this.route.getRouteName());
            this.binding.valueText.setText(this.stringResources.routeFinishedMessage(this.route.getRouteName()));
            this.binding.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UITrack.logUserAction("RouteFinished.ok");
                    // Taps are logged even when canInteract refuses them; only accepted taps reach
                    // confirmFinish.
                    if (canInteract()) {
                        listener.confirmFinish();
                    }
                }
            });
        }
        return this.binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the fragment no longer holds the destroyed view.
        this.binding = null;
    }
}
