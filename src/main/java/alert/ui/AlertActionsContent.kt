package alert.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.alert3.Alert
import ch.welvemex.novaalert.R

/**
 * The actions of an incoming alert inside additionalAlertActionsCard's FlowRow: mute/unmute,
 * the chat of the alert (where the alert has one) and one button per phone number. Collapsed,
 * only the first phone number is shown; a further button expands the card to all numbers.
 */
@Composable
fun FlowRowContent(
    alert: Alert?,
    muted: Boolean,
    expanded: MutableState<Boolean>,
    onMuteClick: () -> Unit,
    onPhoneNumberClick: (String) -> Unit,
    onChatClicked: () -> Unit
) {
    actionIconButton(
        title = stringResource(if (muted) R.string.unmute else R.string.mute),
        painter = painterResource(R.drawable.ic_mute),
        onClick = onMuteClick
    )
    if (alert == null) return
    if (alert.isAlarmChatEnabled()) {
        actionIconButton(
            title = stringResource(R.string.open_chat),
            painter = painterResource(R.drawable.dashboard_chat),
            onClick = onChatClicked
        )
    }
    val numbers = alert.getPhoneNumbers()?.filterIsInstance<Alert.PhoneNumber>() ?: emptyList()
    val shown = if (expanded.value) numbers else numbers.take(1)
    shown.forEach { phoneNumber ->
        actionIconButton(
            title = phoneNumber.getNumber(),
            painter = painterResource(R.drawable.ic_dialog_button_mobile_phone),
            onClick = { onPhoneNumberClick(phoneNumber.getNumber()) }
        )
    }
    if (!expanded.value && numbers.size > 1) {
        actionIconButton(
            title = "+" + (numbers.size - 1),
            painter = painterResource(R.drawable.ic_dialog_button_mobile_phone),
            onClick = { expanded.value = true }
        )
    }
}

/** A row with an icon and a (two-line) text that toggles muting on click. */
@Composable
fun MuteSwitch(
    text: String,
    icon: Painter,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .clickable { onClick() }
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = icon,
            contentDescription = text,
            modifier = Modifier.size(30.dp),
            tint = colorResource(R.color.ButtonIconTint)
        )
        Text(
            text = text,
            modifier = Modifier.padding(start = 10.dp),
            color = colorResource(R.color.FontContrast)
        )
    }
}
