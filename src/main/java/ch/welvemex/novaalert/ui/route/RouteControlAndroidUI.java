/*
 * Turns route-control state changes from the background service into sounds, an ongoing
 * notification and timers. After initialize registers a listener, each RoutesUIState is passed to
 * runOnUI and then handled by onUIStateChanged. Each change first clears the per-state actions,
 * cancels the prewarn timer and stops tones, then sets up feedback for the new state. Two timers
 * share this state: a one-shot prewarn timer, and a one-second repeating loop that runs the
 * actions in updateTasks and exists only while that list is non-empty. shutdown unregisters the
 * listener and stops both timers.
 */
package ch.welvemex.novaalert.ui.route;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.androidbase.background.BaseAndroidUI;
import ch.welvemex.androidbase.background.BaseBackgroundService;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.BackgroundEventAdapter;
import ch.welvemex.mobile.controller.IBackgroundService;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.routeControl.AvailableRoutesState;
import ch.welvemex.mobile.controller.routeControl.CheckpointMissedState;
import ch.welvemex.mobile.controller.routeControl.NextCheckpointState;
import ch.welvemex.mobile.controller.routeControl.RouteFinishedState;
import ch.welvemex.mobile.controller.routeControl.RoutesUIState;
import ch.welvemex.novaalert.R;

import java.util.ArrayList;
import java.util.List;

public class RouteControlAndroidUI extends BaseAndroidUI {

    /**
     * Every route notification uses this one ID, so each notify replaces the previous route
     * notification and cancel removes whichever is showing.
     */
    public static final int NOTIFICATION_ID = -1067497628;
    private final IBackgroundService service;
    /**
     * Opens RouteActivity when the user taps any route notification.
     */
    private final PendingIntent routeControlIntent;
    private BackgroundEventAdapter backgroundEventAdapter;
    private Timing.Task updateTask;
    /**
     * Actions run once per tick of updateTask. The tick iterates over a copy, so an action may
     * remove itself, as the prewarn watcher does, without disturbing the iteration.
     */
    private List<Runnable> updateTasks = new ArrayList<>();
    private Timing.Task preWarnTask;

