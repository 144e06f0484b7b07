/*
 * Hosts the route screens. Controller callbacks for each route state swap a child screen into
 * content_detail, and user actions from those screens are forwarded to a RouteController. The
 * controller exists only between onResume and onPause, so most forwarding methods read it once
 * into a local and drop the call when it is null. Several callbacks post their UI work through
 * handler instead of touching views directly. askUserTime bridges a choice dialog to a
 * ResultFuture that is completed from the dialog.
 */
package ch.welvemex.novaalert.ui.route;

import app.ui.binding.ProgressOverlayBinding;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.RouteController;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;

import app.alert2.AlertComponents;

import app.route.AvailableRoutesFragment;
import app.route.CheckpointTimeElapsedFragment;
import app.route.NextCheckpointFragment;
import app.route.RouteFinishedFragment;
import app.route.RouteListener;

import app.alarm.SettingsView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

import app.media.ResultFuture;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

import app.route2.CheckpointMissedState;
import app.route2.CheckpointState;
import app.route2.ReadyState;
import app.route2.StartingState;
import app.route2.StoppedState;
import app.route2.StoppingState;

import app.alert3.AlertItem;
import app.alert3.TriggerInfo;

public class RouteFragment extends BaseFragment implements SettingsView, RouteListener {
    private static final Logger2 LOG = LoggerFactory2.getLogger(RouteFragment.class);
    /**
     * Set in onResume and cleared in onPause, so it is null whenever the fragment is not resumed.
     */
    protected RouteController controller;

    private ProgressOverlayBinding binding;

    /**
     * Shows the progress overlay, then replaces whatever sits in content_detail. The transaction
     * is kept off the back stack, and commitAllowingStateLoss lets it run even after state has
     * been saved, at the cost of losing that change if the fragment manager later restores state.
     */
    private void showFragment(Fragment fragment) {
        showProgress();
        getParentFragmentManager().beginTransaction().replace(R.id.content_detail, fragment).disallowAddToBackStack().commitAllowingStateLoss();
    }

    private void showMessage(int stateMessageId) {
        showMessage(getString(stateMessageId));
    }

    @Override
    protected BackgroundServiceController getServiceController() {
        return controller;
    }


    private void showRouteError() {
        showMessage(R.string.mediaHandlerError);
    }

    private void showConnectionError() {
        showMessage(R.string.connection_error);
    }

    @Override
    public void onRouteAlert(AlertItem alert) {
        // Copying the field into a local means onPause clearing it between the check and the call
        // cannot cause a NullPointerException. With no controller, the alert is ignored.
        final RouteController c = controller;
        if (c == null) {
            return;
        }
        c.startRoute(alert);
    }

    @Override
    public void stopRoute(AlertItem alert, BaseFragment fragment) {
        final RouteController c = controller;
        if (c == null) {
            return;
        }
        c.confirmRouteStop(alert, fragment);
    }

    @Override
    public void stateStartingRoute(StartingState starting) {
        // Like setPage, stateStoppingRoute and showCancel, this defers the UI change through handler
        // instead of changing the view directly in the callback.
        handler.post(() -> showRouteError());
    }

    @Override
    public boolean isRouteActive() {
        final RouteController c = controller;
        if (c == null) {
            return false;
        }
        return c.isCheckpointPending();
    }

    @Override
    public void extendTime(AlertItem alert, TriggerInfo ti) {
        final RouteController c = controller;
        if (c == null) {
            return;
        }
        c.extendCheckpointTime(alert, ti);
    }

    @Override
    public void setPage(int pageNumber) {
        // pageNumber is used as a string resource id here and is resolved through
        // showMessage(int).
        handler.post(() -> showMessage(pageNumber));
    }

    @Override
    public void addEvent(CheckpointState state) {
        // Unlike the other callbacks, this reads the field directly. The controller only decides
        // whether the route reports screen opens.
        if (controller != null) {
            showScreen(R.id.dest_route_report);
        }
    }

