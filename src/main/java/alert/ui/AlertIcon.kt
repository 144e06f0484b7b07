/*
 * Draws an alert icon whose glyph and tint come from an alert code and an optional hex color
 * string. AlertIconCard puts AlertIcon inside a card whose container color comes from
 * AlertStyles.getAlertIconContainerColor. AlertIcon asks ColorUtils whether the color is dark, and
 * that single flag picks both the drawable, through IconResolver, and the tint. AlertIconPreview
 * lists codes 1 to 88, each shown without a color and with "#FF0000" side by side.
 */
package alert.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.media.ColorUtils
import ch.welvemex.novaalert.R
import androidx.compose.foundation.shape.CircleShape

@Composable
fun AlertIconCard(
    modifier: Modifier = Modifier,
    code: Int,
    color: String?,
    padding: Dp = 10.dp,
    shape: Shape = CircleShape,
) {
    Card(
        modifier = modifier,
        shape = shape,
        colors = CardDefaults.cardColors(
            containerColor = AlertStyles.getAlertIconContainerColor(color),
        ),
    ) {
        // The padding sits inside the card, so the icon is inset by it (10.dp by default) from the
        // card's edge; align centers it within the card's column content.
        AlertIcon(
            modifier = Modifier
                .padding(padding)
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally),
            code = code,
            color = color,
        )
    }
}

@Composable
fun AlertIconPreview() {
    // One row per code, with the code number first, so each icon variant can be matched to its
    // code.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        (1..88).forEach { code ->
            Row(Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Text(
                    text = code.toString(),
                    modifier = Modifier
                        .padding(start = 0.dp, top = 0.dp, end = 10.dp, bottom = 0.dp)
                        .align(Alignment.CenterVertically),
                )

                // One size modifier is shared, so both cards in a row are 50.dp and can be
                // compared directly.
                val modifier = Modifier.size(50.dp)
                AlertIconCard(
                    modifier = modifier,
                    code = code,
                    color = null,
                )
                Spacer(modifier = Modifier.width(5.dp))
                AlertIconCard(
                    modifier = modifier,
                    code = code,
                    color = "#FF0000",
                )
            }
            Spacer(modifier = Modifier.height(5.dp))
        }
    }
}

@Composable
fun AlertIcon(
    modifier: Modifier = Modifier,
    code: Int,
    color: String?,
) {
    // A null or empty color counts as light, so ColorUtils.isDark never sees an empty string. The
    // card then falls back to the mSmallButtonTextLight container, and the icon uses the
    // mSmallButtonTextDark tint.
    val isDark = if (!color.isNullOrEmpty()) {
        ColorUtils.isDark(color)
    } else false

    val iconResId = IconResolver.getIconResId(code, isDark)
    // The tint is the opposite of the background's darkness: a dark color gets the Light text
    // color and a light one gets the Dark one.
    val iconColor = colorResource(if (isDark) R.color.mSmallButtonTextLight else R.color.mSmallButtonTextDark)
    Icon(
        painter = painterResource(id = iconResId),
        contentDescription = "",
        modifier = modifier,
        tint = iconColor,
    )
}
