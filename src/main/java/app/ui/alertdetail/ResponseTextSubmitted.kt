/*
 * Handles a choice from the response sheet. It always closes the sheet and empties the texts
 * first. Then, for a non-null text, it reports the direction stored by HandleResponse together
 * with that text.
 */
package app.ui.alertdetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ResponseTextSubmitted(
    private val responses: SnapshotStateList<String>,
    private val onResponse: (ResponseAction, String?) -> Unit,
    private val showResponseSticker: MutableState<Boolean>,
    private val isPositiveResponse: MutableState<Boolean>
) : (String?) -> Unit {
    override fun invoke(text: String?) {
        showResponseSticker.value = false
        responses.clear()
        // A null text only closes the sheet, sending no response.
        if (text != null) {
            // Here isPositiveResponse carries the direction chosen earlier by HandleResponse.
            val response = if (isPositiveResponse.value) ResponseAction.Positive else ResponseAction.Negative
            onResponse(response, text)
        }
    }
}
