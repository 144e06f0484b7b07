package ch.welvemex.novaalert.ptt

import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import ch.welvemex.novaalert.testing.ComposeProbe

/** Taps a Compose control without a label of its own: the nearest clickable node beside a text (a card's toggle). */
object ComposeNear {
    @JvmStatic
    fun clickBeside(view: View, text: String): Boolean {
        var node = ComposeProbe.roots(view)
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
            .firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        while (node != null) {
            val clickable = clickableUnder(node)
            if (clickable != null) return ComposeProbe.tapNode(view, clickable)
            node = node.parent
        }
        return false
    }

    private fun clickableUnder(node: SemanticsNode): SemanticsNode? {
        for (child in node.children) {
            if (child.config.getOrNull(SemanticsActions.OnClick) != null) return child
            clickableUnder(child)?.let { return it }
        }
        return null
    }
}
