/*
 * Shows triggerable alerts as a Compose list split into named pages, and lets the user fire them.
 * A controller created in onResume and dropped in onPause pushes alerts through
 * setTriggerableAlerts. That method turns them into page groups with paginate, stores them in
 * alerts and re-renders via initView. initView only draws once onCreateView has made the
 * ComposeView, so alerts that arrive earlier are drawn when the view is created. A tap either asks
 * for confirmation and then calls the controller, or opens the detail screen.
 */
package ch.welvemex.novaalert.ui.triggerablealert

import app.alarm.TagsView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import ch.welvemex.androidbase.controller.BackgroundServiceController
import ch.welvemex.androidbase.controller.TriggerableAlertsController
import ch.welvemex.mobile.domain.TriggerableAlert
import ch.welvemex.novaalert.R
import ch.welvemex.novaalert.ui.BaseFragment
import kotlinx.collections.immutable.toImmutableList as toStableList
import connection.StringResources
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.diagnostics.LoggerFactory2
import app.diagnostics.UITrack
import app.ui.AppScaffold
import alert.ui.triggerable.AlertGroup
import alert.ui.triggerable.AlertItem
import alert.ui.triggerable.AlertTriggerable
import alert.ui.triggerable.TriggerableAlertsList
import app.alert2.AlertComponents

class TriggerableAlertsFragment : BaseFragment(), TagsView {
    companion object {
        private val LOG = LoggerFactory2.getLogger(TriggerableAlertsFragment::class.java)

        /**
         * Groups alerts into pages of alertsPerPage slots by each alert's 1-based position. Gaps
         * are filled with placeholder items. A page whose name is empty or not configured falls
         * back to msg.getPage. On any exception it logs and returns the groups built so far,
         * possibly none.
         */
        fun paginate(
            alerts: List<AlertItem>,
            alertsPerPage: Int,
            pageConfig: String,
            msg: StringResources,
        ): List<AlertGroup> {
            val result = ArrayList<AlertGroup>()
            if (alertsPerPage > 0) {
                try {
                    // Positions in ascending order, so the last one is the highest position in
                    // use.
                    val sorted = alerts.asSequence().map { a -> a.triggerable.position }.sorted().toList()
                    // This needs a non-empty list, since last() throws on empty; setTriggerableAlerts never
                    // passes an empty list.
                    var maxPage = sorted.last()

                    // Positionslose Alarme suchen
                    val orphans = alerts.asSequence().filter { a -> a.triggerable.position == -1 }.toList()
                    // Und positionieren
                    orphans.forEach { a ->
                        maxPage += 1
                        // This writes into the caller's items, so alerts without a position (-1)
                        // keep their new slots after the grouping. For example, highest position 5
                        // and two unplaced alerts gives them positions 6 and 7, and maxPage
                        // becomes 7.
                        a.triggerable.position = maxPage
                    }

                    // Page entries are separated by "¦", and the part after the last ";" of each
                    // entry is used as that page's title.
                    val names = pageConfig.split("¦")
                    // Worked example: maxPage 7 with 3 per page gives (6 / 3) + 1 = 3 pages.
                    val numPages = ((maxPage - 1) / alertsPerPage) + 1
                    if (numPages > 1) {
                        for (page in 1..numPages) {
                            // Page n holds positions start+1..end, so with 3 per page, page 2
                            // holds 4..6. An alert whose position lies outside every page's range
                            // is not put into any group.
                            val start = (page - 1) * alertsPerPage
                            val end = start + alertsPerPage
                            // Alerts sharing a position all land on the same page.
                            alerts.asSequence().filter { a -> a.triggerable.position in (start + 1)..end }.toMutableList()
                                .also { subList ->
                                    // Lücken mit Platzhaltern füllen
                                    val missing =
                                        (start + 1..end).filter { a -> !subList.map { p -> p.triggerable.position }.toList().contains(a) }
                                    // Each missing slot gets a placeholder built only from its
                                    // position, so every page shows exactly alertsPerPage slots
                                    // plus any duplicates.
                                    missing.forEach { p -> subList.add(AlertItem(AlertTriggerable(p))) }
                                    if (subList.size > 1) {
                                        subList.sortBy { it.triggerable.position }
                                    }
                                    result.add(
                                        AlertGroup(
                                            when (page <= names.count()) {
                                                true -> names[page - 1].split(";").last()
                                                false -> ""
                                            }.ifEmpty { msg.getPage(page) },
                                            subList.toStableList()
                                        )
                                    )
                                }
                        }
                    } else {
                        // With a single page there is no title, no gap filling and no reordering.
                        result.add(AlertGroup("", alerts.toStableList()))
                    }
                } catch (e: Exception) {
                    LOG.error(
                        "Failed to map alerts! Config: " + pageConfig + ", AlertsPerPage: " + alertsPerPage,
                        e,
                    )
                }
            } else {
                // A zero or negative page size disables paging entirely.
                result.add(AlertGroup("", alerts.toStableList()))
            }
            return result.toStableList()
        }
    }

