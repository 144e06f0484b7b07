package ch.welvemex.novaalert.alertsout

import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import ch.welvemex.novaalert.testing.ComposeProbe

/** Types into the first text field of the Compose screens under a view (as a keyboard would). */
object ComposeInput {
    @JvmStatic
    fun type(view: View, text: String): Boolean {
        val field = ComposeProbe.roots(view)
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null } ?: return false
        return field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text)) ?: false
    }
}
