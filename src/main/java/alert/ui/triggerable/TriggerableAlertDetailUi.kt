/*
 * Compose UI for the screen that confirms triggering an alert. The header shows the alert's icon
 * and description. The body shows a confirmation question, an optional continuing-action card, a
 * radio list of message templates and the alert message field. TriggerableAlertUi builds the body.
 * A template tapped in MessageTemplates goes up through onTemplateChanged, and the caller passes
 * it back as selectedTemplate. TriggerableAlertUi copies it into a MutableState, and
 * AlertMessageField appends it to its text and clears that state. Every change to the message text
 * leaves through onAlertMessageChanged.
 */
package alert.ui.triggerable

import android.widget.Toast
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.config.AppConfig
import alert.ui.AlertIcon
import alert.ui.IconResolver
import alert.ui.dpToSp
import app.alert2.ResourceTextFormatter
import connection.StringResources
import ch.welvemex.mobile.com.xml.entities.ContinuingAlarmAction
import ch.welvemex.mobile.domain.TriggerableAlert
import ch.welvemex.novaalert.MobileClientApplication
import ch.welvemex.novaalert.R

/**
 * Used as the smaller bottom padding for the template card and the message field when the caller
 * does not ask for full padding.
 */
val defaultSpacing = 10.dp

@Composable
fun ContinuingAlertAction(alert: TriggerableAlert) {
    // Nothing is drawn unless the alert is a continuing one and has a non-empty title.
    if (alert.isContinuingAlert && !alert.continuingAlertTitle.isNullOrEmpty()) {
        // Stays null for any action not matched below, and the card then shows only the text,
        // without an icon.
        var imageID: Int? = null
        when (alert.continuingAlarmAction) {
            ContinuingAlarmAction.ALERT -> {
                // ALERT reuses the alert's own icon, while the other actions use fixed drawables.
                imageID =
                    IconResolver.getIconResId(alert.imageID, false)
            }

            ContinuingAlarmAction.STOP -> {
                imageID = R.drawable.alarmcommandstop
            }

            ContinuingAlarmAction.STOP_AS_FALSE_ALARM -> {
                imageID = R.drawable.falsealarm
            }

            ContinuingAlarmAction.UPDATE -> {
                imageID = R.drawable.action_sync
            }

            else -> {
            }
        }
        Card(
            modifier = Modifier
                .padding(dimensionResource(R.dimen.leftmargin))
                .fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = colorResource(R.color.cardbackground),
            )
        ) {
            // Merging descendants lets accessibility services read the icon and the text as one
            // node. The icon's empty content description leaves the text to carry the meaning.
            Row(
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.leftmargin))
                    .semantics(mergeDescendants = true) {}
            ) {
                if (imageID != null) {
                    Icon(
                        painter = painterResource(id = imageID),
                        contentDescription = "",
                        modifier = Modifier
                            .size(24.dp),
                        tint = colorResource(R.color.textcolor)
                    )
                }
                // The 24dp box height matches the 24dp icon, so the text is centred on the icon's
                // line.
                Box(
                    modifier = Modifier
                        .padding(start = dimensionResource(R.dimen.textmargin))
                        .height(24.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The label is the localized prefix, one space and the title, so a title
                    // "Evacuation" gives "<prefix> Evacuation".
                    Text(
                        stringResource(R.string.continuing_alert_action) + " " + alert.continuingAlertTitle,
                        color = colorResource(R.color.textcolor),
                    )
                }
            }
        }
    }
}

/**
 * Shows each template as a radio row, then a final row labelled with the localized "none" string.
 * The choice is kept in local state and reported through onTemplateChanged: the template text for
 * a template row, or an empty string for the none row.
 */
