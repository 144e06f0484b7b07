/*
 * Reports whether a macro item is a group whose IS_USER_LOGGED_IN trigger reads TRUE in any case;
 * non-group macros always give false.
 */
package ch.welvemex.novaalert.ui.makros

import ch.welvemex.novaalert.ui.makros.MacroFragment.MacroItem

import java.util.Locale

abstract class MacroLoginChecks {
    companion object LoggedInChecker {

        fun isLoggedInOnly(macroItem: MacroItem): Boolean {
            if (macroItem.macro.isGroup) {
                val data = (macroItem.macro.triggers["IS_USER_LOGGED_IN"] as String?)?.uppercase(Locale.getDefault())
                return data == "TRUE"
            }
            return false
        }
    }
}
