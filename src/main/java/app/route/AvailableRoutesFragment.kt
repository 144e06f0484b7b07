/*
 * Shows the routes as a Compose list and starts the one the user taps, after they confirm it.
 * setRouteData supplies the routes and the listener. It should run before the view is composed,
 * because routes is a plain field read when the list is built, not observed state. A route without
 * a PIN gets a yes/cancel dialog. A route with a PIN first tries biometric auth and falls back to
 * a PIN dialog. Every accepted path ends in dispatchRouteStart.
 */
package app.route

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import app.alert3.AlertItem
import app.alert3.TriggerKind
import app.biometric.AuthCallback
import app.biometric.BiometricAuth
import app.diagnostics.UITrack
import app.ui.AppScaffold
import ch.welvemex.novaalert.ui.BaseFragment

class AvailableRoutesFragment : BaseFragment() {

    private var routes: List<AlertItem>? = null
    /**
     * Receives the route to start. While it is null, list and QR starts do nothing.
     */
    private var routeFragment: RouteListener? = null

    private fun onStartPressed(route: AlertItem) {
        UITrack.logUserAction("StartRoute.startPressed")
        if (!route.hasPin()) {
            // The success callback is attached only if createSubItem returns a dialog, so a null
            // return silently skips the start.
            createSubItem(stringResources.startRouteQuestion(route.description), stringResources.startButton(), stringResources.getCancel())?.addSuccessCallback {
                onRouteGranted(route, null)
            }
        } else {
            // falls back to asking for the route's PIN
            val afterProblemFunction = Runnable {
                postStartRoute(route)
            }

            // onSuccess(false) and onFailure(true) both fall back to the PIN dialog.
            // onFailure(false) returns at once, leaving the user on the list.
            BiometricAuth.authenticateFromFragment(BiometricAuth.AuthAction.RouteStart, this, appConfig, true, object :
                AuthCallback {
                override fun onSuccess(success: Boolean) {
                    if (success) {
                        // The start is queued on handler rather than run inside the auth callback.
                        handler.post { dispatchRouteStart(route) }
                    } else {
                        afterProblemFunction.run()
                    }
                }

                override fun onFailure(unknownError: Boolean) {
                    if (!unknownError) return
                    afterProblemFunction.run()
                }
            })
        }
    }

    private fun onRouteGranted(route: AlertItem, v: Void?) {
        dispatchRouteStart(route)
    }

    private fun postStartRoute(route: AlertItem) {
        handler.post { confirmStartRoute(route) }
    }

    private fun confirmStartRoute(route: AlertItem) {
        // route.pin is handed to the dialog, and the start happens only from its success callback.
        createChild(stringResources.enterPinText(), stringResources.routeTitle(), stringResources.startButton(), route.pin)?.addSuccessCallback {
            onRouteConfirmed(route, null)
        }
    }

    private fun onRouteConfirmed(route: AlertItem, v: Void?) {
        dispatchRouteStart(route)
    }

    private fun dispatchRouteStart(route: AlertItem) {
        // List-started routes go to the listener only if canInteract() allows it. Other routes
        // depend on the extra start type: NFC only asks the user to scan the tag, and QR goes to
        // the listener.
        if (route.isStartFromList) {
            UITrack.logUserAction("StartRoute.start")
            // When canInteract() is false, the tap is logged as a start but nothing reaches the
            // listener.
            if (canInteract()) {
                routeFragment?.onRouteAlert(route)
            }
        } else when (route.getAdditionalStartType()) {
            // An NFC route is not passed on here; the user only sees a prompt to scan the tag.
            TriggerKind.NFC_TAG ->
                createItem(stringResources.scanNfcTagText(route.description), stringResources.routeTitle())
            TriggerKind.QR_CODE ->
                routeFragment?.onRouteAlert(route)
            else -> createItem("Unknown route start type: " + route.getAdditionalStartType(), stringResources.routeTitle())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val view = ComposeView(context)
        view.setContent {
            AppScaffold {
                AvailableRoutes(routes) {
                    UITrack.logUserAction("AvailableRoutes.startRoute")
                    onStartPressed(it)
                }
            }
        }
        return view
    }


    /**
     * Replaces both fields without recomposing an existing view.
     */
    fun setRouteData(routes: List<AlertItem>?, routeFragment: RouteListener?) {
        this.routes = routes
        this.routeFragment = routeFragment
    }
}