@Composable
fun MessageTemplates(
    modifier: Modifier = Modifier,
    triggerableAlert: TriggerableAlert,
    config: AppConfig,
    onTemplateChanged: (String) -> Unit
) {
    // With no templates, neither the card nor the none row is drawn.
    if (triggerableAlert.messageTemplates.isEmpty()) {
        return
    }
    // When quick templates are off and the user may type, the list is hidden. AlertMessageField
    // can still prefill the first template in that case.
    if (!config.isQuickMsgTemplateEnabled && triggerableAlert.isUserTextPossible) {
        return
    }

    // Rows are matched by string equality, so the none row is recognised by its localized label.
    var none = stringResource(R.string.none)
    // Because remember has no keys, the first selection is computed only on the first composition.
    // This initial choice is not reported through onTemplateChanged.
    var selectedTemplate by remember { mutableStateOf( if(config.isFirstAlertTemplateSelected) triggerableAlert.messageTemplates.first() else none ) }

    Column(
        modifier = Modifier
    ) {
        // The caller's modifier goes on the card, not on the outer Column.
        Card(
            modifier = modifier
                .fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = colorResource(R.color.cardbackground)
            )
        ) {
            // selectableGroup marks the rows as one radio group for accessibility.
            Column (
                Modifier
                    .selectableGroup()
                    .padding(dimensionResource(R.dimen.leftmargin))
            ) {
                triggerableAlert.messageTemplates.forEach { s ->
                    var itemSelected = selectedTemplate == s
                    // The whole 50dp row takes the click. The RadioButton's onClick is null, so a
                    // tap is handled only once, by the row.
                    Row (
                        Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                            .selectable(
                                selected = itemSelected,
                                role = Role.RadioButton,
                                onClick = {
                                    selectedTemplate = s
                                    onTemplateChanged(selectedTemplate)
                                }
                            ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(
                            selected = itemSelected,
                            onClick = null,
                            modifier = Modifier.padding(end = dimensionResource(R.dimen.leftmargin)),
                            colors = RadioButtonDefaults.colors(
                                selectedColor = colorResource(R.color.selectioncolor)
                            )
                        )
                        Text(s, color = colorResource(R.color.textcolor))
                    }
                }
                // The none row reports an empty string rather than its label, and
                // TriggerableAlertUi treats an empty string as nothing to append.
                var itemSelected = selectedTemplate == none
                Row (
                    Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .selectable(
                            selected = itemSelected,
                            role = Role.RadioButton,
                            onClick = {
                                selectedTemplate = none
                                onTemplateChanged("")
                            }
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(
                        selected = itemSelected,
                        onClick = null,
                        modifier = Modifier.padding(end = dimensionResource(R.dimen.leftmargin)),
                        colors = RadioButtonDefaults.colors(
                            selectedColor = colorResource(R.color.selectioncolor)
                        )
                    )
                    Text(none, color = colorResource(R.color.textcolor))
                }
            }
        }
    }

}

/**
 * Starts from the generic confirmation text. Continuing alerts with STOP, STOP_AS_FALSE_ALARM or
 * UPDATE swap in a specific question. ALERT and every other action keep the generic text.
 */
@Composable
fun ReallyTriggerText(triggerableAlert: TriggerableAlert) {
    var reallyTrigger = stringResource(R.string.really_trigger)
    if (triggerableAlert.isContinuingAlert) {
        when (triggerableAlert.continuingAlarmAction) {
            ContinuingAlarmAction.STOP -> reallyTrigger = stringResource(R.string.really_stop)
            ContinuingAlarmAction.STOP_AS_FALSE_ALARM -> reallyTrigger = stringResource(R.string.really_stop_as_false_alarm)
            ContinuingAlarmAction.UPDATE -> reallyTrigger = stringResource(R.string.really_update)
            else -> {}
        }
    }
    Text(
        modifier = Modifier
            .fillMaxWidth()
            .padding(dimensionResource(R.dimen.leftmargin)),
        text = reallyTrigger,
        color = colorResource(R.color.textcolor),
        fontSize = 18.sp
    )
}
/**
 * Draws the icon as a square whose side equals the text box height. That height is the header
 * height resource minus the left margin, so an 80dp header with a 10dp margin gives a 70dp icon
 * and a 70dp text box.
 */
@Composable
fun Header(
    image: Int,
    alarmColor: String,
    subject: String,
    config: AppConfig
) {
    val leftMargin = dimensionResource(R.dimen.leftmargin)
    val headerHeight = dimensionResource(R.dimen.tvalertheaderheight) - leftMargin
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(leftMargin)
    ) {
        AlertIcon(
            Modifier.size(headerHeight),
            image,
            alarmColor
        )
        Box(
            modifier = Modifier
                .padding(horizontal = dimensionResource(R.dimen.leftmargin))
                .height(headerHeight)
        ) {
            // fontSize needs sp, so the dp dimension resource is converted with dpToSp.
            val textSize = dpToSp(dimensionResource(R.dimen.tvalertheadertextsize))
            // The subject is capped at three lines and placed at the vertical centre, start edge,
            // of the fixed-height box.
            Text(
                subject,
                modifier = Modifier.align(Alignment.CenterStart),
                color = colorResource(R.color.textcolor),
                fontSize = textSize,
                fontWeight = FontWeight.Medium,
                maxLines = 3,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}
/**
 * Wraps Header in the window background colour, passing the alert's image id, colour and
 * description as the subject.
 */
@Composable
fun TriggerableAlertHeader(triggerableAlert: TriggerableAlert, config: AppConfig) {
    Surface(
        color = colorResource(R.color.windowbackground)
    ) {
        Header(triggerableAlert.imageID, triggerableAlert.color, triggerableAlert.description, config)
    }
}

/**
 * Owns the message text. It prefills the text once, appends any pending template, and when user
 * text is possible shows a field that enforces the length limit and the predefined prefix.
 */
@Composable
fun AlertMessageField(
    triggerableAlert: TriggerableAlert,
    config: AppConfig,
    selectedTemplate: MutableState<String?>,
    reducedBottomPadding: Boolean,
    msg: StringResources,
    onAlertMessageChanged: (String) -> Unit
) {
    // The caller sees this text only through onAlertMessageChanged.
    var alertMessage by remember { mutableStateOf("") }

    // The flag is set before the prefill work, so the prefill runs once per lifetime of this
    // composable and not on each recomposition.
    var setPredefinedMsg by remember { mutableStateOf(false) }
    if (!setPredefinedMsg) {
        setPredefinedMsg = true
        // Inside this block, this local msg shadows the StringResources parameter of the same
        // name.
        var msg = triggerableAlert.predefinedMessage
        // The first template is joined to the predefined message with no separator, so "Fire, "
        // plus "floor 2" gives "Fire, floor 2".
        if (!config.isQuickMsgTemplateEnabled && config.isFirstAlertTemplateSelected) {
            triggerableAlert.messageTemplates.let { list ->
                if (list.isNotEmpty()) {
                    msg += list[0]
                }
            }
        }
        // If the result is empty, the text stays "" and nothing is reported.
        if (msg.isNotEmpty()) {
            onAlertMessageChanged(msg)
            alertMessage = msg
        }
    }

    // A pending template is appended only when quick templates are off, and only if it is
    // non-empty.
    if (!config.isQuickMsgTemplateEnabled && selectedTemplate.value != null) {
        var templateText = selectedTemplate.value
        templateText?.let {
            if (it.isNotEmpty()) {
                // The template is joined with no separator, so "Help" plus "now" gives "Helpnow".
                var newMessage = "$alertMessage$it"
                alertMessage = newMessage
                onAlertMessageChanged(alertMessage)
                // Clearing the shared state stops the same template being appended again on the
                // next recomposition of this composable.
                selectedTemplate.value = null
            }
        }
    }

    // The prefill and template appends above still run and report their result even when the field
    // is hidden.
    if (triggerableAlert.isUserTextPossible) {
        val context = LocalContext.current

        // Every edit runs the checks below before it is stored and reported.
        TextField(
            alertMessage,
            onValueChange = { newAlertMessage: String ->
                var newMessage = newAlertMessage
                val maxLength = config.alarmMessageMaxLength
                if (maxLength >= 0 && newMessage.length > maxLength) {
                    newMessage = newMessage.subSequence(0, maxLength).toString()
                    Toast.makeText(
                        context,
                        msg.messageTooLong(
                            config.alarmMessageMaxLength
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                if (triggerableAlert.shouldPrependPredefinedMessage()) {
                    // The predefined message works as a protected prefix. It is first cut to
                    // maxLength so that the prefix alone can still fit.
                    val predefinedMessage = triggerableAlert.predefinedMessage
                    var validPredefinedMessage = predefinedMessage
                    if (maxLength >= 0 && predefinedMessage.length > maxLength) {
                        validPredefinedMessage = predefinedMessage.substring(0, maxLength)
                    }
                    // An edit that removes or changes the prefix is thrown away, and the field
                    // resets to the prefix alone. With prefix "ALARM: ", deleting the colon leaves
                    // "ALARM: ".
                    if (!"$newMessage".startsWith(validPredefinedMessage)) {
                        newMessage = validPredefinedMessage
                    }
                }
                alertMessage = newMessage
                onAlertMessageChanged(alertMessage)
            },

            modifier = Modifier
                .fillMaxWidth()
                .heightIn(
                    max = 120.dp
                )
                .padding(
                    start = dimensionResource(R.dimen.leftmargin),
                    top = dimensionResource(R.dimen.leftmargin),
                    end = dimensionResource(R.dimen.leftmargin),
                    bottom = if (reducedBottomPadding) defaultSpacing else dimensionResource(R.dimen.leftmargin),
                )
            ,
            label = {
                Text(stringResource(R.string.alert_message))
            },
            colors = TextFieldDefaults.colors(
                focusedTextColor = colorResource(R.color.textcolor),
                unfocusedTextColor =  colorResource(R.color.textcolor),
                focusedContainerColor = colorResource(R.color.cardbackground),
                unfocusedContainerColor = colorResource(R.color.cardbackground),
            )
        )
    }
}
/**
 * Lays out, from top to bottom, the question, the continuing-action card, the templates and the
 * message field. A tap anywhere in the column clears focus from the text field.
 */
@Composable
fun TriggerableAlertUi(
    triggerableAlert: TriggerableAlert,
    config: AppConfig,
    selectedTemplate: String,
    fullPadding: Boolean,
    onAlertMessageChanged: (String) -> Unit,
    onTemplateChanged: (String) -> Unit
) {
    Surface(
        color = colorResource(R.color.windowbackground)
    ) {
        val focusManager = LocalFocusManager.current
    Column(
        Modifier
            .pointerInput(Unit) {
                detectTapGestures(onTap = {
                    focusManager.clearFocus() // Clears focus when tapping elsewhere
                })
            }
            .padding(
                top = dimensionResource(R.dimen.leftmargin)
            )
    ) {
        ReallyTriggerText(triggerableAlert)
        ContinuingAlertAction(triggerableAlert)
        // preview rendering has no running application, so texts come straight from the resources
        val helper: StringResources = if (LocalInspectionMode.current) {
            ResourceTextFormatter(LocalContext.current.resources)
        } else MobileClientApplication.getStartedInstance().getMessages()
        // The bottom padding is the full margin when full padding is requested or when the message
        // field follows. Otherwise it is defaultSpacing: with fullPadding false and no user text,
        // that gives 10dp.
        val leftMargin = dimensionResource(R.dimen.leftmargin)
        var padding = if (fullPadding || triggerableAlert.isUserTextPossible) leftMargin
        else
            defaultSpacing
        MessageTemplates(
            Modifier.padding(start = leftMargin, top = leftMargin, end = leftMargin, bottom = padding),
            triggerableAlert,
            config,
            onTemplateChanged
        )
        // Remembered across recompositions and shared with AlertMessageField, which sets it to
        // null once it has appended the text.
        val templateToAppend = remember { mutableStateOf<String?>(null) }
        // On each recomposition the value is overwritten from the caller's selectedTemplate. An
        // empty string, meaning none, becomes null, so nothing is appended.
        if (selectedTemplate.isNotEmpty()) {
            templateToAppend.value = selectedTemplate
        } else {
            templateToAppend.value = null
        }
        // The field uses the reduced bottom spacing exactly when full padding is not requested.
        AlertMessageField(triggerableAlert, config, templateToAppend, !fullPadding, helper, onAlertMessageChanged)
    }
    }
}
