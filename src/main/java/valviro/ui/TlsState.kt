package valviro.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.valviro.ValviroActions
import ch.welvemex.novaalert.R

/**
 * The Compose buttons of the lone-worker screens: the in-service action bar and the emergency
 * button of the pre-alert screen.
 */
object TlsState {

    /**
     * Shows the actions of the running supervision; a click hands the action to onAction.
     */
    fun bind(view: ComposeView, actions: ValviroActions, onAction: (ValviroAction) -> Unit) {
        view.setContent {
            MaterialTheme {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    for (action in actions.visible) {
                        val label = stringResource(labelOf(action, actions))
                        if (action == ValviroAction.EmergencyButton) {
                            Button(onClick = { onAction(action) }, modifier = Modifier.fillMaxWidth()) { Text(label) }
                        } else {
                            OutlinedButton(onClick = { onAction(action) }, modifier = Modifier.fillMaxWidth()) { Text(label) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the emergency button of the pre-alert screen.
     */
    fun bindButton(view: ComposeView, onClick: () -> Unit) {
        view.setContent {
            MaterialTheme {
                Button(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                    Text(stringResource(R.string.emergency_button))
                }
            }
        }
    }

    private fun labelOf(action: ValviroAction, actions: ValviroActions): Int = when (action) {
        ValviroAction.EmergencyButton -> R.string.emergency_button
        ValviroAction.ToggleMonitoringSuspension ->
            if (actions.suspended.value) R.string.biometric_auth_title_lone_worker_suspension_stop
            else R.string.biometric_auth_title_lone_worker_suspension
        ValviroAction.EnterManualPosition -> R.string.manual_position_dashboard_title
        ValviroAction.ToggleUnsupervisedArea ->
            if (actions.unsupervised.value) R.string.lone_worker_exit_unsupervised_area
            else R.string.lone_worker_enter_unsupervised_area
        ValviroAction.RepeatSensorTest -> R.string.repeat_self_test
        ValviroAction.MutePreAlert -> R.string.lone_worker_mute
    }
}
