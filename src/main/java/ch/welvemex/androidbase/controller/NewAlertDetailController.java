/*
 * Loads one alert by ID for a detail view and keeps the view in step with service callbacks about
 * that alert. On attach the alert is looked up in the service. For a screen opened from a push,
 * the push payload is first decoded and passed to the alert service, and the service is then
 * polled once a second until the alert or its history entry appears or the store's retry limit is
 * passed. The alert field is shared by the callbacks, which act only when the reported alert
 * matches the held one, by reference or by server GUID. A response dismisses the alert, then sends
 * and saves it through a retrying responder that asks the user whether to try again.
 */
package ch.welvemex.androidbase.controller;

import app.alert.AlertApplication;
import app.alert3.Alarm;
import app.alert3.Alert;
import ch.welvemex.mobile.domain.Attachment;
import app.alert3.AlertReaction2;
import ch.welvemex.mobile.domain.ChatChannel;
import app.alert3.HistoryItem;
import app.alarm.LoadingView;
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatChannelType;
import app.media.ResultFuture;
import app.xml.XmlHandlers;

import ch.welvemex.mobile.com.xml.entities.BaseXmlMessage;
import ch.welvemex.mobile.com.xml.entities.IndAlarm;

import connection.ChainedException;
import connection.FileTransferManager;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;

public class NewAlertDetailController extends BackgroundServiceController {
    private static final Logger2 logger = LoggerFactory2.getLogger(NewAlertDetailController.class);

    private final LoadingView view;
    private final String alertId;
    private final boolean keepOnDevice;
    private final String pushPayload;
    /**
     * Null until found. It is set by tryHandlePushAlert or, when not opened from a push, by
     * onAttached, and it is read by the callbacks below and by submitResponse.
     */
    private Alert alert;
    /**
     * Handle of the polling task. It is non-null only while polling is scheduled, and cancelRetry
     * clears it, so a second cancel does nothing.
     */
    private Timing2.TimingTaskHandle retryTask;
    private int retryCount;
    /**
     * When true, onAttached skips the direct lookup and calls fetchAlertFromPush while the alert
     * is still null.
     */
    private boolean fromPush;

    public NewAlertDetailController(LoadingView view, String alertId, boolean keepOnDevice, boolean fromPush, String pushPayload) {
        this.view = view;
        this.alertId = alertId;
        this.keepOnDevice = keepOnDevice;
        this.fromPush = fromPush;
        this.pushPayload = pushPayload;
    }

    private void cancelRetry() {
        if (retryTask != null) {
            retryTask.cancel();
            retryTask = null;
        }
    }

    /**
     * Looks the alert up again. If it is found, it is shown and dismissed when keepOnDevice is
     * false and someone else responded or it timed out; unlike onAttached, the muted state is not
     * checked here. If the alert is not found, an existing history entry is opened instead. Either
     * success stops polling via cancelRetry, which is why the polling task can call this. It
     * returns false when neither is found.
     */
    private boolean tryHandlePushAlert() {
        boolean result = false;
        alert = service.findAlert(alertId);
        logger.info("PushNotification: Loading alert from push" + alertId + " -> " + alert);
        if (alert != null) {
            view.setNewAlert(alert);
            if (!keepOnDevice && (alert.hasAlsoRespondedBy() || alert.isTimedOut())) {
                service.dismissAlarm(alert);
            }
            result = true;
        } else {
            HistoryItem historyItem = service.findHistoryItem(alertId);
            if (historyItem != null) {
                logger.info("PushNotification: The alert is already in the history; we need to open the history entry");
                view.gotoHistoryItem(historyItem);
                result = true;
            }
        }
        if (result) {
            logger.info("PushNotification: Alert " + alertId + " handled");
            cancelRetry();
        }
        return result;
    }

