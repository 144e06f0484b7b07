package app.ui.alertdetail

/**
 * Which response buttons the new-alert detail screen shows at its bottom (see ResponseButtons);
 * the fragment picks one from the alert's response state and the app settings.
 */
enum class ResponseButtonType {
    PositiveAndNegative,
    Positive,
    Ok,
    Close
}
