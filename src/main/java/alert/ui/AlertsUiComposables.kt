/*
 * Holds composable lambdas in a singleton object, so each lambda value is created once and the
 * same instance is reused on every call. They build sample alert screens from fixed test data.
 * Some lambdas nest others: surfaceLambda gives cardIconLambda to a Card as its content, and
 * selfAlarmTestLambda gives columnItemLambda to a Scaffold as its body. testMessageLambda,
 * selfAlarmTestLambda and historyListLambda each wrap the current context's resources in a
 * ResourceTextFormatter and then in NotificationSettings. They pass that to alertListItem,
 * topAlertBar or alertList, with callbacks that do nothing or return fixed values. The sample data
 * is rebuilt every time these lambdas are composed.
 */
package alert.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import app.alert.NotificationSettings
import app.alert2.ResourceTextFormatter
import app.alert3.HistoryItem
import app.ui.alertdetail.NewAlertDetailComposeHelper
import ch.welvemex.novaalert.R
import ch.welvemex.novaalert.ui.history.SampleHistoryFactory

// Composable lambdas used by the alert UI, held once so their instances stay stable.
object AlertsUiComposables {

    /**
     * Empty composable content.
     */
    val placeholderLambda: @Composable () -> Unit = { }

    /**
     * Card content: the new-alert icon, padded and tinted.
     */
    val cardIconLambda: @Composable ColumnScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_new_alert),
            contentDescription = "",
            modifier = Modifier.padding(
                dimensionResource(id = R.dimen.padding_vertical_small),
            ).fillMaxHeight(),
            tint = colorResource(id = R.color.white),
        )
    }

    /**
     * Round card that shows [cardIconLambda].
     */
    val surfaceLambda: @Composable () -> Unit = {
        Card(
            modifier = Modifier.fillMaxHeight(),
            shape = CircleShape,
            colors = CardDefaults.cardColors(
                colorResource(id = R.color.notification_background)
            ),
            content = cardIconLambda,
        )
    }

    /**
     * A single alert list item built from a sample test alert.
     */
    val testMessageLambda: @Composable () -> Unit = {
        val context = LocalContext.current
        val textFormatter = ResourceTextFormatter(context.resources)
        val alertSettings = NotificationSettings(textFormatter)
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier,
            content = {
                alertListItem(
                    alert = NewAlertDetailComposeHelper.createTestAlert(text = "Test Message tests test test test test test test test test test test"),
                    alertSettings = alertSettings,
                    isNewAlert = false,
                    getAlarmCardColors = { Pair(false, false) },
                    onTouch = { _, _ -> },
                    acknowledge = { false },
                    saveStringToSharedPreferences = { }
                )
            }
        )
    }

    /**
     * Empty scrollable column placed inside the scaffold's content padding.
     */
    val columnItemLambda: @Composable (PaddingValues) -> Unit = { it: PaddingValues ->
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.padding(
                paddingValues = it,
            ).fillMaxHeight().verticalScroll(
                state = rememberScrollState(),
            ),
            content = {},
        )
    }

    /**
     * Scaffold with the alert top bar for a sample self-alarm test alert.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    val selfAlarmTestLambda: @Composable () -> Unit = {
        val context = LocalContext.current
        val textFormatter = ResourceTextFormatter(context.resources)
        val alertSettings = NotificationSettings(textFormatter)
        val alert = NewAlertDetailComposeHelper.createTestAlert(title = "Funktionstest (Selbstalarmierung)")
        val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())
        Scaffold(
            modifier = Modifier.nestedScroll(connection = scrollBehavior.nestedScrollConnection),
            topBar = { topAlertBar(currentAlert = alert, alertSettings = alertSettings, scrollBehavior = scrollBehavior, alertDate = alert.date) },
            content = columnItemLambda
        )
    }

    /**
     * History list filled with sample history items.
     */
    val historyListLambda: @Composable () -> Unit = {
        val context = LocalContext.current
        val textFormatter = ResourceTextFormatter(context.resources)
        val alertSettings = NotificationSettings(textFormatter)
        val list = mutableListOf<HistoryItem>()
        list.addAll(SampleHistoryFactory.items())
        val alertCount = (0..20).iterator()
        while (alertCount.hasNext()) {
            // The range 0..20 includes both ends, so the loop runs 21 times, with count going from
            // 0 to 20 in order. The list already holds one full batch from
            // SampleHistoryFactory.items() before the loop starts.
            val count = alertCount.nextInt()
            // The remainder test is true only for 0, 10 and 20, so it picks the batch branch three
            // times and the single-item branch on the other 18 passes. Changing the range or the
            // divisor changes how long the list is and where the extra batches fall.
            if (count % 10 == 0) {
                // Each batch is added as a whole at the current end of the list. Together with the
                // batch added before the loop, the list ends up with four batches: one at the
                // start and then one at positions 0, 10 and 20 of the loop.
                list.addAll(SampleHistoryFactory.items())
            } else {
                // Adds one sample item on each of the 18 passes that are not multiples of ten. The
                // final size is four times the batch size plus 18. For example, if items() returns
                // 5 entries, alertList receives 4 × 5 + 18 = 38 items.
                list.add(SampleHistoryFactory.item())
            }
        }
        alertList(
            alertList = list,
            alertSettings = alertSettings,
            textFormatter = textFormatter,
            isNewAlert = true,
            tab = AlertTab.History,
            onTouch = { item -> },
            acknowledge = { item -> true },
            saveCardOnTouch = { items -> }
        )

    }

}
