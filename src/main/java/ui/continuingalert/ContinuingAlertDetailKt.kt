/*
 * Builds the Compose detail screen for a continuing alert and the sample data it can be shown
 * with. ContinuingAlertUi lays out a collapsing top bar over a scrollable column: the trigger
 * text, the alert text and the action card come first, then an optional chat button, an optional
 * attachments card and the follow-up action buttons. AlertActions turns each AlertActionItem into
 * an icon button whose label, icon and colours depend on its AlarmAction, and hands the item's
 * AlarmSettings back through onActionClick. createTestAlerts and createTestAlert assemble an Alarm
 * whose settings list covers each handled action kind.
 */
package ui.continuingalert

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.Fragment
import ch.welvemex.mobile.com.xml.entities.AlarmAction
import ch.welvemex.mobile.com.xml.entities.AlarmBehaviour
import ch.welvemex.novaalert.R
import ch.welvemex.novaalert.ui.BaseFragment
import alert.ui.AttachmentHolder
import alert.ui.IconResolver
import alert.ui.actionIconButton
import alert.ui.alertText
import alert.ui.attachmentsCard
import alert.ui.continuingAlertActionCard
import alert.ui.fontDimensionResource
import alert.ui.topAlertBar
import alert.ui.triggeredByText
import app.media.ColorUtils
import ch.welvemex.mobile.domain.Attachment
import ui.history.detail.StableFragmentManager
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import app.alert3.Alarm
import app.alert3.AlarmSettings
import app.config.AppConfig
import app.diagnostics.StringUtils
import app.diagnostics.Timing2
import java.util.ArrayList
import java.util.Date

