/*
 * Routes one alert: if tmpObj_Key holds any items, the alert goes through
 * AlertDialogs.confirmAlert with choose = false; otherwise onDismissAlert receives it directly.
 */
package alert.ui

import A0.a_2
import androidx.compose.runtime.MutableState
import app.alert3.AlertListItem

class AlertDismissHandler(
    private val tmpObj_Key: MutableList<AlertListItem>,
    private val onDismissAlert: (AlertListItem) -> Unit,
    private val mode: Boolean,
    private val onConfirmAlert: a_2,
    private val state: MutableState<Boolean>
) : (AlertListItem) -> Unit {
    override fun invoke(it: AlertListItem) {
        handleAlert(it)
    }

    fun handleAlert(it: AlertListItem) {
        // any() without a predicate is true for a non-empty list, so an empty tmpObj_Key skips the
        // dialog path.
        if (tmpObj_Key.any()) {
            AlertDialogs.confirmAlert(mode, tmpObj_Key, onConfirmAlert, state, choose = false, it)
        } else {
            onDismissAlert(it)
        }
    }
}
