/*
 * Keeps a GroupsView in step with the service's active notices and their history. The view is
 * redrawn in two cases: when onNotice delivers both lists while the inherited handler is set, and
 * when the controller attaches. Added notices alone never redraw it. The action methods take the
 * target notice as an argument instead of holding one.
 */
package ch.welvemex.androidbase.controller

import app.alarm.GroupsView
import app.alert3.AlertNotice
import ch.welvemex.mobile.com.xml.entities.DisconnectReason
import app.diagnostics.AsyncRunner

class SystemNotificationsOverviewController :
    BackgroundServiceController {

    /**
     * Assigned once in the constructor, so each controller draws into exactly one view.
     */
    private val view: GroupsView

    constructor(ui: GroupsView) : super() {
        view = ui
    }

    public override fun onNotice(systemNotification: AlertNotice?, notifications: List<Any?>?, history: List<Any?>?) {
        // If either list is null, nothing is drawn and the view keeps its previous groups.
        if (notifications != null && history != null) {
            // Groups are redrawn only while the handler is set.
            if (handler != null) {
                view.showGroups(notifications, history)
            }
        }
    }

    /**
     * Left empty because this view refreshes only through onNotice and onAttached.
     */
    public override fun onNoticeAdded(systemNotification: AlertNotice?) {
    }

    public override fun onAttached() {
        // Draws the current service state directly, without the null checks used in
        // onNotice.
        view.showGroups(service.activeSystemNotifications, service.systemNotificationsHistory)
    }

    fun acknowledgeAll(notifications: List<Any?>) {
        // The list is passed to the service unchanged.
        service.acknowledgeSystemNotifications(notifications)
    }

    fun dismissNotification(systemNotification: AlertNotice) {
        service.dismissSystemNotification(systemNotification)
    }

    fun reconnect(systemNotification: AlertNotice) {
        // Only CONNECTION_LOST starts a reconnect, through AsyncRunner under the label
        // "reconnect".
        when (systemNotification.type) {
            AlertNotice.AlertReason.CONNECTION_LOST ->
                AsyncRunner.runAsync("reconnect") {
                    service.reconnect(DisconnectReason.AUTOMATIC_RECONNECT)
                }
            else ->
                throw NotImplementedError()
        }
    }

    fun updateStatus(systemNotification: AlertNotice) {
        // Only the notice's type is sent, so notices of the same type get the same status update.
        service.updateSystemNotificationStatus(systemNotification.type)
    }
}
