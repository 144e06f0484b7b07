/*
 * Holds three fixed composable lambdas with a RowScope receiver, each drawing one drawable
 * resource stretched to fill the space it is given. The receiver type lets any of them be passed
 * as the content slot of a row-based composable such as a Material button.
 */
package app.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

/**
 * Button contents for the alert attachment fragment
 */
object AlertAttachmentComposables {
    /**
     * Drawn with Image, so the drawable keeps its own colours.
     */
    val attachmentLambda1: @Composable RowScope.() -> Unit =
        {
            Image(
                painter = painterResource(2131231031),
                contentDescription = "",
                modifier = Modifier.fillMaxSize()
            )
        }
    /**
     * Same shape as the first lambda; only the drawable resource differs.
     */
    val attachmentLambda2: @Composable RowScope.() -> Unit =
        {
            Image(
                painter = painterResource(2131231079),
                contentDescription = "",
                modifier = Modifier.fillMaxSize()
            )
        }
    /**
     * Uses Icon instead of Image, so the drawable is tinted with the current content colour rather
     * than keeping its own colours.
     */
    val attachmentLambda3: @Composable RowScope.() -> Unit =
        {
            Icon(
                painter = painterResource(2131231161),
                contentDescription = "",
                modifier = Modifier.fillMaxSize()
            )
        }
}
