/*
 * Handles an NFC scan intent and shows the outcome briefly before closing. If the NFC location
 * provider is inactive, a warning appears for 2000 ms. Scans less than 1000 ms after the last
 * accepted one close at once, because lastScanTime is shared by every instance in the process.
 * Otherwise the NDEF messages and tag are read from the intent and handed to the provider. Success
 * shows a check for 1000 ms. Failure or any thrown error shows a warning for 2000 ms.
 */
package ch.welvemex.novaalert.ui

import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.beacon.NfcLocationProvider
import app.screens.StatusUI
import ch.welvemex.novaalert.MobileClientApplication
import ch.welvemex.novaalert.R
import app.diagnostics.Logger2
import app.diagnostics.LoggerFactory2
import app.diagnostics.Timing2
import app.diagnostics.UITrack
import app.ui.AppScaffold

class NfcHandlerActivity : ComponentActivity() {

    /**
     * Created in onCreate before any scheduleFinish call. While it is null, scheduleFinish does
     * nothing.
     */
    private var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(getString(R.string.shared_name_nfc))
        handler = Handler(Looper.getMainLooper())

        // Chooses the not-ready text while the app is alive, and the not-running text otherwise.
        if (!NfcLocationProvider.isActive()) {
            val errorMessage = getString(
                if (MobileClientApplication.isAppAlive()) R.string.nfc_error_app_not_ready else R.string.nfc_error_app_not_running
            )
            setStatusUI(errorMessage, R.drawable.warning)
            scheduleFinish(2000)
            return
        }

        // get the intent as soon as possible
        val extras = intent.extras
        // The foreground marker only changes what is logged.
        if (extras != null && extras.containsKey("ch.welvemex.novaalert.nfc.foreground")) {
            logger.debug("NFC scan from foreground")
        } else {
            logger.debug("NFC scan from background")
        }

        // check for timeout, only allow every second
        if (Timing2.currentTimeMillis() - lastScanTime < 1000L) {
            logger.debug("NFC Timeout! - Handle was called to often")
            // Closes with no status screen.
            finish()
            return
        }
        // Updated only after a scan passes the check. With scans at 0, 600 and 1200 ms, the one at
        // 600 is dropped and the one at 1200 is accepted.
        lastScanTime = Timing2.currentTimeMillis()

        // fade transition from previous activity
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

        val intent = intent
        try {
            // Null extras, failed casts and errors from parseTag all end in the catch below, which
            // shows the error text.
            handleNdefIntent(intent!!)
        } catch (e: Throwable) {
            logger.error("unexpected error while handling NFC-Intent ", e)
            setStatusUI(getString(R.string.error) + ": " + e, R.drawable.warning)
            scheduleFinish(2000)
        }
    }

    override fun onPause() {
        super.onPause()
        UITrack.logNavigate("pause-activity " + NfcHandlerActivity::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        UITrack.logNavigate("resume-activity " + NfcHandlerActivity::class.java.simpleName)
    }

    private fun scheduleFinish(delayMs: Int) {
        val localHandler = handler
        localHandler?.postDelayed({ finish() }, delayMs.toLong())
    }

    private fun handleNdefIntent(intent: Intent) {
        val nfcLocationProvider = NfcLocationProvider.getInstance(applicationContext)
        var rawMessages =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableArrayExtra(
                    NfcAdapter.EXTRA_NDEF_MESSAGES,
                    Parcelable::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableArrayExtra(
                    NfcAdapter.EXTRA_NDEF_MESSAGES
                )
            }
        rawMessages = rawMessages!!
        val ndefMessages = Array<NdefMessage>(rawMessages.size) {
            // Each element is cast to NdefMessage, and any other type throws.
            rawMessages[it] as NdefMessage
        }
        @Suppress("DEPRECATION")
        val tag: Tag? =
            intent.getParcelableExtra(
                NfcAdapter.EXTRA_TAG,
            )

        // The parse result chooses both the icon and the delay before closing.
        if (nfcLocationProvider.parseTag(intent.type, tag, ndefMessages)) {
            setStatusUI(getString(R.string.shared_name_nfc), R.drawable.check)
            scheduleFinish(1000)
        } else {
            setStatusUI(getString(R.string.nav_config), R.drawable.exclamation_mark)
            scheduleFinish(2000)
        }
    }

    private fun setStatusUI(statusText: String?, statusImage: Int) {
        // Each call replaces the whole content, so the latest status wins.
        setContent {
            AppScaffold {
                StatusUI(text = statusText ?: "", iconRes = statusImage)
            }
        }
    }

    companion object {
        private val logger: Logger2 = LoggerFactory2.getLogger(NfcHandlerActivity::class.java)

        /**
         * Starts at 0, so the first scan in a process passes the 1000 ms check.
         */
        private var lastScanTime: Long = 0
    }
}
