/*
 * Bridges the alert background service and a paired Wear OS watch through the Wearable message
 * API. The constructor registers a background listener that forwards connection changes and alert
 * answers to the watch. It then installs a receiver for requests coming from the watch and pushes
 * the current state once. Every outgoing message goes through sendMessageToWatch, which runs on
 * its own thread, looks up reachable nodes with the watch capability, sends to each of them and
 * reports the outcome through a FutureAction. Incoming requests query state, trigger an emergency
 * alert, answer an alert, or play local sound and vibration feedback on the GUI handler; shutdown
 * reports "nok" and removes the receiver.
 */
package ch.welvemex.novaalert.watch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import ch.welvemex.androidbase.UserSettings;
import ch.welvemex.androidbase.providers.AndroidUtils;
import ch.welvemex.androidbase.providers.WatchCommunication;
import ch.welvemex.androidbase.util.FutureAction;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.mobile.controller.BackgroundEventAdapter;
import ch.welvemex.mobile.controller.BackgroundTriggerSourceType;
import ch.welvemex.mobile.controller.CommunicationException;
import ch.welvemex.mobile.controller.ConnectionStatus;
import ch.welvemex.mobile.controller.IBackgroundService;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.TriggerResponse;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.ITriggerStateListener;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.TriggerState;
import ch.welvemex.novaalert.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;

public class WatchController implements IWatchController {

    private static final Logger log = LoggerFactory.getLogger(WatchController.class);

    private final IBackgroundService backgroundService;
    private final Configuration config;
    private final Vibrator vibrationManager;

    private final Context context;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this controller; the feedback Runnables posted by the message receiver run on that
     * thread.
     */
    private final Handler gui = new Handler();
    private final MessageProvider msg;
    /**
     * Kept as a field so that shutdown can remove the same listener instance that
     * createWatchMessageReceiver registered.
     */
    private MessageClient.OnMessageReceivedListener messageReceivedListener;

    /**
     * Written by getNodes on each lookup: true when at least one reachable node was found, false
     * when none was found or the lookup threw.
     */
    private boolean lastConnected = false;

    public WatchController(Context context, Configuration config,
                           IBackgroundService backgroundService, MessageProvider msg) {

        this.context = context;
        this.backgroundService = backgroundService;
        this.config = config;
        this.msg = msg;
        this.vibrationManager = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Reacts to background service events, but only while the watch is enabled in the
        // configuration; checking here avoids starting a send thread that sendMessageToWatch would
        // fail anyway.
        backgroundService.addBackgroundListener(new BackgroundEventAdapter() {

            @Override
            public void stateChanged(ConnectionStatus status) {

                if (!config.isAndroidWatchEnabled()) {
                    return;
                }
                // Any status other than CONNECTED is reported to the watch as "no connection".
                if (ConnectionStatus.CONNECTED.equals(status)) {
                    sendMessageToWatch("connectionState",  "connected");
                } else {
                    sendMessageToWatch("connectionState",  "no connection");
                }
            }

            @Override
            public void alertAnswered(String serverGuid, AlertReaction reaction, String reactionText) {

                if (!config.isAndroidWatchEnabled()) {
                    return;
                }
                // A user timeout goes under the "timeout" key and every other reaction under
                // "alertAnswered"; both carry the same payload built from the server GUID and
                // reaction text.
                if (reaction.equals(AlertReaction.USER_TIMEOUT)){
                    sendMessageToWatch("timeout",
                            WatchCommunication.createAlertAnsweredMsg(serverGuid, reactionText));
                }
                else {
                    sendMessageToWatch("alertAnswered",
                            WatchCommunication.createAlertAnsweredMsg(serverGuid, reactionText));
                }
                return;
            }
        });

        createWatchMessageReceiver();

        // send the current state to the watch once
        if (!ConnectionStatus.CONNECTED.equals(backgroundService.getConnectionStatus())) {
            // When connected, a missing emergency button configuration takes priority, so the
            // watch gets "noEmergencyConfig" instead of "ok". Unlike the listener above, this push
            // does not check isAndroidWatchEnabled; sendMessageToWatch marks the future as failed
            // in that case.
            sendMessageToWatch("connectionState",  "no connection");
        }
        else{
            if (!config.hasWatchEmergencyButtonAlertConfig()) {
                sendMessageToWatch("noEmergencyConfig",  "");
            }
            else {
                sendMessageToWatch("applicationState", "ok");
            }
        }
    }

