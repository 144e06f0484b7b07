package app.ui.alertdetail

import alert.ui.AlertComponents
import alert.ui.MessageDisplayOptions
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
import ch.welvemex.novaalert.ui.AlertAttachmentFragment
import history.HistoryContext
import app.alert3.Alert

/**
 * Lays out the scrollable alert details with the response bar pinned over the bottom of the same
 * box.
 */
internal class NewAlertDetailContent(
    private val innerPadding: PaddingValues,
    private val responseState: ResponseBarState,
    private val responsesEnabled: Boolean,
    private val alert: Alert,
    private val stateHolder: AlertStateHolder,
    private val detailsExpanded: Boolean,
    private val attachments: List<AlertAttachmentFragment>,
    private val emailSubject: String,
    private val historyContext: HistoryContext?,
    private val options: AlertDetailOptions,
    private val controller: BatteryConstants
) {
    @Composable
    fun invoke() {
        Box(modifier = Modifier.fillMaxSize()) {
            // Scrollable details, kept clear of the 80dp response bar at the bottom
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .align(Alignment.TopStart)
                    .verticalScroll(rememberScrollState())
                    .padding(bottom = 80.dp)
            ) {
                AlertComponents.TriggeredByHeader(alert.triggeredBy)
                // Remembered without keys, so later changes to the message settings are not picked
                // up.
                val messageOptions = remember {
                    MessageDisplayOptions(options.primaryMessageSetting, options.secondaryMessageSetting)
                }
                AlertComponents.AlertMessage(
                    message = alert.message,
                    additionalText = alert.additionalText ?: "",
                    options = messageOptions
                )
                StatusSection(stateHolder)
                val onAcknowledge = remember { AcknowledgeAction(controller) }
                val onItemSelected = remember { NotifyItemSelected(controller) }
                val onCancelResponse = remember { CancelResponseAction(controller) }
                AlertComponents.ResponseSection(
                    stateHolder,
                    detailsExpanded,
                    onAcknowledge = onAcknowledge,
                    onItemSelected = onItemSelected,
                    onCancelResponse = onCancelResponse
                )
                // Inspection mode always shows the attachment buttons, even when the alert has no
                // attachments or images.
                if (LocalInspectionMode.current || alert.hasAttachments() || alert.hasImages()) {
                    val onAttachmentClick = remember { NotifyAttachmentSelected(controller) }
                    AlertComponents.ViewAttachmentButtons(
                        attachments,
                        alert.attachmentNames,
                        alert.imageNames,
                        emailSubject,
                        historyContext,
                        onAttachmentClick
                    )
                }
                // History is shown only with a context, history enabled, and an alert that is not
                // archived.
                if (historyContext != null && options.historyEnabled && !alert.isArchived) {
                    // Remembered without keys, so the first alert id stays in place for the life
                    // of this composition.
                    val alertId = remember { alert.alertId }
                    val onTypeSelected = remember { NotifyTypeSelected(controller) }
                    HistorySection(alertId, historyContext, onTypeSelected)
                }
            }

            val onResponse = remember { NotifyResponse(controller) }
            // This sheet flag, the direction flag and the response list are shared by
            // HandleResponse, ResponseTextSubmitted and BottomSheet.
            val showResponseSticker = remember { mutableStateOf(false) }
            val isPositiveResponse = remember { mutableStateOf(false) }
            val responses = remember { mutableStateListOf<String>() }
            if (showResponseSticker.value) {
                val positive = isPositiveResponse.value
                val onSelect = remember {
                    // The two flags go in the reverse order from HandleResponse, because each
                    // class reads its flagA and flagB differently.
                    ResponseTextSubmitted(responses, onResponse, showResponseSticker, isPositiveResponse)
                }
                BottomSheet(responses, positive, onSelect)
            }
            // This minimum height matches the 80dp bottom padding of the scrolling column.
            ResponseButtons(
                Modifier.align(Alignment.BottomCenter).defaultMinSize(minHeight = 80.dp),
                responseState,
                responsesEnabled,
                HandleResponse(responses, alert, onResponse, isPositiveResponse, showResponseSticker)
            )
        }
    }
}
