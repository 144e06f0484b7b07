/*
 * Shows the manually triggerable macros and the unmatched active groups as one Compose list, and
 * turns taps and switch changes into confirmation and biometric prompts. The controller is created
 * on each resume and dropped on pause. It pushes data through the TileView callbacks, which
 * rebuild macroItems and groupItems; updateItems then merges them into items and resets the
 * ComposeView content. A macro trigger passes through createSubItem, then onBioAuthSuccess, then
 * BiometricAuth, and ends in controller.reconnect.
 */
package ch.welvemex.novaalert.ui.makros

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView

import ch.welvemex.androidbase.controller.BackgroundServiceController
import ch.welvemex.androidbase.controller.MakroController
import ch.welvemex.novaalert.R
import ch.welvemex.novaalert.ui.BaseFragment

import app.alarm.TileView

import app.alert3.AlertContext
import app.alert3.KeyValue
import app.alert3.TriggerHandler

import app.biometric.AuthCallback
import app.biometric.BiometricAuth
import app.biometric.BiometricAuth.AuthAction

import app.diagnostics.Logger2
import app.diagnostics.LoggerFactory2
import app.diagnostics.UITrack

import connection.StringResources

import app.ui.AppScaffold

import java.util.Locale

class MacroFragment : BaseFragment(), TileView {
    /**
     * Shared row type, so the list can hold both kinds; the click handler in updateItems picks the
     * action by concrete class.
     */
    interface ListItem
    class MacroItem(val macro: TriggerHandler) : ListItem {
        /**
         * Set by setActiveGroups when an active group's key equals id; every macro is reset to
         * false before each matching pass.
         */
        var isChecked = false
        val id: String
            get() = macro.sourceName
    }

    /**
     * An active group whose key matched no listed macro; only its value is used, as the row name.
     */
    class ActiveGroupItem(private val activeGroup: KeyValue) :
        ListItem {
        val name: String
            get() = activeGroup.value
    }

    /**
     * Non-null only between onResume and onPause; the calls made through ?. do nothing outside
     * that window.
     */
    private var controller: MakroController? = null
    /**
     * Always all macroItems first, then all groupItems; rebuilt from scratch by updateItems.
     */
    private val items: MutableList<ListItem> = ArrayList()

    private val macroItems: MutableList<MacroItem> = ArrayList()
    private val groupItems: MutableList<ActiveGroupItem> = ArrayList()

    /**
     * Set in onCreateView; while it is null, updateItems rebuilds items but renders nothing.
     */
    private var composeView: ComposeView? = null

    private val msg: StringResources
        get() = stringResources

    /// The Fragment methods

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        val context = requireContext()
        return ComposeView(context).also { composeView = it }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(msg.scanQrMenuTitle()).setOnMenuItemClickListener { item -> onScanQrClicked(item) }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        if (menu.size() > 0) {
            val item = menu.getItem(0)
            // Only the first menu item is checked, and only when its title matches, so the QR
            // entry is re-enabled or disabled from appConfig each time the menu is prepared.
            if (msg.scanQrMenuTitle() == item.getTitle()) {
                item.setEnabled(appConfig.isManualQrLocation())
            }
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        controller = createController(MakroController::class.java, TileView::class.java, this) as MakroController
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        controller = null
    }

    override fun getServiceController(): BackgroundServiceController {
        // Valid only while resumed; with controller null the cast throws.
        return controller as MakroController
    }

    /// The TileView methods
    override fun macrosChanged(macros: List<TriggerHandler>) {
        // New MacroItems start unchecked, so the checks stay cleared until the next
        // setActiveGroups call.
        loadMacros(macros, true)
    }

    override fun showGrid(macroItems: List<TriggerHandler>, activeGroupsList: ArrayList<KeyValue>) {
        // Neither loader redraws, so the list is built once at the end; setActiveGroups must run
        // after loadMacros because it matches against macroItems.
        loadMacros(macroItems, false)
        setActiveGroups(activeGroupsList, false)
        updateItems()
    }

    override fun activeGroupsChanged(activeGroups: ArrayList<KeyValue>, updateItems: Boolean) {
        setActiveGroups(activeGroups, updateItems)
    }

    override fun doMacroFinished(res: AlertContext, macro: TriggerHandler) {
        updateStatus(res, macro)
        if (activity != null) {
            // A copy is passed because replaceMacroItems clears macroItems before adding; passing
            // the list itself would leave it empty.
            replaceMacroItems(ArrayList(macroItems))
        }
    }

    private fun loadMacros(list: List<TriggerHandler>, dataSetChanged: Boolean) {
        macroItems.clear()
        for (macro in list) {
            // Only manual-trigger handlers become rows; for example, five handlers of which two
            // are manual give two rows.
            if (macro.isManualTrigger()) {
                macroItems.add(MacroItem(macro))
            }
        }
        if (dataSetChanged) {
            updateItems()
        }
    }

