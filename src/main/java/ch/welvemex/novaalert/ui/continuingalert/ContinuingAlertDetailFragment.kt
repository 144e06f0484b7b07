/*
 * Displays one continuing alert process as a Compose screen and turns its possible actions into
 * triggerable alerts. onCreateView builds the ComposeView and reads the process id from the
 * arguments. onResume creates a controller with that id and this fragment as its ImageView2.
 * showImage then fills the view with the given Alarm only once per view. onPause drops the
 * controller, and onDestroyView removes the attachment child fragment and re-arms the one-time
 * content setup.
 */
package ch.welvemex.novaalert.ui.continuingalert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import app.alarm.ImageView2
import app.diagnostics.UITrack
import ch.welvemex.androidbase.controller.BackgroundServiceController
import ch.welvemex.androidbase.controller.ContinuingAlertDetailController
import ch.welvemex.mobile.domain.TriggerableAlert
import ch.welvemex.novaalert.ui.AlertAttachmentFragment
import ch.welvemex.novaalert.ui.BaseFragment
import ch.welvemex.mobile.com.xml.entities.ContinuingAlarmAction
import ch.welvemex.mobile.controller.CommunicationController
import ui.continuingalert.AlertActionItem
import ui.continuingalert.ContinuingAlertUi
import app.alert3.Alarm
import app.alert3.AlarmSettings
import app.ui.AppScaffold
import kotlinx.collections.immutable.toImmutableList

class ContinuingAlertDetailFragment : BaseFragment(), ImageView2 {
    private var composeView: ComposeView? = null
    private var controller: ContinuingAlertDetailController? = null
    private var attachmentFragment: AlertAttachmentFragment? = null
    /**
     * Stays true from view creation until the first showImage call, and onDestroyView sets it back
     * to true so a recreated view gets content again.
     */
    private var contentPending = true

    private var processId: String? = null

    private fun initView(alarm: Alarm) {
        // If onCreateView has not run yet, the safe call leaves the content unset, while showImage
        // still clears contentPending.
        composeView?.setContent {
            AppScaffold {
                val items = alarm.possibleActions
                    .map { AlertActionItem(it as AlarmSettings) }
                // remember has no keys, so the list built at first composition is kept through
                // recompositions even though items is mapped again each time.
                val attachmentState = remember { items.toImmutableList() }

                // processId is cast to a non-null String, so the fragment arguments must carry the
                // process id key or composing throws.
                ContinuingAlertUi(
                    alert = alarm,
                    actions = attachmentState,
                    config = appConfig,
                    processId = processId as String,
                    fragment = childFragmentManager,
                    onChatClicked = {
                        UITrack.logUserAction("ContinuingAlertDetail.attachmentsButton")

                        if (isOnline()) {
                            // Opens the chat only when isOnline() is true, passing -1 as chat id
                            // and the alarm's process id as alert id.
                            navigateWithArguments(
                                ContinuingAlertDirections.toChatDetail()
                                    .setChatID(-1)
                                    .setAlertID(alarm.processID)
                            )
                        }
                    },
                    onActionClick = { action ->
                        UITrack.logUserAction("ContinuingAlertDetail.actionClick($action, $processId)")
                        val alert = TriggerableAlert(
                            action.alarmID,
                            action.alarmName,
                            action.pin,
                            action.isMayEditMessage,
                            action.alarmImage,
                            action.alarmColor,
                            true,
                            CommunicationController.toMessageTemplateList(action.messageTemplates),
                            false,
                            false
                        ).apply {
                            continuingProcessID = processId
                            // The action enum is mapped by constant name, so valueOf throws
                            // IllegalArgumentException if ContinuingAlarmAction has no constant
                            // with the same name.
                            continuingAlarmAction = ContinuingAlarmAction.valueOf(action.alarmAction.name)
                            continuingAlertTitle = action.title
                            continuingBehaviour = action.alarmBehaviour
                            predefinedMessage = action.predefinedMessage
                            setPrependPredefindedMessage(action.isPrependPredefinedMessage)
                            setRemoveContinuingFromList(action.isRemoveFromContinuingList)
                            // The cast is unchecked, so a map with non-String entries fails only
                            // when those entries are read.
                            @Suppress("UNCHECKED_CAST")
                            additionalInfo = alarm.additionalInfo as Map<String, String>
                        }

                        navigateWithArguments(ContinuingAlertDirections.toTriggerableAlertsDetail(alert).setAlertID(-1))
                    },
                    onAttachmentFragmentCreated = {
                        attachmentFragment = it as? AlertAttachmentFragment
                    },
                )
            }
        }
    }

    override fun getServiceController(): BackgroundServiceController? = controller as ContinuingAlertDetailController

    override fun hide() {
    }

    /**
     * Only the first call after view creation builds the UI; later calls return until
     * onDestroyView resets the flag.
     */
    override fun showImage(alarm: Alarm) {
        if (!contentPending) {
            return
        }

        contentPending = false
        initView(alarm)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        composeView = ComposeView(requireContext())
        processId = requireArguments().getString("ch.welvemex.alert-process-id", null)

        return composeView
    }

    override fun onDestroyView() {
        // Uses commitAllowingStateLoss because onDestroyView can run after the fragment state has
        // been saved, where a plain commit would throw.
        attachmentFragment?.let {
            childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        super.onDestroyView()
        contentPending = true
    }

    override fun onPause() {
        super.onPause()
        // Cleared on every pause, so a new controller is created in each onResume.
        controller = null
    }

    override fun onResume() {

        // The process id goes to createController as a spread vararg argument after the view type
        // and view instance.
        controller = createController(
            ContinuingAlertDetailController::class.java,
            ImageView2::class.java,
            this,
            *arrayOf(processId)
        ) as ContinuingAlertDetailController?

        super.onResume()
    }
}
