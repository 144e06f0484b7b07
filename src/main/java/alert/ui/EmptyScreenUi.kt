/*
 * Renders the placeholder shown when a NavigationScreen has nothing to list. showEmptyScreen and
 * showEmptyScreenWithAction map the screen to a title string, a description string, an
 * illustration and, for RouteReports only, a button label. They pass these to showNoEntries, which
 * draws them centered and adds the button only when the label is non-empty. showNoEntries also
 * keeps remembered tap state on the illustration, and a quick burst of taps plays a raw sound. The
 * illustration mapping and both private lookups are exhaustive whens, so all three must change
 * together when NavigationScreen gains a value.
 */
package alert.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.alert2.AlertComponents
import ch.welvemex.novaalert.R

@Composable
fun showEmptyScreen(emptyScreenType: NavigationScreen) {
    // Passes a no-op click, so for RouteReports the button still appears but does nothing.
    showEmptyScreenWithAction(emptyScreenType, onClick = {})
}

@Composable
fun showEmptyScreenWithAction(emptyScreenType: NavigationScreen, onClick: () -> Unit) {
    val titleRes: Int = getTitleRes(emptyScreenType)
    val descriptionRes: Int = getDescriptionRes(emptyScreenType)
    // Only RouteReports gets a label; every other screen gets an empty string, which makes
    // showNoEntries skip the button, so onClick has no effect for them.
    val actionText = if (emptyScreenType == NavigationScreen.RouteReports) {
        stringResource(id = R.string.change_favourite_route_button_text)
    } else ""
    // There is no else branch, so this when must cover every NavigationScreen value; several
    // screens share List, Happy, Sad or Coffee.
    val illustration: Illustration = when (emptyScreenType) {
        NavigationScreen.NewAlerts -> Illustration.Happy
        NavigationScreen.ContinuingAlerts -> Illustration.Sleep
        NavigationScreen.History -> Illustration.List
        NavigationScreen.HistoryFilter -> Illustration.List
        NavigationScreen.Route -> Illustration.Route
        NavigationScreen.Chat -> Illustration.Sad
        NavigationScreen.TriggerableAlerts -> Illustration.Coffee
        NavigationScreen.SystemNotification -> Illustration.Happy
        NavigationScreen.SystemNotificationHistory -> Illustration.List
        NavigationScreen.Macros -> Illustration.Coffee
        NavigationScreen.AlertList -> Illustration.List
        NavigationScreen.RouteReports -> Illustration.List
        NavigationScreen.PttDashboard -> Illustration.Sad
    }
    showNoEntries(
        title = stringResource(id = titleRes),
        description = stringResource(id = descriptionRes),
        illustration,
        buttonText = actionText,
        onClick = onClick
    )
}

/**
 * Title defaults to the generic no-entries string and description to empty; an empty description
 * still lays out its padded Text.
 */
