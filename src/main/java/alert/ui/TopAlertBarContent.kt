/*
 * Draws one alert's header via AlertComponents.alertHeader, passing its icon, color and title, the
 * given date and expanded flag, config's ignore-color and ignore-icon settings, and fixed padding.
 */
package alert.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.alert3.AlertListItem
import app.config.AppConfig
import java.util.Date

class TopAlertBarContent(
    private val alert: AlertListItem,
    private val config: AppConfig,
    private val date: Date,
    private val expanded: Boolean
) {
    @Composable
    fun drawTopBar() {
        // Requires non-null getColor2() and getTitle(), since !! throws otherwise; unlike
        // AlertItemContent, the ignore flags are not overridden in preview.
        AlertComponents.alertHeader(
            alert.getImageId(),
            alert.getColor2()!!,
            date,
            alert.getTitle()!!,
            expanded,
            config.isIgnoreAlarmColor(),
            config.isIgnoreAlarmIcon(),
            PaddingValues(0.dp, 5.dp, 10.dp, 10.dp)
        )
    }
}
