/*
 * Manages at most one Flic button as a lazily created singleton. init sets up the Flic library and
 * adopts the first button the library already knows; startScan searches for a new button and
 * registers it when the scan succeeds. Registering attaches one callback object that turns button
 * events into calls on the long-lived listener, with clicks filtered by the configured trigger
 * mode. Status messages go to both that listener and a separate scan listener, which stays set
 * until clearScanListener is called. The scan, stop and unregister calls all go through the
 * library instance that init sets up.
 */
package app.selrera;

import android.content.Context;
import android.os.Handler;

import app.alert.AlertApplication;
import app.config.AppConfig;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import bluetooth.alert.BluetoothAlertButtonManager;
import connection.DiscoveryState;

import java.util.List;

import io.flic.flic2libandroid.BatteryLevel;
import io.flic.flic2libandroid.Flic2Button;
import io.flic.flic2libandroid.Flic2ButtonListener;
import io.flic.flic2libandroid.Flic2Manager;
import io.flic.flic2libandroid.Flic2ScanCallback;
import io.flic.flic2libandroid.LoggerInterface;

public class FlicButtonManager {
    private static final Logger2 logger = LoggerFactory2.getLogger(BluetoothAlertButtonManager.class);

    /**
     * Created by the first getInstance call and kept in this static field from then on.
     */
    private static FlicButtonManager instance;

    /**
     * This is the currently registered button, null until init or a successful scan registers one.
     */
    private Flic2Button button;
    private FlicButtonAdapter adapter;
    /**
     * The long-lived listener may be null; events are then only logged.
     */
    private FlicButtonListener listener;
    private Flic2ButtonListener buttonListener;
    /**
     * Set by startScan and kept until clearScanListener, so it also receives later READY and
     * FAILED statuses that come from the button itself.
     */
    private FlicScanListener scanListener;
    private boolean enabled = true;
    /**
     * Null until setTriggerMode is called; while it is null, every click event is passed on.
     */
    private String triggerMode;

    private FlicButtonManager() {

    }

    private void notifyStateChanged() {
        // Logging only when paired also ensures button is non-null before getStateName reads it.
        if (isPaired()) logger.debug("FlicButtonManager: Button state is '" + getStateName() + "'");
        if (listener != null) listener.onStateChanged(this);
    }

    public static FlicButtonManager getInstance() {
        if (instance == null) instance = new FlicButtonManager();
        return instance;
    }

    /**
     * Switches the manager to the given button. The old button loses this manager's callbacks, the
     * new one gets fresh callbacks and is asked to connect, and the adapter is rebuilt around it.
     * A null button is ignored and leaves the current registration as it was.
     */
    private void registerButton(Flic2Button button) {
        if (button == null) return;

        logger.debug("FlicButtonManager: Register Button");

        // Detaching from the previous button stops its events from reaching this manager once it
        // has been replaced.
        if (this.button != null && buttonListener != null) this.button.removeListener(buttonListener);

        buttonListener = new Flic2ButtonListener() {
            @Override
            public void onBatteryLevelUpdated(Flic2Button button, BatteryLevel batteryState) {
                logger.debug("FlicButtonManager: Button Battery update. Level: " + batteryState.getVoltage() + ", Perc: " + batteryState.getEstimatedPercentage());
                FlicButtonManager.this.notifyStateChanged();
                if (FlicButtonManager.this.listener != null) FlicButtonManager.this.listener.onBattery(batteryState.getEstimatedPercentage(), batteryState.getVoltage());
            }

            @Override
            public void onButtonSingleOrDoubleClickOrHold(Flic2Button button, boolean queued, boolean lastQueued, long timestamp, boolean singleClick, boolean doubleClick, boolean hold) {
                logger.debug("FlicButtonManager: Button click - Queued: " + queued + ", LastQueued: " + lastQueued + ", Timestamp: " + timestamp + ", ButtonReadyTimestamp: " + button.getReadyTimestamp());

                if (singleClick) logger.debug("FlicButtonManager: SingleClick. FLIC_TRIGGER_MODE is " + triggerMode);
                else if (doubleClick) logger.debug("FlicButtonManager: DoubleClick. FLIC_TRIGGER_MODE is " + triggerMode);
                else if (hold) logger.debug("FlicButtonManager: Hold. FLIC_TRIGGER_MODE is " + triggerMode);

                // Clicks that don't match the mode are dropped here. With mode "Hold", a single
                // click (hold false) returns and the listener never hears of it; with
                // "DoubleClick", single clicks and holds are dropped. Any other mode, or none,
                // lets every event through.
                if ((triggerMode != null) && (
                        (triggerMode.equals("Hold") && !hold) ||
                                (triggerMode.equals("DoubleClick") && !doubleClick)
                )) return;

                if (FlicButtonManager.this.listener != null) FlicButtonManager.this.listener.onButtonClick(queued);
            }

            @Override
            public void onConnect(Flic2Button button) {
            }

            @Override
            public void onDisconnect(Flic2Button button) {
                logger.debug("FlicButtonManager: Button Disconnected");
                FlicButtonManager.this.notifyStateChanged();
            }

            @Override
            public void onFailure(Flic2Button button, int code, int subCode) {
                logger.debug("FlicButtonManager: Button Failure. Code: " + code + ", Sub: " + subCode);
                FlicButtonManager.this.notifyStateChanged();
                // The numeric failure code becomes the status message text.
                FlicButtonManager.this.sendStatus(DiscoveryState.FAILED, "" + code);
            }

            @Override
            public void onReady(Flic2Button button, long timestamp) {
                logger.debug("FlicButtonManager: Button Ready. Addr: " + button.getBdAddr() + ", Serial: " + button.getSerialNumber() + ", Firmware: " + button.getFirmwareVersion());
                FlicButtonManager.this.sendStatus(DiscoveryState.READY, "");
                FlicButtonManager.this.notifyStateChanged();
            }

            @Override
            public void onUnpaired(Flic2Button button) {
                logger.debug("FlicButtonManager: Button Unpaired");
                FlicButtonManager.this.notifyStateChanged();
            }
        };
        button.addListener(buttonListener);

        if (button.isUnpaired()) {
            logger.debug("FlicButtonManager: Button is unpaired");
        }

        button.connect();

        setEnabled(true);
        // The fields are set only after connect, and the notification below then reads the new
        // button's state.
        this.button = button;
        this.adapter = new FlicButtonAdapter(button);

        notifyStateChanged();
    }

