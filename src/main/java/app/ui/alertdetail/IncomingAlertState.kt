package app.ui.alertdetail

import androidx.compose.runtime.Stable
import app.alert3.Alert

/**
 * The alert shown by the detail composables, marked stable so the cards drawn from it recompose
 * only when a new holder is passed.
 */
@Stable
class IncomingAlertState(val alert: Alert)
