/*
 * Composables that build the detail screen for one alert in history. The screen is a scaffold with
 * a collapsing top bar, the alert header and text, a status card, an actions card, an attachments
 * card and a report card. HistoryDetailUi wraps the HistoryItem in StableHistory and hands it to
 * AlertStatusCard, which calls AlertReaction, and to ReportCard. ReportCard hosts a trigger-state
 * fragment and a report fragment through fragmentContainer, and it announces each new fragment
 * through onFragmentCreated with a HistoryFragmentType. Every part branches on isSelfTriggered:
 * self-triggered items read the self-triggered alert, and answered items read getAnswerInfo.
 */
package ui.history.detail

import app.ui.alertdetail.IncomingAlertState

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import ch.welvemex.novaalert.MobileClientApplication
import ch.welvemex.novaalert.R
import ch.welvemex.novaalert.ui.AlertAttachmentFragment

import alert.ui.continuingAlertAction
import alert.ui.attachmentsCard
import alert.ui.alertHeader
import alert.ui.alertText
import alert.ui.additionalAlertActionsCard
import alert.ui.AttachmentHolder
import alert.ui.fragmentContainer
import alert.ui.topAlertBar
import alert.ui.fontDimensionResource

import app.config.AppConfig

import app.alert3.AlertReaction2
import app.alert3.HistoryItem
import app.alert3.Alert
import app.alert3.StatusCode
import app.alert3.TriggerPhase

import kotlinx.collections.immutable.toImmutableList

import connection.StringResources

import app.screens.AlertReportFragment

import app.alert2.ResourceTextFormatter

import app.alert.trigger.TriggerStateView

import ch.welvemex.mobile.com.xml.entities.AlarmAction

