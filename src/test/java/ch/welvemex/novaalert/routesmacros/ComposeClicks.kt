package ch.welvemex.novaalert.routesmacros

import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import ch.welvemex.novaalert.testing.ComposeProbe

/** Clicks a Compose button known by its icon's description (the alert kit's icon buttons). */
object ComposeClicks {
    @JvmStatic
    fun clickDescribed(view: View, description: String): Boolean {
        val node = ComposeProbe.roots(view)
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .firstOrNull { n ->
                n.config.getOrNull(SemanticsActions.OnClick) != null &&
                    n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(description)
            } ?: return false
        return node.config[SemanticsActions.OnClick].action?.invoke() ?: false
    }
}
