/*
 * Draws the alert detail content on a surface tinted with the app's white color resource, leaving
 * all layout to NewAlertDetailContent.
 */
package app.ui.alertdetail

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import ch.welvemex.novaalert.R

internal class NewAlertDetailScaffoldContent(
    private val content: NewAlertDetailContent
) {
    @Composable
    fun invoke() {
        Surface(color = colorResource(id = R.color.novatron_bw_white)) {
            content.invoke()
        }
    }
}
