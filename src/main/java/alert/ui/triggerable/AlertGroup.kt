package alert.ui.triggerable

import ch.welvemex.mobile.domain.TriggerableAlert
import kotlinx.collections.immutable.ImmutableList

/**
 * One page of the triggerable-alert grid (TriggerableAlertsFragment.paginate): the tab title and
 * the alerts of the page in grid order. The title is empty when there is only one page.
 */
data class AlertGroup(val title: String, val alerts: ImmutableList<AlertItem>)

/**
 * One cell of the triggerable-alert grid. An empty slot of a page holds an [AlertTriggerable]
 * placeholder with the slot's position.
 */
data class AlertItem(val triggerable: TriggerableAlert)
