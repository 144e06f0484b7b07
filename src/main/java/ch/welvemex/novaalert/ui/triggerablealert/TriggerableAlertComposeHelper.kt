/*
 * Fills a ComposeView with triggerable-alert content wrapped in AppScaffold. One function renders
 * only the header for an alert. The other renders the full alert UI, with template selection and
 * message editing. Each call to setContent replaces the view's previous content, so the caller
 * decides per view which of the two it shows.
 */
package ch.welvemex.novaalert.ui.triggerablealert

import alert.ui.triggerable.TriggerableAlertHeader
import alert.ui.triggerable.TriggerableAlertUi
import androidx.compose.ui.platform.ComposeView
import ch.welvemex.mobile.domain.TriggerableAlert
import app.config.AppConfig
import app.ui.AppScaffold

/**
 * Every member sits in the companion object, so callers use these functions through the class name
 * and never create an instance.
 */
abstract class TriggerableAlertComposeHelper {
    companion object {
        fun setHeader(
            composeView: ComposeView,
            triggerableAlert: TriggerableAlert,
            config: AppConfig,
        ) {
            composeView.setContent {
                AppScaffold {
                    TriggerableAlertHeader(
                        triggerableAlert = triggerableAlert,
                        config = config
                    )
                }
            }
        }

        /**
         * enableAlert only controls fullPadding here. The two callbacks pass the edited message or
         * the newly chosen template to the caller as a String.
         */
        fun setTriggerableAlertsUi(
            composeView: ComposeView,
            triggerableAlert: TriggerableAlert,
            config: AppConfig,
            selectedTemplate: String,
            enableAlert: Boolean,
            onAlertMessageChanged: (String) -> Unit,
            onTemplateChanged: (String) -> Unit,
        ) {
            composeView.setContent {
                AppScaffold {
                    TriggerableAlertUi(
                        triggerableAlert = triggerableAlert,
                        config = config,
                        selectedTemplate = selectedTemplate,
                        onAlertMessageChanged = onAlertMessageChanged,
                        fullPadding = enableAlert,
                        onTemplateChanged = onTemplateChanged,
                    )
                }
            }
        }
    }
}
