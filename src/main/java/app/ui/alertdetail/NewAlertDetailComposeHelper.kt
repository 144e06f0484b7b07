/*
 * Builds the Compose pieces of an alert detail screen, plus a factory for a sample Alert filled
 * with random values. NewAlertDetailUi wraps the alert in IncomingAlertState and turns its
 * attachments into AttachmentHolder entries. It then hands these, with the config and callbacks,
 * to AlertDetailBody inside a Scaffold whose top bar collapses as the content scrolls. The status
 * card, report card, bottom sheet and response buttons change no alert state themselves; they
 * report choices through the callbacks they are given. The isSlide flag switches the response
 * controls between slide-to-act views hosted through AndroidView and ordinary Compose cards or
 * buttons.
 */
package app.ui.alertdetail

import android.graphics.Color
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ch.welvemex.novaalert.MobileClientApplication
import ch.welvemex.novaalert.R
import com.ncorti.slidetoact.SlideToActView
import alert.ui.AttachmentHolder
import alert.ui.continuingAlertAction
import alert.ui.fragmentContainer
import app.screens.AlertReportFragment
import alert.ui.topAlertBar
import app.alert2.ResourceTextFormatter
import app.alert3.Alarm
import app.alert3.Alert
import app.alert3.StatusCode
import app.config.AppConfig
import ui.history.detail.StableFragmentManager
import connection.StringResources
import kotlinx.collections.immutable.toImmutableList
import app.diagnostics.Timing2
import java.util.UUID

/**
 * Empty message or subject strings fall back to fixed sample text. A null time falls back to now
 * minus a random 5 to 12 whole hours; for example, a roll of 7 gives now minus 25,200,000 ms.
 */
fun createTestAlert(message: String = "", subject: String = "", alarm: Alarm? = null, time: Long? = null): Alert {
    // Packs a random opaque ARGB int, masks it to its low 24 bits and formats it as six uppercase
    // hex digits with no leading '#'. For example, red 255, green 0 and blue 16 give 0xFFFF0010,
    // which masks to 0xFF0010 and prints as "FF0010".
    val color = String.format(
        "%06X",
        Color.argb(
            255,
            (0..255).random(),
            (0..255).random(),
            (0..255).random()
        ) and 0xFFFFFF
    )
    // Each call draws two new random UUID strings and a new int in the inclusive range 1..88, so
    // two calls with the same arguments still produce different alerts.
    val alert = Alert(
        UUID.randomUUID().toString(),
        1,
        message.ifEmpty { "Alarm test 015100000001  test 0500000002 asbd [sip:12345]" },
        time ?: (Timing2.currentTimeMillis() - (5..12).random() * 3600000),
        subject.ifEmpty { "Long alert title with second line" },
        "1234",
        Alert.PinMode.NEVER,
        30,
        Alert.NotificationType.ALARM,
        (1..88).random(),
        false,
        "Musterstadt Gebäude A02 Patientenrufsystem",
        color,
        UUID.randomUUID().toString(),
        ArrayList<Any>(),
        true,
        true,
        "",
        ArrayList<Any>()
    )
    // The alarm, when passed, becomes the alert's continuing alert; timeoutAfter and the push
    // mark below are applied whether or not an alarm was passed.
    if (alarm != null) {
        alert.extContinuingAlert = alarm
    }
    // Set 500,000 ms (about 8.3 minutes) after the moment this line runs, not after the possibly
    // older time given above.
    alert.timeoutAfter = Timing2.currentTimeMillis() + 500000
    alert.markFromPushNotification()

    return alert
}


/**
 * Shows one row with an icon and a status text. TIMEOUT, ACCEPTED and REJECTED each have their own
 * icon, and every other code, NOT_REQUIRED included, uses the generic info icon.
 */
