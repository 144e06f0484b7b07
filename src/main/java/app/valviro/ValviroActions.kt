package app.valviro

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import app.braderel.SupervisionTask
import valviro.ui.ValviroAction

/**
 * The actions the in-service screen offers for the running supervision, as Compose state: the
 * screen refreshes them (updateButtons) on its tick, and the indicators add the actions that only a
 * suspendable supervision (running) or one with unsupervised areas (ready) has.
 */
class ValviroActions(private val state: SupervisionTask.ManagedSupervision) {

    /** The actions shown, in their order on the screen. */
    val visible = mutableStateListOf<ValviroAction>()

    /** The suspension runs: its toggle ends it. */
    val suspended = mutableStateOf(false)

    /** The worker is in an unsupervised area: its toggle leaves it. */
    val unsupervised = mutableStateOf(false)

    private var running = false
    private var ready = false

    init {
        updateButtons()
    }

    fun showRunningIndicator() {
        if (!running) {
            running = true
            updateButtons()
        }
    }

    fun showReadyIndicator() {
        if (!ready) {
            ready = true
            updateButtons()
        }
    }

    fun updateButtons() {
        val next = ArrayList<ValviroAction>()
        // The emergency button is there when the software panic is allowed and not hidden.
        if (state.flag) next.add(ValviroAction.EmergencyButton)
        if (running) next.add(ValviroAction.ToggleMonitoringSuspension)
        if (state.isArmed) next.add(ValviroAction.EnterManualPosition)
        if (ready) next.add(ValviroAction.ToggleUnsupervisedArea)
        next.add(ValviroAction.RepeatSensorTest)
        // Mute only while the pre-warning of the ending supervision sounds.
        if (state.isReset) next.add(ValviroAction.MutePreAlert)
        if (next != visible.toList()) {
            visible.clear()
            visible.addAll(next)
        }
        if (suspended.value != state.isSilenced) suspended.value = state.isSilenced
        if (unsupervised.value != state.isDone) unsupervised.value = state.isDone
    }
}
