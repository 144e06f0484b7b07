/*
 * Shows an alert's attachments in a Compose attachment viewer and routes taps, page changes and
 * reload requests back through a controller. A companion factory fills the fragment either with a
 * server GUID alone or with attachments, coordinates and GUID. On each resume, onResume builds a
 * controller from whichever data is present. The controller calls showMedia with view models,
 * which are stored and rendered. The controller is dropped on pause and rebuilt on resume, so a
 * reload tap made while paused does nothing.
 */
package ch.welvemex.novaalert.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import alert.ui.AttachmentOpener
import app.alarm.AlarmAttachmentViewModel
import app.alarm.MediaView
import alert.ui.AttachmentHolder
import ch.welvemex.mobile.domain.Attachment
import app.diagnostics.LoggerFactory2
import app.diagnostics.StringUtils
import app.diagnostics.Timing2
import app.screens.AttachmentViewer
import app.ui.AppScaffold
import ch.welvemex.androidbase.controller.AlertAttachmentsController
import ch.welvemex.androidbase.controller.BackgroundServiceController

class AlertAttachmentFragment : BaseFragment(), MediaView {
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Set only in setAlertData, and true only when both coordinates are nonzero.
     */
    private var hasLocation = false
    private var serverGuid: String? = null
    /**
     * Time of the last accepted open tap, used to drop open taps that come less than 1000 ms
     * later.
     */
    private var lastClickTime: Long = 0
    private var composeView: ComposeView? = null
    private var attachments: List<AlarmAttachmentViewModel>? = null
    private var controller: AlertAttachmentsController? = null
    /**
     * Page handed to the viewer on each render; the page-change callback keeps it in step with the
     * user's swipes.
     */
    private var selectedPage: Int = 0
    /**
     * Non-null only after setAlertData, and it makes onResume prefer the attachment list over the
     * GUID.
     */
    private var pendingAttachments: ArrayList<Attachment>? = null

    override fun getServiceController(): BackgroundServiceController {
        // The cast expects the controller that onResume created.
        return controller as AlertAttachmentsController
    }

    override fun showMedia(items: MutableList<Any?>?) {
        @Suppress("UNCHECKED_CAST")
        val uiAttachments = (items ?: ArrayList<Any?>()) as MutableList<AlarmAttachmentViewModel>
        this.attachments = uiAttachments
        if (uiAttachments.isEmpty()) {
            // With no attachments the whole fragment view is hidden and no content is set.
            requireView().visibility = View.GONE
        } else {
            // in case of multiple attachments, select the last one with a preview
            if (uiAttachments.size > 1) {
                // The loop keeps overwriting the index, so the last previewable item wins: with
                // previews at 0 and 2 of three items, page 2 is chosen. If none has a preview,
                // selectedPage keeps its earlier value.
                for ((i, attachment) in uiAttachments.withIndex()) {
                    if (attachment.isPreviewAvailable) {
                        selectedPage = i
                    }
                }
            }
            updateAttachmentView()
        }
    }

