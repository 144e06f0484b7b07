package ch.welvemex.novaalert.alertsin

import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import ch.welvemex.novaalert.testing.ComposeProbe

/**
 * Taps the alert detail's answer cards: they carry an icon and no text, and the response bar is
 * drawn last, negative then positive.
 */
object ResponseButtons {
    @JvmStatic
    fun tap(view: View, positive: Boolean): Boolean {
        val clickables = ComposeProbe.roots(view)
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
        if (clickables.size < 2) return false
        val node = clickables[clickables.size - if (positive) 1 else 2]
        return ComposeProbe.tapNode(view, node)
    }

    /** Taps the icon button whose content description ends with [title] (an action card). */
    @JvmStatic
    fun tapDescribed(view: View, title: String): Boolean {
        val node = ComposeProbe.roots(view)
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .firstOrNull { n ->
                n.config.getOrNull(SemanticsActions.OnClick) != null &&
                    n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { it.endsWith(title) }
            } ?: return false
        return ComposeProbe.tapNode(view, node)
    }
}
