/*
 * Shows active and dismissed system notifications in a Compose screen and forwards user taps to a
 * controller. onCreateView creates an empty ComposeView, and onResume builds the controller with
 * this fragment as its GroupsView. The controller pushes both lists through showGroups, which
 * rebuilds the screen. Each tap callback is logged and passed to the controller only when
 * canInteract() allows it. After onPause the controller is null, so taps do nothing until the next
 * onResume.
 */
package ch.welvemex.novaalert.ui.system_notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import app.alarm.GroupsView
import app.alert3.AlertNotice
import app.systemnotification.ui.SystemNotificationOverview
import ch.welvemex.androidbase.controller.BackgroundServiceController
import ch.welvemex.androidbase.controller.SystemNotificationsOverviewController
import ch.welvemex.novaalert.ui.BaseFragment
import connection.NovaAnalytics
import app.ui.AppScaffold
import app.diagnostics.UITrack

class SystemNotificationsOverviewFragment : BaseFragment(), GroupsView {

    // Only bound between onResume and onPause
    private var controller: SystemNotificationsOverviewController? = null
    /**
     * Set in onCreateView; while it is null, showGroups renders nothing.
     */
    private var composeView: ComposeView? = null

    /**
     * The non-null cast fails while controller is null, so this only works between onResume and
     * onPause.
     */
    override fun getServiceController(): BackgroundServiceController {
        return controller as SystemNotificationsOverviewController
    }

    /**
     * left carries the active notices and right the dismissed history. The generic casts are
     * unchecked, so a wrong element type fails only when an element is read, while a null list
     * throws right here.
     */
    override fun showGroups(left: MutableList<Any?>?, right: MutableList<Any?>?) {
        val list = left as List<AlertNotice>
        val history = right as List<AlertNotice>
        composeView?.apply {
            // Keeps the composition alive until the view tree's lifecycle is destroyed, not merely
            // until the view detaches.
            setViewCompositionStrategy(androidx.compose.ui.platform.ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            // Each call replaces the whole composition with the latest active and dismissed lists.
            // stringResources!! throws if the texts are not set at that point.
            setContent {
                AppScaffold {
                    SystemNotificationOverview(
                        active = list,
                        history = history,
                        msg = stringResources!!,
                        onDelete = {
                            if (canInteract()) {
                                UITrack.logUserAction("Sys.Notification.Overview.Delete")
                                // The safe call drops the tap when onPause has already cleared the
                                // controller.
                                controller?.acknowledgeAll(it)
                            }
                        },
                        onMuteClick = { notificationIds ->
                            if (canInteract()) {
                                UITrack.logUserAction("Sys.Notification.Overview.Mute")
                                controller?.dismissNotification(notificationIds)
                            }
                        },
                        onAction = { notificationIds ->
                            if (canInteract()) {
                                UITrack.logUserAction("Sys.Notification.Overview.Action")
                                controller?.reconnect(notificationIds)
                            }
                        },
                        onResolve = { notificationIds ->
                            if (canInteract()) {
                                UITrack.logUserAction("Sys.Notification.Overview.Resolve")
                                controller?.updateStatus(notificationIds)
                            }
                        }
                    )
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Stays blank until the first showGroups call.
        val view = ComposeView(requireContext())
        composeView = view
        NovaAnalytics.trackCountable("System-Notifications")
        return view
    }

    override fun onPause() {
        super.onPause()
        controller = null
    }

    override fun onResume() {
        // Assigned before super.onResume() so that getServiceController already returns it during
        // that call.
        controller = createController(SystemNotificationsOverviewController::class.java, GroupsView::class.java, this) as SystemNotificationsOverviewController?
        super.onResume()
    }
}
