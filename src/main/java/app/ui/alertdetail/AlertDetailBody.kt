package app.ui.alertdetail

import alert.ui.AttachmentHolder
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import app.alert3.Alert
import app.config.AppConfig
import ui.history.detail.StableFragmentManager

/**
 * The body of [NewAlertDetailUi] under its top bar: the detail content on the app's background
 * surface (NewAlertDetailScaffoldContent around NewAlertDetailContent).
 */
@Composable
fun AlertDetailBody(
    padding: PaddingValues,
    responseButtonType: ResponseButtonType,
    isSlide: Boolean,
    alert: Alert,
    stableAlert: IncomingAlertState,
    isInteractive: Boolean,
    attachments: List<AttachmentHolder>,
    processId: String,
    fragmentManager: StableFragmentManager?,
    textSettings: AlertTextSettings,
    config: AppConfig,
    events: AlertEvents
) {
    NewAlertDetailScaffoldContent(
        NewAlertDetailContent(
            padding, responseButtonType, isSlide, alert, stableAlert, isInteractive, attachments,
            processId, fragmentManager, textSettings, config, events
        )
    ).invoke()
}
