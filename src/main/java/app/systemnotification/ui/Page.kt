package app.systemnotification.ui

import app.alert3.AlertNotice

/**
 * Data class representing a page in the system notification view.
 *
 * @property title The display title for this page
 * @property list The list of notifications to display on this page
 * @property isHistory Whether this page shows history (true) or active (false) notifications
 */
data class Page(
    val title: String,
    val list: List<AlertNotice>,
    val isHistory: Boolean
)
