/*
 * Opens the alert history detail list on one alert and decides which actions the user may take on
 * an item. On attach it requires a non-empty server GUID, looks that alert up, takes a snapshot of
 * the full history and tells the view to show the list at that alert's position. performAction
 * asks the user to confirm before a phone contact action runs. canAcknowledge decides from chat
 * settings, answer state and open alarm processes whether an item may be acknowledged.
 */
package ch.welvemex.androidbase.controller;

import java.util.ArrayList;
import java.util.List;

import app.alarm.ItemListView;

import app.alert3.Alert;
import ch.welvemex.mobile.domain.ChatChannel;
import app.alert3.HistoryItem;
import app.alert3.StatusCode;

import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatChannelType;
import ch.welvemex.mobile.domain.ContinuingAlert;

import app.media.ResultFuture;

import app.diagnostics.Asserts;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

public class HistoryDetailController extends BackgroundServiceController {

    private static final Logger2 logger = LoggerFactory2.getLogger(HistoryDetailController.class);

    /**
     * Snapshot taken on attach; getAlertCount reports its size, which is 0 before attach.
     */
    private List<HistoryItem> alerts = new ArrayList<>();

    private final ItemListView view;
    private final String serverGuid;
    private final boolean selfTriggered;


    public HistoryDetailController(ItemListView view, String serverGuid, boolean selfTriggered) {
        this.view = view;
        this.serverGuid = serverGuid;
        this.selfTriggered = selfTriggered;
    }

    @Override
    protected void onAttached() {
        // A null or empty GUID fails this assertion before any lookup is made.
        Asserts.assertTrue(!StringUtils.isEmpty(serverGuid), "Cannot have serverGUID null or empty");

        HistoryItem item = service.findAlertByKey(serverGuid, selfTriggered);
        alerts = service.getAlertHistory();
        logger.info("Loading alert " + serverGuid + " SelfTriggered: " + selfTriggered + " -> " + item);

        // The index comes from the alerts snapshot, found by the item's id: the service hands out
        // new copies of its history items. A missing item shows an empty list instead.
        if (item != null) {
            int index = 0;
            while (index < alerts.size() && !alerts.get(index).getItemId().equals(item.getItemId())) index++;
            if (index < alerts.size()) view.showItemsAt(alerts, index);
            else view.showEmptyList();
        } else {
            view.showEmptyList();
        }
    }

    public int getAlertCount() {
        return alerts.size();
    }

    /**
     * The contact action runs only after the sub-item succeeds. A type named TEL and number 123
     * give "tel:123".
     */
    public void performAction(final Alert.PhoneNumber a) {
        view.createSubItem(messages.getReallyMakeCall(a.getNumber()), messages.getYes(), messages.getNo())
                .addSuccessCallback(new ResultFuture.Callback() {
            @Override
            public void onResult(Object r) {
                service.handleContactAction(a.getType().name().toLowerCase() + ":" + a.getNumber());
            }
        });
    }

    /**
     * Checks run in order: self-triggered, chat disabled, or no alarm chat for the alert each give
     * false.
     */
    public boolean canAcknowledge(HistoryItem item) {
        if (item.isSelfTriggered()) return false;
        if (!store.isChatEnabled()) return false;
        if (!item.getAnswerInfo().isAlarmChatEnabled()) return false;
        // A non-continuing item depends only on its answer state: ACCEPTED or NOT_REQUIRED give
        // true, and any other state gives false.
        if (!item.isContinuing()) {
            StatusCode status = item.getAnswerState();
            return (status == StatusCode.ACCEPTED || status == StatusCode.NOT_REQUIRED);
        }
        String alarmId = item.getContinuingId();
        // A continuing item may be acknowledged while its process is still open among the
        // controller's continuing alerts, or else when an alarm-process chat group exists for it.
        for (ContinuingAlert a : (List<ContinuingAlert>) service.getControllerContinuingAlerts()) {
            if (a.getProcessID().equals(alarmId)) {
                return true;
            }
        }
        for (ChatChannel cc : (List<ChatChannel>) service.getGroups()) {
            // Calling equals on alarmId means a channel with no process id simply doesn't match.
            if (cc.getType() == ChatChannelType.ALARM_PROCESS && alarmId.equals(cc.getAlertProcessId())) return true;
        }
        return false;
    }

}
