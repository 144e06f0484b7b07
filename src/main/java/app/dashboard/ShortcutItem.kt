/*
 * Pairs a View with a string id to satisfy Identifiable.
 */
package app.dashboard

import android.view.View

class ShortcutItem(
    val shortcutView: View,
    override val id: String
) : Identifiable<String>
