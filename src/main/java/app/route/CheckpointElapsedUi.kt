/*
 * Draws the screen for a missed checkpoint: a header with the route name, then a card of buttons
 * to resume, stop or mute. Without a preview and without a checkpoint it draws nothing, and that
 * early return is what lets the later checkpoint!! calls assume a value. In preview it shows
 * placeholder text and all three buttons. The mute button depends on remembered state that is
 * re-read from checkpoint.isCheckedIn() on every recomposition and again after a mute click.
 * Before the remaining seconds run out, tapping mute shows the time left instead of calling
 * onMute.
 */
package app.route

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import alert.ui.actionIconButton
import connection.StringResources
import app.config.AppConfig
import app.route2.CheckpointMissedState

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun checkpointElapsedUi(config: AppConfig, checkpoint: CheckpointMissedState?, stringResources: StringResources?, onStopRoute: () -> Unit,
                        onMute: () -> Unit, onResumeRoute: () -> Unit) {
    // Preview mode lets the layout render in the IDE with a null checkpoint and a null
    // stringResources.
    val inspectionMode = LocalInspectionMode.current
    // Outside preview, a null checkpoint draws nothing and returns.
    if (!inspectionMode && checkpoint == null) {
        return
    }

    // remember keeps one state object across recompositions, so the write in the mute click
    // handler triggers a recomposition.
    val mElapsedStarted = remember {
        mutableStateOf(false)
    }

    // This runs on every recomposition, so whatever value the click handler stored only lasts
    // until the next pass re-reads isCheckedIn().
    mElapsedStarted.value = if (inspectionMode) false else checkpoint!!.isCheckedIn()

    Column(modifier = Modifier
        .fillMaxSize()
        .padding(dimensionResource(2131166074))) {

        Box(modifier = Modifier
            .fillMaxWidth()
            .height(dimensionResource(2131165272))) {
            // Uses an empty title when getRouteName() returns null.
            Text(text = if (inspectionMode) "Test Route" else checkpoint?.getRouteName() ?: "", modifier = Modifier.padding(dimensionResource(2131166074)))
        }

        Card(modifier = Modifier
            .fillMaxWidth()
            .padding(dimensionResource(2131166074)),
            colors = CardDefaults.cardColors(containerColor = colorResource(2131099711))) {

            Box(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)) {

                // FlowRow wraps the buttons onto further rows when they don't fit the width.
                FlowRow(modifier = Modifier.align(Alignment.TopCenter)) {

                    // Resume is always shown in preview, otherwise only when config.canResumeRoute() is true.
                    if (inspectionMode || config.canResumeRoute()) {
                        actionIconButton(
                            modifier = Modifier.padding(dimensionResource(2131166074)),
                            title = stringResource(2131886426),
                            painter = painterResource(2131231077),
                            maxLines = 2,
                            size = 90.dp,
                            textSize = 16,
                            onClick = { onResumeRoute() }
                        )
                    }

                    // The stop button has no condition and shows in every state.
                    actionIconButton(
                        modifier = Modifier.padding(dimensionResource(2131166074)),
                        title = stringResource(2131887505),
                        painter = painterResource(2131230865),
                        maxLines = 2,
                        size = 90.dp,
                        textSize = 16,
                        onClick = { onStopRoute() }
                    )

                    // shown in preview, or while not started yet when the config allows it
                    if (inspectionMode || (!mElapsedStarted.value && config.isPlayToneOnRouteMissed() && config.getValviRoMinToneDuration() >= 0 && !checkpoint!!.isCheckedIn())) {
                        // Outside preview, mute appears only if the checkpoint is not checked in,
                        // the missed-route tone is enabled, and getValviRoMinToneDuration() is not
                        // negative. For example, 0 still shows the button and -1 hides it.
                        val context = LocalContext.current
                        actionIconButton(
                            modifier = Modifier.padding(dimensionResource(2131166074)),
                            title = stringResource(2131887080),
                            painter = painterResource(2131231186),
                            maxLines = 2,
                            size = 90.dp,
                            textSize = 16,
                            onClick = {
                                if (checkpoint!!.getRemainingSeconds() > 0) {
                                    // While seconds remain, for example 30, a tap only shows
                                    // formatDuration(30) as a short toast and does not mute.
                                    val message = stringResources!!.formatDuration(checkpoint.getRemainingSeconds())
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                                } else {
                                    // Runs once the remaining seconds reach zero or go below it.
                                    onMute()
                                    // Reading isCheckedIn() again right after onMute lets the mute button
                                    // hide at once if the callback changed the checkpoint's state.
                                    mElapsedStarted.value = checkpoint.isCheckedIn()
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
