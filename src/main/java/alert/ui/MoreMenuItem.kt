package alert.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.dashboard.DashboardElement
import app.dashboard.DashboardUi

/**
 * One cell of the more menu: the dashboard element whose view id is menuId, with its icon and
 * title (the active variants where it has them) and its count as badge. An id of no element draws
 * nothing.
 */
@Composable
fun moreMenuItem(
    menuId: Int,
    isActive: Boolean,
    count: Int,
    onClick: () -> Unit
) {
    val element = DashboardElement.values().firstOrNull { DashboardUi.getViewId(it) == menuId } ?: return
    actionIconButton(
        title = stringResource(DashboardUi.getTitleRes(element, isActive)),
        painter = painterResource(DashboardUi.getIconRes(element, isActive)),
        badgeCount = count,
        onClick = onClick
    )
}
