/*
 * Shows the macro list as a grid of cards in Jetpack Compose, or an empty-list screen when there
 * are none. MakroItemUi picks a card for each list entry by its runtime type: MacroCard for
 * MacroItem and ActiveGroup for ActiveGroupItem. MacroCard wraps MacroItem, which draws the label
 * and either a toggle or a macro icon. No UI state is kept here: clicks pass the whole item up,
 * and toggles pass the item's macro and the new value up through callbacks.
 */
package ch.welvemex.novaalert.ui.makros

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ch.welvemex.novaalert.R
import androidx.compose.ui.unit.sp
import alert.ui.NavigationScreen
import alert.ui.showEmptyScreen
import app.alert3.TriggerHandler

/**
 * Always uses the fancyPrimary colour and a check-mark icon, whereas MacroCard switches colour on
 * isChecked. Its padding and height match what MakroItemUi gives MacroCard, so both kinds of card
 * line up in the grid.
 */
@Composable
fun ActiveGroup(
    macroItem: MacroFragment.ActiveGroupItem,
    onClick: (MacroFragment.ActiveGroupItem) -> Unit
) {
    Card(
        onClick = { onClick(macroItem) },
        modifier = Modifier
            .padding(4.dp)
            .fillMaxWidth()
            .height(dimensionResource(id = R.dimen.makroitem_height)),
        colors = CardDefaults.cardColors(
            containerColor = colorResource(id = R.color.fancyPrimary)
        ),
    ) {
        Box(
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth()
                .fillMaxHeight()
        ) {
            // The Box stacks its children, so the name starts at the top-left while the icon below
            // sits at the right middle of the same area.
            Text(
                text = macroItem.name,
                color = colorResource(id = R.color.nvl_white),
                fontSize = dimensionResource(id = R.dimen.nvatext_L).value.sp,
                textAlign = TextAlign.Start,
                lineHeight = dimensionResource(id = R.dimen.makroitem_line_height).value.sp
            )
            Image(
                painter = painterResource(id = R.drawable.ic_check),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(30.dp)
            )
        }
    }
}

/**
 * The caller's modifier sets the size. A tap reports the whole item, and a toggle reports the
 * item's macro as the TriggerHandler together with the new value.
 */
@Composable
fun MacroCard(
    modifier: Modifier = Modifier,
    macroItem: MacroFragment.MacroItem,
    onClick: (MacroFragment.MacroItem) -> Unit,
    onSwitchChanged: (TriggerHandler, Boolean) -> Unit,
) {
    Card(
        onClick = { onClick(macroItem) },
        modifier = modifier,
        colors = CardDefaults.cardColors(
            containerColor = colorResource(id = if (macroItem.isChecked) R.color.fancyPrimary else R.color.divider),
        ),
    ) {
        // The switch state comes from MacroLoginChecks, while the card colour above follows
        // macroItem.isChecked, so the two can differ.
        MacroItem(
            modifier = Modifier,
            macroItem = macroItem,
            checked = MacroLoginChecks.isLoggedInOnly(macroItem),
            onSwitchChanged = onSwitchChanged
        )
    }
}

/**
 * Label plus a trailing control for one macro. MacroCard never passes multiline, so the default
 * false applies there.
 */
@Composable
fun MacroItem(
    modifier: Modifier = Modifier,
    macroItem: MacroFragment.MacroItem,
    checked: Boolean,
    onSwitchChanged: (TriggerHandler, Boolean) -> Unit,
    multiline: Boolean = false
) {
    Box(
        modifier = modifier
            .padding(10.dp)
            .fillMaxWidth()
            .fillMaxHeight()
    ) {
        // With multiline true, the label is capped at two lines and ends in an ellipsis. Otherwise
        // no line cap is set.
        val maxLines = when (multiline) {
            true -> 2
            else -> Int.MAX_VALUE
        }
        Text(
            text = macroItem.macro.sourceLabel,
            color = colorResource(id = R.color.nvl_white),
            fontSize = dimensionResource(id = R.dimen.nvatext_L).value.sp,
            textAlign = TextAlign.Start,
            lineHeight = dimensionResource(id = R.dimen.makroitem_line_height).value.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines
        )
        // Switchable macros get a toggle, all others a plain macro icon
        if (macroItem.macro.isGroup && macroItem.macro.triggers.containsKey("IS_USER_LOGGED_IN")) {
            // The Switch is stateless: it shows only the checked argument, and onCheckedChange
            // just forwards the new value. The toggle therefore moves only after the caller
            // updates the source of checked and the card recomposes.
            Switch(
                checked = checked,
                onCheckedChange = { value ->
                    onSwitchChanged(macroItem.macro, value)
                },
                modifier = Modifier.align(Alignment.CenterEnd),
                colors = SwitchDefaults.colors(
                    checkedThumbColor = colorResource(id = R.color.divider),
                )
            )
        } else {
            Image(
                painter = painterResource(id = R.drawable.ic_makro),
                contentDescription = null,
                modifier = Modifier.align(Alignment.CenterEnd),
            )
        }
    }
}

@Composable
fun MakroItemUi(
    macros: List<MacroFragment.ListItem>,
    onClick: (MacroFragment.ListItem) -> Unit,
    onSwitchChanged: (TriggerHandler, Boolean) -> Unit,
) {
    // The grey surface sits behind both the empty screen and the grid.
    Surface(color = colorResource(id = R.color.nvl_grey)) {
        if (macros.isEmpty()) {
            showEmptyScreen(NavigationScreen.Macros)
        } else {
            // GridCells.Adaptive fits as many columns as possible, each at least makroitem_width
            // wide, and then widens them to fill the row. For example, 390dp of width after the
            // 5dp padding, a 120dp minimum and 5dp spacing give (390+5)/(120+5) = 3 columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = dimensionResource(id = R.dimen.makroitem_width)),
                modifier = Modifier.padding(5.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                // Items are addressed by index, so the list must not change size while the grid
                // reads it. ListItem kinds other than the two handled emit no content.
                items(
                    count = macros.count(),
                    itemContent = { index ->
                        when (val macroItem = macros[index]) {
                            is MacroFragment.MacroItem -> {
                                // MacroCard gets its padding and height from here, whereas
                                // ActiveGroup sets the same values itself.
                                MacroCard(
                                    modifier = Modifier
                                        .padding(4.dp)
                                        .fillMaxWidth()
                                        .height(dimensionResource(id = R.dimen.makroitem_height)),
                                    macroItem = macroItem,
                                    onClick = onClick,
                                    onSwitchChanged = onSwitchChanged
                                )
                            }

                            is MacroFragment.ActiveGroupItem -> {
                                // The onClick of type ListItem is accepted where an
                                // ActiveGroupItem callback is expected, because the smart cast
                                // shows that ActiveGroupItem is a ListItem.
                                ActiveGroup(
                                    macroItem = macroItem,
                                    onClick = onClick
                                )
                            }

                            else -> {}
                        }
                    },
                )
            }
        }
    }
}
