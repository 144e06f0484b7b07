package ui.continuingalert

import androidx.compose.runtime.Immutable
import app.alert3.AlarmSettings

/**
 * One action a continuing alert offers (an entry of Alarm.possibleActions), as the detail screen's
 * action cards show it.
 */
@Immutable
class AlertActionItem(val entity: AlarmSettings)
