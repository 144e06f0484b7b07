/*
 * Defines composable lambdas that serve as preview content for dashboard UI pieces: a shimmer
 * placeholder row, a dashboard list built from the DashboardElement constants, a loading spinner
 * and wrappers around them. Some lambdas reuse others: switchPreview and textPreview place
 * iconPreview and fabPreview inside AppScaffold, and buttonPreview shows dashboardListPreview on
 * the background-colored Surface.
 */
package app.dashboard

import alert.ui.getShimmerBrush
import android.view.LayoutInflater
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import app.collections.toStableList
import app.alert3.TriggerHandler
import app.scaffold.AppScaffold

object DashboardComposables {
    /**
     * The brush is obtained once and the same instance is passed to both placeholder cards.
     */
    val rowPreview: @Composable () -> Unit = {
        val brush = getShimmerBrush()
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(dimensionResource(id = R.dimen.padding_right)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            PreviewDashboardCard(brush)
            Spacer(modifier = Modifier.width(10.dp))
            PreviewDashboardCard(brush)
        }
    }

    val headerPreview: @Composable () -> Unit = {}

    /**
     * Builds one DashboardItemViewModel per DashboardElement constant, using the constant's name
     * as its id; remember keeps the first stable list across recompositions.
     */
    val dashboardListPreview: @Composable () -> Unit = {
        val models = DashboardElement.values().toCollection(ArrayList()).map {
            DashboardItemViewModel(
                it,
                it.name
            )
        }
        val items = remember { models.toStableList() }
        val view = LayoutInflater.from(LocalContext.current)
            .inflate(R.layout.item_dashboard, null, false)
        val viewHolder = DashboardCardViewHolder(view)
        val eventSelectNavigation = object : NavigationItemEvents {
            override fun onNavigationItemSelected(dashboardElement: DashboardElement) {
            }
        }
        val macroEvent = object : MacroEvent {
            override fun onMacroCompleted(macro: TriggerHandler) {
            }
            override fun onMacroStarted(macro: TriggerHandler, prefs: Boolean) {
            }
        }
        DashboardList(items, viewHolder, RecordingViewModel(), eventSelectNavigation, macroEvent)
    }

    val menuPreview: @Composable () -> Unit = { LoadDashboardItems() }

    /**
     * iconPreview is read only when this lambda runs, so declaring it further down does not leave
     * it null here.
     */
    val switchPreview: @Composable () -> Unit = { AppScaffold(content = iconPreview) }

    val fabPreview: @Composable () -> Unit = {
        Box {
            // Draws a 30 by 30 dp spinner centered in the Box.
            CircularProgressIndicator(
                modifier = Modifier.width(30.dp).height(30.dp).align(Alignment.Center)
            )
        }
    }

    val textPreview: @Composable () -> Unit = { AppScaffold(content = fabPreview) }

    val iconPreview: @Composable () -> Unit = { LoadDashboardItems() }

    val buttonPreview: @Composable () -> Unit = {
        Surface(
            color = colorResource(id = R.color.colorBackground),
            content = dashboardListPreview
        )
    }
}