    @Override
    public void mutePreAlert() {
        final RouteController c = controller;
        if (c == null) {
            return;
        }
        c.cancelRouteWait();
    }

    @Override
    public void onNoCheckpoint() {
        RouteController c = controller;
        if (c != null) {
            c.showCheckpoint();
        }
    }

    @Override
    public void stateNextCheckpoint(CheckpointState state) {
        RouteController c = controller;
        if (c == null) {
            return;
        }
        // This screen is given the controller, so the state is not shown when none is set; the
        // missed, available-routes and finished screens are built without it.
        NextCheckpointFragment fragment = new NextCheckpointFragment();
        fragment.setRoute(c, this);
        fragment.setCheckpoint(state);
        showFragment(fragment);
    }

    @Override
    public void stateAvailableRoutes(ReadyState state) {
        AvailableRoutesFragment fragment = new AvailableRoutesFragment();
        fragment.setRouteData(state.getRoutes(), this);
        showFragment(fragment);
    }

    @Override
    public ResultFuture askUserTime(String titel, final List links) {
        // Completed from the dialog: cancelling sets failure, and tapping an item sets success
        // with that item's id.
        ResultFuture result = new ResultFuture();
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getContext());
        alertDialog.setTitle(titel);
        alertDialog.setCancelable(true);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.setFailure();
            }
        });
        // links must hold Pair elements with an Integer id in first and a String label in second,
        // or the casts throw. For example, links [(5, "5 min"), (15, "15 min")] shows two items,
        // and tapping the second completes the future with 15. An empty list shows no items,
        // leaving cancel as the only way to complete the future.
        String[] titles = new String[links.size()];
        for (int i = 0; i < links.size(); i++) {
            titles[i] = (String) ((Pair) links.get(i)).second;
        }
        alertDialog.setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.setSuccess((Integer) ((Pair) links.get(which)).first);
            }
        });
        Dialog dialog = alertDialog.create();
        AlertComponents.prepareDialog(dialog, getContext());
        dialog.show();
        addDialog(dialog);
        return result;
    }

    @Override
    public void confirmCheckpoint(AlertItem alert, TriggerInfo ti) {
        final RouteController c = controller;
        if (c == null) {
            return;
        }
        c.confirmCheckpoint(alert, ti);
    }

    @Override
    public void stateCheckpointMissed(CheckpointMissedState missed) {
        CheckpointTimeElapsedFragment fragment = new CheckpointTimeElapsedFragment();
        fragment.setRouteAndFragment(missed, this);
        showFragment(fragment);
    }

    @Override
    public void dismissRoute(AlertItem alert) {
        final RouteController c = controller;
        if (c == null) {
            return;
        }
        c.resumeRoute(alert);
    }

    @Override
    public boolean isMuted() {
        final RouteController c = controller;
        if (c == null) {
            return false;
        }
        return c.hasRoute();
    }

    @Override
    public void stateStoppingRoute(StoppingState stopping) {
        handler.post(() -> showConnectionError());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        binding = ProgressOverlayBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared after super.onPause, so callbacks that arrive while paused reach the null checks
        // and are dropped.
        controller = null;
    }

    @Override
    public void onResume() {
        // Assigned before super.onResume, so the field is already set when the base class's resume
        // runs.
        controller = (RouteController) createController(RouteController.class, SettingsView.class, this);
        super.onResume();
    }

    @Override
    public void showCancel() {
        handler.post(() -> showProgress());
    }

    @Override
    public void stateRouteFinished(StoppedState stopped) {
        RouteFinishedFragment fragment = new RouteFinishedFragment();
        fragment.setData(stopped, this);
        showFragment(fragment);
    }

    @Override
    public void confirmFinish() {
        final RouteController c = controller;
        if (c == null) {
            return;
        }
        c.finishRoute();
    }
}
