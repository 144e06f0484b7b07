/*
 * Shows two icon buttons, for the camera and for picking a file, centered in a full-width column
 * on a surface tinted with the black_36 color. Each click passes one RouteListContent value to
 * onActionClick. The composable keeps no state of its own, so the caller decides what each choice
 * leads to.
 */
package alert.ui

import ch.welvemex.novaalert.R
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

@Composable
fun AttachmentActions(onActionClick: (RouteListContent) -> Unit) {

    Surface(
        color = colorResource(id = R.color.black_36)
    ) {

        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            actionIconButton(
                modifier = Modifier.padding(dimensionResource(id = R.dimen.action_button_size_large)),
                contentDescription = stringResource(id = R.string.take_photo),
                painter = painterResource(id = R.drawable.ic_photo_camera_24)
            ) {
                onActionClick(RouteListContent.Camera)
            }


            actionIconButton(
                modifier = Modifier.padding(dimensionResource(id = R.dimen.action_button_size_large)),
                contentDescription = stringResource(id = R.string.select_file),
                painter = painterResource(id = R.drawable.description_24)
            ) {
                onActionClick(RouteListContent.File)
            }

        }

    }
}
