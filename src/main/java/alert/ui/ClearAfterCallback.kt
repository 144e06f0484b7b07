/*
 * Hands all pending alerts to onConfirmAlert at once, then empties the pending list and closes the
 * dialog.
 */
package alert.ui

import androidx.compose.runtime.MutableState
import app.alert3.AlertListItem

class ClearAfterCallback(
    private val onConfirmAlert: (List<AlertListItem>) -> Unit,
    private val pendingConfirmations: MutableList<AlertListItem>,
    private val state: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // A copy is passed because clear() runs right after; the callback keeps its own list.
        val toConfirm = ArrayList(pendingConfirmations)
        onConfirmAlert(toConfirm)
        pendingConfirmations.clear()
        AlertDialogs.setDialogOpen(state, shown = false)
    }
}
