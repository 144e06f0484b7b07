package app.dashboard

/**
 * Click on a navigation tile of the dashboard.
 */
fun interface NavigationItemEvents {
    fun onItemClick(item: DashboardElement)
}