    /**
     * Every status goes to both listeners, and a listener that is null is skipped.
     */
    private void sendStatus(DiscoveryState state, String message) {
        if (listener != null) listener.onStatus(state, message);
        if (scanListener != null) scanListener.onStatus(state, message);
    }

    public FlicButtonAdapter getButtonAdapter() { return adapter; }

    /**
     * Maps the library's numeric connection state to a label, and any value outside 0 to 3 gives
     * "Unknown". A button must be registered, because button is read without a null check.
     */
    public String getStateName() {
        switch (button.getConnectionState()) {
            case 0: return "Disconnected";
            case 1: return "Connecting";
            case 2: return "Connected Starting";
            case 3: return "Ready";
            default: return "Unknown";
        }
    }

    public void init(Context context) {
        // The no-argument Handler binds to the calling thread's Looper, so init has to run on a
        // thread that has one.
        Flic2Manager.initAndGetInstance(context, new Handler());

        Flic2Manager.getInstance().setLogger(new LoggerInterface() {
            @Override
            public void log(String address, String action, String text) {
                // Library log lines are forwarded only when AlertApplication reports beta.
                if (AlertApplication.isBeta()) logger.debug("FlicButtonManager: Debug Log Addr: " + address + ", Action: " + action + ", Text: " + text);
            }
        });

        // Pick up existing button
        List<Flic2Button> buttons = Flic2Manager.getInstance().getButtons();
        // Only the first known button is adopted; any others stay unregistered.
        if (buttons.size() > 0) registerButton(buttons.get(0));
    }

    public boolean isEnabled() { return enabled; }

    /**
     * State 3 is the same value that getStateName labels "Ready".
     */
    public boolean isReady() { return (button != null) && (button.getConnectionState() == 3); }
    public boolean isPaired() { return (button != null) && !button.isUnpaired(); }

    public void setTriggerMode(AppConfig config) {
        // The callback reads this field on each click, so a new mode applies from the next click
        // onward.
        triggerMode = config.getFlicTriggerMode();
    }

    /**
     * Starts a library scan and reports its progress as statuses. SEARCHING is sent at once and
     * DISCOVERED as buttons are seen or connected. The scan ends with CONNECTED plus registration
     * on success, or FAILED with the sub code.
     */
    public void startScan(FlicScanListener listener) {
        logger.debug("FlicButtonManager: Scan Start");

        // Keep a separate listener for the transient scan
        this.scanListener = listener;

        sendStatus(DiscoveryState.SEARCHING, "");

        Flic2Manager.getInstance().startScan(new Flic2ScanCallback() {
            @Override
            public void onComplete(int result, int subCode, Flic2Button button) {
                // Result 0 counts as success: CONNECTED is sent and the found button is
                // registered, replacing any current one.
                if (result == 0) {
                    logger.debug("FlicButtonManager: Complete - Success");

                    sendStatus(DiscoveryState.CONNECTED, "");
                    registerButton(button);
                } else {
                    logger.debug("FlicButtonManager: Complete - Failed");

                    sendStatus(DiscoveryState.FAILED, ""+subCode);
                }
            }

            @Override
            public void onDiscoveredAlreadyPairedButton(Flic2Button button) {
                logger.debug("FlicButtonManager: Discovered already paired device");
                sendStatus(DiscoveryState.DISCOVERED, "");
            }

            @Override
            public void onConnected() {
                logger.debug("FlicButtonManager: Connected ");
                sendStatus(DiscoveryState.DISCOVERED, "");
            }

            @Override
            public void onDiscovered(String buttonName) {
                logger.debug("FlicButtonManager: Discovered " + buttonName);
                sendStatus(DiscoveryState.DISCOVERED, "");
            }
        });
    }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setListener(FlicButtonListener listener) {
        this.listener = listener;
        // Notifying at once lets a newly set listener learn the current state without waiting for
        // a button event.
        notifyStateChanged();
    }

    public void stopScan() {
        logger.debug("FlicButtonManager: Stop Scan");
        Flic2Manager.getInstance().stopScan();
    }

    /**
     * Asks the library to forget the given button and tells the listener, but the button and
     * adapter fields keep their current values.
     */
    public void unregisterButton(Flic2Button button) {
        logger.debug("FlicButtonManager: Unregister Button");
        Flic2Manager.getInstance().forgetButton(button);
        setEnabled(true);
        if (listener != null) listener.onUnregistered();
    }

    /**
     * After this call, statuses reach only the main listener.
     */
    public void clearScanListener() { this.scanListener = null; }
}
