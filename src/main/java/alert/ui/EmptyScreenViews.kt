/*
 * Through the companion's install, sets a ComposeView's content to
 * ResourceTestComposables.resourceCheckboxLambda.
 */
package alert.ui

import androidx.compose.ui.platform.ComposeView

abstract class EmptyScreenViews {

    companion object {
        fun install(composeView: ComposeView) {
            composeView.setContent {
                ResourceTestComposables.resourceCheckboxLambda()
            }
        }
    }
}
