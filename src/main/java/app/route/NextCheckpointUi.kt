package app.route

import androidx.compose.ui.platform.ComposeView
import theme.AppTheme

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
            // setContent replaces any earlier content, so calling this again re-renders with the
            // new flags.
            composeView.setContent {
                AppTheme { AdditionButtonsUi(showUnmuteButton, showStopRouteButton, showResumeRouteButton, resumeRouteButtonEnabled, forceShowStartButton, { onClick(it) }) }
            }
        }
    }
}
