/*
 * Shows a full-screen countdown over the lock screen, built from a duration and a sensor type
 * taken from the launching intent's extras. onCreate builds the countdown state, sets the Compose
 * content and registers a receiver that finishes the activity when a broadcast with stopAction
 * arrives; onDestroy unregisters it. While resumed, a repeating task ticks the countdown on the UI
 * thread and finishes the activity once the remaining value reaches zero, and the same finish
 * callback is attached to the application's alert service. onPause cancels the task and detaches
 * the callback, so onResume re-creates both each time.
 */
package ch.welvemex.novaalert.ui.valviro

import app.alert2.ResourceTextFormatter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import ch.welvemex.novaalert.MobileClientApplication
import connection.DeviceCallbacks
import valviro.ui.CountdownViewModel
import valviro.ui.InvokeCallback
import valviro.ui.PreAlertContent
import app.diagnostics.LoggerFactory2
import app.diagnostics.Timing2

public class PreAlertActivity : ComponentActivity() {
    public companion object {
        private val logger = LoggerFactory2.getLogger(PreAlertActivity::class.java)

        /**
         * Set only at the very end of onCreate, so an early return for missing extras leaves it
         * false; cleared in onDestroy and shared by all instances.
         */
        private var running = false

        /**
         * Checks if the PreAlert screen is currently open
         */
        public val isRunning: Boolean
            get() = running

        public var stopAction: String = "ch.welvemex.novaalert.stopPreAlertActivity"
            private set
    }

    private var stopReceiver: BroadcastReceiver? = null
    private var finishListener: InvokeCallback? = null
    private var alertState: CountdownViewModel? = null
    private var timer: Timing2.TimingTaskHandle? = null
    private var valviRoSession: DeviceCallbacks? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val buttonController = ResourceTextFormatter(resources)

        // Without extras nothing below runs, so alertState stays null and later ticks in onResume
        // do nothing.
        val extras = intent.extras ?: run {
            logger.warn("PreAlert: Extras are null")
            return
        }

        val finishAfterMs = extras.getLong("ch.welvemex.novaalert.ui.finish_after")
        val sensorType = extras.getInt("ch.welvemex.novaalert.ui.sensor_type")
        val localAlertState = CountdownViewModel(finishAfterMs, sensorType)
        // One tick runs before the debug log below reads remaining.
        localAlertState.tick()
        alertState = localAlertState

        // A single callback instance is kept so that onPause removes exactly the listener onResume
        // added.
        finishListener = InvokeCallback { finish() }
        logger.debug("PreAlert: trigger in ${alertState?.remaining?.value}")

        setContent {
            // Cancelling finishes the screen, then asks the current alert session to cancel the
            // pre alert; the session is null while paused.
            PreAlertContent(localAlertState, buttonController, {
                logger.debug("PreAlert: cancel lw pre alert")
                finish()
                valviRoSession?.cancelPreAlert()
            })
        }

        with(window) {
            // Show over the lock screen, turn the screen on and keep it on
            addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            addFlags(
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }

        stopReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                logger.debug("PreAlert: Stop received")
                finish()
            }
        }
        val filter = IntentFilter()
        filter.addAction(stopAction)
        // From API 26 the receiver is registered as not exported, so broadcasts from other apps
        // cannot reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(stopReceiver, filter)
        }

        running = true
    }

    override fun onDestroy() {
        super.onDestroy()

        running = false

        // Failures are logged rather than thrown so that destruction still completes.
        try {
            unregisterReceiver(stopReceiver)
        } catch (e: Exception) {
            logger.error("Failed to unregister receiver." + e.message, e)
        }
    }

    override fun onPause() {
        super.onPause()

        timer?.cancel()
        valviRoSession?.removeListener(finishListener)
        valviRoSession = null
    }

    override fun onResume() {
        super.onResume()

        // Restarted on every resume with a 1000 ms period; each run hops to the UI thread because
        // it updates state the Compose content reads.
        timer = Timing2.runRepeatingNow(1000, Runnable {
            runOnUiThread {
                alertState?.let { state ->
                    state.tick()
                    // Finishes at zero or below, so a remaining value of 0 after a tick closes the
                    // screen.
                    if (state.remaining.value!! <= 0) {
                        finish()
                    }
                }
            }
        }, true)

        // Fetched again on each resume because onPause clears it.
        valviRoSession = MobileClientApplication.getStartedInstance().alertService
        valviRoSession?.addListener(finishListener)
    }
}
