/*
 * Hosts a Compose screen for a missed checkpoint, offering stop, mute and continue actions. The
 * caller must call setRouteAndFragment before the view is built, because the content captures
 * those fields. The values are not saved in instance state, so a recreated fragment has both set
 * to null and its actions do nothing. Each action returns early when canInteract() is false.
 */
package app.route

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.Surface
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import app.route2.CheckpointMissedState
import app.ui.AppScaffold
import ch.welvemex.novaalert.R
import ch.welvemex.novaalert.ui.BaseFragment
import app.diagnostics.UITrack

class CheckpointTimeElapsedFragment : BaseFragment() {

    private var routeFragment:RouteListener? = null
    private var route: CheckpointMissedState? = null

    fun setRouteAndFragment(route: CheckpointMissedState?, routeFragment: RouteListener?){
        this.routeFragment = routeFragment
        this.route = route
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = ComposeView(requireContext())
        layout.setContent {
            AppScaffold {
                Surface(color = colorResource(R.color.atsNovaBackground)) {
                    checkpointElapsedUi(appConfig, route, stringResources, {
                        // The stop action is not logged, unlike the other two.
                        if (!canInteract()) return@checkpointElapsedUi
                        routeFragment?.stopRoute(route?.route, this)
                    },{
                        UITrack.logUserAction("CheckpointTimeElapsed.muteLocalisation")
                        if (!canInteract()) return@checkpointElapsedUi
                        // A check-in is recorded only if a listener is set and reports itself
                        // muted. Otherwise the tap is only logged.
                        routeFragment?.let { frag ->
                            if( frag.isMuted() ){
                                route?.setCheckedIn(true)
                            }
                        }
                    },
                        {
                            UITrack.logUserAction("CheckpointTimeElapsed.continueRoute")
                            if (!canInteract()) return@checkpointElapsedUi
                            // The route passed to dismissRoute may be null when no state was set.
                            routeFragment?.dismissRoute(route?.route)
                        })
                }
            }

        }
        return layout
    }
}
