/*
 * Forwards a chosen attachment fragment, which may be null, to the controller tagged as an alert
 * attachment.
 */
package app.ui.alertdetail

import androidx.fragment.app.Fragment
import ui.history.detail.HistoryFragmentType

internal class NotifyAttachmentSelected(
    private val controller: AlertEvents
) : (Fragment?) -> Unit
{
    override fun invoke(attachment: Fragment?)
    {
        controller.onFragmentReady(HistoryFragmentType.AlertAttachment, attachment)
    }
}
