/*
 * Cancels pending confirmations: empties the list and closes the dialog without calling any
 * callback.
 */
package alert.ui

import androidx.compose.runtime.MutableState
import app.alert3.AlertListItem

class ClearAndDismissAction(
    private val pendingConfirmations: MutableList<AlertListItem>,
    private val state: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        pendingConfirmations.clear()
        AlertDialogs.setDialogOpen(state, shown = false)
    }
}
