/*
 * Lays out the alert detail screen. A scrollable column holds the trigger text, alert text,
 * status, extra actions, attachments and an optional report card, and a response bar is laid over
 * its bottom in the same box. The response flow spans two callbacks sharing remembered state:
 * HandleResponse may fill the response list and raise the sticker flag. That shows a bottom sheet
 * whose selection goes to ResponseTextSubmitted. Both paths end in NotifyResponse, which calls the
 * controller.
 */
package app.ui.alertdetail

import alert.ui.AttachmentHolder
import alert.ui.additionalAlertActionsCard
import alert.ui.alertText
import alert.ui.attachmentsCard
import alert.ui.triggeredByText
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import app.config.AppConfig
import ui.history.detail.HistoryFragmentType
import ui.history.detail.StableFragmentManager
import app.alert3.Alert

/**
 * All inputs arrive through the constructor; invoke is the composable entry point and reads them
 * on each composition.
 */
internal class NewAlertDetailContent(
    private val innerPadding: PaddingValues,
    private val responseState: ResponseButtonType,
    private val responsesEnabled: Boolean,
    private val alert: Alert,
    private val stateHolder: IncomingAlertState,
    private val detailsExpanded: Boolean,
    private val attachments: List<AttachmentHolder>,
    private val emailSubject: String,
    private val historyContext: StableFragmentManager?,
    private val options: AlertTextSettings,
    private val config: AppConfig,
    private val controller: AlertEvents
) {
    @Composable
    fun invoke() {
        // The box lets the response bar overlap the bottom of the scrolling column.
        Box(modifier = Modifier.fillMaxSize()) {
            // Scrollable details, kept clear of the 80dp response bar at the bottom
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .align(Alignment.TopStart)
                    .verticalScroll(rememberScrollState())
                    .padding(bottom = 80.dp)
            ) {
                // The process id is the name of whoever triggered the alert.
                triggeredByText(alert.processId ?: "")
                // The formatted text is passed only when the settings enable it; otherwise an
                // empty string goes in, as it does for a null text.
                alertText(
                    alarmText = alert.text ?: "",
                    formattedAlarmText = if (options.formattedMessage) alert.formattedMessage ?: "" else "",
                    config = config
                )
                AlertStatusCard(stateHolder)
                // Remembered without keys, so these wrappers are built on the first composition
                // and the same instances are reused afterwards.
                val onMute = remember<() -> Unit> { { controller.onMute() } }
                val onChat = remember<() -> Unit> { { controller.onChat() } }
                // The card names a number by its text; the controller takes the alert's phone
                // number that has it.
                additionalAlertActionsCard(stateHolder, alert.isMuted, detailsExpanded, onMute, { number ->
                    alert.phoneNumbers
                        ?.filterIsInstance<Alert.PhoneNumber>()
                        ?.firstOrNull { it.number == number }
                        ?.let { controller.onCall(it) }
                }, onChat)
                // Inspection mode always shows the attachments card, even when the alert has no
                // attachments.
                if (LocalInspectionMode.current || attachments.isNotEmpty()) {
                    // Also remembered without keys, so the first instance is kept across
                    // recompositions.
                    val onAttachmentClick = remember { NotifyAttachmentSelected(controller) }
                    attachmentsCard(
                        attachments,
                        alert.latitude,
                        alert.longitude,
                        emailSubject,
                        historyContext,
                        onAttachmentClick
                    )
                }
                // The report is shown only with a fragment manager and when incoming reports can
                // be fetched.
                if (historyContext != null && options.incomingReports) {
                    // Remembered with the alert id as key, so a different alert replaces the id
                    // in this composition.
                    val alertId = remember(alert.groupAlarmID) { alert.groupAlarmID }
                    // Like the other keyless remembers, this wrapper is created once for this
                    // position in the composition.
                    val onTypeSelected = remember { NotifyTypeSelected(controller) }
                    // Whatever the first argument from ReportCard, the fragment is always reported
                    // under the AlertReport type.
                    ReportCard(alertId, historyContext) { _, fragment -> onTypeSelected(HistoryFragmentType.AlertReport, fragment) }
                }
            }

            // The state below survives recompositions and is shared by HandleResponse, the bottom
            // sheet and ResponseTextSubmitted.
            val onResponse = remember { NotifyResponse(controller) }
            val showResponseSticker = remember { mutableStateOf(false) }
            val isPositiveResponse = remember { mutableStateOf(false) }
            val responses = remember { mutableStateListOf<String>() }
            // The sheet appears once HandleResponse has found matching texts and disappears when
            // ResponseTextSubmitted clears the flag.
            if (showResponseSticker.value) {
                // Reading the direction during composition makes the sheet recompose when it
                // changes.
                val positive = isPositiveResponse.value
                // Remembered once; it still sees current values because it holds the state
                // objects, not copies of their values.
                val onSelect = remember {
                    // The two flags go in the reverse order from HandleResponse.
                    ResponseTextSubmitted(responses, onResponse, showResponseSticker, isPositiveResponse)
                }
                BottomSheet(responses, positive, onSelect)
            }
            // The bar's 80dp minimum height matches the column's bottom padding; HandleResponse is
            // built anew on each recomposition around the same remembered state.
            ResponseButtons(
                Modifier.align(Alignment.BottomCenter).defaultMinSize(minHeight = 80.dp),
                responseState,
                responsesEnabled,
                HandleResponse(responses, alert, onResponse, isPositiveResponse, showResponseSticker)
            )
        }
    }
}
