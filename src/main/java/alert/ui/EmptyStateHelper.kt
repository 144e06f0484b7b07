package alert.ui

import androidx.compose.ui.platform.ComposeView

/**
 * Shows the empty-state screen of a list (showEmptyScreenWithAction) inside a ComposeView of a
 * view-based fragment.
 */
object EmptyStateHelper {

    fun showEmpty(view: ComposeView, screen: NavigationScreen, onClick: () -> Unit) {
        view.setContent { showEmptyScreenWithAction(screen, onClick) }
    }
}
