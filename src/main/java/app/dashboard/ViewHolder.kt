/*
 * Holds a single Android View and adds no behavior.
 */
package app.dashboard

import android.view.View

class ViewHolder(
    val view: View,
)