@Composable
fun AlertStatus(state: StatusCode, respondedBy: List<String>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // previews have no application instance, so format with the local resources there
        val formatter: StringResources = if (LocalInspectionMode.current)
            ResourceTextFormatter(LocalContext.current.resources)
        else
            MobileClientApplication.getInstance().messages
        val icon = when (state) {
            StatusCode.TIMEOUT -> painterResource(R.drawable.ic_alert_info_timeout)
            StatusCode.ACCEPTED -> painterResource(R.drawable.ic_alert_info_ok)
            StatusCode.REJECTED -> painterResource(R.drawable.outline_cancel_presentation_24)
            else -> painterResource(R.drawable.ic_alert_info)
        }
        // Declared as var because the responder list may be appended below. For example, ACCEPTED
        // with two responders gives alarm label, space, accepted label, space, then the list
        // formatted by the chosen StringResources.
        var text = when (state) {
            StatusCode.TIMEOUT -> stringResource(R.string.alertinfo_timeout)
            StatusCode.ACCEPTED -> stringResource(R.string.alertinfo_alarm) + " " + stringResource(R.string.alertinfo_accepted)
            StatusCode.REJECTED -> stringResource(R.string.alertinfo_alarm) + " " + stringResource(R.string.alertinfo_rejected)
            StatusCode.NOT_REQUIRED -> stringResource(R.string.alert_silent_hideAlarm)
            else -> stringResource(R.string.alertinfo_alarm) + " " + stringResource(R.string.alertstate_noreactions)
        }
        if (respondedBy.isNotEmpty()) {
            val responders = formatter.formatList(respondedBy)
            text = text + " " + responders
        }
        // No content description, so screen readers skip the icon and the status is carried by the
        // text next to it.
        Image(
            painter = icon,
            contentDescription = null
        )
        Box(
            modifier = Modifier.padding(
                start = dimensionResource(R.dimen.small_padding)
            )
        ) {
            Text(
                text = text,
                modifier = Modifier.align(Alignment.CenterStart)
            )
        }
    }
}


/**
 * Emits nothing unless the alert has a continuing alert or a status worth showing. When both
 * apply, the status row comes first and the continuing-alert action sits below it.
 */
@Composable
fun AlertStatusCard(stableAlert: IncomingAlertState) {
    val alert = stableAlert.alert
    // Because && binds tighter than ||, this is true either for a response-required alert that
    // timed out or has other responders, or for any alert in NOT_REQUIRED, whatever its
    // isResponseRequired value.
    val hasState = alert.isResponseRequired && (alert.responseState == StatusCode.TIMEOUT || alert.hasAlsoRespondedBy()) ||
            alert.responseState == StatusCode.NOT_REQUIRED
    if (alert.hasExtContinuingAlert() || hasState) {
        Card(
            colors = CardDefaults.cardColors(colorResource(R.color.card_info_background)),
            modifier = Modifier
                .padding(
                    dimensionResource(R.dimen.default_padding),
                    dimensionResource(R.dimen.small_padding),
                    dimensionResource(R.dimen.default_padding),
                    dimensionResource(R.dimen.default_padding)
                )
                .fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(
                    dimensionResource(R.dimen.default_padding)
                )
            ) {
                if (hasState) {
                    // filterIsInstance keeps only the String entries of alsoRespondedBy and drops
                    // any other element types before formatting.
                    AlertStatus(alert.responseState, alert.alsoRespondedBy.filterIsInstance<String>())
                }

                if (alert.hasExtContinuingAlert()) {
                    // Top padding is added only when the status row is shown above, so a card
                    // holding just the action has no extra gap at its top.
                    continuingAlertAction(
                        Modifier.padding(top = (if (hasState) dimensionResource(R.dimen.default_padding) else 0.dp)),
                        alert.extContinuingAlert.alarmAction
                    )
                }
            }
        }
    }
}

