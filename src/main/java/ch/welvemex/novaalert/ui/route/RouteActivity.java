/*
 * Drives the route-control screen. A RouteController is created on each resume and calls the state
 * methods here. Each state either swaps a matching fragment into R.id.route_fragment or shows a
 * busy message. Fragments reach back through the IRouteActivity methods, which mostly forward to
 * that controller. Because the controller exists only between onResume and onPause, the state,
 * reload and report methods that check it for null do nothing while the screen is paused. The
 * QR-scan menu item is shown only when the last list of available routes contained a route with a
 * QR code as its additional start type.
 */
package ch.welvemex.novaalert.ui.route;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.androidbase.controller.RouteController;
import ch.welvemex.androidbase.providers.AndroidUtils;
import ch.welvemex.androidbase.ui.RouteUI;
import ch.welvemex.androidbase.util.FutureAction;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.controller.routeControl.AvailableRoutesState;
import ch.welvemex.mobile.controller.routeControl.CheckpointMissedState;
import ch.welvemex.mobile.controller.routeControl.NextCheckpointState;
import ch.welvemex.mobile.controller.routeControl.RouteFinishedState;
import ch.welvemex.mobile.controller.routeControl.StartingRouteState;
import ch.welvemex.mobile.controller.routeControl.StoppingRouteState;
import ch.welvemex.mobile.domain.Route;
import ch.welvemex.mobile.domain.RouteCheckpoint;
import ch.welvemex.mobile.domain.RouteCheckpointType;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.BaseFragment;

import java.util.List;

public class RouteActivity extends BaseActivity implements RouteUI, IRouteActivity {

    private final static Logger log = LoggerFactory.getLogger(RouteActivity.class);

    protected RouteController routeController;
    /**
     * Recomputed on each stateAvailableRoutes. It is kept in a field because the options menu may
     * be built before or after the first routes state arrives, and each side applies it to the
     * menu item.
     */
    boolean hasQRCodeRoutes;
    /**
     * Null until onCreateOptionsMenu has run; stateAvailableRoutes checks it before changing
     * visibility for that reason.
     */
    private MenuItem menuItem;

    public RouteActivity() {
        super(R.layout.route_activity, R.id.menu_item_route, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getRouteScreenTitle());

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The scanner item starts with the current QR-route flag and is shown or hidden later by
        // stateAvailableRoutes.
        menuItem = menu.add(msg.getQRCodeScanner());
        menuItem.setOnMenuItemClickListener(item -> {
            UITrack.trackUserAction("AvailableRoutesFragment.scanQrCode");
            // A tap while the activity is not in the foreground is still tracked and still
            // reported as handled by returning true, but no scan starts.
            if (!isInForeground()) {
                return true;
            }
            routeController.startQrScan();
            return true;
        });

        menuItem.setVisible(hasQRCodeRoutes);

        return true;
    }

    @Override
    protected void onResume() {
        // A fresh controller is built on every resume with this activity passed as its RouteUI, so
        // route states are delivered here only while the screen is visible.
        routeController = createController(RouteController.class, RouteUI.class, this);

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared after super.onPause, so later callbacks that check for null, such as reload and
        // stateNextCheckpoint, become no-ops until the next resume.
        routeController = null;
    }

    @Override
    public void stateAvailableRoutes(AvailableRoutesState uiState) {
        AvailableRoutesFragment availableRoutesFragment = new AvailableRoutesFragment();
        availableRoutesFragment.setRoutes(uiState.getRoutes());
        exchangeFragmentNoHistory(availableRoutesFragment);

        // The flag is reset and then set on the first route with a QR_CODE start type. For routes
        // with start types [NFC_TAG, QR_CODE], it becomes true at the second route and the loop
        // stops there.
        hasQRCodeRoutes = false;
        for (Route route : uiState.getRoutes()) {
            if (route.getAdditionalStartType() == RouteCheckpointType.QR_CODE) {
                hasQRCodeRoutes = true;
                break;
            }
        }
        if (menuItem != null) {
            menuItem.setVisible(hasQRCodeRoutes);
        }
    }