    public RouteControlAndroidUI(final Handler gui, final Context context, final IBackgroundService service, final MessageProvider messages, final Configuration config) {
        super(context, gui, "RouteControlWakeLock");

        this.service = service;
        routeControlIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, RouteActivity.class), PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Must be called before any state changes are handled; shutdown removes this same adapter.
     */
    public void initialize() {
        backgroundEventAdapter = new BackgroundEventAdapter() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void routesStateChanged(final RoutesUIState uiState) {
                runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        onUIStateChanged(uiState);
                    }
                });
            }
        };
        service.addBackgroundListener(backgroundEventAdapter);
    }

    @Override
    public void doAcknowledgeNotification() {
        playShortSound(R.raw.acknowledge, false);
    }

    public void doRouteStopNotification() {
        playShortSound(R.raw.whistle, false);
    }

    private void onUIStateChanged(final RoutesUIState uiState) {
        // The order matters. Clearing the list first lets checkGuiUpdateTask cancel the loop, so
        // no action from the previous state can fire into the new one before the prewarn timer and
        // tones are also stopped.
        updateTasks.clear();
        checkGuiUpdateTask();
        stopPreWarnTask();
        stopLocalizationTone();
        if (uiState instanceof NextCheckpointState) {
            final NextCheckpointState nextCP = (NextCheckpointState) uiState;
            // A state that needs confirmation repeats the acknowledge sound on every tick and
            // brings the app to the front; otherwise the sound plays once.
            if (nextCP.isRequireUserConfirmation()) {
                // repeat the acknowledge sound while the checkpoint awaits confirmation
                addUpdateAction(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read again on each tick, so the repeating stops as soon as
                        // this state object no longer requires confirmation, even before a new
                        // state arrives.
                        if (nextCP.isRequireUserConfirmation()) {
                            doAcknowledgeNotification();
                        }
                    }
                });

                // bring the app to front
                Intent showRouteControlIntent = BaseMobileClientApplication.createBringToForegroundIntent(context);
                showRouteControlIntent.setAction("ACTION_VIEW_ROUTE_CONTROL");
                context.startActivity(showRouteControlIntent);
            } else {
                doAcknowledgeNotification();
            }

            startPreWarnTask(nextCP);

            // The notification is shown at once and then rebuilt every second, so remaining time
            // and progress stay current while this state lasts.
            updateRouteNotification(nextCP);
            addUpdateAction(new Runnable() {
                @Override
                public void run() {
                    updateRouteNotification((NextCheckpointState) uiState);
                }
            });
        } else if (uiState instanceof CheckpointMissedState) {
            // in case the user missed his route checkpoint
            final CheckpointMissedState checkpointMissed = (CheckpointMissedState) uiState;
            // The localisation tone starts only when the configuration enables it for missed
            // checkpoints, the configured minimum tone duration is not negative, and the state
            // says the tone has not been muted.
            if (config.isPlayLocalisationToneOnMissedCheckpoint() && config.getValviRoMinToneDuration() >= 0 && !checkpointMissed.isLocalosationToneMuted()) {
                startLocalizationTone();
            }

            // Reusing NOTIFICATION_ID replaces the checkpoint notification with an ongoing
            // missed-checkpoint notice that has no progress bar.
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, BaseBackgroundService.ROUTE_NOTIFICATION_CHANNEL_ID);
            builder.setWhen(System.currentTimeMillis())
                    .setContentText(messages.getMissedCheckpointOnRoute(checkpointMissed.getCheckpointDescription(), checkpointMissed.getRouteDescription()))
                    .setContentTitle(messages.getRouteControl())
                    .setSmallIcon(R.drawable.notification_route_connected_negative)
                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_route_not_connected),
                            (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width),
                            (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_height),
                            false))
                    .setContentIntent(routeControlIntent)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }

        // These two states end route feedback by removing the notification. A finished route also
        // plays the whistle, but only when config.isValviRoOnRoute is false.
        if (uiState instanceof AvailableRoutesState || uiState instanceof RouteFinishedState) {
            if (uiState instanceof RouteFinishedState && !config.isValviRoOnRoute()) {
                doRouteStopNotification();
            }

            // hide notification
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Pre-alert takes precedence over lost connection when choosing the icon and colour. When the
     * service is disconnected and not in pre-alert, the no-connection message is appended to the
     * title. For example, description "Gate A" becomes "Gate A | " followed by that message. The
     * progress bar uses a scale of 100 from getProgres.
     */
    private void updateRouteNotification(final NextCheckpointState uiState) {
        int transRessource = R.drawable.notification_route_connected;
        String backgroundColor = "#008211";
        String description = uiState.getCheckpointDescription();

        if (uiState.isInPreAlert()) {
            transRessource = R.drawable.notification_route_connecting;
            backgroundColor = "#FF9100";
        } else if (!service.isConnected()) {
            transRessource = R.drawable.notification_route_not_connected;
            backgroundColor = "#FF0000";
            description += " | " + messages.getValviRoNoConnection();
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, BaseBackgroundService.ROUTE_NOTIFICATION_CHANNEL_ID);
        builder.setWhen(System.currentTimeMillis())
                .setContentText(messages.getTimeRemainingToCheckpointShort(uiState.getSecondsRemaining()))
                .setContentTitle(description)
                .setSmallIcon(R.drawable.notification_route_connected_negative)
                .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), transRessource),
                        (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width),
                        (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_height),
                        false))
                .setColor(Color.parseColor(backgroundColor))
                .setContentIntent(routeControlIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setProgress(100, uiState.getProgres(), false);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * The attention sound is stopped even when no timer was pending, because the immediate prewarn
     * path starts it without one.
     */
    private void stopPreWarnTask() {
        // check for prewarn
        if (preWarnTask != null) {
            preWarnTask.cancel();
            preWarnTask = null;
        }
        // turn off the sound
        stopAttentionNotification();
    }

    /**
     * With zero or negative seconds to prewarn, the prewarn fires now: it refreshes the
     * notification, starts the attention sound and adds a watcher. The watcher restarts scheduling
     * if the count becomes positive again. With a positive count, a one-shot timer re-enters this
     * method after that many seconds. For example, 90 seconds schedules 90000 ms; when it fires, a
     * count that has reached 0 starts the sound, while a count still at 20 schedules another 20000
     * ms.
     */
    private void startPreWarnTask(final NextCheckpointState uiState) {
        int prewarn = uiState.getSecondsToPrewarn();
        if (prewarn <= 0) {
            // execute it right now and also hook up the update executor thread
            stopPreWarnTask();
            updateRouteNotification(uiState);

            startAttentionNotification(false);
            addUpdateAction(new Runnable() {
                @Override
                public void run() {
                    if (uiState.getSecondsToPrewarn() > 0) {
                        stopPreWarnTask();
                        startPreWarnTask(uiState);

                        // this is the watcher itself. Removing it after rescheduling stops it from
                        // restarting the prewarn again on the next tick, and the copied list keeps
                        // the running tick intact.
                        removeUpdateAction(this);
                    }
                }
            });
        } else {
            // hook us up for the prewarn
            preWarnTask = Timing.createOnetimeTask(prewarn * 1000, new Runnable() {
                @Override
                public void run() {
                    startPreWarnTask(uiState);
                }
            }, true);
        }
    }

    /**
     * The listener is removed first, so no new state can re-add actions while the timers are torn
     * down.
     */
    public void shutdown() {
        service.removeBackgroundListener(backgroundEventAdapter);
        // Clears the per-state actions, cancels the prewarn timer and stops the loop.
        updateTasks.clear();
        stopPreWarnTask();

        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
    }

    private void addUpdateAction(final Runnable action) {
        updateTasks.add(action);
        checkGuiUpdateTask();
    }

    private void removeUpdateAction(final Runnable action) {
        updateTasks.remove(action);
        checkGuiUpdateTask();
    }

    /**
     * Reconciles the loop with the list: a 1000 ms repeating task is created only when actions
     * exist and none is running, and it is cancelled when the list is empty. Each tick calls this
     * again after running its actions, so the loop stops itself once they have all been removed.
     */
    private synchronized void checkGuiUpdateTask() {
        if (updateTasks.isEmpty()) {
            if (updateTask != null) {
                // stop the updating process
                updateTask.cancel();
                updateTask = null;
            }
        } else {
            if (updateTask == null) {
                updateTask = Timing.createRepetitiveTask(1000, new Runnable() {
                    @Override
                    public void run() {
                        // copy the list of updates
                        final List<Runnable> updateTasksCopy = new ArrayList<>(updateTasks);
                        for (Runnable r : updateTasksCopy) {
                            r.run();
                        }

                        checkGuiUpdateTask();
                    }
                }, true);
            }
        }
    }

    /**
     * Only the current sound stops; timers and actions stay, so a later state change can start the
     * attention sound again.
     */
    public void muteRouteCheckpointPrewarn() {
        stopAttentionNotification();
    }

    public boolean isRouteCheckpointPrewarnPlaying() {
        return isAttentionNotificationPlaying();
    }
}
