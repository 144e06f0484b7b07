/*
 * Provides a companion factory that fills a ComposeView with the more menu inside a MaterialTheme,
 * passing the caller's ids and callbacks straight to moreMenu.
 */
package alert.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.platform.ComposeView

/**
 * Base class whose companion installs the more menu into a [ComposeView].
 */
abstract class MoreMenuHost {

    companion object MoreMenuFactory {
        fun setupMoreMenu(
            composeView: ComposeView,
            menuIds: List<*>,
            onClick: (Any?) -> Unit,
            isActive: (Any?) -> Boolean,
            getCount: (Any?) -> Int
        ) {
            composeView.setContent {
                MaterialTheme {
                    // The cast checks nothing at runtime, so menuIds must hold only Int values.
                    @Suppress("UNCHECKED_CAST")
                    moreMenu(menuIds as List<Int>, onClick, isActive, getCount)
                }
            }
        }
    }

}
