/*
 * Provides a view handler that ignores the view it receives.
 */
package alert.ui

import android.view.View

object NoOpViewClick {
    fun handleView(view: View) {
        // Do nothing
    }
}