@Composable
fun showNoEntries(
    title: String = stringResource(id = R.string.global_error_no_entries),
    description: String = "",
    noviType: Illustration,
    buttonText: String,
    onClick: () -> Unit
) {
    // Each Illustration maps to one drawable, and like the screen mappings this when must stay
    // exhaustive.
    val iconRes = when (noviType) {
        Illustration.Happy -> R.drawable.happy
        Illustration.Sad -> R.drawable.sad
        Illustration.EmptyFolder -> R.drawable.empty_folder
        Illustration.Coffee -> R.drawable.coffee
        Illustration.Angry -> R.drawable.angry
        Illustration.Sleep -> R.drawable.sleeping
        Illustration.Route -> R.drawable.route
        Illustration.List -> R.drawable.list
    }

    // Used with indication = null in clickable below, so taps on the illustration show no ripple.
    val source = remember { MutableInteractionSource() }
    // Counts taps in the current burst; remember keeps it across recompositions, but it restarts
    // at 0 when this composable leaves composition.
    var clickCount by remember {
        mutableStateOf(0)
    }
    // Start of the current burst in epoch millis; the initial 0 makes the first tap look stale, so
    // it opens a fresh burst.
    var lastClickTime by remember {
        mutableStateOf(0L)
    }

    // Read here during composition because onImageClick runs outside it and still needs a Context
    // for playback.
    val context: Context = LocalContext.current

    // Six taps on the illustration within three seconds trigger the hidden action.
    fun onImageClick() {
        // Elapsed time is measured from the burst's first tap, not the previous one. Example: taps
        // at 0, 500, 1000, 1500, 2000 and 2500 ms give time 2500 on the sixth, which plays the
        // sound.
        val time = System.currentTimeMillis() - lastClickTime
        // A tap more than 3000 ms after the burst start discards the old count, so this tap begins
        // a new burst.
        if (time > 3000) {
            clickCount = 0
        }
        // Only the first tap of a burst sets the start time; later taps leave it unchanged.
        if (clickCount == 0) {
            lastClickTime = System.currentTimeMillis()
        }
        clickCount += 1
        if (clickCount == 6 && time < 3000) {
            clickCount = 0
            // The count is reset before playback, so the next tap sets a new start time and begins
            // counting again from 1.
            AlertComponents.playRawResource(context, R.raw.suffering_love, false, 1)
        }
    }

    // The Box fills the parent and centers the full-width Column, so the content sits in the
    // vertical middle.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // Faded to 60% opacity; the whole 150 dp image is the tap target for the burst logic
            // in onImageClick.
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = "",
                modifier = Modifier
                    .size(150.dp)
                    .align(Alignment.CenterHorizontally)
                    .alpha(0.6f)
                    .clickable(interactionSource = source, indication = null, onClick = {
                        onImageClick()
                    })
            )
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = dimensionResource(id = R.dimen.standard_horizontal_spacing),
                        top = 30.dp,
                        end = dimensionResource(id = R.dimen.standard_horizontal_spacing)
                    ),
                text = title,
                color = colorResource(id = R.color.yellow),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // Uses the title's yellow at 70% alpha, with wider side padding than the title.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 55.dp,
                        vertical = 10.dp
                    ),
                text = description,
                color = colorResource(id = R.color.yellow).copy(alpha = 0.7f),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp
            )
            // The button is drawn only for a non-empty label; through showEmptyScreenWithAction
            // that means RouteReports alone.
            if (buttonText.isNotEmpty()) {
                Button(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 20.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colorResource(id = R.color.fancyPrimary)
                    ),
                    onClick = onClick,
                    content = {
                        Text(
                            text = buttonText,
                            color = Color.White
                        )
                    }
                )
            }
        }
    }
}

/**
 * Returns a string resource id per screen, which the caller resolves with stringResource during
 * composition.
 */
private fun getTitleRes(emptyScreenType: NavigationScreen): Int {
    return when (emptyScreenType) {
        NavigationScreen.NewAlerts -> R.string.new_alerts_empty_title
        NavigationScreen.ContinuingAlerts -> R.string.continuing_alerts_empty_title
        NavigationScreen.History -> R.string.history_empty_title
        NavigationScreen.HistoryFilter -> R.string.history_filter_empty_title
        NavigationScreen.Route -> R.string.route_empty_title
        NavigationScreen.Chat -> R.string.chat_empty_title
        NavigationScreen.TriggerableAlerts -> R.string.triggerable_alerts_empty_title
        NavigationScreen.SystemNotification -> R.string.system_notification_empty_title
        NavigationScreen.SystemNotificationHistory -> R.string.system_notification_history_empty_title
        NavigationScreen.RouteReports -> R.string.route_reports_empty_title
        NavigationScreen.Macros -> R.string.macros_empty_title
        NavigationScreen.AlertList -> R.string.alert_list_empty_title
        NavigationScreen.PttDashboard -> R.string.ptt_dashboard_empty_title
    }
}


/**
 * Has the same shape as getTitleRes but returns the description string resource for each screen.
 */
private fun getDescriptionRes(emptyScreenType: NavigationScreen): Int {
    return when (emptyScreenType) {
        NavigationScreen.NewAlerts -> R.string.new_alerts_empty_text
        NavigationScreen.ContinuingAlerts -> R.string.continuing_alerts_empty_text
        NavigationScreen.History -> R.string.history_empty_text
        NavigationScreen.HistoryFilter -> R.string.history_filter_empty_text
        NavigationScreen.Route -> R.string.route_empty_text
        NavigationScreen.Chat -> R.string.chat_empty_text
        NavigationScreen.TriggerableAlerts -> R.string.triggerable_alerts_empty_text
        NavigationScreen.SystemNotification -> R.string.system_notification_empty_text
        NavigationScreen.SystemNotificationHistory -> R.string.system_notification_history_empty_text
        NavigationScreen.RouteReports -> R.string.route_reports_empty_text
        NavigationScreen.Macros -> R.string.macros_empty_text
        NavigationScreen.AlertList -> R.string.alert_list_empty_text
        NavigationScreen.PttDashboard -> R.string.ptt_dashboard_empty_text
    }
}
