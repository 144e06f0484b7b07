/*
 * Draws a string with BasicText after turning the many optional styling arguments into one
 * TextStyle and one color. The base style comes from a composition local that yields
 * TextStyle.Default unless a value is provided, and the separate typography arguments are merged
 * over it. Color is resolved apart from the style and handed to BasicText as a remembered
 * ColorProducer.
 */
package app.compose.text

import androidx.compose.foundation.text.BasicText
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/**
 * Each default is an unspecified marker or null, so an argument left at its default leaves the
 * base style's value in place.
 */
@Composable
fun text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    style: TextStyle = LocalTextStyle.current
) {
    // Both locals are read on every call, but they only matter when neither the argument nor the
    // style sets a color.
    val contentColor = LocalContentColor.current
    val contentAlpha = LocalContentAlpha.current

    // Explicit color first, then the style's color, then the ambient content color
    val resolvedColor = when {
        // Example: with color and style.color both Unspecified, a black content color and alpha
        // 0.6 give black at alpha 0.6; an explicit color is used as is, and the content alpha is
        // not applied to it.
        color != Color.Unspecified -> color
        style.color != Color.Unspecified -> style.color
        else -> contentColor.copy(alpha = contentAlpha)
    }
    // Unspecified or null arguments keep the base style's values, which is why a null textAlign
    // becomes TextAlign.Unspecified; color is not part of this merge and reaches BasicText only
    // through the ColorProducer.
    val mergedStyle = style.merge(
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontStyle = fontStyle,
        fontFamily = fontFamily,
        letterSpacing = letterSpacing,
        textDecoration = textDecoration,
        textAlign = textAlign ?: TextAlign.Unspecified,
        lineHeight = lineHeight
    )
    // Keyed on resolvedColor, so the same producer instance is kept across recompositions until
    // the resolved color changes.
    val colorProducer = remember(resolvedColor) { ColorProducer { resolvedColor } }
    BasicText(
        text = text,
        modifier = modifier,
        style = mergedStyle,
        onTextLayout = onTextLayout,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        minLines = minLines,
        color = colorProducer
    )
}

/**
 * Falls back to TextStyle.Default when no value is provided; readers recompose when a provided
 * value changes.
 */
private val LocalTextStyle = compositionLocalOf { TextStyle.Default }
