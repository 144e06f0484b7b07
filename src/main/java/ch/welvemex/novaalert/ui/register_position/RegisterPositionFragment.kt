/*
 * Renders a Compose screen where the user can confirm a location, scan a QR code or clear
 * locations, all through a `RegisterPositionController`. The controller is obtained on every
 * resume and dropped on pause. `onCreateView` supplies the `ComposeView`, but content is only set
 * when the `ErrorView` callback `showRetry` runs. `showRetry` builds a `RegisterPositionState`
 * snapshot from the controller and passes the user's actions back to it, behind the
 * `canInteract()` gate. `clearError` leaves the screen by pressing back on the activity.
 */
package ch.welvemex.novaalert.ui.register_position

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import ch.welvemex.androidbase.controller.BackgroundServiceController
import ch.welvemex.androidbase.controller.RegisterPositionController
import ch.welvemex.novaalert.ui.BaseFragment
import app.diagnostics.UITrack
import registerposition.RegisterPositionState
import registerposition.RegisterPosition
import app.ui.AppScaffold
import app.alarm.ErrorView

class RegisterPositionFragment : BaseFragment(), ErrorView {

    /**
     * Non-null only between `onResume` and `onPause`. `getServiceController()` force-unwraps it,
     * so calling that outside this window throws.
     */
    private var controller: RegisterPositionController? = null

    private var composeView: ComposeView? = null

    override fun getServiceController(): BackgroundServiceController {
        return controller!!
    }

    override fun onResume() {
        // getServiceController() throws while controller is null, so the controller has to be set
        // before the base class resumes.
        controller = createController(RegisterPositionController::class.java, ErrorView::class.java, this) as RegisterPositionController
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Cleared after `super.onPause()`, so `getServiceController()` still returns the
        // controller while the base class pauses.
        controller = null
    }

    override fun showRetry() {
        // A call after pause draws nothing, and any earlier content stays on screen.
        if (controller == null) {
            return
        }
        composeView?.setContent {
            AppScaffold {
                // The composable lambda runs later than `showRetry`, so the controller is checked
                // again at composition time.
                controller?.let { controller ->
                    val state = RegisterPositionState(
                        config = appConfig,
                        hasLocationSource = controller.hasLocationSource(),
                        currentLocationName = controller.getCurrentLocationName(),
                        currentLocationTimestamp = controller.getCurrentLocationTimestamp(),
                        isLocationFeatureAvailable = controller.isLocationFeatureAvailable,
                        isQrCodeAvailable = controller.isQrCodeAvailable(),
                        locationNames = controller.locationNames,
                        recentLocations = controller.recentLocations
                    )

                    RegisterPosition(
                        data = state,
                        msg = stringResources,
                        onConfirmPosition = { location ->
                            UITrack.logUserAction("RegisterPosition.manualLocation")
                            if (canInteract()) {
                                this@RegisterPositionFragment.controller?.onLocationSelected(location)
                                // Re-renders so the newly selected location appears in a fresh
                                // state snapshot.
                                showRetry()
                            }
                        },
                        onScanQrCode = {
                            UITrack.logUserAction("RegisterPosition.scanQr")
                            if (canInteract()) {
                                // Reads the field rather than the captured controller, so a tap
                                // after pause does nothing.
                                this@RegisterPositionFragment.controller?.scanQrLocation()
                            }
                        },
                        onClearLocation = {
                            UITrack.logUserAction("RegisterPosition.clear")
                            if (canInteract()) {
                                this@RegisterPositionFragment.controller?.clearLocations()
                            }
                        }
                    )
                }
            }
        }
    }

    override fun clearError() {
        // Ignored while the fragment cannot take interaction. Otherwise clearing the error means
        // leaving this screen.
        if (!canInteract()) {
            return
        }
        activity?.onBackPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Kept so `showRetry` can replace the content later.
        return ComposeView(requireContext()).also { composeView = it }
    }
}
