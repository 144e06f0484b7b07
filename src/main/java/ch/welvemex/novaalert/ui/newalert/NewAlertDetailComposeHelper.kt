/*
 * Puts the new-alert detail screen into a given ComposeView by setting its content to
 * NewAlertDetailUi wrapped in AppScaffold.
 */
package ch.welvemex.novaalert.ui.newalert

import app.ui.alertdetail.AlertEvents
import app.ui.alertdetail.NewAlertDetailUi
import app.ui.alertdetail.ResponseButtonType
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
            // setContent replaces whatever the view showed before, so calling this again with
            // another alert redraws the whole screen.
            composeView.setContent {
                AppScaffold {
                    // The parameter names differ from the UI's: canRespond becomes isInteractive
                    // and isHistory becomes isSlide, while a null fragment manager is passed on as
                    // it is.
                    NewAlertDetailUi(
                        alert = alert,
                        config = config,
                        isInteractive = canRespond,
                        processId = processId,
                        fragmentManager = fragment,
                        responseButtonType = responseButtonType,
                        isSlide = isHistory,
                        events = events,
                    )
                }
            }
        }

    }

}
