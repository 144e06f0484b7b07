package app.ui.alertdetail

/**
 * The response button the user pressed on the new-alert detail screen.
 */
enum class ResponseAction {
    Positive,
    Negative,
    Ok,
    Close
}