    /**
     * The payload, if any, is decoded with StringUtils.decode, read as UTF-8 XML, turned into the
     * message type its parser reports and parsed. An IndAlarm is passed to the alert service's
     * onAlarm before tryHandlePushAlert looks it up. If that lookup succeeds the method returns at
     * once. Every other outcome falls through to polling: an empty payload, a message that is not
     * an IndAlarm, an exception, or an alert that is still not found.
     */
    private void fetchAlertFromPush() {
        logger.debug("PushNotification: Alert is from push - Try to get alert");
        if (!StringUtils.isEmpty(pushPayload)) {
            try {
                String decodedPayload = new String(StringUtils.decode(pushPayload), StandardCharsets.UTF_8);
                BaseXmlMessage message = XmlHandlers.createParser(decodedPayload).getMessageType().createMessage();
                // The message is stamped with the server time difference before it is parsed.
                message.setPreSerializedTimestamp(store.getServerTimeDifference());
                message.parse(decodedPayload, AlertApplication.getInstance().getAppSettings());
                if (message instanceof IndAlarm) {
                    logger.info("PushNotification: Preserialized IndAlarm correcting time " + store.getServerTimeDifference() + " timeout left: " +
                            (((IndAlarm) message).getTimeoutAfter() > 0 ? ((IndAlarm) message).getTimeoutAfter() - Timing2.nanoTime() : ""));
                    AlertApplication.getInstance().getAlertService().onAlarm((IndAlarm) message);
                    logger.info("PushNotification: IndAlarm " + ((IndAlarm) message).getAlarmID() + " successfully deserialized from Push!");
                    if (tryHandlePushAlert()) {
                        return;
                    }
                } else {
                    logger.error("PushNotification: Preserialized IndAlarm failed to deserialize. Message was: " + pushPayload);
                }
            } catch (Exception e) {
                logger.error("PushNotification: Preserialized IndAlarm failed to deserialize. Message was: " + pushPayload + " Exception: " + e);
            }
        }
        // The count starts at 1 and each failed poll raises it. With getPushSyncTimeout() of 3, the
        // third failed poll raises it to 4, which stops polling and shows the done state.
        retryCount = 1;
        // The view is told about attempt 1 before the first poll, so the waiting state shows at
        // once.
        view.setWaitingForAlarmFromPushNotification(1);
        // poll every second until the alert shows up or the retry limit is exceeded
        retryTask = Timing2.runRepeatingNow(1000, new Runnable() {
            @Override
            public void run() {
                // A success has already cancelled this task inside tryHandlePushAlert, so
                // returning is enough.
                if (tryHandlePushAlert()) {
                    return;
                }
                logger.error("PushNotification: Failed to get alert from push" + alertId + " - Try again");
                ++retryCount;
                view.setWaitingForAlarmFromPushNotification(retryCount);
                if (retryCount > store.getPushSyncTimeout()) {
                    cancelRetry();
                    view.setWaitingForAlarmFromPushNotificationTimeout();
                }
            }
        }, false);
    }


    public boolean hasAlerts() {
        return !service.getActiveAlerts().isEmpty();
    }

    /**
     * An attachment with an empty access hash counts as not downloading without asking the cache;
     * otherwise the cache state of its cached file name decides.
     */
    public boolean isDownloading(Attachment file) {
        return !StringUtils.isEmpty(file.getAccessHash()) && service.getFileState(file.getCachedFileName()) == FileTransferManager.CacheState.DOWNLOADING;
    }

    public void dismissAlert(Alert alert) {
        service.dismissAlarm(alert);
    }

    /**
     * Asks for confirmation first. Only the success callback sends the contact action, built from
     * the phone type's enum name in lower case, a colon and the number.
     */
    public void sendAlertAction(final Alert.PhoneNumber phone) {
        view.createSubItem(messages.getReallyMakeCall(phone.getNumber()), messages.getYes(), messages.getNo())
                .addSuccessCallback(new ResultFuture.Callback() {
                    @Override
                    public void onResult(Object result) {
                        service.handleContactAction(phone.getType().name().toLowerCase() + ":" + phone.getNumber());
                    }
                });
    }

