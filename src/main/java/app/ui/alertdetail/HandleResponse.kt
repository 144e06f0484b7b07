/*
 * Decides what a response button press does. Positive and negative presses first look for the
 * alert's confirmation responses of the same direction. If any exist, their descriptions fill the
 * shared list and the sticker sheet opens instead of responding. Every other case reports the
 * press at once with no text.
 */
package app.ui.alertdetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import ch.welvemex.mobile.com.xml.entities.ConfirmationResponse
import ch.welvemex.mobile.com.xml.entities.ExtendedResponseType
import app.alert3.Alert

internal class HandleResponse(
    private val responses: SnapshotStateList<String>,
    private val alert: Alert,
    private val onResponse: (ResponseAction, String?) -> Unit,
    private val isPositiveResponse: MutableState<Boolean>,
    private val showResponseSticker: MutableState<Boolean>
) : (ResponseAction) -> Unit {
    override fun invoke(responseType: ResponseAction) {
        // Cleared first so texts from an earlier press never linger; a direct response leaves the
        // list empty.
        responses.clear()
        val shouldExtend = responseType == ResponseAction.Positive || responseType == ResponseAction.Negative
        if (shouldExtend) {
            val extended = alert.getExtendedResponses()
            if (extended.isNotEmpty()) {
                // Here isPositiveResponse records the direction; ResponseTextSubmitted reads it
                // back later.
                isPositiveResponse.value = responseType == ResponseAction.Positive
                // Offer the extended responses matching the chosen direction; without any, respond directly
                val filtered = alert.getExtendedResponses()
                    .filterIsInstance<ConfirmationResponse>()
                    .filter { response ->
                        if (isPositiveResponse.value) {
                            // Matched by the type's name, so only entries named POSITIVE pass
                            // here.
                            response.responseType.name == ExtendedResponseType.POSITIVE.name
                        } else {
                            response.responseType.name == ExtendedResponseType.NEGATIVE.name
                        }
                    }
                    .map { it.description }
                if (filtered.isNotEmpty()) {
                    responses.addAll(filtered)
                    showResponseSticker.value = true
                    return
                }
            }
        }
        // Reached for other presses or when nothing matches; for example, a Negative press with
        // only POSITIVE entries ends here with a null sticker.
        onResponse(responseType, null)
    }
}