    private fun setActiveGroups(list: List<KeyValue>, dataSetChanged: Boolean) {
        groupItems.clear()
        for (item in macroItems) {
            item.isChecked = false
        }
        // With active keys A and X and macros A and B, A is checked, B stays unchecked, and X
        // becomes a group row.
        for (test in list) {
            var found = false
            for (item in macroItems) {
                if (test.key == item.id) {
                    found = true
                    item.isChecked = true
                }
            }
            if (!found) {
                groupItems.add(ActiveGroupItem(test))
            }
        }
        if (dataSetChanged) {
            updateItems()
        }
    }

    private fun updateItems() {
        items.clear()
        items.addAll(macroItems)
        items.addAll(groupItems)
        
        composeView?.let { view ->
            view.setContent {
                AppScaffold {
                    MakroItemUi(
                        macros = items,
                        onClick = { item ->
                            when (item) {
                                is MacroItem -> {
                                    val macro = item.macro
                                    // Group macros open their detail screen by id instead of being
                                    // triggered from here.
                                    if (macro.isGroup) {
                                         navigateWithArguments(MakroDetailDirections.actionToMacroDetails().setMacroId(macro.sourceName))
                                    } else {
                                        showBioAuthPrompt(
                                            AuthAction.Macros,
                                            msg.getReallyTrigger(macro.sourceLabel),
                                            view.resources.getString(R.string.common_Make),
                                            macro
                                        )
                                    }
                                }
                                is ActiveGroupItem -> {
                                    createItem(msg.getActiveGroupMessage(item.name), msg.activeGroupTitle)
                                }
                            }
                        },
                        onSwitchChanged = { macro, enable ->
                            handleLoginToggle(macro, enable, msg) { bioAuthType, message, button ->
                                showBioAuthPrompt(bioAuthType, message, button, macro)
                            }
                        }
                    )
                }
            }
        }
    }

    private fun replaceMacroItems(items: List<MacroItem>) {
        macroItems.clear()
        macroItems.addAll(items)
        updateItems()
    }

    private fun onBioAuthFailure() {
        UITrack.logUserAction("MakroDetail.triggerFailure")
        updateItems()
    }

    fun showBioAuthPrompt(
        bioAuthType: AuthAction,
        message: String,
        button: String,
        macro: TriggerHandler
    ) {
        // The confirmation step comes first; success leads to the biometric check and failure
        // redraws the list.
        val nextOp = createSubItem(message, button, msg.getCancel())

        nextOp.addSuccessCallback { event -> onBioAuthSuccess(bioAuthType, macro, event as Void?) }
            .addFailureCallback { onBioAuthFailure() }
    }

    // A success from the bio auth next operation
    private fun onBioAuthSuccess(bioAuthType: AuthAction, macro: TriggerHandler, void: Void?) {
        UITrack.logUserAction("MakroDetail.triggerSuccess")
        // The biometric prompt is skipped when the fragment can no longer interact, so the macro
        // is not triggered.
        if (!canInteract()) return

        // Biometric confirmation before the macro is triggered
        BiometricAuth.authenticateFromFragment(
            bioAuthType,
            this,
            appConfig,
            false,
            object : AuthCallback {
                override fun onSuccess(isAppIsLock: Boolean) {
                    // Does nothing if the fragment was paused while the prompt was open.
                    controller?.reconnect(macro)
                }

                override fun onFailure(isAppIsLock: Boolean) {
                    // Redraws so the rows show the stored state again after a rejected
                    // authentication.
                    updateItems()
                }
            }
        )
    }

    private fun onScanQrClicked(item: MenuItem): Boolean {
        UITrack.logUserAction("Makro.scan_qr")
        if (canInteract()) controller?.scanForQrLocation()
        // Returns true so the click counts as handled even when no scan starts.
        return true
    }
    companion object {
        private val LOG: Logger2 = LoggerFactory2.getLogger(
            MacroFragment::class.java
        )

        // Asks for a log in or log out when the requested state differs from the macro's current one
        fun handleLoginToggle(
            macro: TriggerHandler,
            enable: Boolean,
            msg: StringResources,
            runMacro: (AuthAction, String, String) -> Unit
        ) {

            // Logged in only when the key is present and its value reads TRUE in any case; "true"
            // counts, while a missing value or "yes" does not.
            val loggedIn = macro.triggers.containsKey("IS_USER_LOGGED_IN")
                    && (macro.triggers["IS_USER_LOGGED_IN"] as String?)?.uppercase(Locale.getDefault()) == "TRUE"

            // For example, switching off a logged-in macro gives a log-out prompt, while switching
            // it on again gives no prompt.
            if (enable != loggedIn) {
                val msgText: String
                val actText: String
                val authType: AuthAction
                if (loggedIn) {
                    msgText = msg.getLogOutFrom(macro.sourceLabel)
                    actText = msg.logOutTitle
                    authType = AuthAction.MacroLogOut 

                } else {
                    msgText = msg.getLogInTo(macro.sourceLabel)
                    actText = msg.logInTitle
                    authType = AuthAction.MacroLogIn
                }

                runMacro(authType, msgText, actText)
            }

        }
    }
}
