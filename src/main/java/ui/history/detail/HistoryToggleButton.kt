package ui.history.detail

import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.padding
import ch.welvemex.novaalert.R

/**
 * One of the two filter toggles above the history list: the received alerts or the self-triggered
 * ones. While it is selected, the list shows only the alerts of its kind.
 */
@Composable
fun HistoryToggleButton(received: Boolean, selected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.Tiny)),
        label = {
            Text(stringResource(if (received) R.string.history_filter_received else R.string.self_triggered))
        },
        colors = FilterChipDefaults.filterChipColors(labelColor = colorResource(R.color.FontContrast)),
    )
}
