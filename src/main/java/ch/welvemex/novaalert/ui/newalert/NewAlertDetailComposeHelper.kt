package ch.welvemex.novaalert.ui.newalert

import alertdetail.AlertEvents
import alertdetail.NewAlertDetail
import alertdetail.ResponseButtonType
import androidx.fragment.app.FragmentManager
import app.config.AppConfig
import app.alert3.Alert
import app.ui.AppScaffold

/**
 * Sets the new-alert detail UI, wrapped in an [AppScaffold], as content
 * of a [androidx.compose.ui.platform.ComposeView].
 */
abstract class NewAlertDetailComposeHelper {

    companion object {

        /**
         * Replaces any content already in composeView and passes every argument to NewAlertDetail
         * unchanged.
         */
        fun setNewAlertDetailUi(
            composeView: androidx.compose.ui.platform.ComposeView,
            alert: Alert,
            config: AppConfig,
            canRespond: Boolean,
            processId: String,
            fragment: FragmentManager?,
            responseButtonType: ResponseButtonType,
            isHistory: Boolean,
            events: AlertEvents,
        ) {
            // Calling this again with new values redraws the whole detail tree.
            composeView.setContent {
                AppScaffold {
                    NewAlertDetail(
                        alert = alert,
                        config = config,
                        canRespond = canRespond,
                        processId = processId,
                        fragment = fragment,
                        responseButtonType = responseButtonType,
                        isHistory = isHistory,
                        events = events,
                    )
                }
            }
        }

    }

}
