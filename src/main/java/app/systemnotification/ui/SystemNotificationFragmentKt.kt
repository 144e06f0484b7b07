/*
 * Renders a system alert notice in Compose as a header, a card with the message text and a titled
 * card of action buttons, stacked in a column on a decorative background. SystemNotificationUI
 * composes the other three functions. It hands the mute, action and resolve callbacks down
 * unchanged to the buttons, so the caller decides what each one does. The only state kept here is
 * a remembered flag in SystemNotificationActions that hides the acknowledge button once it has
 * been tapped.
 */
package app.systemnotification.ui

import alert.ui.actionIconButton
import alert.ui.alertHeader
import alert.ui.fontDimensionResource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import ch.welvemex.novaalert.R
import app.alert3.AlertNotice
import app.config.AppConfig
import connection.StringResources

@Composable
fun SystemMessage(systemNotification: AlertNotice, msg: StringResources) {
    Card(
        modifier =
        Modifier
            .padding(
                dimensionResource(R.dimen.alert_padding)
            )
            .fillMaxWidth(),
        colors =
        CardDefaults.cardColors(containerColor = colorResource(R.color.ui_white))
    ) {
        // The text comes from AlertNotice.getMessage with the supplied StringResources rather than
        // from an Android string resource, so the notice builds its own wording.
        Text(
            text = systemNotification.getMessage(msg),
            modifier =
            Modifier
                .padding(
                    dimensionResource(R.dimen.alert_padding)
                ),
            color = colorResource(R.color.ui_text_100)
        )
    }
}

@Composable
fun SystemMessageActions(
    systemNotification: AlertNotice,
    onMuteClick: () -> Unit,
    onAction: () -> Unit,
    onResolve: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Section title shown above the actions card; its size comes from a dimension resource
        // converted by fontDimensionResource.
        Text(
            text = stringResource(R.string.alert_last_action_title),
            modifier =
            Modifier
                .padding(
                    horizontal = dimensionResource(R.dimen.alert_padding),
                    vertical = dimensionResource(R.dimen.decorative_icon_padding)
                ),
            color = colorResource(R.color.ui_text_100),
            fontSize = R.dimen.section_title_text_size.fontDimensionResource()
        )
        Card(
            modifier =
            Modifier
                .padding(
                    dimensionResource(R.dimen.alert_padding)
                )
                .fillMaxWidth(),
            colors =
            CardDefaults.cardColors(containerColor = colorResource(R.color.ui_white))
        ) {

            // The three callbacks pass through untouched, so a tap here runs exactly what
            // SystemNotificationUI received.
            SystemNotificationActions(
                modifier = Modifier.fillMaxWidth(),
                systemNotification = systemNotification,
                onMuteClick = onMuteClick,
                onAction = onAction,
                onResolve = onResolve
            )
        }
    }
}

@Composable
fun SystemNotificationActions(
    modifier: Modifier = Modifier,
    systemNotification: AlertNotice,
    onMuteClick: () -> Unit,
    onAction: () -> Unit,
    onResolve: () -> Unit
) {
    // SpaceBetween spreads whichever one to three buttons end up present across the full row
    // width.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The refresh button, wired to onAction, appears only for CONNECTION_LOST notices; every
        // other type shows at most resolve and acknowledge.
        if (systemNotification.type == AlertNotice.AlertReason.CONNECTION_LOST) {
            actionIconButton(
                title = stringResource(R.string.alert_action_connection_lost),
                painter = painterResource(R.drawable.ic_refresh),
                modifier = Modifier.padding(dimensionResource(R.dimen.alert_padding)),
                maxLines = 2,
                onClick = onAction
            )
        }
        // The resolve button has no condition, so it is present for every notice.
        actionIconButton(
            title = stringResource(R.string.alert_resolve_title),
            painter = painterResource(R.drawable.ic_bolt),
            modifier = Modifier.padding(dimensionResource(R.dimen.alert_padding)),
            maxLines = 2,
            onClick = { onResolve() }
        )
        // Hides the acknowledge button locally once it has been clicked
        var acknowledged by remember { mutableStateOf(systemNotification.isAcknowledged) }
        // All three checks must pass: not tapped locally, hasDetail() is true, and the notice is
        // not already acknowledged. For example, with hasDetail true and isAcknowledged false, the
        // button shows; after a tap the local flag is true, so the next recomposition hides it
        // even while the notice's own isAcknowledged still reads false.
        if (!acknowledged && systemNotification.hasDetail() && !systemNotification.isAcknowledged) {
            // The click first calls onMuteClick and then sets the local flag, so the caller's
            // callback runs before the button disappears.
            actionIconButton(
                title = stringResource(R.string.alert_action_acknowledge),
                painter = painterResource(R.drawable.ic_volume_show),
                modifier = Modifier.padding(dimensionResource(R.dimen.alert_padding)),
                maxLines = 2,
                onClick = {
                    onMuteClick();
                    acknowledged = true;
                }
            )
        }
    }
}

@Composable
fun SystemNotificationUI(
    systemNotification: AlertNotice,
    config: AppConfig,
    msg: StringResources,
    onMute: () -> Unit,
    onAction: () -> Unit,
    onResolve: () -> Unit
) {
    Surface(
        color = colorResource(R.color.decorative_background)
    ) {
        Column {
            // The isInactive and isAcknowledged arguments are read from AppConfig settings rather
            // than from the notice's own state.
            alertHeader(
                icon = systemNotification.errorCode,
                alarmColor = systemNotification.color,
                date = systemNotification.createdAt,
                subject = systemNotification.getSummary(msg),
                isInactive = config.isIgnoreAlarmColor(),
                isAcknowledged = config.isIgnoreAlarmIcon()
            )
            SystemMessage(systemNotification = systemNotification, msg = msg)
            // Placed last so the action buttons sit below the message card.
            SystemMessageActions(
                systemNotification = systemNotification,
                onMuteClick = onMute,
                onAction = onAction,
                onResolve = onResolve,
            )
        }
    }
}
