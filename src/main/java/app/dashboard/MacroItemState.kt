/*
 * Wraps a macro item with a string id and exposes an enabled flag as LiveData that starts false
 * and changes only when refreshEnabled recomputes it through MacroLoginChecks.isLoggedInOnly.
 */
package app.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ch.welvemex.novaalert.ui.makros.MacroFragment
import ch.welvemex.novaalert.ui.makros.MacroLoginChecks

class MacroItemState(
    val macroItem: MacroFragment.MacroItem,
    override val id: String
) : Identifiable<String> {

    private val mutableState = MutableLiveData(false)

    val state: LiveData<Boolean>
        get() = mutableState

    fun refreshEnabled() {
        // Uses setValue, so refreshEnabled must run on the main thread.
        mutableState.value = MacroLoginChecks.isLoggedInOnly(macroItem)
    }
}