/**
 * Shows a heading and a card whose FlowRow wraps one button per item, in list order. showAlarmText
 * true suppresses per-action colours; showIcons true keeps the default warning icon for ALERT
 * items instead of resolving one from alarmImage.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AlertActions(
    alertActions: ImmutableList<AlertActionItem>,
    showAlarmText: Boolean,
    showIcons: Boolean,
    onActionClick: (AlarmSettings) -> Unit
) {
    // With an empty list nothing is emitted, not even the heading or the card.
    if (alertActions.isEmpty()) return
    Surface(
        color = colorResource(R.color.background),
        content = {
            Column(
                modifier = Modifier.semantics(mergeDescendants = true) {}
            ) {
                Text(
                    text = stringResource(R.string.continuing_alert_actions),
                    fontSize = R.dimen.SmallMinus.fontDimensionResource(),
                    color = colorResource(R.color.shortcut_icon_tint),
                    modifier = Modifier.padding(
                        horizontal = dimensionResource(R.dimen.dashboard_padding),
                        vertical = dimensionResource(R.dimen.TinyPlus)
                    )
                )
                Card(
                    colors = CardDefaults.cardColors(containerColor = colorResource(R.color.dashboard_card_color)),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(dimensionResource(R.dimen.dashboard_padding)),
                    content = {
                        FlowRow(
                            modifier = Modifier.fillMaxWidth(),
                            content = {
                                for (action in alertActions) {
                                    // The warning icon stays for ALERT items when showIcons is
                                    // true and for any action not listed in the when below.
                                    var icon = R.drawable.ic_baseline_warning_24
                                    // Stays null except for ALERT items that use their own colour;
                                    // it is passed to the button as its tint.
                                    var containerColor: Color? = null
                                    val contentColor: Color?
                                    val label: String
                                    // Each branch must assign label and contentColor, because both
                                    // are vals declared without a value.
                                    when (action.entity.alarmAction) {
                                        AlarmAction.ALERT -> {
                                            // The action's own color is used unless default colors are forced or none is set
                                            val useActionColor =
                                                !showAlarmText && !StringUtils.isEmpty(action.entity.alarmColor)
                                            // For example, with showAlarmText false and alarmColor
                                            // "#FF0000" the container gets the parsed colour; with
                                            // showAlarmText true or an empty colour string it
                                            // stays null.
                                            if (useActionColor) {
                                                containerColor = Color(ColorUtils.parseColor(action.entity.alarmColor))
                                            }
                                            // A dark action colour selects the accent colour
                                            // resource; every other case, including when no action
                                            // colour is used, selects FontContrast.
                                            contentColor = colorResource(
                                                if (useActionColor && ColorUtils.isDark(action.entity.alarmColor)) R.color.chat_record_accent_color else R.color.FontContrast
                                            )
                                            if (!showIcons) {
                                                // The darkness flag is the same test used for the
                                                // content colour, so it is always false when the
                                                // action colour is not used.
                                                icon = IconResolver.getIconResId(
                                                    action.entity.alarmImage,
                                                    useActionColor && ColorUtils.isDark(action.entity.alarmColor)
                                                )
                                            }
                                            label = stringResource(R.string.new_text_alarm)
                                        }

                                        AlarmAction.UPDATE -> {
                                            label = stringResource(R.string.update_text_alarm)
                                            icon = R.drawable.ic_icons8_edit_file_24
                                            contentColor = null
                                        }

                                        AlarmAction.STOP -> {
                                            label = stringResource(R.string.text_alarm_stop)
                                            icon = R.drawable.ic_round_cancel_24
                                            contentColor = null
                                        }

                                        AlarmAction.STOP_AS_FALSE_ALARM -> {
                                            label = stringResource(R.string.stop_false_alarm)
                                            icon = R.drawable.ic_baseline_close_24
                                            contentColor = null
                                        }

                                        else -> {
                                            // Unknown actions get an empty label, so their content
                                            // description is a space followed by the title.
                                            label = ""
                                            contentColor = null
                                        }
                                    }

                                    // The content description joins label and title, for example
                                    // the stop label, a space, then "Stop". The click hands back
                                    // the item's AlarmSettings entity.
                                    actionIconButton(
                                        modifier = Modifier.padding(dimensionResource(R.dimen.dashboard_padding)),
                                        title = action.entity.title,
                                        painter = painterResource(icon),
                                        tint = containerColor,
                                        iconTint = contentColor,
                                        contentDescription = label + " " + action.entity.title,
                                        onClick = { onActionClick(action.entity) }
                                    )
                                }
                            })
                    }
                )
            }
        }
    )
}

@Composable
fun ChatButton(enabled: Boolean, onChatClicked: () -> Unit) {
    // When disabled nothing is emitted; ContinuingAlertUi only calls this with true, after
    // checking the chat conditions itself.
    if (!enabled) return
    Surface(
        color = colorResource(R.color.background),
        content = {
            Card(
                colors = CardDefaults.cardColors(containerColor = colorResource(R.color.dashboard_card_color)),
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.dashboard_padding))
                    .fillMaxWidth(),
                content = {
                    actionIconButton(
                        modifier = Modifier.padding(vertical = dimensionResource(R.dimen.dashboard_padding)),
                        title = stringResource(R.string.open_chat),
                        painter = painterResource(R.drawable.dashboard_chat),
                        onClick = { onChatClicked() }
                    )
                }
            )
        }
    )
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun ContinuingAlertUi(
    alert: Alarm,
    actions: ImmutableList<AlertActionItem>,
    config: AppConfig,
    processId: String,
    fragment: FragmentManager?,
    onChatClicked: () -> Unit,
    onActionClick: (AlarmSettings) -> Unit,
    onAttachmentFragmentCreated: (BaseFragment) -> Unit
) {
    // The exit-until-collapsed behaviour shrinks the top bar as the column scrolls up; it reacts
    // only because the Scaffold's nestedScroll modifier feeds it the scroll events.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())
    val isCollapsed = remember { derivedStateOf { scrollBehavior.state.collapsedFraction == 1f } }

    // remember has no key, so the date from the first composition is kept even if a different
    // alert is passed later.
    val timePastSent = remember { alert.date }
    // The wrapper is built once; it is null when no FragmentManager was supplied.
    val fragmentHelper = remember { fragment?.let { StableFragmentManager(it) } }
    // Every attachment is cast to Attachment, so any other element type throws ClassCastException.
    // The mapping runs on each recomposition, but only the first result is kept below.
    val attachments = alert.attachments.map {
        AttachmentHolder(it as Attachment)
    }
    val attachmentList = remember { attachments.toImmutableList() }
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            topAlertBar(alert, config, scrollBehavior, timePastSent)
        },
        content = { contentPadding ->
            CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
                Surface(
                    color = colorResource(R.color.background),
                    content = {
                        Column(
                            modifier = Modifier
                                .padding(contentPadding)
                                .fillMaxSize()
                                .verticalScroll(rememberScrollState())
                        ) {
                            // A null processId, text or formatted detail is shown as an empty
                            // string.
                            triggeredByText(alert.processId ?: "")

                            alertText(
                                alarmText = alert.text ?: "",
                                formattedAlarmText = alert.formattedDetail ?: "",
                                config = config
                            )

                            continuingAlertActionCard(alert.alarmAction)

                            // Previews always show the optional sections
                            if (LocalInspectionMode.current || alert.isAlarmChatEnabled && config.isChatEnabled()) {
                                ChatButton(true, onChatClicked)
                            }

                            // The attachments card appears for alerts with sub-items or editable
                            // alerts, and always in inspection mode.
                            if (LocalInspectionMode.current || alert.hasSubItems() || alert.isEditable()) {
                                // The callback is remembered so the card receives the same lambda
                                // instance on every recomposition; created fragments that are null
                                // or not BaseFragment are ignored.
                                val onFragmentCreated = remember {
                                    { created: Fragment? -> if (created is BaseFragment) onAttachmentFragmentCreated(created) }
                                }
                                // The process id and coordinates are frozen at first composition,
                                // like the date above.
                                val rememberedProcessId = remember { processId }
                                val latitude = remember { alert.latitude }
                                val longitude = remember { alert.longitude }
                                attachmentsCard(
                                    attachmentList,
                                    latitude,
                                    longitude,
                                    rememberedProcessId,
                                    fragmentHelper,
                                    onFragmentCreated
                                )
                            }

                            // Draws nothing when actions is empty. The two config flags decide
                            // whether ALERT buttons use their own colour and icon.
                            AlertActions(
                                alertActions = actions,
                                showAlarmText = config.isIgnoreAlarmColor(),
                                showIcons = config.isIgnoreAlarmIcon(),
                                onActionClick = onActionClick
                            )
                        }
                    })
            }
        }
    )
}

/**
 * Returns five entries: one each for UPDATE, STOP and STOP_AS_FALSE_ALARM with empty colours, and
 * two ALERT entries. The result is a mutable ArrayList, so callers may add or remove entries.
 */
