package app.route

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.welvemex.novaalert.R

/**
 * The action buttons under the next checkpoint (NextCheckpointUi.setAdditionButtons, called by
 * NextCheckpointFragment with: checkpoint pending, time left to extend, route protocol updates,
 * route stop allowed, pre-warning playing), as the older next-checkpoint screen shows them: confirm
 * the start while the checkpoint awaits the user's confirmation, extend while extension time is
 * left, add a report when the route protocol takes updates, stop when the settings allow it, mute
 * while the pre-warning plays. Each button reports its CheckpointAction.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AdditionButtonsUi(
    pending: Boolean,
    hasTimeLeft: Boolean,
    protocolUpdates: Boolean,
    stopAllowed: Boolean,
    preWarning: Boolean,
    onClick: (CheckpointAction) -> Unit
) {
    FlowRow(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
        if (pending) {
            ActionButton(stringResource(R.string.confirm_checkpoint)) { onClick(CheckpointAction.ConfirmStart) }
        }
        if (hasTimeLeft) {
            ActionButton(stringResource(R.string.extend_checkpoint_time)) { onClick(CheckpointAction.ExtendTime) }
        }
        if (protocolUpdates) {
            ActionButton(stringResource(R.string.routes_add_remark)) { onClick(CheckpointAction.AddEvent) }
        }
        if (stopAllowed) {
            ActionButton(stringResource(R.string.stop_route)) { onClick(CheckpointAction.StopRoute) }
        }
        if (preWarning) {
            ActionButton(stringResource(R.string.mute)) { onClick(CheckpointAction.MutePreAlert) }
        }
    }
}

@Composable
private fun ActionButton(text: String, onClick: () -> Unit) {
    Button(modifier = Modifier.padding(4.dp), onClick = onClick) {
        Text(text = text)
    }
}
