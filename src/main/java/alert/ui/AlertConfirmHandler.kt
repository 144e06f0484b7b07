/*
 * Adapts a two-argument (choice, alert) callback into a call to AlertDialogs.confirmAlert, adding
 * the captured mode, tmpObj_Key list, onConfirmAlert and dialog state.
 */
package alert.ui

import A0.a_2
import androidx.compose.runtime.MutableState
import app.alert3.AlertListItem

class AlertConfirmHandler(
    private val mode: Boolean,
    private val tmpObj_Key: MutableList<AlertListItem>,
    private val onConfirmAlert: a_2,
    private val state: MutableState<Boolean>
) : (Boolean, AlertListItem) -> Unit {
    /**
     * invoke only forwards to onResult, so either entry point has the same effect.
     */
    override fun invoke(choose: Boolean, tmpAlert: AlertListItem) {
        onResult(choose, tmpAlert)
    }

    fun onResult(choose: Boolean, tmpAlert: AlertListItem) {
        AlertDialogs.confirmAlert(mode, tmpObj_Key, onConfirmAlert, state, choose, tmpAlert)
    }
}
