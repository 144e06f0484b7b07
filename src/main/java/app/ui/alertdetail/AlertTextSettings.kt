package app.ui.alertdetail

/**
 * The settings read once when the new-alert detail is first drawn: whether the alert text is
 * shown formatted, its size, and whether incoming reports can be fetched.
 */
data class AlertTextSettings(
    val formattedMessage: Boolean,
    val textSize: Int,
    val incomingReports: Boolean
)