    /**
     * True only when the alert exists and chat is enabled both for the alert and in the store.
     * With no continuing alert that is enough. With one, its process ID must match a continuing
     * alarm from the service or an ALARM_PROCESS chat channel with that alert process ID, checked
     * in that order.
     */
    public boolean isAlertActive() {
        if (alert == null) {
            return false;
        }
        if (!alert.isAlarmChatEnabled()) {
            return false;
        }
        if (!store.isChatEnabled()) {
            return false;
        }
        if (!alert.hasExtContinuingAlert()) {
            return true;
        }
        String processId = alert.getExtContinuingAlert().getProcessID();
        for (Alarm alarm : (List<Alarm>) service.getContinuingAlerts()) {
            if (alarm.getProcessID().equals(processId)) {
                return true;
            }
        }
        for (ChatChannel channel : (List<ChatChannel>) service.getChannels()) {
            if (channel.getType() == ChatChannelType.ALARM_PROCESS && processId.equals(channel.getAlertProcessId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores reactions until an alert is loaded, and ignores reactions for any other alert,
     * matched by server GUID.
     */
    @Override
    public void onReaction(String alertGuid, AlertReaction2 reaction, String reactionId) {
        if (alert == null) {
            return;
        }
        if (!alert.getServerGUID().equals(alertGuid)) {
            return;
        }
        view.alertAnswered(reaction);
    }

    /**
     * Compares by reference, so only the instance held in the field matches; the flag is passed to
     * the view unchanged.
     */
    @Override
    public void onAlertHandled(Alert pendingAlert, AtomicBoolean suspendNewAlerts) {
        if (pendingAlert != alert) {
            return;
        }
        view.alertTimeoutElapsed(suspendNewAlerts);
    }

    /**
     * The parameter shadows the field, and the check is again by reference.
     */
    @Override
    public void onAlertDone(final Alert alert, final AtomicBoolean busy) {
        if (alert != this.alert) {
            return;
        }
        view.isInForeGround(busy);
    }

    /**
     * For a push-opened screen the field is still null on the first attach, so control goes to
     * fetchAlertFromPush. On a later attach after the alert was found, the held alert is shown
     * again without a new lookup. The auto-dismiss here leaves muted alerts alone.
     */
    @Override
    protected void onAttached() {
        if (!fromPush) {
            alert = service.findAlert(alertId);
            logger.info("Loading alert " + alertId + " -> " + alert);
        }
        if (alert != null) {
            view.setNewAlert(alert);
            if (!keepOnDevice && !alert.isMuted() && (alert.hasAlsoRespondedBy() || alert.isTimedOut())) {
                service.dismissAlarm(alert);
            }
        } else {
            if (fromPush) {
                fetchAlertFromPush();
            } else {
                view.setUnknownAlert();
            }
        }
    }

    /**
     * Stops any push polling so the task no longer updates a detached view.
     */
    @Override
    protected void onDetaching() {
        super.onDetaching();
        cancelRetry();
    }

    /**
     * The alert is dismissed and drafts are shown before any send attempt, so the alert stays
     * dismissed even if sending fails. AlertResponder gets the store's maximum resend tries. Each
     * attempt sends the text response and then saves the alert. shouldRetry answers with the
     * user's choice from a dialog, and isActive answers with the result of tryReconnect.
     */
    public void submitResponse(final AlertReaction2 reaction, final String response) {
        dismissAlert(alert);
        view.showDrafts();
        final AlertResponder responder = new AlertResponder(store.getMaxResendTries(), new AlertResponder.RetryCallback() {
            @Override
            public boolean tryOnce() throws ChainedException {
                // Reads the alert field when the attempt runs, not when the response was
                // submitted.
                service.sendAlertWithText(alert, reaction, false, response);
                service.saveAlert(alert);
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return view.createSubItem(messages.getServerAddress(), messages.getAnswerAgain(), messages.getCancel()).get();
            }

            @Override
            public void cleanUp() {
                view.hideProgress();
            }

            @Override
            public void setStatus(String status) {
                view.showMessage(messages.getAnsweringAlert() + status);
            }

            @Override
            public boolean isActive() {
                return tryReconnect();
            }
        });
        responder.respondToAlert();
    }

    /**
     * Sends the status and only then saves the draft. Any exception is logged and gives false; if
     * the send throws, the save is skipped.
     */
    public boolean applyAlertState(AlertReaction2 reaction, Alert draft) {
        try {
            service.sendAlertStatus(draft, reaction, false);
            service.saveAlert(draft);
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
    }
}