/** Shows the reaction of an alert in history. */
@Composable
fun AlertReaction(stableHistoryItem: StableHistory) {
    // The early return makes the composable draw nothing for self-triggered items, even if it is
    // called directly; AlertStatusCard also skips it for them through showAnswer.
    val historyItem = stableHistoryItem.get()
    if (historyItem.isSelfTriggered()) {
        return
    }

    // In inspection mode (previews) list formatting comes from a ResourceTextFormatter over the
    // context's resources, so the preview does not go through
    // MobileClientApplication.getStartedInstance.
    val res: StringResources =
        if (LocalInspectionMode.current) {
            ResourceTextFormatter(LocalContext.current.resources)
        } else {
            MobileClientApplication.getStartedInstance().getMessages()
        }
    val alertReaction2: AlertReaction2? = historyItem.getAnswerDetails()
    // Each known reaction starts with the general prefix string and then a reaction-specific
    // string. For example, ACCEPTED with responders [a, b] and answer code "7" gives "<general>
    // <responder> <a, b as formatted by formatList> (7)".
    val answerRespondedBy =
        when (alertReaction2) {
            AlertReaction2.ACCEPTED -> {
                var text =
                    stringResource(R.string.dadu_history_detail_answer_accepted_general) + " " +
                        stringResource(R.string.dadu_history_detail_answer_accepted_responder)
                // The other responders are joined by formatList; an empty list adds nothing to the
                // text.
                if (historyItem.getAnswerInfo().getAlsoRespondedBy().isNotEmpty()) {
                    text += " " + res.formatList(historyItem.getAnswerInfo().getAlsoRespondedBy() as List<String>)
                }
                // This if is the value of the branch. The code is appended in parentheses only
                // when it is neither null nor empty; otherwise text is returned as built so far.
                if (!historyItem.getAnswerCode().isNullOrEmpty()) {
                    text + " (" + historyItem.getAnswerCode() + ")"
                } else {
                    text
                }
            }

            // REJECTED never lists other responders; it only appends the answer code in
            // parentheses when one exists.
            AlertReaction2.REJECTED -> {
                var text =
                    stringResource(R.string.dadu_history_detail_answer_accepted_general) + " " +
                        stringResource(R.string.dadu_history_detail_answer_rejected)
                if (!historyItem.getAnswerCode().isNullOrEmpty()) {
                    text += " (" + historyItem.getAnswerCode() + ")"
                }
                text
            }

            // A timeout and a noticed reaction give fixed text, with no responder list and no
            // code.
            AlertReaction2.USER_TIMEOUT -> {
                stringResource(R.string.dadu_history_detail_answer_accepted_general) + " " +
                    stringResource(R.string.dadu_history_detail_answer_timeout)
            }

            AlertReaction2.USER_NOTICED -> {
                stringResource(R.string.dadu_history_detail_answer_accepted_general) + " " +
                    stringResource(R.string.dadu_history_detail_answer_accepted_responder)
            }

            // ABORTED uses the aborted wording and appends the other responders the same way as
            // ACCEPTED, but never the answer code.
            AlertReaction2.ABORTED -> {
                var text =
                    stringResource(R.string.dadu_history_detail_answer_accepted_general) + " " +
                        stringResource(R.string.dadu_history_detail_answer_general_aborted)
                if (historyItem.getAnswerInfo().getAlsoRespondedBy().isNotEmpty()) {
                    text += " " + res.formatList(historyItem.getAnswerInfo().getAlsoRespondedBy() as List<String>)
                }
                text
            }

            // Logout, station and automatic endings are worded exactly like ABORTED, including the
            // responder list.
            AlertReaction2.USER_LOGGED_OUT,
            AlertReaction2.STATION,
            AlertReaction2.AUTO -> {
                var text =
                    stringResource(R.string.dadu_history_detail_answer_accepted_general) + " " +
                        stringResource(R.string.dadu_history_detail_answer_general_aborted)
                if (historyItem.getAnswerInfo().getAlsoRespondedBy().isNotEmpty()) {
                    text += " " + res.formatList(historyItem.getAnswerInfo().getAlsoRespondedBy() as List<String>)
                }
                text
            }

            // With no reaction the text is empty, so the clickable box below is not drawn and the
            // row holds at most the icon.
            null -> ""

            else -> ""
        }

    // The icon is optional; a null painter leaves the row with only the text.
    val answerStatusIcon = getAlertItemStateIcon(historyItem.getAnswerState())
    // Tapping the text toggles this flag. Collapsed, the text shows at most two lines and ends in
    // an ellipsis; expanded, the line count is unlimited.
    var expanded by remember { mutableStateOf(false) }

    Row {
        answerStatusIcon?.let { icon ->
            Image(
                painter = icon,
                contentDescription = "",
                modifier = Modifier.size(24.dp),
            )
        }

        if (answerRespondedBy.isNotEmpty()) {
            Box(
                modifier =
                    Modifier
                        .padding(horizontal = dimensionResource(R.dimen.dadu_medium))
                        .clickable { expanded = !expanded },
            ) {
                Text(
                    text = answerRespondedBy,
                    modifier = Modifier.align(Alignment.CenterStart),
                    color = colorResource(R.color.dadu_error_900),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = if (expanded) Int.MAX_VALUE else 2,
                )
            }
        }
    }
}

/** Shows the status card of a history item. */
@Composable
fun AlertStatusCard(stableHistory: StableHistory) {
    // The card reuses the same StableHistory when it calls AlertReaction, so both read the same
    // item.
    val historyItem = stableHistory.get()

    // A reaction exists only for answered alerts, so self-triggered items never show one.
    val showAnswer = !historyItem.isSelfTriggered()
    // A self-triggered item that is not continuing would leave the card empty, so nothing is
    // drawn. A continuing self-triggered item shows only the continuing action.
    if (historyItem.isSelfTriggered() && !historyItem.isContinuing()) {
        return
    }

    Card(
        modifier =
            Modifier
                .padding(
                    start = dimensionResource(R.dimen.dadu_xxlarge),
                    top = dimensionResource(R.dimen.dadu_medium),
                    end = dimensionResource(R.dimen.dadu_xxlarge),
                    bottom = dimensionResource(R.dimen.dadu_xxlarge),
                )
                .fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = colorResource(R.color.dadu_card_background)),
    ) {
        Column(
            modifier = Modifier.padding(dimensionResource(R.dimen.dadu_xxlarge)),
        ) {
            // For answered items the reaction comes first; the continuing action, if any, follows
            // it.
            if (showAnswer) {
                AlertReaction(stableHistory)
            }
            // The continuing action row only appears for continuing items, whichever way they
            // started.
            if (historyItem.isContinuing()) {
                // The top spacing only separates the action from a reaction drawn above it.
                // Without a reaction the action starts at the top of the card.
                val topPadding = if (showAnswer) dimensionResource(R.dimen.dadu_xxlarge) else 0.dp
                // The action is taken from one of two sources. For a self-triggered item, the
                // alert's continuing action is mapped to AlarmAction by its enum name, which must
                // match a constant. For an answered item, it comes from the extended continuing
                // alert. Either result is asserted non-null.
                continuingAlertAction(
                    modifier = Modifier.padding(top = topPadding),
                    action =
                        if (historyItem.isSelfTriggered()) {
                            AlarmAction.valueOf(historyItem.getTriggerableAlert().getContinuingAlarmAction()!!.name)
                        } else {
                            historyItem.getAnswerInfo().getExtContinuingAlert().getAlarmAction()
                        }!!,
                )
            }
        }
    }
}

