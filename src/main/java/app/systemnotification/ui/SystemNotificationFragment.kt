/*
 * Shows one system notification inside a fragment: it draws the notice with Compose and sends the
 * user's taps to a controller. The create factory stores the notice and the dismiss callback.
 * onCreateView then builds the ComposeView and draws the notice. onResume creates the controller,
 * and onPause clears it again. Button handlers call the controller only when it is set, so taps
 * that arrive while the fragment is paused do nothing.
 */
package app.systemnotification.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.alarm.AlarmAttachmentViewModel
import app.alarm.RouteView
import app.alert3.AlertNotice
import app.diagnostics.LoggerFactory2
import app.diagnostics.Logger2
import app.diagnostics.UITrack
import app.ui.AppScaffold
import ch.welvemex.androidbase.controller.BackgroundServiceController
import ch.welvemex.androidbase.controller.SystemNotificationController
import ch.welvemex.novaalert.ui.BaseFragment

class SystemNotificationFragment : BaseFragment(), RouteView {

    /**
     * Non-null only between onResume and onPause.
     */
    private var controller: SystemNotificationController? = null
    private var composeView: ComposeView? = null
    private var notification: AlertNotice? = null
    private var dismissDialog: Runnable? = null

    companion object {
        private val logger: Logger2 = LoggerFactory2.getLogger(AlarmAttachmentViewModel::class.java)

        // ================================================================================================================
        // static factory methods

        fun create(systemNotification: AlertNotice, dismissDialog: Runnable): SystemNotificationFragment {
            // Both values are set straight on the new instance, before any lifecycle callback
            // runs.
            return SystemNotificationFragment().apply {
                this.notification = systemNotification
                this.dismissDialog = dismissDialog
            }
        }


    }

    // ================================================================================================================
    // implement RouteView

    override fun getServiceController(): BackgroundServiceController {
        // Throws if called while paused, because onPause sets controller to null.
        return controller!!
    }

    override fun showAlert(systemNotification: AlertNotice) {
        // nothing to do
    }

    override fun showPreview(systemNotification: AlertNotice) {
        showNotification(systemNotification)
    }

    /**
     * Logs an error and then runs the dismiss callback, if one was given, to close the dialog.
     */
    override fun reload() {
        logger.error("SystemNotificationPopUp: Unknown system notification")
        // close dialog
        dismissDialog?.run()
    }

    // ================================================================================================================

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        composeView = ComposeView(context)
        // Drawn here because showNotification needs composeView to exist. With no notice, the view
        // stays empty until showPreview supplies one.
        notification?.let { showNotification(it) }
        return composeView!!
    }

    override fun onPause() {
        super.onPause()
        controller = null
    }

    override fun onResume() {
        val notice = notification
        // A stored notice is passed to createController as an extra argument. Without one, the
        // controller is created without it.
        controller = if (notice == null) {
            createController(SystemNotificationController::class.java, RouteView::class.java, this) as SystemNotificationController?
        } else {
            createController(SystemNotificationController::class.java, RouteView::class.java, this, *arrayOf(notice)) as SystemNotificationController?
        }
        super.onResume()
    }

    private fun showNotification(systemNotification: AlertNotice) {
        // If this runs before onCreateView, composeView is null and nothing is drawn.
        composeView?.let { composeView ->
            composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            composeView.setContent {
                AppScaffold {
                    // stringResources is force-unwrapped here, so it must be non-null when this
                    // content composes.
                    SystemNotificationUI(
                        systemNotification = systemNotification,
                        config = appConfig,
                        msg = stringResources!!,
                        onMute = {
                            UITrack.logUserAction("Sys.Notification.Mute")
                            controller?.dismissNotification()
                        },
                        onAction = {
                            UITrack.logUserAction("Sys.Notification.Action")
                            controller?.reconnect()
                        },
                        onResolve = {
                            UITrack.logUserAction("Sys.Notification.Resolve")
                            controller?.updateStatus()
                        }
                    )
                }
            }
        }
    }
}
