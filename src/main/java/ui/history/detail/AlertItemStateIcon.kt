package ui.history.detail

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import app.alert3.StatusCode
import ch.welvemex.novaalert.R

// getAlertItemStateIcon stands in its own file of the package (moved from HistoryDetailUi.kt), so the
// alert lists of alert/ui/AlertsUiKt.kt build while HistoryDetailUi.kt does not yet.

/**
 * Gets the icon for a specific alert state.
 *
 * @param alertState The [StatusCode] of the alert.
 * @return The [Painter] of the resource or null.
 */
@Composable
fun getAlertItemStateIcon(alertState: StatusCode): Painter? {
    // NONE and any other code give null, so no icon is drawn.
    return when (alertState) {
        StatusCode.ACCEPTED -> painterResource(R.drawable.dadu_ic_success)
        StatusCode.REJECTED -> painterResource(R.drawable.dadu_ic_error_24px)
        StatusCode.NOT_REQUIRED -> painterResource(R.drawable.dadu_ic_info_outline)
        StatusCode.TIMEOUT -> painterResource(R.drawable.dadu_ic_timer)
        StatusCode.NONE -> null
        else -> null
    }
}