    /**
     * Lives only between onResume and onPause, so callbacks check it with ?. and it is null while
     * the fragment is paused.
     */
    private var controller: TriggerableAlertsController? = null
    private var composeView: ComposeView? = null
    /**
     * The last paginated result, kept so that initView can redraw it whenever the view is
     * recreated.
     */
    private var alerts: List<AlertGroup> = ArrayList()

    override fun getServiceController(): BackgroundServiceController? = controller as TriggerableAlertsController

    override fun setTriggerableAlerts(triggerableAlerts: MutableList<TriggerableAlert>) {
        // An empty input skips paginate, which needs at least one alert.
        alerts = if (triggerableAlerts.isEmpty()) ArrayList() else {
            paginate(
                ArrayList(triggerableAlerts).map { AlertItem(it) },
                appConfig.alertsPerPage,
                appConfig.tabPageSwitcherConfig,
                stringResources
            )
        }
        // Re-sets the Compose content so the new groups are shown. It does nothing while no view
        // exists.
        initView()
    }

    /**
     * Calling this again replaces the whole composition with one built from the current alerts
     * field.
     */
    private fun initView() {
        composeView?.let {
            // Disposes the composition with the view tree's lifecycle rather than the fragment's.
            it.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            it.setContent {
                AppScaffold {
                    TriggerableAlertsList(
                        alerts,
                        appConfig.isIgnoreAlarmColor(),
                        appConfig.isIgnoreAlarmIcon(),
                    ) { alert ->
                        when (alert.isDirectAlert) {
                            // Direct alerts need a yes/no confirmation first. The dialog cannot be
                            // dismissed without choosing a button.
                            true -> {
                                UITrack.logUserAction("TriggerableAlerts.triggerDirect")
                                val builder = MaterialAlertDialogBuilder(it.context)
                                    .setTitle(R.string.TriggerableAlerts_trigger_title_directAlert)
                                    .setMessage(stringResources.formatSentMessage(alert, ""))
                                    .setCancelable(false)
                                    .setNegativeButton(R.string.Label_no) { di, _ ->
                                        UITrack.logUserAction("TriggerableAlerts.triggerDirect.cancel")
                                        di?.cancel()
                                    }
                                    .setPositiveButton(R.string.Label_yes) { _, _ ->
                                        if (canInteract()) {
                                            UITrack.logUserAction("TriggerableAlerts.triggerDirect.allow")
                                            controller?.removeAlert(alert)
                                        }
                                    }
                                    .create()
                                // The builder has already produced a dialog here. It is prepared
                                // before being shown.
                                AlertComponents.prepareDialog(builder, it.context)
                                builder.show()
                            }
                            // Other alerts open the detail screen, identified only by the alert's
                            // id.
                            false -> {
                                UITrack.logUserAction("TriggerableAlerts.trigger")
                                TriggerableAlertsDetailFragmentDirections
                                    .actionToTriggerableAlertsDetail(null)
                                    .setAlertId(alert.id).let { action -> navigateWithArguments(action) }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is stored before initView runs, because initView renders into composeView.
        val view = ComposeView(requireContext())
        composeView = view
        initView()
        return view
    }

    override fun onPause() {
        super.onPause()
        controller = null
    }

    override fun onResume() {
        // The controller is registered for this fragment as its TagsView before super.onResume(),
        // so it already exists when the base class resume runs.
        controller = createController(
            TriggerableAlertsController::class.java,
            TagsView::class.java,
            this,
        ) as TriggerableAlertsController
        super.onResume()
    }
}
