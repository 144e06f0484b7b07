/*
 * Shows a list of alert items as a grid of clickable cards, or an empty-state screen when the list
 * is empty. AvailableRoutes chooses between drawing nothing, the empty screen and the grid. Each
 * grid cell is drawn by Route, which shows the item's description and picks an icon from its start
 * trigger kind. The click callback is passed down unchanged, so a tap reports the tapped item back
 * to the caller.
 */
package app.route

import alert.ui.showEmptyScreen
import ch.welvemex.novaalert.R
import alert.ui.NavigationScreen
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.alert3.AlertItem
import app.alert3.TriggerKind

@Composable
fun AvailableRoutes(list: List<AlertItem>?, onClick: (AlertItem) -> Unit) {
    // A null list draws nothing, not even the background surface. An empty list still gets the
    // surface and the empty-state screen.
    list ?: return //No content if no list

    Surface(color = colorResource(R.color.atsNovaBackground)) {
        if (list.isEmpty()) {
            showEmptyScreen(NavigationScreen.Route)
        } else {
            // Adaptive columns fit as many cells of at least dimension_size_box as the width
            // allows. For example, a 360dp width with a 100dp minimum gives 3 columns, and the
            // count changes with screen size.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(dimensionResource(R.dimen.dimension_size_box)),
                modifier = Modifier.padding(dimensionResource(R.dimen.dimension_size_big_box))
            ) {
                // Items are generated by index count, so each cell reads its item through
                // list[it].
                items(list.size) {
                    Route(list[it], onClick)
                }
            }
        }
    }
}

/**
 * Element consacré à une route
 */
@Composable
fun Route(route: AlertItem, onClick: (AlertItem) -> Unit) {
    // Every card has the same fixed height from a dimension resource, whatever the description
    // length. A tap reports this card's own item.
    Card(
        onClick = { onClick(route) },
        modifier = Modifier
            .padding(4.dp)
            .fillMaxWidth()
            .height(dimensionResource(R.dimen.dimension_size_medium_box))
    ) {
        // Both children are placed in one Box. The description sits at the top start and the icon
        // is pinned to the bottom end with align, so they overlap rather than stack.
        // route.description must be non-null here, because the !! throws otherwise.
        Box(
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth()
                .fillMaxHeight()
        ) {
            //Target name
            Text(
                text = route.description!!,
                color = colorResource(R.color.atsNovaText),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Left
            )
            //Icon on right
            val data = when (route.additionalStartType) {
                // Only these four trigger kinds map to a drawable. Every other value, including
                // null, gives null, and the card then shows text only.
                TriggerKind.QR_CODE -> R.drawable.ic_baseline_qr_code_black_18
                TriggerKind.BTLE_BEACON -> R.drawable.ic_baseline_bluetooth_24_black
                TriggerKind.WIFI_ACCESS_POINT -> R.drawable.ic_baseline_wifi_24_black
                TriggerKind.NFC_TAG -> R.drawable.ic_baseline_nfc_24_black
                else -> null
            }
            data?.let {
                Icon(
                    painter = painterResource(it),
                    contentDescription = null,
                    modifier = Modifier
                        .size(35.dp)
                        .align(Alignment.BottomEnd),
                    tint = colorResource(R.color.atsNovaText)
                )
            }
        }
    }
}
