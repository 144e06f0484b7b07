/*
 * Draws one action icon button per chip text inside a flow row. The whole set shares a single
 * selected flag, which switches every button's background color and icon between the checked and
 * plain forms. Clicking a button reports that chip's text to the handler.
 */
package app.ui.alertdetail

import alert.ui.actionIconButton
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import ch.welvemex.novaalert.R
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource

internal class RenderChipsContent(
    private val chips: List<String>,
    private val selected: Boolean,
    private val onChipClick: (String) -> Unit
) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun FlowRowScope.invoke() {
        // An empty list draws nothing; buttons appear in list order and all get the same small
        // margin.
        chips.forEach { chip ->
            val modifier = Modifier.padding(dimensionResource(id = R.dimen.alert_margin_small))
            // Selection changes only the background and icon; the label color stays the same in
            // both states.
            val container = if (selected) R.color.alert_blue_action else R.color.action_button_text
            val content = R.color.alert_black_text
            val icon = painterResource(id = if (selected) R.drawable.chip_check else R.drawable.chip)
            // Keyed on the handler and the chip text, so a new click action is built only when
            // either one changes.
            val onClick = remember(onChipClick, chip) { ChipClickAction(onChipClick, chip) }
            actionIconButton(
                modifier = modifier,
                title = chip,
                painter = icon,
                backgroundColor = colorResource(id = container),
                labelColor = colorResource(id = content),
                onClick = onClick
            )
        }
    }
}
