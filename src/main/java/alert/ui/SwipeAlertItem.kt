/*
 * Draws an alert as a card inside a swipe row, with corner radii and an inner value that animate
 * once the drag passes a threshold. SwipeOffsetCheck decides when the drag counts as active, and
 * that single flag drives all three animations. A tap sends the alert to onAlertDismiss; a long
 * press reports it to onResult with true.
 */
package alert.ui

import S.a_2
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.alert3.AlertListItem
import app.config.AppConfig

object SwipeAlertItem {
    @OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
    @Composable
    fun drawSwipeItem(
        state: DismissState,
        onResult: (Boolean, AlertListItem) -> Unit,
        alert: AlertListItem,
        onAlertDismiss: (AlertListItem) -> Unit,
        list: MutableList<AlertListItem>,
        config: AppConfig,
        pending: MutableList<Any>
    ) {
        // remember keeps one derivedStateOf across recompositions, so isActive changes, and
        // triggers recomposition, only when the drag crosses the threshold, not on every pixel
        // moved.
        val isActive by remember { derivedStateOf(SwipeOffsetCheck(state)) }

        // A StartToEnd drag rounds the start corners (top-start, bottom-start) to 8 dp; an
        // EndToStart drag rounds the end corners via tmpDp2.
        val tmpDp by animateDpAsState(
            if (state.dismissDirection == DismissDirection.StartToEnd && isActive) 8.dp else 0.dp
        )
        val tmpDp2 by animateDpAsState(
            if (state.dismissDirection == DismissDirection.EndToStart && isActive) 8.dp else 0.dp
        )
        // innerDp animates between 0 and 6 dp on the same isActive flag and goes to a_2.a
        // positionally after the 0L, 0L, null arguments.
        val innerDp by animateDpAsState(if (isActive) 6.dp else 0.dp)

        a_2.a(
            Modifier.combinedClickable(
                onLongClick = ConfirmTrueAction(onResult, alert),
                onClick = SwipeActionInvoker(onAlertDismiss, alert)
            ),
            RoundedCornerShape(tmpDp, tmpDp2, tmpDp2, tmpDp),
            0L, 0L, null, innerDp,
            content = {
                SwipeAlertContent(alert, list, config, onResult, pending).swipeContent()
            }
        )
    }
}