fun createTestAlerts(): MutableList<AlarmSettings> {
    val entities = ArrayList<AlarmSettings>()

    entities.add(
        AlarmSettings(
            "Update Test mit langem text",
            "",
            false,
            false,
            "",
            "",
            1,
            "Test",
            AlarmAction.UPDATE,
            AlarmBehaviour.NORMAL,
            "",
            -1,
            false
        )
    )
    entities.add(
        AlarmSettings(
            "Stop",
            "",
            false,
            false,
            "",
            "",
            2,
            "Test",
            AlarmAction.STOP,
            AlarmBehaviour.NORMAL,
            "",
            -1,
            false
        )
    )
    entities.add(
        AlarmSettings(
            "Stop as false",
            "",
            false,
            false,
            "",
            "",
            3,
            "Test",
            AlarmAction.STOP_AS_FALSE_ALARM,
            AlarmBehaviour.NORMAL,
            "",
            -1,
            false
        )
    )
    // The ALERT entries carry non-empty colours, so they take the coloured path in AlertActions
    // when colours are not ignored; the two colours can give different darkness results.
    entities.add(
        AlarmSettings(
            "Alarm",
            "",
            false,
            false,
            "",
            "",
            4,
            "Test",
            AlarmAction.ALERT,
            AlarmBehaviour.NORMAL,
            "#FF0000",
            42,
            false
        )
    )
    entities.add(
        AlarmSettings(
            "Alarm 2",
            "",
            false,
            false,
            "",
            "",
            4,
            "Test",
            AlarmAction.ALERT,
            AlarmBehaviour.NORMAL,
            "#FFFFFF",
            42,
            false
        )
    )

    return entities;
}

/**
 * Every call creates a new settings list. Its date lies 1000 to 10000 milliseconds before
 * Timing2's current time, so repeated calls get different timestamps.
 */
fun createTestAlert(
    processId: String = "1234",
    action: AlarmAction = AlarmAction.ALERT
): Alarm {
    return Alarm(
        processId,
        createTestAlerts(),
        Date(Timing2.currentTimeMillis() - (1000..10000).random()),
        "Test Alert with long text \nSecond line asdsad",
        "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Praesent vel leo sed arcu accumsan eleifend. Lorem ipsum dolor sit amet, consectetur adipiscing elit.",
        42,
        action,
        AlarmBehaviour.NORMAL,
        "#FF0000",
        2134
    ).apply {
        // These fields are set after construction through setters rather than constructor
        // arguments.
        setTriggeredBy("Test")
        setFormattedDetail("Lorem ipsum dolor sit amet, consectetur adipiscing elit. Praesent vel leo sed arcu accumsan eleifend")
        // An empty attachment list makes the attachment mapping in ContinuingAlertUi yield no
        // holders.
        setAttachments(ArrayList<Any>())
    }
}
