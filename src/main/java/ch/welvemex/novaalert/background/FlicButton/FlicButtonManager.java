/*
 * Manages the single Flic 2 button the app uses. It initializes the Flic library, reconnects the
 * first stored button on start, pairs a new button through scanning, and passes the button's
 * events to one IFlic2Listener and to one IFlic2ScanListener while a scan listener is set. Every
 * button state change goes through fireButtonStateChanged. Scan progress goes through
 * scanStateChanged, which informs both listeners. Before a click reaches the listener, it is
 * checked against the trigger mode last delivered by onConfigChanged.
 */
package ch.welvemex.novaalert.background.FlicButton;

import android.content.Context;
import android.os.Handler;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.controller.Flic2ScanState;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.novaalert.background.ActiveBluetoothAlertButton.AlertButtonManager;

import io.flic.flic2libandroid.BatteryLevel;
import io.flic.flic2libandroid.Flic2Button;
import io.flic.flic2libandroid.Flic2ButtonListener;
import io.flic.flic2libandroid.Flic2Manager;
import io.flic.flic2libandroid.Flic2ScanCallback;
import io.flic.flic2libandroid.LoggerInterface;

import java.util.List;

/**
 * Singleton managing the registered Flic 2 button.
 */
public class FlicButtonManager {
	private final static Logger log = LoggerFactory.getLogger(AlertButtonManager.class);
	private static FlicButtonManager     instance;
	private              String flicTriggerMode;
	private              IFlic2Listener listener;
	private              IFlic2ScanListener scanListener;
	private              Flic2Button    button;
	private              FlicButtonAdapter buttonAdapter;
	private              boolean        isActivated = true;

	private FlicButtonManager() {
	}

	/**
	 * The instance is created on the first call; later calls return the same object.
	 */
	public static FlicButtonManager getInstance() {
		if (instance == null) {
			instance = new FlicButtonManager();
		}

		return instance;
	}

	/**
	 * Firing right away gives the new listener the current button state without waiting for the
	 * next event.
	 */
	public void setListener(IFlic2Listener listener) {
		this.listener = listener;

		fireButtonStateChanged();
	}

	public void init(Context context) {
		// new Handler() uses the calling thread's Looper and throws if that thread has none, so
		// init needs to run on a Looper thread.
		Flic2Manager.initAndGetInstance(context, new Handler());
		Flic2Manager.getInstance().setLogger(new LoggerInterface() {
			@Override
			public void log(String addr, String event, String info) {
				// Library log lines are forwarded only in beta builds.
				if (BaseMobileClientApplication.isBetaVersion()) {
					log.debug("FlicButtonManager: Debug Log Addr: " + addr + ", Action: " + event + ", Text: " + info);
				}
			}
		});

		List<Flic2Button> buttons = Flic2Manager.getInstance().getButtons();

		// Only the first stored button is reconnected; any further stored buttons are left
		// untouched.
		if (buttons.size() > 0) {
			registerButton(buttons.get(0));
		}
	}

	/**
	 * A null button is ignored. Otherwise the listener is attached, the connection is started, the
	 * button is marked activated, the button is stored with a new adapter, and the current state
	 * is fired.
	 */
	private void registerButton(final Flic2Button button) {
		if (button == null) {

			return;
		}

		log.debug("FlicButtonManager: Register Button");
		button.addListener(new Flic2ButtonListener() {
			@Override
			public void onReady(Flic2Button flic2Button, long timestamp) {
				log.debug("FlicButtonManager: Button Ready. Addr: " + flic2Button.getBdAddr() + ", Serial: " + flic2Button.getSerialNumber()
						+ ", Firmware: "
						+
						flic2Button.getFirmwareVersion());

				// Readiness is reported twice: as the READY scan state to both listeners, and as a
				// button state change.
				scanStateChanged(Flic2ScanState.READY, "");

				fireButtonStateChanged();
			}

			@Override
			public void onDisconnect(Flic2Button flic2Button) {
				log.debug("FlicButtonManager: Button Disconnected");

				fireButtonStateChanged();
			}

			@Override

			public void onUnpaired(Flic2Button flic2Button) {
				log.debug("FlicButtonManager: Button Unpaired");

				fireButtonStateChanged();
			}

			@Override
			public void onConnect(Flic2Button flic2Button) {
			}

			@Override
			public void onFailure(Flic2Button flic2Button, int failureReason, int retransmissionIntervalSeconds) {
				log.debug("FlicButtonManager: Button Failure. Code: " + failureReason + ", Sub: " + retransmissionIntervalSeconds);

				fireButtonStateChanged();

				// The numeric failure reason is passed as text in the additional-text field.
				scanStateChanged(Flic2ScanState.FAILED, "" + failureReason);
			}

			@Override
			public void onBatteryLevelUpdated(Flic2Button flic2Button, BatteryLevel batteryLevel) {
				log.debug("FlicButtonManager: Button Battery update. Level: " + batteryLevel.getVoltage() + ", Perc: " + batteryLevel.getEstimatedPercentage());

				fireButtonStateChanged();

				if (listener != null) {
					listener.buttonBatteryLvlChanged(batteryLevel.getEstimatedPercentage(), batteryLevel.getVoltage());
				}
			}

			@Override
			public void onButtonSingleOrDoubleClickOrHold(Flic2Button flic2Button, boolean wasQueued, boolean lastQueued, long timestamp, final boolean isSingleClick, final boolean isDoubleClick,
					final boolean isHold) {
				log.debug("FlicButtonManager: Button click - Queued: " + wasQueued + ", LastQueued: " + lastQueued + ", Timestamp: " + timestamp + ", ButtonReadyTimestamp: " + flic2Button
						.getReadyTimestamp());

				if (isSingleClick) {
					log.debug("FlicButtonManager: SingleClick. FLIC_TRIGGER_MODE is " + flicTriggerMode);
				} else if (isDoubleClick) {
					log.debug("FlicButtonManager: DoubleClick. FLIC_TRIGGER_MODE is " + flicTriggerMode);
				} else if (isHold) {
					log.debug("FlicButtonManager: Hold. FLIC_TRIGGER_MODE is " + flicTriggerMode);
				}

				/**
				 * Only forward the click if it matches the configured trigger mode
				 */
				if (flicTriggerMode != null) {
					// With mode DoubleClick, a single click or a hold returns here and only a
					// double click reaches the listener. With Hold, only a hold passes. A null
					// mode or any other value forwards every click.
					switch (flicTriggerMode) {
						case "DoubleClick":
							if(!isDoubleClick){
								return;
							}

							break;
						case "Hold":
							if(!isHold){
								return;
							}

							break;
					}
				}

				if (listener != null) {
					// The library's wasQueued flag is passed on unchanged as the queued argument.
					listener.buttonClicked(wasQueued);
				}

			}
		});

		if (button.isUnpaired()) {
			log.debug("FlicButtonManager: Button is unpaired");
		}

		/** Mit dem Button verbinden*/
		button.connect();

		setActivated(true);

		this.button = button;
		this.buttonAdapter = new FlicButtonAdapter(button);

		fireButtonStateChanged();
	}