/**
 * Shows the trigger state and the report of a history item in a card.
 *
 * @param stableHistory The stable history item to display information about.
 * @param stableFragmentManager The fragment manager to use to add fragments to the composable.
 * @param showReport Whether the report is shown without waiting for the alert to be triggered.
 * @param showLocalisation Whether or not to show localisation information on the trigger state view.
 * @param onFragmentCreated A listener to respond to the creation of a fragment.
 */
@Composable
fun ReportCard(
    stableHistory: StableHistory,
    stableFragmentManager: StableFragmentManager,
    showReport: Boolean,
    showLocalisation: Boolean,
    onFragmentCreated: (HistoryFragmentType, Fragment?) -> Unit,
) {
    // The same item drives both fragments. The trigger-state part applies only when the item is
    // self-triggered.
    val historyItem = stableHistory.get()

    Card(
        modifier =
            Modifier
                .padding(dimensionResource(R.dimen.dadu_xxlarge))
                .fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = colorResource(R.color.dadu_card_background)),
    ) {
        Column {
            // Set from the fragment's state listener. Because it is Compose state, the change
            // recomposes the Column and brings in the report container below.
            var triggered by remember { mutableStateOf(false) }

            // Only a self-triggered item gets a live trigger-state view; an answered item goes
            // straight to the report decision.
            if (historyItem.isSelfTriggered()) {
                fragmentContainer(
                    Modifier.fillMaxWidth().padding(10.dp),
                    stableFragmentManager,
                ) { transaction, containerId ->
                    val triggerFragment = TriggerStateView.newInstance(true)
                    // The fragment is configured before onFragmentCreated and the add, so the
                    // listener receives it already set up.
                    triggerFragment.setHasLocalization(showLocalisation)
                    triggerFragment.setAlert(historyItem.getSelfTriggered())
                    onFragmentCreated(HistoryFragmentType.TriggerState, triggerFragment)
                    transaction.add(containerId, triggerFragment)

                    // A successful trigger needs no listener, because the condition below already
                    // shows the report for it.
                    if (!historyItem.getSelfTriggered().isSuccessful()) {
                        val triggerState = historyItem.getSelfTriggered().getTriggerState()
                        // While the trigger is not successful and has not ended in ABORTED or
                        // ACCESS_DENIED, the code waits for TRIGGERED. Those two end phases are
                        // posted straight to the fragment so it shows the final state.
                        if (triggerState != TriggerPhase.ABORTED && triggerState != TriggerPhase.ACCESS_DENIED) {
                            // Show the report as soon as the alert got triggered.
                            triggerFragment.setStateListener { state ->
                                if (state == TriggerPhase.TRIGGERED) {
                                    // Only TRIGGERED flips the flag; other phases reported by the
                                    // fragment leave the report hidden.
                                    triggered = true
                                }
                            }
                        } else {
                            triggerFragment.postState(triggerState)
                        }
                    }
                }
            }
            // The && binds tighter than ||. The report shows when the caller asks for it, when the
            // listener saw TRIGGERED, or when a self-triggered alert already succeeded. For
            // example, a pending self-triggered alert with showReport false gets no report until
            // TRIGGERED arrives.
            if (showReport || triggered ||
                historyItem.isSelfTriggered() && historyItem.getSelfTriggered().isSuccessful()
            ) {
                fragmentContainer(
                    Modifier.fillMaxWidth().padding(dimensionResource(R.dimen.dadu_xxlarge)),
                    stableFragmentManager,
                ) { transaction, containerId ->
                    val fragment = AlertReportFragment.newInstance(historyItem.getKey())
                    onFragmentCreated(HistoryFragmentType.AlertReport, fragment)
                    transaction.add(containerId, fragment)
                }
            }
        }
    }
}