    private fun updateAttachmentView() {
        // Each call replaces the whole composition; before onCreateView composeView is null and
        // nothing is drawn.
        composeView?.setContent {
            AppScaffold {
                AttachmentViewer(
                    attachments ?: ArrayList(),
                    selectedPage,
                    stringResources,
                    { uiAttachment -> //open attachment
                        if (Timing2.currentTimeMillis() - lastClickTime < 1000) {
                            LOG.debug("AlertAttachment: Clicked too frequently")
                            return@AttachmentViewer
                        }
                        // The timestamp moves only for accepted taps: taps at 0, 600 and 1200 ms
                        // open at 0, are dropped at 600 and open at 1200.
                        lastClickTime = Timing2.currentTimeMillis()

                        // The coordinates are passed even when hasLocation is false, in which case
                        // at least one of them is 0.0.
                        AttachmentOpener.openAttachmentFromFragment(
                            uiAttachment,
                            latitude,
                            longitude,
                            this@AlertAttachmentFragment
                        )
                    },
                    { newPage: Int -> //page changed
                        if (newPage != selectedPage) {
                            LOG.debug("AlertAttachment: page changed to $newPage")
                            // Only the field changes; the new page is used the next time
                            // updateAttachmentView builds the content.
                            selectedPage = newPage
                        }
                    },
                    { uiAttachment -> //reload attachment
                        if (!canInteract()) {
                            // The reload is skipped whenever canInteract returns false.
                            return@AttachmentViewer
                        }
                        LOG.debug("AlertAttachment: Attachment reload clicked for attachment: ${uiAttachment.title}")
                        // After onPause the controller is null and this call does nothing.
                        controller?.reload()
                    }

                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val ctx = requireContext()

        // A fresh view is made each time; it stays blank until showMedia sets content.
        composeView = ComposeView(ctx)
        return composeView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // onResume creates a new controller, so none survives a pause.
        controller = null
    }

    override fun onResume() {
        // The attachment list is checked first, then a non-empty GUID; with neither, the screen is
        // left through the back dispatcher.
        if (pendingAttachments != null) {
            controller = createController(
                AlertAttachmentsController::class.java,
                MediaView::class.java,
                this,
                pendingAttachments,
                hasLocation,
                serverGuid
            ) as AlertAttachmentsController
        } else if (!StringUtils.isEmpty(serverGuid)) {
            controller = createController(
                AlertAttachmentsController::class.java,
                MediaView::class.java,
                this,
                serverGuid
            ) as AlertAttachmentsController
        } else {
            LOG.error("AttachmentViewer: Incoming alert is null - this wasn't supposed to happen!")
            // The activity check keeps requireActivity from throwing when the fragment is
            // detached.
            if (activity != null) {
                // we have a bad alarm - dismiss this one
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }

        // The controller already exists when the superclass resume runs.
        super.onResume()
    }

    fun setServerGuid(serverGUID: String?) {
        serverGuid = serverGUID
    }

    fun setAlertData(
        attachments: List<AttachmentHolder>?,
        latitude: Double,
        longitude: Double,
        serverGUID: String?
    ) {
        val attachmentList = ArrayList<Attachment>()
        attachments?.forEach { attachment ->
            attachmentList.add(attachment.attachment)
        } // the controller builds each attachment's AlarmAttachmentViewModel

        pendingAttachments = ArrayList(attachmentList)

        this.latitude = latitude
        this.longitude = longitude
        // Either coordinate being zero counts as no location: 47.0 and 0.0 give false.
        hasLocation = this.latitude != 0.0 && this.longitude != 0.0
        serverGuid = serverGUID
    }

    companion object {
        private val LOG = LoggerFactory2.getLogger(AlertAttachmentFragment::class.java)

        /** Creates a new AlertAttachmentFragment by serverGUID, uses the controller to load the attachments */
        fun newInstanceByGuid(serverGUID: String?): AlertAttachmentFragment? {
            var attachmentFragment: AlertAttachmentFragment? = null

            // A null or empty GUID returns null and reports an exception to Crashlytics.
            if (!StringUtils.isEmpty(serverGUID)) {
                attachmentFragment = AlertAttachmentFragment()
                attachmentFragment.setServerGuid(serverGUID)
            } else {
                LOG.error("AttachmentViewer: Attachment list is null - this wasn't supposed to happen!")
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(Exception("AttachmentViewer: Attachment list is null - this wasn't supposed to happen!"))
            }

            return attachmentFragment
        }

        /** Creates a new AlertAttachmentFragment, uses the supplied list of attachments */
        fun newInstance(
            attachments: List<AttachmentHolder>?,
            latitude: Double,
            longitude: Double,
            serverGUID: String?
        ): AlertAttachmentFragment? {
            var attachmentFragment: AlertAttachmentFragment? = null

            // An empty but non-null list still yields a fragment; the GUID is not checked here.
            if (attachments != null) {
                attachmentFragment = AlertAttachmentFragment()
                attachmentFragment.setAlertData(attachments, latitude, longitude, serverGUID)
            } else {
                LOG.error("AttachmentViewer: Attachment list is null - this wasn't supposed to happen!")
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(Exception("AttachmentViewer: Attachment list is null - this wasn't supposed to happen!"))
            }

            return attachmentFragment
        }
    }
}
