/*
 * Lets a caller holding a ComposeView show the shared permission screen with one static call,
 * passing the permission list, strings and both callbacks through unchanged.
 */
package ch.welvemex.novaalert.ui

import androidx.compose.ui.platform.ComposeView
import connection.StringResources

abstract class PermissionScreenUI {
    companion object {
        fun setRequiredPermissions(
            composeView: ComposeView,
            requiredPermissions: ArrayList<*>,
            msg: StringResources,
            onRequestPermission: (MutableList<Any?>) -> Unit,
            onShutdownApp: () -> Unit
        ) {
            // Each call replaces whatever content the view had.
            composeView.setContent {
                app.screens.PermissionScreenUI.RequiredPermissions(
                    requiredPermissions,
                    msg,
                    onRequestPermission,
                    onShutdownApp
                )
            }
        }

    }
}
