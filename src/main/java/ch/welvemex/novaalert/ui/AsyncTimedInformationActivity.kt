/*
 * Shows a warning screen with the message passed in the intent extras, then closes itself after a
 * fixed delay. The title and message come from the ERROR_TITLE and ERROR_MESSAGE extras. Pausing
 * and resuming are logged.
 */
package ch.welvemex.novaalert.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import app.screens.StatusUI
import ch.welvemex.novaalert.R
import app.diagnostics.StringUtils
import app.diagnostics.UITrack
import app.ui.AppScaffold

class AsyncTimedInformationActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears the title first, so the screen shows no title when ERROR_TITLE is missing or
        // empty.
        setTitle("")
        val handler = Handler(Looper.getMainLooper())
        val errorTitle = intent.getStringExtra("ERROR_TITLE")
        if (!StringUtils.isNullOrEmpty(errorTitle)) {
            setTitle(errorTitle)
        }
        val errorMessage = intent.getStringExtra("ERROR_MESSAGE")
        setContent {
            AppScaffold {
                StatusUI(
                    text = errorMessage ?: "",
                    iconRes = R.drawable.warning,
                    border = BorderStroke(2.dp, colorResource(R.color.red)),
                )
            }
        }
        // Runs on the main looper 5000 ms after creation. The handler is local, so nothing cancels
        // this finish if the activity pauses first.
        handler.postDelayed({ finish() }, ACTIVITY_DISPLAY_TIME.toLong())
    }

    override fun onPause() {
        super.onPause()
        UITrack.logNavigate("pause-activity " + AsyncTimedInformationActivity::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        UITrack.logNavigate("resume-activity " + AsyncTimedInformationActivity::class.java.simpleName)
    }

    companion object {
        // local-constants
        private const val ACTIVITY_DISPLAY_TIME: Int = 5000
    }
}
