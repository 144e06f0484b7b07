/*
 * Connects the phone's alert client to connected wearables through the Wearable message API. The
 * constructor subscribes to the alert client so reactions and connection changes are passed on to
 * the watch. It also registers a listener for paths the watch sends, then sends an initial state
 * message. Incoming watch messages play feedback, answer alerts, report application state or
 * schedule an emergency alarm. Every outgoing message goes through sendWatchMessage, which runs on
 * a new thread, looks up nodes with the watch capability and completes a ResultFuture. stop sends
 * a final nok state and removes the listener.
 */
package app.wear;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import app.alert.NotificationConfig;
import app.alert2.AlertCodec;
import app.alert2.AlertComponents;
import app.alert3.Alert;
import app.alert3.AlertReaction2;
import app.alert3.AlertTriggering;
import app.alert3.EventListener;
import app.alert3.TriggerPhase;
import app.config.AppConfig;
import app.media.ResultFuture;
import connection.AlarmKind;
import connection.AlertType;
import connection.ChainedException;
import connection.ConnectionState;
import connection.DeviceCallbacks;
import connection.EmptyDeviceListener;
import connection.OperationResult;
import connection.StringResources;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class WatchAlertHandler {

    private static final Logger2 LOG = LoggerFactory2.getLogger(WatchAlertHandler.class);

    /**
     * The no-argument Handler binds to the looper of the constructing thread; sound and vibration
     * feedback from the message listener is posted to it.
     */
    private final Handler mainHandler = new Handler();

    private final AppConfig settings;
    private final Context context;
    private final DeviceCallbacks alertClient;
    private final StringResources alertManager;
    private final Vibrator v;
    private MessageClient.OnMessageReceivedListener messageListener;

    /**
     * Set to true when the last capability lookup found any node, and to false when it found none
     * or failed.
     */
    private boolean hasWatch = false;

    public WatchAlertHandler(Context context, AppConfig settings, DeviceCallbacks alertClient, StringResources alertManager) {
        this.context = context;
        this.alertClient = alertClient;
        this.settings = settings;
        this.alertManager = alertManager;
        this.v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Reactions and connection changes are forwarded only while the watch setting is on;
        // sendWatchMessage checks the setting again on its own thread.
        alertClient.addListener(new EmptyDeviceListener() {
            @Override
            public void onReaction(String alertGUID, AlertReaction2 reaction, String reason) {
                if (!settings.isWatchEnabled())
                    return;
                // A USER_TIMEOUT reaction is reported under timeout and any other reaction under
                // alertAnswered; both carry the alert GUID joined with the reason.
                if(reaction.equals(AlertReaction2.USER_TIMEOUT))
                    sendWatchMessage("timeout", AlertCodec.join(alertGUID, reason));
                else
                    sendWatchMessage("alertAnswered", AlertCodec.join(alertGUID, reason));
            }

            @Override
            public void onStateChanged(ConnectionState connectionState) {
                if(!settings.isWatchEnabled())
                    return;

                // Only CONNECTED counts as connected; every other state is reported as no
                // connection.
                if (ConnectionState.CONNECTED.equals(connectionState)) {
                    sendWatchMessage("connectionState", "connected");
                } else {
                    sendWatchMessage("connectionState", "no connection");
                }
            }
        });

        registerMessageListener();

        // Initial state: a missing connection is reported before missing configuration.
        // "noEmergencyConfig" is sent when emergency config is missing.
        if (!ConnectionState.CONNECTED.equals(alertClient.getConnectionState())) {
            sendWatchMessage("connectionState", "no connection");
        } else if (!settings.isWatchEmergencyConfigured()) {
            sendWatchMessage("noEmergencyConfig", "");
        } else { // everything seems ok
            sendWatchMessage("applicationState", "ok");
        }
    }

    /**
     * Sends the reaction to the server through AsyncRunner rather than on the calling thread; if
     * sendAlertStatus throws ChainedException, the watch gets an error message with the alert's
     * server GUID and title.
     */
    private void answerAlert(final Alert incidentByGuid, final AlertReaction2 answerRes) {
        AsyncRunner.runAsync("answer alert", new Runnable() {
            public void run() {
                try {
                    LOG.debug("Watch: Answer alert with guid " + incidentByGuid.getServerGUID() + " reaction: " + String.valueOf(answerRes));
                    alertClient.sendAlertStatus(incidentByGuid, answerRes, false);
                } catch (ChainedException e) {
                    sendWatchMessage("error", AlertCodec.join(
                            incidentByGuid.getServerGUID(), incidentByGuid.getTitle()));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Tells the watch the alert is being answered, then answers it on both the failure and the
     * success path, so the server reaction is sent even when no watch is reachable or the setting
     * is off.
     */
    private void notifyAnsweringAlert(final Alert alert, final AlertReaction2 answerRes) {
        sendWatchMessage("answeringAlert", AlertCodec.join(
                alert.getServerGUID(), alert.getTitle())).addFailureCallback(new Runnable() {
            @Override
            public void run() {
                answerAlert(alert, answerRes);
            }
        }).addSuccessCallback(new ResultFuture.Callback() {
            @Override
            public void onResult(Object result) {
                answerAlert(alert, answerRes);
            }
        });
    }

    /**
     * Builds the single listener, which switches on the message path after AlertCodec.stripPrefix;
     * paths that match no case are ignored.
     */
    private void registerMessageListener() {

        messageListener = new MessageClient.OnMessageReceivedListener() {
            @Override
            public void onMessageReceived(MessageEvent messageEvent) {
                LOG.debug("Watch: Message received: " + messageEvent.getPath());
                switch (AlertCodec.stripPrefix(messageEvent.getPath())) {
                    case "triggeringSuccessful":
                        // Feedback runs on mainHandler's thread: success plays a raw resource and
                        // vibrates for 500 ms, while an error plays the alarm sound and vibrates
                        // for 2000 ms.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AlertComponents.playRawResource(context, 2131820547,
                                        false, 4);
                                v.vibrate(500);
                            }
                        });
                        break;
                    case "triggeringError":
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AlertComponents.playAlarmSound(context);
                                v.vibrate(2000);
                            }
                        });
                        break;
                    case "pinOk":
                        try {
                            // The UTF-8 payload is split by AlertCodec, with the GUID at index 0
                            // and the reaction name at index 2; fewer than three parts or an
                            // unknown reaction name throws an unchecked exception that this catch
                            // does not cover.
                            String[] data = AlertCodec.split(new String(messageEvent.getData(), "UTF-8"));
                            String guid = data[0];
                            AlertReaction2 reaction = AlertReaction2.valueOf(data[2]);

                            // Unlike answerAlert, pinOk answers without checking isAlreadySent.
                            final Alert alert = alertClient.findAlert(guid);
                            if (alert != null) {
                                notifyAnsweringAlert(alert, reaction);
                            } else {
                                LOG.warn("Watch:  Alert to answer width " + guid +
                                        " could not be found!");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "answerAlert":
                        try {
                            Pair<String, AlertReaction2> data = AlertCodec.parseReaction(new String(messageEvent.getData(), "UTF-8"));
                            final String guid = data.first;
                            AlertReaction2 reaction = data.second;
                            LOG.debug("Watch alert reaction '" + reaction + "' received for alert with ID " + guid);

                            final Alert alert = alertClient.findAlert(guid);
                            if (alert != null) {
                                // An alert already marked as sent is skipped without a message, so
                                // a repeated watch answer sends no second reaction.
                                if (!alert.isAlreadySent()) {
                                    notifyAnsweringAlert(alert, reaction);
                                }
                            } else {
                                LOG.warn("Watch: Alert to answer width " + guid +
                                        " could not be found!");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Missing emergency configuration is checked before the connection here, the
                    // reverse of the constructor's order; configured and connected gives ok,
                    // configured but not connected gives nok.
                    case "checkApplicationState":
                        if (!settings.isWatchEmergencyConfigured()) {
                            sendWatchMessage("noEmergencyConfig", "");
                        } else if (ConnectionState.CONNECTED.equals(alertClient.getConnectionState())) {
                            sendWatchMessage("applicationState", "ok");
                        } else {
                            sendWatchMessage("applicationState", "nok");
                        }
                        break;
                    case "emergencyAlert":
                        // Without emergency configuration the watch is told so, and return leaves
                        // the callback without scheduling any alarm.
                        if (!settings.isWatchEmergencyConfigured()) {
                            sendWatchMessage("noEmergencyConfig", "");
                            return;
                        }

                        // send watch emergency alert
                        sendWatchMessage("triggeringAlert", "");
                        // scheduleAlarm is called on a fresh thread, so the message listener
                        // returns without waiting for it.
                        new Thread(new Runnable() {
                            public void run() {
                                LOG.debug("Watch: Trigger watch emergency alert");
                                alertClient.scheduleAlarm(AlertType.WATCH_EMERGENCY_BUTTON,
                                        AlarmKind.WATCH_EMERGENCY_BUTTON,
                                        0L, Timing2.currentTimeMillis(), new EventListener() {
                                            @Override
                                            public void onEvent(final TriggerPhase triggerPhase) {
                                                // Phases still in progress are ignored; for any
                                                // other phase, TRIGGERED maps to SUCCESS,
                                                // ACCESS_DENIED to ACCESS_DENIED and any other phase
                                                // to ERROR, and the result's toString is sent under
                                                // triggerResponse.
                                                if (AlertTriggering.isInProgress(triggerPhase))
                                                    return;

                                                LOG.debug("Watch: Trigger watch emergency alert result: " + triggerPhase);
                                                OperationResult operationResult = OperationResult.ERROR;
                                                switch (triggerPhase) {
                                                    case TRIGGERED:
                                                        operationResult = OperationResult.SUCCESS;
                                                        break;
                                                    case ACCESS_DENIED:
                                                        operationResult = OperationResult.ACCESS_DENIED;
                                                        break;
                                                    default:
                                                        break;
                                                }

                                                sendWatchMessage("triggerResponse",
                                                        operationResult.toString());
                                            }
                                        });
                            }
                        }).start();
                        break;
                    default:
                        break;
                }
            }
        };
        Wearable.getMessageClient(context).addListener(messageListener);
    }

    /**
     * Blocks in Tasks.await until the capability lookup finishes, so it must run off the main
     * thread; sendWatchMessage calls it from its own worker thread.
     */
    private Set queryConnectedWatches() {
        try {
            CapabilityInfo connectedWearables = (CapabilityInfo) Tasks.await(
                    Wearable.getCapabilityClient(context).getCapability(
                    "novaalert_wear_sos_watch",
                    1)
            );
            Set reachable = connectedWearables.getNodes();

            hasWatch = !reachable.isEmpty();

            return reachable;
        } catch (Exception e) {
            // Any failure of the lookup gives an empty set, which sendWatchMessage treats the same
            // as no watch.
            hasWatch = false;

            return new HashSet();
        }
    }

    /**
     * Returns at once with a ResultFuture that a new thread completes later: it fails if the
     * setting is off, no capable node is found or anything throws. Otherwise each node's send
     * callbacks complete the same future, so with several nodes it receives one result per node.
     */
    private ResultFuture sendWatchMessage(final String path, final String message) {
        final ResultFuture future = new ResultFuture();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!settings.isWatchEnabled()) {
                        LOG.debug("Android watch is not enabled");
                        future.setFailure();
                        return;
                    }

                    Collection<Node> connectedNodes = queryConnectedWatches();

                    if (connectedNodes.isEmpty()) {
                        LOG.warn("No Android watch found");
                        future.setFailure();
                        return;
                    }

                    // Each node gets the path built by AlertCodec.buildPath and the message as
                    // UTF-8 bytes; the send is asynchronous, and its outcome arrives only through
                    // the listeners attached here.
                    for (Node node : connectedNodes) {
                        Wearable.getMessageClient(context).
                                sendMessage(node.getId(),
                                        AlertCodec.buildPath(path),
                                        message.getBytes("UTF-8")).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception exception) {
                                        LOG.error("Wear_sos: Failed to send message with status code: " + exception);
                                        future.setFailure();
                                    }
                                }).addOnSuccessListener(new OnSuccessListener<Integer>() {
                                    @Override
                                    public void onSuccess(Integer integer) {
                                        LOG.debug("Wear_sos: Message successfully sent to watch");
                                        future.setSuccess(null);
                                    }
                                });

                    }
                } catch (Throwable e) {
                    LOG.error("Wear_sos: Unexpected exception while sending message to watch", e);
                    future.setFailure();
                }
            }
        }).start();
        return future;
    }

    /**
     * Does nothing when the watch setting is off.
     */
    public void notifyIncomingAlert(NotificationCompat.Builder builder, Alert alert, int notificationId,
                                    NotificationConfig.ChannelConfig channelConfig, boolean alertByTime) {
        if (!settings.isWatchEnabled()) {
            return;
        }
        // For alerts not raised by time, should_vibrate is sent before the snapshot; each send
        // runs on its own thread, so the watch may receive them in either order.
        if (!alertByTime)
            sendWatchMessage("should_vibrate", AlertCodec.buildKey(alert, channelConfig));
        sendWatchMessage("incomingAlertNotification", new AlertCodec().new AlertSnapshot(alert, channelConfig, alertByTime).toString());
        // setLocalOnly keeps this phone notification from being bridged to other devices, so the
        // watch shows the alert from the messages above instead.
        builder.setLocalOnly(true);
    }

    /**
     * The nok message is sent on its own thread and may still be in flight after the listener has
     * been removed and this method has returned.
     */
    public void stop() {
        sendWatchMessage("applicationState", "nok");
        Wearable.getMessageClient(context).removeListener(messageListener);
    }
}
