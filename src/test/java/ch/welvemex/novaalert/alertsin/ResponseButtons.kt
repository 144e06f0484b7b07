package ch.welvemex.novaalert.alertsin

import android.graphics.Bitmap
import android.view.View
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.Role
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

    /** The bitmaps the answer cards' images draw (negative, positive); empty while the cards are not there. */
    @JvmStatic
    fun images(view: View): List<Bitmap> {
        val roots = ComposeProbe.roots(view)
        val cards = roots.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .filter { it.config.getOrNull(SemanticsActions.OnClick) != null }.takeLast(2)
        val images = roots.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
            .filter { it.config.getOrNull(SemanticsProperties.Role) == Role.Image }
        return cards.mapNotNull { card ->
            val image = images.firstOrNull { card.boundsInRoot.contains(it.boundsInRoot.center) } ?: return@mapNotNull null
            val element = image.layoutInfo.getModifierInfo().map { it.modifier }.first { it.javaClass.simpleName == "PainterElement" }
            val painter = element.javaClass.getDeclaredField("painter").apply { isAccessible = true }.get(element) as BitmapPainter
            (BitmapPainter::class.java.getDeclaredField("image").apply { isAccessible = true }.get(painter) as ImageBitmap).asAndroidBitmap()
        }.takeIf { it.size == 2 }.orEmpty()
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
