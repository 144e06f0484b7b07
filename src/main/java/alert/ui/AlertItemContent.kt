/*
 * Draws one alert's icon card through AlertComponents.alertIconCard, using the alert's image id
 * and color, a 7 dp image size and a circular shape.
 */
package alert.ui

import androidx.compose.foundation.layout.q_2
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import app.alert3.AlertListItem
import app.config.AppConfig

class AlertItemContent(
    private val alert: AlertListItem,
    private val config: AppConfig
) {
    @Composable
    fun drawAlertContent() {
        // In a Compose preview (LocalInspectionMode true) both ignore flags are forced to false,
        // so icon and color always show; at run time they come from config.
        AlertComponents.alertIconCard(
            q_2.f(Modifier, 0f, 1, null),
            alert.getImageId(),
            alert.getColor2(),
            ignoreColor = if (LocalInspectionMode.current) false else config.isIgnoreAlarmColor(),
            ignoreImage = if (LocalInspectionMode.current) false else config.isIgnoreAlarmIcon(),
            imageSize = 7.dp,
            CircleShape
        )
    }
}