    /**
     * Runs the answer asynchronously through Threading. If the service throws a
     * CommunicationException, the watch receives an "error" message holding the alert's server
     * GUID and subject.
     */
    private void answerAlert(final IncommingAlert incommingAlert, final AlertReaction reaction) {

        Threading.executeAsync("answer alert", new Runnable() {

            @Override
            public void run() {
                try {

                    log.debug("Watch: Answer alert with guid " + incommingAlert.getServerGUID() + " reaction: " + reaction);
                    backgroundService.answerAlert(incommingAlert, reaction, false);

                } catch (CommunicationException e) {

                    sendMessageToWatch("error", WatchCommunication.createAlertAnsweredMsg(incommingAlert.getServerGUID(),
                            incommingAlert.getSubject()));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * First tells the watch that the alert is being answered, then answers it once that send
     * finishes. Both the failure and success callbacks call answerAlert, so the answer is sent to
     * the service whether or not a watch was reachable.
     */
    private void answerAlertAndNotifyWatch(final IncommingAlert incommingAlert, final AlertReaction reaction) {

        FutureAction action = sendMessageToWatch("answeringAlert",
                WatchCommunication.createAlertAnsweredMsg(incommingAlert.getServerGUID(), incommingAlert.getSubject()));
        action.onFailure(new Runnable() {

            @Override
            public void run() {
                answerAlert(incommingAlert, reaction);
            }

        }).onSuccess(new FutureAction.SuccessCallback() {

            @Override
            public void run(Object result) {
                answerAlert(incommingAlert, reaction);
            }
        });
    }

    /**
     * Builds and registers the listener for messages from the watch. The path of each message is
     * turned into a key, and keys not handled by the switch are ignored.
     */
    private void createWatchMessageReceiver() {

        messageReceivedListener = new MessageClient.OnMessageReceivedListener() {

            @Override
            public void onMessageReceived(MessageEvent messageEvent) {
                log.debug("Watch: Message received: " + messageEvent.getPath());

                String key = WatchCommunication.getKeyFromPath(messageEvent.getPath());

                switch (key) {
                    case "checkApplicationState": {

                        // A missing emergency configuration is reported before the connection
                        // state; otherwise the reply is "ok" when connected and "nok" for any
                        // other status.
                        if (!config.hasWatchEmergencyButtonAlertConfig()) {
                            sendMessageToWatch("noEmergencyConfig",  "");
                        }
                        else {
                        if (ConnectionStatus.CONNECTED.equals(backgroundService.getConnectionStatus())) {
                            sendMessageToWatch("applicationState", "ok");
                        } else {
                            sendMessageToWatch("applicationState", "nok");
                        } }

                        break;
                    }

                    // Without an emergency button configuration the watch only gets
                    // "noEmergencyConfig" and nothing is triggered.
                    case "emergencyAlert": {

                        if (!config.hasWatchEmergencyButtonAlertConfig()) {
                            sendMessageToWatch("noEmergencyConfig","");
                            return;
                        }

                        // The watch is told at once that triggering started, and the trigger
                        // itself runs on a separate thread so the message listener returns without
                        // waiting for it.
                        sendMessageToWatch("triggeringAlert",  "");
                        new Thread(new Runnable() {
                            public void run() {
                                log.debug("Watch: Trigger watch emergency alert");
                                backgroundService.triggerBackgroundAlert(BackgroundAlertType.WATCH_EMERGENCY_BUTTON,
                                        BackgroundTriggerSourceType.WATCH_EMERGENCY_BUTTON, 0,
                                        Timing.currentMilliseconds(),
                                        new ITriggerStateListener() {

                                            @Override
                                            public void onTriggerStateChanged(TriggerState triggerState) {
                                                // Intermediate states (LOCALIZATION, TRIGGERING) are
                                                // not reported; only a later state sends a
                                                // "triggerResponse".
                                                if (triggerState == TriggerState.LOCALIZATION ||
                                                        triggerState == TriggerState.TRIGGERING) {
                                                    return;
                                                }
                                                log.debug("Watch: Trigger watch emergency alert result: " + triggerState);

                                                // ACCESS_DENIED maps to ACCESS_DENIED, TRIGGERED to
                                                // SUCCESS, and every other reported state keeps the
                                                // ERROR default.
                                                TriggerResponse response = TriggerResponse.ERROR;
                                                switch (triggerState) {
                                                    case ACCESS_DENIED: {
                                                        response = TriggerResponse.ACCESS_DENIED;
                                                        break;
                                                    }

                                                    case TRIGGERED: {
                                                        response = TriggerResponse.SUCCESS;
                                                        break;
                                                    }

                                                    default:
                                                        break;
                                                }
                                                sendMessageToWatch("triggerResponse", response.toString());
                                            }
                                        });
                            }
                        }).start();

                        break;
                    }

                    case "answerAlert": {

                        try {
                            // The payload is decoded as UTF-8 and parsed into the server GUID
                            // (first) and the chosen reaction (second).
                            Pair<String, AlertReaction> data = WatchCommunication.getAnswerAlertFromMsg(new String(messageEvent.getData(), "UTF-8"));
                            String serverGUID = data.first;
                            AlertReaction reaction = data.second;
                            log.debug("Watch alert reaction '" + reaction + "' received for alert with ID " + serverGUID);

                            IncommingAlert alert = backgroundService.getIncommingAlertByServerGuid(serverGUID);

                            // An unknown GUID is only logged; the watch gets no reply for it.
                            if (alert == null) {
                                log.warn("Watch: Alert to answer width " + serverGUID + " could not be found!");
                                break;
                            }

                            // Timed-out alerts are skipped without a reply to the watch.
                            if (!alert.isTimedOut()) {
                                answerAlertAndNotifyWatch(alert, reaction);
                            }
                        } catch (UnsupportedEncodingException exc) {
                            exc.printStackTrace();
                        }
                        break;
                    }

                    case "pinOk": {

                        try {
                            // The payload is split into parts: index 0 holds the server GUID and
                            // index 2 the reaction name. valueOf throws IllegalArgumentException
                            // if that name is not an AlertReaction constant.
                            String[] data = WatchCommunication.getPartsFromPinRequiredMsg(new String(messageEvent.getData(), "UTF-8"));
                            String serverGUID = data[0];
                            AlertReaction reaction = AlertReaction.valueOf(data[2]);

                            IncommingAlert alert = backgroundService.getIncommingAlertByServerGuid(serverGUID);
                            // Unlike "answerAlert", this path does not check whether the alert has
                            // timed out before answering it.
                            if (alert != null){
                                answerAlertAndNotifyWatch(alert, reaction);
                            }
                            else {
                                log.warn("Watch:  Alert to answer width " + serverGUID + " could not be found!");
                            }
                            return;
                        }
                        catch (UnsupportedEncodingException exc) {
                            exc.printStackTrace();
                        }
                        break;
                    }

                    case "triggeringSuccessful": {

                        // Feedback for a successful trigger runs on the handler's thread: the
                        // acknowledge sound on the alarm stream plus a 500 ms vibration.
                        gui.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        AndroidUtils.playSoundFromResource(context, R.raw.acknowledge, false,
                                                AudioManager.STREAM_ALARM);
                                        vibrationManager.vibrate(500);
                                    }
                                }
                        );
                        break;
                    }

                    case "triggeringError": {

                        // An error is signalled with the error sound and a longer 2000 ms
                        // vibration, so it feels different from success.
                        gui.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        AndroidUtils.playErrorSound(context);
                                        vibrationManager.vibrate(2000);
                                    }
                                }
                        );
                        break;
                    }
                }
            }
        };
        // From here on, messages from the watch are delivered to the listener until shutdown
        // removes it.
        Wearable.getMessageClient(context).addListener(messageReceivedListener);
    }

    @Override
    public void shutdown() {
        // The send runs on its own thread, so the listener is removed right away without waiting
        // for the message to be delivered.
        sendMessageToWatch("applicationState", "nok");
        Wearable.getMessageClient(context).removeListener(messageReceivedListener);
    }

    @Override
    public void adjustNotification(NotificationCompat.Builder builder, IncommingAlert incommingAlert, int notificationID,
                                   UserSettings.Notification notification, boolean silent) {

        // When the watch is disabled the builder is left unchanged, so the phone notification
        // behaves as usual.
        if (!config.isAndroidWatchEnabled()) {
            return;
        }

        // A silent alert skips the vibration message, but the silent flag is still passed inside
        // the notification payload sent next.
        if (!silent) {
            sendMessageToWatch("should_vibrate", WatchCommunication.getVibrationMessage(incommingAlert, notification));
        }
        sendMessageToWatch("incomingAlertNotification", new WatchCommunication(). new IncommingAlertNotification(incommingAlert, notification, silent).toString());
        // setLocalOnly keeps Android from bridging this phone notification to the watch, so the
        // watch shows only the app's own "incomingAlertNotification" message.
        builder.setLocalOnly(true);
    }

    @SuppressWarnings("unused")
    private Bitmap getBackgroundImage(int rgb) {

        // create a bitmap
        final Rect bounds = new Rect(0, 0, 1, 1);
        Bitmap bm = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);

        // paint the bitmap with the provided color
        Paint p = new Paint();
        p.setColor(rgb);
        c.drawRect(bounds, p);
        return bm;
    }

    /**
     * Looks up the reachable nodes that advertise the "novaalert_wear_sos_watch" capability.
     * Tasks.await blocks and is not allowed on the main thread, so this is only called from the
     * send threads. Any exception yields an empty set, which callers treat as "no watch found".
     */
    private Set<Node> getNodes() {
        try {
            final Task<CapabilityInfo> capabilityInfoTask = Wearable.getCapabilityClient(context)
                    .getCapability("novaalert_wear_sos_watch", CapabilityClient.FILTER_REACHABLE);

            // Block on a task and get the result synchronously (because this is a background
            // thread).
            CapabilityInfo capabilityInfo = Tasks.await(capabilityInfoTask);
            Set<Node> connectedNodes = capabilityInfo.getNodes();
            lastConnected = !connectedNodes.isEmpty();
            return connectedNodes;
        }
        catch (Exception exc) {
            lastConnected = false;
            return new HashSet<Node>();
        }
    }

    /**
     * Returns a FutureAction right away and does the work on a new thread. The future is marked
     * failed when the watch is disabled, when no node is reachable, or when an unexpected
     * exception occurs; otherwise the result of each node's send is reported to it.
     */
    private FutureAction sendMessageToWatch(final String key, final String msg) {

        final FutureAction future = new FutureAction();

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!config.isAndroidWatchEnabled()) {
                        log.debug("Android watch is not enabled");
                        future.markAsFailure();
                        return;
                    }
                    Set<Node> nodes = getNodes();
                    if (nodes.isEmpty()) {
                        log.warn("No Android watch found");
                        future.markAsFailure();
                        return;
                    }

                    // The message goes to every reachable node, and each send marks the same
                    // future. With two nodes where one send fails and one succeeds, both
                    // markAsFailure and markAsSucessful are called on it.
                    for (Node node : nodes) {

                        // The message path is built from the key, and the body is the message text
                        // encoded as UTF-8.
                        Wearable.getMessageClient(context).sendMessage(node.getId(),
                                WatchCommunication.getPathFromKey(key),
                                msg.getBytes("UTF-8")).
                                addOnFailureListener(new OnFailureListener() {

                                    @Override
                                    public void onFailure(Exception exception) {
                                        WatchController.log.error("Wear_sos: Failed to send message with status code: " + exception);
                                        future.markAsFailure();
                                    }
                                })
                                .addOnSuccessListener(new OnSuccessListener<Integer>() {

                                    @Override
                                    public void onSuccess(Integer integer) {
                                        WatchController.log.debug("Wear_sos: Message successfully sent to watch");
                                        future.markAsSucessful(null);
                                    }
                                });
                    }

                } catch (Throwable exc) {
                    log.error("Wear_sos: Unexpected exception while sending message to watch", exc);
                    future.markAsFailure();
                }
            }
        }).start();

        return future;
    }


}