    /**
     * Every state screen goes through here. The busy spinner is cleared first. The fragment is
     * replaced without a back-stack entry, so Back never returns to an earlier route state.
     * commitAllowingStateLoss lets controller callbacks swap fragments even after the activity
     * state was saved, at the cost that such a change may be lost on restore.
     */
    private void exchangeFragmentNoHistory(Fragment f) {
        setNotBusy();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.route_fragment, f)
                .disallowAddToBackStack()
                .commitAllowingStateLoss();
    }

    @Override
    public void stateStartingRoute(StartingRouteState uiState) {
        // The starting and stopping states only show a busy message; the spinner stays until the
        // next state swaps in a fragment, because exchangeFragmentNoHistory calls setNotBusy.
        setBusy(getString(R.string.starting_route));
    }

    @Override
    public void stateNextCheckpoint(NextCheckpointState uiState) {
        // The checkpoint fragment needs the live controller, so this state is dropped while
        // paused.
        if (routeController == null) {
            return;
        }
        NextCheckpointFragment nextCheckpointFragment = new NextCheckpointFragment();
        nextCheckpointFragment.setController(routeController);
        nextCheckpointFragment.setRoute(uiState);

        exchangeFragmentNoHistory(nextCheckpointFragment);
    }

    @Override
    public void stateCheckpointMissed(CheckpointMissedState uiState) {
        CheckpointTimeElapsedFragment elapsedFragment = new CheckpointTimeElapsedFragment();
        elapsedFragment.setRoute(uiState);
        exchangeFragmentNoHistory(elapsedFragment);
    }

    @Override
    public void stateRouteFinished(RouteFinishedState uiState) {
        RouteFinishedFragment fragment = new RouteFinishedFragment();
        fragment.setRoute(uiState);
        exchangeFragmentNoHistory(fragment);
    }

    @Override
    public void stateStoppingRoute(StoppingRouteState uiState) {
        setBusy(getString(R.string.stopping_route));
    }

    @Override
    public void onShowStartRoute(Route route, View abbort) {
        StartRouteFragment startRouteFragment = new StartRouteFragment();
        startRouteFragment.setRoute(route);

        setNotBusy();
        exchangeFragmentNoHistory(startRouteFragment);
    }

    /**
     * This and the following callbacks forward fragment actions to the controller created in
     * onResume.
     */
    @Override
    public void onStartRoute(Route route) {
        routeController.startRoute(route);
    }

    @Override
    public void onStopRoute(Route route, BaseFragment fragment) {
        routeController.stopRoute(route, fragment);
    }

    @Override
    public void onMutePrealert() {
        routeController.muteRouteCheckpointPrewarn();
    }

    @Override
    public boolean isRouteCheckpointPrewarnPlaying() {
        return routeController.isRouteCheckpointPrewarnPlaying();
    }

    @Override
    public void extendRouteCheckpointTime(Route route, RouteCheckpoint checkpoint) {
        routeController.extendRouteCheckpointTime(route, checkpoint);
    }

    @Override
    public void onConfirmCheckpoint(Route route, RouteCheckpoint checkpoint) {
        routeController.onConfirmCheckpoint(route, checkpoint);
    }

    @Override
    public void startSpinner(int messageResourceId) {
        setBusy(getString(messageResourceId));
    }

    @Override
    public void stopSpinner() {
        setNotBusy();
    }

    /**
     * Shows a cancelable list dialog and returns the future at once, before the user answers. Each
     * pair's second value is the label shown and its first value is the result. For times [(15,
     * "15 min"), (30, "30 min")], tapping the second row completes the future successfully with
     * 30. Dismissing the dialog marks the future as failed.
     */
    @Override
    public FutureAction<Integer> askUserTime(String headline, final List<Pair<Integer, String>> times) {
        final FutureAction<Integer> future = new FutureAction<>();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(headline);
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                future.markAsFailure();
            }
        });
        // The labels keep the same indexes as times, so the clicked position which maps straight
        // back to its pair.
        String[] itemsString = new String[times.size()];
        for (int i = 0; i < times.size(); ++i) {
            itemsString[i] = times.get(i).second;
        }
        builder.setItems(itemsString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                future.markAsSucessful(times.get(which).first);
            }
        });

        AlertDialog dialog = builder.create();
        AndroidUtils.setDialogBackground(dialog, this);
        dialog.show();

        return future;
    }

    @Override
    public void resumeRoute(Route route) {
        routeController.resumeRoute(route);
    }

    @Override
    public boolean muteRoutesLocalisationTone() {
        return routeController.muteRoutesLocalisationTone();
    }

    @Override
    public void confirmRouteFinished() {
        routeController.confirmRouteFinished();
    }

    /**
     * Asking the controller to reload makes it deliver its current state again, so the matching
     * fragment is rebuilt; fragments use this when they lack their data or want to leave a screen.
     */
    @Override
    public void reload() {
        // just reload the current state
        if (routeController != null) {
            routeController.reloadState();
        }
    }

    @Override
    public void startRouteReportActivity(NextCheckpointState uiState) {
        // The report screen is opened only while a controller is present, with the toolbar passed
        // as a shared element named "toolbar" for the transition animation.
        if (routeController != null) {
            Intent showRouteReportIntent = new Intent(this, RouteReportActivity.class);
            showRouteReportIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(showRouteReportIntent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, findViewById(R.id.toolbar), "toolbar").toBundle());
        }
    }
}
