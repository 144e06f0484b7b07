package app.dashboard

/**
 * The navigation tiles of the dashboard. The menu ids of the settings are mapped to these by
 * DashboardUi.fromMenuId (see ch.welvemex.mobile.controller.MenuItems).
 */
enum class DashboardElement {
    NEW_ALERTS,
    CONTINUING_ALERTS,
    TRIGGERABLE_ALERTS,
    HISTORY,
    MACROS,
    CHAT,
    PTT,
    LOCALIZATION,
    LONE_WORKER,
    ROUTES,
    MANUAL_POSITION
}
