/*
 * Lets view-based code put the attachment buttons into a ComposeView, wrapped in AppScaffold.
 */
package alert.ui

import androidx.compose.ui.platform.ComposeView
import app.ui.AppScaffold

abstract class AttachmentPopUpUi {


    companion object {

        fun setAttachmentButtons(composeView: ComposeView, onActionClick: (RouteListContent) -> Unit) {
            // setContent replaces whatever the view was showing before.
            composeView.setContent {
                AppScaffold{
                    AttachmentActions(onActionClick)
                }
            }
        }

    }

}
