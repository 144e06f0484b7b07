/*
 * Builds the appearance screen from three nested lambdas: the scaffold wraps a coloured surface,
 * which in turn wraps the design chooser.
 */
package app.screens

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import app.alert.AlertApplication
import app.ui.AppScaffold

/** Composables for the appearance fragment */
object AppearanceComposables {
    /**
     * Reads the configuration from the application singleton each time this lambda composes, then
     * hands it to DesignChooser.
     */
    val designChooserContent: @Composable () -> Unit = {
        val config = AlertApplication.getInstance().configuration
        DesignChooser(config)
    }

    val surfaceContent: @Composable () -> Unit = {
        Surface(color = colorResource(2131099681), content = designChooserContent)
    }
    val screenContent: @Composable () -> Unit = { AppScaffold(content = surfaceContent) }
}
