/*
 * Fills a given ComposeView with ErrorReportActions inside the app scaffold for the given config.
 * Each action value is forwarded to onAction.
 */
package ch.welvemex.novaalert.ui

import androidx.compose.ui.platform.ComposeView
import app.config.AppConfig
import app.screens.ErrorReportActions
import app.ui.AppScaffold

abstract class ErrorReportWizardUI {
    companion object {
        fun setActions(composeView: ComposeView,
                       config: AppConfig,
                       onAction: (Any?) -> Unit?) {
            composeView.apply {
                setContent {
                    AppScaffold {
                        // The lambda discards onAction's nullable Unit result.
                        ErrorReportActions(config) { onAction(it) }
                    }
                }
            }
        }
    }
}
