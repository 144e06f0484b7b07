package app.dashboard

/**
 * An entry with a stable id, used as the key of the dashboard lists.
 */
interface Identifiable<T> {
    val id: T
}

/**
 * One entry of the dashboard grid: a shortcut, a macro or a navigation tile.
 */
typealias ComposeUiEntry = Identifiable<String>
