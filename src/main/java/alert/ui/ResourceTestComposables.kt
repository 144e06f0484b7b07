/*
 * Bundles composable lambdas that each render AlertIconPreview on a different background: bare, in
 * a Surface colored from md_grey_100 or the theme surface, or inside AppScaffold.
 */
package alert.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import app.ui.AppScaffold
import ch.welvemex.novaalert.R

object ResourceTestComposables {

    /**
     * The grey is read from a color resource, so it does not come from MaterialTheme's color
     * scheme.
     */
    val resourceLabelLambda: @Composable () -> Unit = {
        Surface(
            color = colorResource(id = R.color.md_grey_100)
        ) {
            AlertIconPreview()
        }
    }

    val resourceTitleLambda: @Composable () -> Unit = {
        AlertIconPreview()
    }

    /**
     * Passes the grey Surface as AppScaffold's trailing lambda, so the preview is drawn by the
     * scaffold.
     */
    val resourceCheckboxLambda: @Composable () -> Unit = {
        AppScaffold() {
            Surface(
                color = colorResource(id = R.color.md_grey_100)
            ) {
                AlertIconPreview()
            }
        }
    }

    val resourceDescriptionLambda: @Composable () -> Unit = {
        AlertIconPreview()
    }

    val resourceSubtitleLambda: @Composable () -> Unit = {
        Surface(
            color = MaterialTheme.colorScheme.surface
        ) {
            AlertIconPreview()
        }
    }
}
