/*
 * Shows the alert history as a swipeable Compose pager, with one HistoryDetailUi page per item.
 * onCreateView reads an alert id and a self-triggered flag from the arguments and returns an empty
 * ComposeView. onResume builds a HistoryDetailController from those two values, and onPause drops
 * it again. The controller calls back through the ItemListView methods: showItemsAt fills the
 * pager and showEmptyList leaves the screen. While pages are shown, the current page's values
 * replace the stored id and flag, and the child fragments the pages create are recorded so that
 * onDestroyView can remove them.
 */
package ch.welvemex.novaalert.ui.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import ch.welvemex.androidbase.controller.BackgroundServiceController
import ch.welvemex.androidbase.controller.HistoryDetailController
import ch.welvemex.novaalert.ui.BaseActivity
import ch.welvemex.novaalert.ui.BaseFragment
import ui.history.detail.HistoryDetailUi
import ui.history.detail.HistoryFragmentType
import app.diagnostics.UITrack
import app.alert3.HistoryItem
import app.ui.AppScaffold
import app.alarm.ItemListView

class HistoryDetailFragment : BaseFragment(), ItemListView {
    private var alertGuid: String? = null
    private var selfTriggered = false
    private var composeView: ComposeView? = null
    /**
     * Set only between onResume and onPause; while it is null, showItemsAt does nothing and taps
     * on phone numbers are dropped.
     */
    private var controller: HistoryDetailController? = null

    // child fragments created by the detail screen, removed again in onDestroyView
    private var attachmentFragment: Fragment? = null
    private var triggerStateFragment: Fragment? = null
    private var reportFragment: Fragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The id may be absent and stay null, and the flag defaults to false when it is missing.
        alertGuid = requireArguments().getString("ch.welvemex.alert-guid", null)
        selfTriggered = requireArguments().getBoolean("ch.welvemex.alert-self-triggered")
        composeView = ComposeView(requireContext())
        return composeView!!
    }

    /**
     * Removes the child fragments that the detail screen recorded through addFragment, so they are
     * not left behind without a view. The child fragments are stopped by now, so the removal may
     * not wait for a saved state.
     */
    override fun onDestroyView() {
        attachmentFragment?.let {
            childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        reportFragment?.let {
            childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        triggerStateFragment?.let {
            childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        controller = null
    }

    override fun onResume() {
        controller = createController(
            HistoryDetailController::class.java,
            ItemListView::class.java,
            this,
            *arrayOf(alertGuid, selfTriggered)
        ) as HistoryDetailController
        super.onResume()
    }

    /**
     * Valid only while resumed: when the field is null, the cast to the non-null type throws.
     */
    override fun getServiceController(): BackgroundServiceController {
        return controller as HistoryDetailController
    }

    override fun showEmptyList() {
        // When the controller reports nothing left to show, the screen goes back, but only if the
        // fragment can still interact.
        if (canInteract()) {
            navigateBack()
        }
    }

    override fun showItemsAt(events: MutableList<Any?>?, index: Int) {
        // A null list ends the call without changing the content already on screen.
        val items = events as List<HistoryItem>?
        if (items == null) {
            return
        }
        if (controller == null) {
            return
        }
        composeView?.setContent {
            controller?.let { ctrl ->
                AppScaffold {
                    // The page count comes from the controller's alert count, while each page
                    // reads items by index. The pager opens at index, so an index of 3 shows
                    // items[3] first.
                    val pagerState = rememberPagerState(initialPage = index) { ctrl.getAlertCount() }
                    HorizontalPager(state = pagerState) {
                        val alert = items[it]
                        // The title and stored fields follow the settled page, not the page being
                        // composed. While swiping from page 2, the neighbour page 3 is composed,
                        // yet the title stays that of items[2].
                        val currentAlert = items[pagerState.currentPage]
                        showHistoryItem(currentAlert)
                        // These fields are passed to the controller when it is recreated in
                        // onResume, so they hold the values from the current page.
                        alertGuid = currentAlert.getItemId()
                        selfTriggered = currentAlert.isSelfTriggered
                        // Media is shown only for items the controller says can be acknowledged.
                        val canAcknowledge = ctrl.canAcknowledge(alert)
                        HistoryDetailUi(
                            history = alert,
                            config = appConfig,
                            showMedia = canAcknowledge,
                            processId = alert.getItemId() as String,
                            fragmentManager = childFragmentManager,
                            onPhoneNumberClick = { p ->
                                UITrack.logUserAction("HistoryDetail.callButton(${p.type} ${p.number})")
                                if (canInteract()) {
                                    // Reads the field rather than ctrl, so a tap after onPause
                                    // reaches no controller.
                                    controller?.performAction(p)
                                }
                            },
                            onChatClicked = {
                                UITrack.logUserAction("HistoryDetail.chatButton")
                                if (!alert.isSelfTriggered) {
                                    // Self-triggered items open no chat. Otherwise the chat gets
                                    // the continuing id for a continuing alert and the answered
                                    // alert's text for any other alert.
                                    val text = if (alert.isContinuing) {
                                        alert.continuingId
                                    } else {
                                        alert.answered.alert.text
                                    }
                                    navigateWithArguments(
                                        ActionToChatDirections.actionToChatDetail()
                                            .setChatId(-1)
                                            .setAlertId(text)

                                    )
                                }
                            },
                           onFragmentCreated =  { type, fragment ->
                                when (type) {
                                    // Each type keeps only its latest fragment, so a later page
                                    // that creates the same type replaces the reference, and only
                                    // that last fragment is removed in onDestroyView.
                                    HistoryFragmentType.AlertAttachment -> attachmentFragment = fragment
                                    HistoryFragmentType.TriggerState -> triggerStateFragment = fragment
                                    HistoryFragmentType.AlertReport -> reportFragment = fragment
                                }

                            }
                        )
                    }//HorizontalPager
                }//AppScaffold
            }//let controller
        }
    }

    /**
     * Sets the toolbar title only when the host is a BaseActivity. Self-triggered items get the
     * report title and all others get the alert details title.
     */
    private fun showHistoryItem(item: HistoryItem) {
        if (activity is BaseActivity) {
            val title = if (item.isSelfTriggered) {
                stringResources.getReportTitle()
            } else {
                stringResources.getAlertDetailsTitle()
            }
            (activity as BaseActivity).setToolbarTitle(title)
        }
    }
}
