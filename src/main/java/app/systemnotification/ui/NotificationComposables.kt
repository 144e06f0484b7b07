package app.systemnotification.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.f
import androidx.compose.foundation.layout.p
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.alert3.Alert
import app.alert3.AlertNotice
import app.diagnostics.Timing2
import app.alert2.ResourceTextFormatter
import ch.welvemex.novaalert.R

/**
 * Notification-specific composables.
 */
object NotificationComposables {

    /** Overview preview with sample notifications */
    val previewContent: @Composable () -> Unit = {
        val context = LocalContext.current
        val resources = context.resources
        val formatter = ResourceTextFormatter(resources)

        // Create sample notifications for preview
        val sampleNotifications = listOf(
            AlertNotice(
                reason = AlertNotice.AlertReason.CONNECTION_LOST,
                type = 999999,
                notificationType = Alert.NotificationType.ALARM,
                notificationId = 42,
                notificationSecret = "FF0000",
                expire = Timing2.nanoTime()
            ),
            AlertNotice(
                reason = AlertNotice.AlertReason.CONNECTION_LOST,
                type = 999999,
                notificationType = Alert.NotificationType.ALARM,
                notificationId = 42,
                notificationSecret = "FF0000",
                expire = Timing2.nanoTime() - 60_000
            ),
            AlertNotice(
                reason = AlertNotice.AlertReason.BATTERY_LOW,
                type = 999999,
                notificationType = Alert.NotificationType.ALARM,
                notificationId = 21,
                notificationSecret = "0000FF",
                expire = Timing2.nanoTime() - 500_000
            )
        )

        SystemNotificationOverviewComposable(
            activeNotifications = sampleNotifications,
            historyNotifications = sampleNotifications,
            resourceTextFormatter = formatter,
            onShowActive = {},
            onShowHistory = {},
            onDismiss = {},
            onCloseWindow = {}
        )
    }

    /** Icon shown inside the card */
    val cardContent: @Composable ColumnScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_forward),
            contentDescription = "",
            modifier = Modifier
                .padding(dimensionResource(R.dimen.icon_horizontal_margin))
                .f(),
            tint = colorResource(R.color.audio_preview_state_running_top)
        )
    }

    /** Card holding the icon */
    val iconContent: @Composable () -> Unit = {
        Card(
            Modifier
                .p(50.dp),
            colors = CardDefaults.cardColors(
                containerColor = colorResource(R.color.login_title_text)
            ),
            content = cardContent
        )
    }
}