	public String getButtonConnectionState() {
		// Maps the library's numeric connection state to a label, with 3 meaning Ready as in
		// isButtonReady; any other number gives Unknown. The button must be non-null here, which
		// fireButtonStateChanged ensures by checking isButtonRegistered first.
		switch (button.getConnectionState()) {
			case 3:
				return "Ready";

			case 2:
				return "Connected Starting";

			case 0:
				return "Disconnected";

			case 1:
				return "Connecting";

		}

		return "Unknown";
	}

	public boolean isButtonRegistered() {
		// A button counts as registered when one is stored and the library does not report it as
		// unpaired.
		return button != null && !button.isUnpaired();
	}

	public boolean isButtonReady() {
		return button != null && button.getConnectionState() == 3;
	}

	public Flic2Button getButton() {
		return button;
	}

	public FlicButtonAdapter getButtonAdapter() {
		return buttonAdapter;
	}

	private void scanStateChanged(Flic2ScanState state, String addition) {
		if (listener != null) {
			listener.scanStateChanged(state, addition);
		}

		if (scanListener != null) {
			scanListener.scanStateChanged(state, addition);
		}
	}

	public void unregisterButton(Flic2Button button) {
		log.debug("FlicButtonManager: Unregister Button");

		// The button and adapter fields keep their values, so afterwards isButtonRegistered
		// depends on what isUnpaired reports for that button.
		Flic2Manager.getInstance().forgetButton(button);

		setActivated(true);

		if (listener != null) {
			listener.buttonRemoved();
		}
	}

	public void unregisterScanListener() {
		scanListener = null;
	}

	public void stopScan() {
		log.debug("FlicButtonManager: Stop Scan");
		Flic2Manager.getInstance().stopScan();
	}

	private void fireButtonStateChanged() {
		if (isButtonRegistered()) {
			log.debug("FlicButtonManager: Button state is '" + getButtonConnectionState() + "'");
		}

		if (listener != null) {
			listener.buttonStateChanged(this);
		}
	}

	public void setActivated(boolean activated) {
		isActivated = activated;
	}

	public boolean isActivated() {
		return isActivated;
	}

	/**
	 * The scan listener stays set until unregisterScanListener is called, so later button events
	 * such as onReady and onFailure also reach it.
	 */
	public void scanForButton(IFlic2ScanListener flic2ScanListener) {
		log.debug("FlicButtonManager: Scan Start");
		this.scanListener = flic2ScanListener;

		scanStateChanged(Flic2ScanState.SEARCHING, "");

		Flic2Manager.getInstance().startScan(new Flic2ScanCallback() {
			@Override
			public void onDiscoveredAlreadyPairedButton(Flic2Button flic2Button) {
				log.debug("FlicButtonManager: Discovered already paired device");

				scanStateChanged(Flic2ScanState.DISCOVERED, "");
			}

			@Override
			public void onDiscovered(String bdAddr) {
				log.debug("FlicButtonManager: Discovered " + bdAddr);
				scanStateChanged(Flic2ScanState.DISCOVERED, "");
			}

			@Override
			public void onConnected() {
				log.debug("FlicButtonManager: Connected ");

				scanStateChanged(Flic2ScanState.DISCOVERED, "");
			}

			@Override
			public void onComplete(int result, int error, final Flic2Button flic2Button) {
				// A result of 0 counts as success: both listeners get CONNECTED and the new button
				// is registered at once. Any other result reports FAILED, with the error code as
				// text.
				if (result == 0) {
					log.debug("FlicButtonManager: Complete - Success");

					scanStateChanged(Flic2ScanState.CONNECTED, "");

					/** Nach dem Scan, sofort den neuen Button anmelden*/
					registerButton(flic2Button);
				} else {
					log.debug("FlicButtonManager: Complete - Failed");

					scanStateChanged(Flic2ScanState.FAILED, "" + error);
				}
			}
		});
	}

	/**
	 * The mode is read at each click, so a changed mode applies to the next click without
	 * registering the button again.
	 */
	public void onConfigChanged(Configuration conf) {
		/** Merken für die Buttonclick Überprüfung(Flic)*/
		flicTriggerMode = conf.getFlicTriggerMode();
	}
}