/**
 * Shows each string in list as a chip. Tapping a chip calls onDismiss with that item, while
 * swiping the sheet away or tapping outside it calls onDismiss(null). Nothing here hides the
 * sheet, so it stays until the caller stops composing it. isAccaptedResponse picks both the
 * heading text and the chip icon. An empty list shows only the heading.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun BottomSheet(list: List<String>,
                isAccaptedResponse: Boolean,
                onDismiss: (String?) -> Unit) {
    val sheetState = rememberModalBottomSheetState()

    ModalBottomSheet(
        onDismissRequest = { onDismiss(null) },
        sheetState = sheetState,
        containerColor = colorResource(R.color.content_background),
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        Column(modifier = Modifier.padding(bottom = 25.dp)) {
            Text(
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.default_padding), dimensionResource(R.dimen.small_padding)),
                text = if (isAccaptedResponse)
                    stringResource(R.string.action_slide_positive_action)
                else
                    stringResource(R.string.action_slide_negative_action),
                fontSize = 12.sp,
                color = colorResource(R.color.text_form_legend),
            )
            // FlowRow moves chips that do not fit onto further lines instead of clipping them.
            FlowRow(modifier = Modifier.fillMaxWidth()) {
                for (item in list) {
                    SuggestionChip(
                        onClick = { onDismiss(item) },
                        label = { Text(item) },
                        icon = {
                            Image(
                                painter = painterResource(
                                    if (isAccaptedResponse) R.drawable.ic_alert_info_ok
                                    else R.drawable.outline_cancel_presentation_24
                                ),
                                contentDescription = null
                            )
                        }
                    )
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun NewAlertDetailUi(
    alert: Alert,
    config: AppConfig,
    isInteractive: Boolean,
    processId: String,
    fragmentManager: FragmentManager?,
    responseButtonType: ResponseButtonType,
    isSlide: Boolean,
    events: AlertEvents
) {
    // remember has no keys here, so the text settings are read from config on first composition
    // only. A later recomposition with a different config keeps the first values.
    val textSettings = remember { AlertTextSettings(config.isFormattedAlertMessage, config.alarmTextSize, config.canGetIncomingReports()) }
    // The same behavior goes to the Scaffold's nestedScroll and to topAlertBar, so scrolling the
    // body collapses the bar until it leaves the screen.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())
    // Also kept from the first composition, like the attachments below, while stableAlert and
    // holder are rebuilt on every recomposition.
    val date = remember { alert.date }
    val stableAlert = IncomingAlertState(alert)
    // Stays null when no FragmentManager is given and is passed to AlertDetailBody as it is.
    val holder = if (fragmentManager == null) null else StableFragmentManager(fragmentManager)
    val list = ArrayList<AttachmentHolder>()
    // The list is rebuilt on every recomposition, but only the first build is kept by the remember
    // below.
    for (attachment in alert.attachments) {
        // Every attachment must be non-null and of the domain Attachment type. A null entry throws
        // NullPointerException, and any other type throws ClassCastException.
        list.add(AttachmentHolder(attachment!! as ch.welvemex.mobile.domain.Attachment))
    }
    val attachments = remember { list.toImmutableList() }
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            topAlertBar(
                alert,
                config,
                scrollBehavior,
                date
            )
        }
    ) { padding ->
        // disable the overscroll effect for the detail content
        CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
            // The Scaffold's inner padding is passed on so the body is laid out below the top bar.
            AlertDetailBody(padding, responseButtonType, isSlide, alert, stableAlert, isInteractive, attachments, processId, holder, textSettings, config, events)
        }
    }
}


/**
 * Shows a reply label above a card that hosts an AlertReportFragment for groupAlarmID, created
 * inside fragmentContainer's transaction callback.
 */
@Composable
fun ReportCard(groupAlarmID: String, stableFragmentManager: StableFragmentManager, onFragmentCreated: (String, Fragment) -> Unit) {
    // mergeDescendants makes accessibility services treat the label and the hosted content as a
    // single node.
    Column(
        modifier = Modifier.semantics(mergeDescendants = true) {},
    ) {
        Text(
            text = stringResource(R.string.response_reply),
            fontSize = 12.sp,
            modifier = Modifier
                .padding(
                    dimensionResource(R.dimen.default_padding),
                    dimensionResource(R.dimen.small_padding)
                ),
            color = colorResource(R.color.text_form_legend)
        )
        Card(
            colors = CardDefaults.cardColors(colorResource(R.color.card_info_background)),
            modifier = Modifier
                .padding(dimensionResource(R.dimen.default_padding))
                .fillMaxWidth()) {
            fragmentContainer(
                Modifier
                    .fillMaxWidth()
                    .padding(dimensionResource(R.dimen.default_padding)),
                stableFragmentManager
            ) { transaction, containerId ->
                val fragment = AlertReportFragment.newInstance(groupAlarmID)
                // The caller receives the group id and the new fragment before the fragment is
                // added to the transaction under containerId.
                onFragmentCreated(groupAlarmID, fragment)
                transaction.add(containerId, fragment)
            }
        }
    }
}

/**
 * onClick receives the positive flag. The slide variant is laid out with its own full-width padded
 * modifier, so the modifier parameter only affects the card variant.
 */
