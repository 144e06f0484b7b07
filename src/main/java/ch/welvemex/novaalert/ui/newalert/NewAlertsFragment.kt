/*
 * Shows the pending alerts as a Compose list and lets the user open an alert's details, move
 * alerts to history by swipe or bulk delete, or clear timed-out alerts from the options menu. The
 * controller is created in onResume with this fragment as its ItemsView and is set to null in
 * onPause. Each setItems call replaces the whole Compose content and records whether the list is
 * non-empty, and onPrepareOptionsMenu reads that flag to enable the clear entry. Each user action
 * checks canInteract before it reaches the controller.
 */
package ch.welvemex.novaalert.ui.newalert

import ch.welvemex.novaalert.R
import alert.ui.alertList
import alert.ui.AlertTab
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import ch.welvemex.androidbase.controller.BackgroundServiceController
import ch.welvemex.androidbase.controller.NewAlertsController
import ch.welvemex.novaalert.ui.BaseFragment
import app.diagnostics.AsyncRunner
import app.diagnostics.LoggerFactory2
import app.diagnostics.UITrack
import app.alert3.Alert
import app.ui.AppScaffold
import app.alarm.ItemsView

class NewAlertsFragment : BaseFragment(), ItemsView {

    /**
     * Set only between onResume and onPause, and the list callbacks use safe calls, so actions
     * requested while paused do nothing.
     */
    private var controller: NewAlertsController? = null

    /**
     * View that hosts the compose tree.
     */
    private var composeView: androidx.compose.ui.platform.ComposeView? = null

    private var hasPendingAlerts: Boolean = false

    override fun getServiceController(): BackgroundServiceController {
        return controller as NewAlertsController
    }

    override fun setItems(items: MutableList<Any?>?) {
        // Expects a non-null list that holds only Alert objects.
        val pendingAlerts = items as List<Alert>
        hasPendingAlerts = pendingAlerts.isNotEmpty()
        composeView?.setContent {
            AppScaffold {
                alertList(
                    alerts = pendingAlerts,
                    config = appConfig!!,
                    msg = stringResources!!,
                    isCollapsed = true,
                    alertListType = AlertTab.NewAlerts,
                    onClick = { alert ->
                        if (canInteract()) {
                            UITrack.logUserAction("NewAlerts.viewDetails")
                            val argsBundle = Bundle()
                            // Passes the alert's server GUID to the detail destination under this
                            // key.
                            argsBundle.putString("ch.welvemex.alert-guid", (alert as Alert).serverGUID)
                            navigateWithArgs(R.id.alarm_details_fragment, argsBundle)
                        }
                    },
                    onSwipe = { item ->
                        val alert = item as Alert
                        // Alerts that still require a response are kept and a message is shown instead
                        if (alert.isAlreadySent || !alert.isResponseRequired) {
                            if (canInteract()) {
                                // The move is handed to AsyncRunner, and true is returned without
                                // waiting for the move to finish.
                                AsyncRunner.runAsync("move alert to history") {
                                    controller?.moveAlert(alert)
                                }
                            }
                            true
                        } else {
                            showMessage(stringResources.responseRequiredMessage())
                            false
                        }
                    },
                    onDeleteAlerts = { items ->
                        if (canInteract()) {
                            // Unlike the swipe path, bulk deletion schedules every given item
                            // without checking whether a response is still required.
                            controller?.scheduleMoveAlerts(items)
                        }
                    }
                )
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The title is what later identifies this item in onPrepareOptionsMenu, and a click is
        // always reported as handled.
        menu.add(stringResources.clearAlertsTitle()).setOnMenuItemClickListener {
            UITrack.logUserAction("NewAlerts.clear")
            if (canInteract()) {
                controller?.scheduleMoveTimedOutAlerts()
            }
            true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        // The view stays empty until the first setItems call sets its content.
        val view = androidx.compose.ui.platform.ComposeView(requireContext())
        composeView = view
        return view
    }

    override fun onPause() {
        super.onPause()
        controller = null
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Only item 0 is checked, and only when its title matches, so an empty pending list
        // disables clearing.
        if (menu.size() > 0) {
            val item = menu.getItem(0)
            if (stringResources.clearAlertsTitle() == item.title) {
                item.isEnabled = hasPendingAlerts
            }
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        // The controller is assigned before super.onResume is called, so it is already set during
        // that call.
        controller = createController(NewAlertsController::class.java, ItemsView::class.java, this) as NewAlertsController
        super.onResume()
    }

    companion object {

        private val LOG = LoggerFactory2.getLogger(NewAlertsFragment::class.java)

    }
}
