package ch.welvemex.novaalert.alertsout

import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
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

    /**
     * Taps the nearest clickable node around the text [label]: a list row whose texts sit in a
     * nested merged node (Material ListItem) and are not part of the clickable node's own texts.
     */
    @JvmStatic
    fun clickAround(view: View, label: String): Boolean {
        var node = ComposeProbe.roots(view)
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
            .firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        return node != null && ComposeProbe.tapNode(view, node)
    }
}