@Composable
fun ResponseButton(modifier: Modifier = Modifier, positive: Boolean,
                   isSlide: Boolean, onClick: (Boolean) -> Unit) {

    if (isSlide) {
        // Text, colors and listener are set only in factory, with no update block, so they take
        // the values of positive and onClick that were current when the view was created.
        AndroidView(
            factory = {
                SlideToActView(it).apply {
                    text = context.getString(if (positive) R.string.action_slide_positive_action
                    else R.string.action_slide_negative_action)
                    // The negative slider is reversed and drawn in orange, while the positive one
                    // slides the default way and is drawn in teal.
                    isReversed = !positive
                    textColor = context.getColor(R.color.white)
                    outerColor = context.getColor(if (positive) R.color.teal_600 else R.color.orange_a700)

                    onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
                        override fun onSlideComplete(view: SlideToActView) {
                            onClick(positive)
                        }
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.default_padding))
        )
    } else {
        // The whole card is clickable, and its icon is the same ok or cancel image used elsewhere
        // for accepted and rejected.
        Card(
            colors = CardDefaults.cardColors(colorResource(R.color.DefaultCardBackground)),
            onClick = { onClick(positive) },
            modifier = modifier
        ) {
            Box(
                modifier = Modifier.fillMaxWidth(),
            ) {
                Image(
                    painter = painterResource(if (positive) R.drawable.ic_alert_info_ok else R.drawable.outline_cancel_presentation_24),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(dimensionResource(R.dimen.response_button_icon_size))
                        .padding(dimensionResource(R.dimen.small_padding))
                )
            }
        }
    }
}

/**
 * Maps responseButtonType to controls and ResponseAction values. Ok and Close give a single
 * control that sends Ok or Close, Positive gives one positive button, and PositiveAndNegative
 * gives both. Any other type shows only the top divider on the background.
 */
@Composable
fun ResponseButtons(modifier: Modifier = Modifier,
                    responseButtonType: ResponseButtonType,
                    isSlide: Boolean,
                    onClick: (ResponseAction) -> Unit) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(colorResource(R.color.DefaultCardBackground)),
    ) {
        // emits a negative and a positive button into the surrounding row or column
        @Composable
        fun ButtonContent(modifier: Modifier = Modifier) {
            // The negative button is emitted first, so it lands on the left in a Row and on top in
            // a Column.
            ResponseButton(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(dimensionResource(R.dimen.default_padding)),
                positive = false,
                isSlide = isSlide,
                onClick = { onClick(ResponseAction.Negative) }
            )
            ResponseButton(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(dimensionResource(R.dimen.default_padding)),
                positive = true,
                isSlide = isSlide,
                onClick = { onClick(ResponseAction.Positive) }
            )
        }

        // Aligned to the top edge of the Box so it separates the buttons from the content above
        // them.
        HorizontalDivider(
            modifier = Modifier.align(Alignment.TopStart),
            thickness = 1.dp,
            color = colorResource(R.color.divider)
        )
        when (responseButtonType) {
            // Close maps to the close label and ResponseAction.Close, and Ok maps to the ok label
            // and ResponseAction.Ok; the slide and plain variants make the same choice.
            ResponseButtonType.Ok, ResponseButtonType.Close -> {
                if (isSlide) {
                    AndroidView(
                        factory = {
                            SlideToActView(it).apply {
                                text = context.getString(if (responseButtonType == ResponseButtonType.Close) R.string.label_close else R.string.action_ok)
                                onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
                                    override fun onSlideComplete(view: SlideToActView) {
                                        onClick(if (responseButtonType == ResponseButtonType.Ok) ResponseAction.Ok else ResponseAction.Close)
                                    }
                                }
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(dimensionResource(R.dimen.default_padding))
                    )
                } else {
                    Button(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(dimensionResource(R.dimen.default_padding)),
                        colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.default_background)),
                        onClick = { onClick(if (responseButtonType == ResponseButtonType.Ok) ResponseAction.Ok else ResponseAction.Close) }
                    ) {
                        Text(
                            stringResource(if (responseButtonType == ResponseButtonType.Close) R.string.label_close else R.string.action_ok),
                        )
                    }
                }

            }

            ResponseButtonType.Positive -> {
                ResponseButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(dimensionResource(R.dimen.default_padding)),
                    positive = true,
                    isSlide = isSlide,
                    onClick = { onClick(ResponseAction.Positive) }
                )
            }

            ResponseButtonType.PositiveAndNegative -> {
                // Sliders are stacked in a Column because each one fills the full width.
                if (isSlide) {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        ButtonContent()
                    }
                } else {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) is the base modifier that ButtonContent extends with
                        // fillMaxWidth and padding, so the two cards split the row width equally.
                        ButtonContent(Modifier.weight(1f))
                    }
                }
            }
            else -> {}
        }
    }
}