/**
 * Shows the whole history detail screen.
 *
 * @param onFragmentCreated A listener to respond to the creation of a fragment.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun HistoryDetailUi(
    modifier: Modifier = Modifier,
    history: HistoryItem,
    config: AppConfig,
    showMedia: Boolean,
    processId: String,
    fragmentManager: FragmentManager?,
    onPhoneNumberClick: (Alert.PhoneNumber) -> Unit,
    onChatClicked: () -> Unit,
    onFragmentCreated: (HistoryFragmentType, Fragment?) -> Unit,
) {
    // The bar's collapse is driven by the content scroll through the nestedScroll modifier on the
    // Scaffold below.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())
    // The value is remembered without keys, so the date from the first composition is kept across
    // recompositions.
    val date = remember { history.getDateTime() }
    // A self-triggered item has no incoming answer, so the actions card receives null for it.
    val incomingMessage =
        if (history.isSelfTriggered()) {
            null
        } else {
            IncomingAlertState(history.getAnswerInfo())
        }
    // A new wrapper is built on every recomposition from the current history.
    val stableHistory = StableHistory(history)
    // This is null when no FragmentManager is given. The attachments card then receives null, and
    // the report card is skipped.
    val fm = remember { fragmentManager?.let { StableFragmentManager(it) } }

    val attachments = ArrayList<AttachmentHolder>()
    // Attachments come from the self-triggered alert, or from the answer, but only when the answer
    // is editable or has sub-items. In every other case the list stays empty.
    if (history.isSelfTriggered()) {
        history.getSelfTriggered().getAttachments()?.forEach { attachment ->
            attachments.add(AttachmentHolder(attachment!! as ch.welvemex.mobile.domain.Attachment))
        }
    } else if (history.getAnswerInfo().isEditable() ||
        history.getAnswerInfo().hasSubItems()
    ) {
        history.getAnswerInfo().getAttachments()?.forEach { attachment ->
            attachments.add(AttachmentHolder(attachment!! as ch.welvemex.mobile.domain.Attachment))
        }
    }
    // The list is rebuilt on each recomposition, but remember keeps only the immutable copy from
    // the first one.
    val stableAttachments = remember { attachments.toImmutableList() }
    // These callbacks are remembered so they keep one identity across recompositions. They capture
    // the onFragmentCreated passed on first composition.
    val onAttachmentClick =
        remember<(Fragment?) -> Unit> {
            { onFragmentCreated(HistoryFragmentType.AlertAttachment, it) }
        }
    // The first processId is kept for the attachments card across recompositions.
    val currentProcessId = remember { processId }

    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            topAlertBar(history, config, scrollBehavior, date, history.isSelfTriggered())
        },
    ) { contentPadding ->
        CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
            // Overscroll effects are switched off for everything inside by providing null for
            // LocalOverscrollConfiguration.
            Surface(color = colorResource(R.color.dadu_background)) {
                Column(
                    modifier =
                        modifier
                            .padding(contentPadding)
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState()),
                ) {
                    // A null or empty alert text falls back to the placeholder string, so the
                    // non-null assertion on name below always holds.
                    val name =
                        if (!history.getText().isNullOrEmpty()) {
                            history.getText()
                        } else {
                            stringResource(R.string.dadu_history_no_text)
                        }
                    alertHeader(history.getImageId(), history.getColor2(), date, name!!)

                    // A missing formatted text is passed as an empty string.
                    alertText(
                        alarmText = history.getText() ?: "",
                        formattedAlarmText = history.getSource() ?: "",
                        config = config,
                    )

                    // The status card decides on its own whether to draw anything for this item.
                    AlertStatusCard(stableHistory)

                    val onPhoneNumberClicked =
                        remember<(Alert.PhoneNumber) -> Unit> {
                            { onPhoneNumberClick(it) }
                        }
                    // The chat callback is remembered, so the actions card gets a stable lambda.
                    val onChatClick = remember<() -> Unit> { { onChatClicked() } }
                    // The card names a number by its text; the history's own callback takes the
                    // phone number of the incoming alert that has it.
                    additionalAlertActionsCard(incomingMessage, showMedia, true, {}, { number ->
                        history.getAnswerInfo().getPhoneNumbers()
                            ?.filterIsInstance<Alert.PhoneNumber>()
                            ?.firstOrNull { it.getNumber() == number }
                            ?.let(onPhoneNumberClicked)
                    }, onChatClick)

                    // A self-triggered item shows the card only when it has attachments, and
                    // passes zero coordinates.
                    if (history.isSelfTriggered()) {
                        if (!stableAttachments.isEmpty()) {
                            attachmentsCard(
                                stableAttachments,
                                0.0,
                                0.0,
                                currentProcessId,
                                fm,
                                onAttachmentClick,
                            )
                        }
                    } else {
                        // An answered item shows the card in previews, when the answer is editable
                        // (even with no attachments yet), or when attachments exist.
                        val showAttachments =
                            LocalInspectionMode.current ||
                                history.getAnswerInfo().isEditable() ||
                                !stableAttachments.isEmpty()
                        if (showAttachments) {
                            // The answer's coordinates are remembered once and passed to the
                            // attachments card.
                            val latitude = remember { history.getAnswerInfo().getLatitude() }
                            val longitude = remember { history.getAnswerInfo().getLongitude() }
                            attachmentsCard(
                                stableAttachments,
                                latitude,
                                longitude,
                                currentProcessId,
                                fm,
                                onAttachmentClick,
                            )
                        }
                    }

                    // The report heading appears in previews, for self-triggered items, and for
                    // answered items when the config is route capable and the answer is neither
                    // hidden nor silent.
                    if (LocalInspectionMode.current ||
                        history.isSelfTriggered() ||
                        config.isRouteCapable() && !history.getAnswerInfo().isHiddenOrSilent()
                    ) {
                        Text(
                            text = stringResource(R.string.dadu_active_alert_report),
                            fontSize = R.dimen.dadu_text_size_medium.fontDimensionResource(),
                            modifier =
                                Modifier.padding(
                                    horizontal = dimensionResource(R.dimen.dadu_xxlarge),
                                    vertical = dimensionResource(R.dimen.dadu_medium),
                                ),
                            color = colorResource(R.color.dadu_error_900),
                        )
                        // This is true only for answered items that meet the route condition. It
                        // is always false for self-triggered items, so their report waits for a
                        // successful trigger.
                        val showReport =
                            !history.isSelfTriggered() && config.isRouteCapable() && !history.getAnswerInfo().isHiddenOrSilent()
                        // Without a fragment manager only the heading is drawn; no fragments can
                        // be hosted.
                        if (fm != null && (history.isSelfTriggered() || showReport)) {
                            // Localisation is shown only for self-triggered items, when
                            // scan-on-alert is valid and localisation is not ignored for this
                            // alert's id. It is computed once.
                            val showLocalisation =
                                remember {
                                    history.isSelfTriggered() &&
                                        config.isScanOnAlertValid() &&
                                        !config.isLocalizationIgnored(history.getSelfTriggered().getAlert().getId())
                                }
                            val onReportFragmentCreated =
                                remember<(HistoryFragmentType, Fragment?) -> Unit> {
                                    { type, fragment -> onFragmentCreated(type, fragment) }
                                }
                            // The report card receives the remembered fragment callback and the
                            // shared fragment manager wrapper.
                            ReportCard(
                                stableHistory,
                                fm,
                                showReport,
                                showLocalisation,
                                onReportFragmentCreated,
                            )
                        }
                    }
                }
            }
        }
    }
}
