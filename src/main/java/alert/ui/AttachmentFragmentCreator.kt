/*
 * Builds an AlertAttachmentFragment from the attachments, coordinates and address given at
 * construction, converting the attachments with AttachmentListFactory, then stores it in
 * fragmentState and passes it with the container id to the manager's b call.
 */
package alert.ui

import Y.r0_2
import androidx.fragment.app.P_2
import androidx.fragment.app.o_2
import ch.welvemex.novaalert.ui.AlertAttachmentFragment
import v7.AttachmentListFactory

class AttachmentFragmentCreator(
    private val attachments: List<*>,
    private val latitude: Double,
    private val longitude: Double,
    private val address: String,
    private val onCreated: (AlertAttachmentFragment) -> Unit,
    private val fragmentState: r0_2<o_2?>,
) {

    fun replaceAttachmentFragment(
        fragmentManager: P_2,
        containerId: Int,
    ) {
        val fragment = AlertAttachmentFragment.newInstance(
            AttachmentListFactory.toAttachmentList(attachments),
            latitude,
            longitude,
            address,
        )
        // The callback receives the fragment before it is stored in fragmentState or handed to the
        // manager.
        onCreated(fragment)
        fragmentState.value = fragment
        fragmentManager.b(containerId, fragmentState.value as AlertAttachmentFragment)
    }
}
