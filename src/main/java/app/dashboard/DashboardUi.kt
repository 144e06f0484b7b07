/*
 * Maps each DashboardElement to a visibility rule, icon and title resource ids and a view id, maps
 * menu id strings back to elements, and mounts the dashboard into a ComposeView. All of it lives
 * in stateless companion functions. The when expressions over the element type have no else
 * branch, so a new element needs a branch in isVisible, getIconRes, getTitleRes and getViewId
 * before the code compiles, while fromMenuId falls back to null for unknown ids. renderInto sets
 * the view's content to the dashboard inside AppScaffold, and clearContent replaces that content
 * with an empty composition.
 */
package app.dashboard

import androidx.compose.ui.platform.ComposeView
import app.config.AppConfig
import app.ui.AppScaffold
import ch.welvemex.novaalert.R
import kotlinx.collections.immutable.toImmutableList

/**
 * Declared abstract and holding only companion members, so callers use the functions through the
 * class name and never create an instance.
 */
abstract class DashboardUi {
    companion object {
        /**
         * Most elements are decided by an AppConfig check; MACROS and MANUAL_POSITION instead call
         * the supplied lambdas, which run only when one of those two elements is asked about.
         */
        fun isVisible(
            dashboardElement: DashboardElement,
            config: AppConfig,
            hasTriggerableMacros: () -> Boolean,
            canEnterManualLocation: () -> Boolean
        ): Boolean {
            return when (dashboardElement) {
                DashboardElement.NEW_ALERTS -> config.canSeePendingAlerts()
                DashboardElement.HISTORY -> config.canSeeHistory()
                DashboardElement.CONTINUING_ALERTS -> config.canSeeContinuingAlerts()
                DashboardElement.TRIGGERABLE_ALERTS -> config.canSeeTriggerableAlerts()
                DashboardElement.LONE_WORKER -> config.isValviRoOnRouteOrOn()
                DashboardElement.ROUTES -> config.canSeeRoutes()
                DashboardElement.MACROS -> hasTriggerableMacros()
                DashboardElement.MANUAL_POSITION -> canEnterManualLocation()
                DashboardElement.CHAT -> config.isChatEnabled()
                DashboardElement.PTT -> config.isPttEnabled()
                DashboardElement.LOCALIZATION -> config.canSeeDynamicLocation()
            }
        }

        // Drawable resource ids; the active variant where an element has one
        fun getIconRes(element: DashboardElement, isActive: Boolean = false): Int {
            return when (element) {
                // Elements with two icons pick the active id when isActive is true and the
                // inactive one otherwise.
                DashboardElement.NEW_ALERTS -> if (isActive) 2131231144 else 2131231143
                DashboardElement.HISTORY -> if (isActive) 2131231085 else 2131231084
                // CONTINUING_ALERTS, TRIGGERABLE_ALERTS and LOCALIZATION return one id regardless
                // of isActive.
                DashboardElement.CONTINUING_ALERTS -> 2131231089
                DashboardElement.TRIGGERABLE_ALERTS -> 2131231180
                DashboardElement.LONE_WORKER -> if (isActive) 2131231097 else 2131231096
                DashboardElement.ROUTES -> if (isActive) 2131231167 else 2131231166
                DashboardElement.MACROS -> if (isActive) 2131231082 else 2131231081
                DashboardElement.MANUAL_POSITION -> if (isActive) 2131230922 else 2131230921
                DashboardElement.CHAT -> if (isActive) 2131231059 else 2131231058
                DashboardElement.PTT -> if (isActive) 2131231159 else 2131231158
                DashboardElement.LOCALIZATION -> 2131231129
            }
        }

        // String resource ids for the element titles
        fun getTitleRes(element: DashboardElement, isActive: Boolean): Int {
            return when (element) {
                DashboardElement.NEW_ALERTS -> 2131887223
                DashboardElement.HISTORY -> 2131886690
                DashboardElement.CONTINUING_ALERTS -> 2131886430
                DashboardElement.TRIGGERABLE_ALERTS -> 2131887558
                // Only LONE_WORKER and ROUTES have a separate active title; every other element
                // ignores isActive here.
                DashboardElement.LONE_WORKER -> if (isActive) 2131886793 else 2131886792
                DashboardElement.ROUTES -> if (isActive) 2131887506 else 2131887496
                DashboardElement.MACROS -> 2131886787
                DashboardElement.MANUAL_POSITION -> 2131886955
                DashboardElement.CHAT -> 2131887182
                DashboardElement.PTT -> 2131887268
                DashboardElement.LOCALIZATION -> 2131886993
            }
        }

        /**
         * Returns a fixed R.id value per element, each element getting a different id, so a view
         * for an element can be tagged or looked up by that id.
         */
        fun getViewId(element: DashboardElement): Int {
            return when (element) {
                DashboardElement.NEW_ALERTS -> R.id.menu_ticker
                DashboardElement.HISTORY -> R.id.button_history
                DashboardElement.CONTINUING_ALERTS -> R.id.menu_fast_alarm
                DashboardElement.TRIGGERABLE_ALERTS -> R.id.menu_command_center
                DashboardElement.LONE_WORKER -> R.id.menu_lone_worker
                DashboardElement.ROUTES -> R.id.menu_route
                DashboardElement.MACROS -> R.id.menu_check_in
                DashboardElement.MANUAL_POSITION -> R.id.menu_manual_location
                DashboardElement.CHAT -> R.id.menu_chat
                DashboardElement.PTT -> R.id.menu_ptt
                DashboardElement.LOCALIZATION -> R.id.menu_localisation
            }
        }

        /**
         * Each call replaces whatever the ComposeView was showing with a new dashboard built from
         * the given items and handlers.
         */
        fun renderInto(
            composeView: ComposeView,
            dashboardItems: List<ComposeUiEntry>,
            viewHolder: ViewHolder?,
            alertVoiceRecordViewModel: RecordingViewModel,
            navigationItemEvents: NavigationItemEvents,
            macroEvent: MacroEvent
        ) {
            composeView.setContent {
                AppScaffold {
                    // The item list is converted to an ImmutableList so the composable receives a
                    // collection type Compose can treat as stable.
                    DashboardContent(
                        items = dashboardItems.toImmutableList(),
                        viewHolder = viewHolder,
                        alertVoiceRecordViewModel = alertVoiceRecordViewModel,
                        navigationItemEvents = navigationItemEvents,
                        macroEvent = macroEvent
                    )
                }
            }
        }

        /**
         * Setting an empty lambda leaves the view composing nothing, removing the dashboard
         * without detaching the view.
         */
        fun clearContent(composeView: ComposeView) {
            composeView.setContent { }
        }

        /**
         * Matching is exact string equality, so "4" gives HISTORY, while "0", "12" or " 4" with a
         * space give null; the numbering follows its own order, not the order of the other tables.
         */
        fun fromMenuId(menuID: String): DashboardElement? {
            return when (menuID) {
                "1" -> DashboardElement.NEW_ALERTS
                "2" -> DashboardElement.CONTINUING_ALERTS
                "3" -> DashboardElement.TRIGGERABLE_ALERTS
                "4" -> DashboardElement.HISTORY
                "5" -> DashboardElement.MACROS
                "6" -> DashboardElement.CHAT
                "7" -> DashboardElement.PTT
                "8" -> DashboardElement.LOCALIZATION
                "9" -> DashboardElement.LONE_WORKER
                "10" -> DashboardElement.ROUTES
                "11" -> DashboardElement.MANUAL_POSITION
                else -> null
            }
        }
    }
}
