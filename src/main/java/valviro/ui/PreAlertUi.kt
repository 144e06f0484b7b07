/*
 * Builds the pre-alert screen: a title, a body line with an action label, a large countdown and a
 * slide-to-confirm control on the primary-colour surface. The countdown is read from the view
 * model's `remaining` LiveData, so that text recomposes on each new value, while the label comes
 * from `getStatusText`. Confirmation reaches the caller only through `onClick`, after the slider
 * has been slid to its end.
 */
package valviro.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import app.alert2.ResourceTextFormatter
import com.ncorti.slidetoact.SlideToActView
import app.ui.AppScaffold
import ch.welvemex.novaalert.R

@Composable
fun PreAlertContent(
    viewModel: CountdownViewModel,
    msg: ResourceTextFormatter,
    onClick: () -> Unit

) {
    AppScaffold {
        // `observeAsState(0)` shows 0 until the LiveData first emits; after that, each emitted
        // value recomposes the readers of `remaining`.
        val remaining by viewModel.remaining.observeAsState(0)
        Surface(
            color = colorResource(id = R.color.colorPrimary)
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .padding(dimensionResource(id = R.dimen.paddingContentDefault))
                    .fillMaxSize()
            ) {
                Text(
                    text = stringResource(id = R.string.pre_alert_dialog_title),
                    color = colorResource(id = R.color.colorPrimaryText),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                // The `_x_` placeholder in the body string is replaced with the label that
                // `getStatusText` returns for `viewModel.totalSeconds`.
                Text(
                    text = stringResource(id = R.string.pre_alert_dialog_body)
                        .replace("_x_", getStatusText(viewModel.totalSeconds)),
                    color = colorResource(id = R.color.colorPrimaryText)
                )
                // `weight(1f)` gives this box all vertical space left after the two texts and the
                // slider, which centres the icon and countdown and keeps the slider at the bottom.
                Box(modifier = Modifier.fillMaxSize().weight(1f)) {
                    Column(
                        modifier = Modifier.align(Alignment.Center)
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_warning_black_100dp),
                            contentDescription = "",
                            modifier = Modifier.align(Alignment.CenterHorizontally).size(120.dp),
                            tint = colorResource(id = R.color.colorPrimaryText)
                        )
                        // The countdown text is rebuilt by `msg.formatCountdown` on every
                        // recomposition caused by a new `remaining` value.
                        Text(
                            text = msg.formatCountdown(remaining),
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                            color = colorResource(id = R.color.colorAccent),
                            fontSize = 35.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                // slider that resets itself and calls onClick once it has been slid to the end
                AndroidView(
                    factory = {
                        SlideToActView(it).apply {
                            // The factory runs only when the view is created, so the text and
                            // listener set here are not refreshed on later recompositions, and the
                            // listener keeps the `onClick` captured at that time.
                            text = context.getString(R.string.pre_alert_dialog_confirm_text)
                            onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
                                override fun onSlideComplete(view: SlideToActView) {
                                    // The slider is reset before `onClick` is called, so it
                                    // returns to its start and can be slid again.
                                    view.resetSlider()
                                    onClick.invoke()
                                }
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                        .padding(horizontal = dimensionResource(id = R.dimen.paddingContentDefault)),
                )
            }
        }
    }
}

// maps the pre-alert action flag to its label
@Composable
fun getStatusText(requestType: Int): String {
    // Only the single values 0, 1, 2, 4, 8 and 16 are matched; any other value, such as 3, returns
    // "UNKNOWN". Only 0 gives the fixed text "NONE", and the others give localised strings.
    return when (requestType) {
        0 -> "NONE"
        1 -> stringResource(R.string.pre_alert_type_call)
        2 -> stringResource(R.string.pre_alert_type_sms)
        4 -> stringResource(R.string.pre_alert_type_supervisor)
        8 -> stringResource(R.string.pre_alert_type_emergency)
        16 -> stringResource(R.string.pre_alert_type_other)
        else -> "UNKNOWN"
    }
}
