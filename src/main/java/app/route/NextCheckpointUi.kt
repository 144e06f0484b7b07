/*
 * Fills an existing ComposeView with AdditionButtonsUi inside AppScaffold. It passes the five
 * flags through unchanged and forwards each CheckpointAction to onClick.
 */
package app.route

import androidx.compose.ui.platform.ComposeView
import app.ui.AppScaffold

abstract class NextCheckpointUi {
    companion object {

        fun setAdditionButtons(
            composeView: ComposeView,
            showUnmuteButton: Boolean,
            showStopRouteButton: Boolean,
            showResumeRouteButton: Boolean,
            resumeRouteButtonEnabled: Boolean,
            forceShowStartButton: Boolean,
            onClick: (CheckpointAction) -> Unit
        ) {
            // Each call replaces the view's previous content, so changing a flag needs a new call.
            composeView.setContent {
                AppScaffold { AdditionButtonsUi(showUnmuteButton, showStopRouteButton, showResumeRouteButton, resumeRouteButtonEnabled, forceShowStartButton, { onClick(it) }) }
            }
        }
    }
}
