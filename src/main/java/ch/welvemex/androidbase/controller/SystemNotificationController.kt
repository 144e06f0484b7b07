/*
 * Forwards the background service's notice callbacks to a RouteView for one held notice, and acts
 * on that notice through the inherited service. Callbacks reach the view only when the incoming
 * notice has the same type as the held one. Without a held notice, attaching asks the view to
 * reload instead.
 */
package ch.welvemex.androidbase.controller

import app.alarm.RouteView
import app.alert3.AlertNotice
import ch.welvemex.mobile.com.xml.entities.DisconnectReason
import app.diagnostics.AsyncRunner

class SystemNotificationController() : BackgroundServiceController() {

    /**
     * Stays null when the controller is built with the one-argument constructor.
     */
    private var systemNotification: AlertNotice? = null

    private var ui: RouteView? = null

    constructor(
        ui: RouteView,
        systemNotification: AlertNotice,
    ) : this() {
        this.systemNotification = systemNotification
        this.ui = ui
    }

    constructor(ui: RouteView) : this() {
        this.ui = ui
    }

    public override fun onNoticeAdded(systemNotification: AlertNotice?) {
        // The match is by type, not by instance, so any notice of the held type is shown.
        if (systemNotification != null && this.systemNotification?.type == systemNotification.type) {
            ui?.showAlert(systemNotification)
        }
    }

    public override fun onNoticeUpdated(systemNotification: AlertNotice?) {
        if (systemNotification != null && this.systemNotification?.type == systemNotification.type) {
            ui?.showPreview(systemNotification)
        }
    }

    public override fun onAttached() {
        // A controller that was given a notice never triggers a reload here.
        if (systemNotification == null) {
            ui?.reload()
        }
    }

    fun dismissNotification() {
        service.dismissSystemNotification(systemNotification)
    }

    fun reconnect() {
        // For CONNECTION_LOST, the reconnect call is handed to AsyncRunner under the label
        // "reconnect" rather than run inline.
        when (systemNotification?.type) {
            AlertNotice.AlertReason.CONNECTION_LOST -> {
                AsyncRunner.runAsync("reconnect") {
                    service.reconnect(DisconnectReason.AUTOMATIC_RECONNECT)
                }
            }
            else ->
                throw NotImplementedError()
        }
    }

    fun updateStatus() {
        // Passes null as the type when no notice is held.
        service.updateSystemNotificationStatus(systemNotification?.type)
    }
}
