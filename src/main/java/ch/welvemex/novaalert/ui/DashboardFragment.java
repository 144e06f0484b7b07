/*
 * Drives the dashboard screen: a Compose view that shows alert shortcuts, macro shortcuts and
 * feature tiles, plus an inflated status bar for beacon, cord and ValviRo state. The
 * ConfiguredFeaturesController created in onResume pushes state through the MainView callbacks.
 * Those callbacks update cached counters and flags, rebuild the shortcut lists and mark them
 * changed, and refreshDashboard then combines the lists and renders them. An alert shortcut either
 * opens a detail screen, passes biometric auth first, or uses a hold-to-trigger touch listener
 * that can record a voice attachment. The touch, timer and recording helpers share this fragment's
 * press and recording fields through the static accessors near the end, and the trigger itself
 * runs off the main thread in triggerShortcutAlert.
 */
package ch.welvemex.novaalert.ui;

import ch.welvemex.novaalert.R;
import android.media.AudioManager;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.alert.AlertApplication;
import app.alert2.AlertComponents;
import app.beacon2.Beacon;
import app.biometric.BiometricAuth;
import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.ConfiguredFeaturesController;
import ch.welvemex.mobile.domain.TriggerableAlert;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.ui.makros.MacroFragment;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;
import app.diagnostics.UITrack;
import ch.welvemex.mobile.common.Reference;
import connection.OperationResult;
import app.dashboard.DashboardElement;
import app.dashboard.DashboardItemViewModel;
import app.dashboard.DashboardUi;
import app.dashboard.MacroEvent;
import app.dashboard.MacroItemState;
import app.dashboard.NavigationItemEvents;
import app.dashboard.RecordingViewModel;
import app.dashboard.ShortcutItem;
import app.dashboard.ViewHolder;
import app.ui.binding.IconGridBinding;
import app.selrera.FlicButtonManager;
import alert.ui.IconResolver;
import app.media.AudioRecorder;
import app.media.ColorUtils;
import app.media.ResultFuture;
import app.alert3.Alert;
import app.alert3.AlertContext;
import app.alert3.AlertNotice;
import app.alert3.Attachment;
import ch.welvemex.mobile.domain.ChatChannel;
import app.alert3.TriggerHandler;
import app.config.AppConfig;
import app.alarm.MainView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class DashboardFragment extends BaseFragment implements MainView {

	private static final Logger2 LOG = LoggerFactory2.getLogger(DashboardFragment.class);

	/**
	 * Status bar views; null after onDestroy, which is why several callbacks return early when it
	 * is null.
	 */
	private IconGridBinding binding;
	private ComposeView composeView;

	/**
	 * Set in onResume and cleared in onPause, so it is null while paused; code reached from
	 * dialogs, timers or background threads checks it or reads it once into a local.
	 */
	private ConfiguredFeaturesController backgroundService;
	/**
	 * Timer that drives the hold-to-trigger progress of the current press; replaced at each hold
	 * start, and cancelled and nulled on release, on reaching 100% and in onPause.
	 */
	private Timer progressTimer = new Timer();
	/**
	 * Timing2.currentTimeMillis() at the start of the current press, or 0 when no press is
	 * running; a 0 here is what lets ACTION_DOWN vibrate.
	 */
	private long pressStartTime;
	/**
	 * When the last hold hint toast was shown, used to show it at most once per 2000 ms.
	 */
	private long lastTapTime;
	/**
	 * True between ACTION_DOWN and release, so a second down on any shortcut of this fragment is
	 * ignored while one press runs.
	 */
	private boolean touchDown = false;
	/**
	 * Timing2.nanoTime() when recording really started, or 0 before that; the release handler
	 * treats 0 as a recording too short to send.
	 */
	private long recordStartTime;
	/**
	 * Mirrors whether UIBackgroundService reports the cord as connected; updateStatusBarUi
	 * overwrites it on every run.
	 */
	private boolean backgroundRecording = false;

	/**
	 * Recording flag and text shown by the Compose UI; passed to every render.
	 */
	private final RecordingViewModel recordingStatus = new RecordingViewModel();
	/**
	 * Pending 500 ms delay before a voice recording starts; cancelled on release so a short tap
	 * never records.
	 */
	private Timing2.TimingTaskHandle pressDelayTask;
	private ActivityResultLauncher<String> recordPermissionLauncher;

	/**
	 * Repeating once-per-second task that refreshes the recording text while a voice message is
	 * recorded.
	 */
	private Timing2.TimingTaskHandle recordRefreshTask;
	/**
	 * Time of the last trigger, used by HoldProgressTask to drop a second trigger within the
	 * shortcut duration.
	 */
	private long lastTriggerTime;

	/**
	 * ShortcutItem entries built by onAlertShortcutsChanged; rendered first on the dashboard.
	 */
	private List alertShortcuts = new ArrayList();
	/**
	 * alertsChanged and macrosChanged tell the next refreshDashboard to rebuild displayItems; it
	 * resets both.
	 */
	private boolean alertsChanged = false;
	private boolean macrosChanged = false;
	/**
	 * MacroItemState entries built by rebuildMacroShortcuts; rendered after the alert shortcuts.
	 */
	private List macroShortcuts = new ArrayList();
	private ViewHolder layoutHolder;

	/**
	 * Combined list handed to DashboardUi in this order: alert shortcuts, macro shortcuts, tiles.
	 */
	private List displayItems = new ArrayList();
	/**
	 * Tile view models from the last layout change; count and selection updates are applied to
	 * these objects in place.
	 */
	private List tiles = new ArrayList();

	/**
	 * Last menu shortcut string and the element list built from it, so refreshDashboard can tell
	 * whether the tile layout changed.
	 */
	private String lastSections = "";
	private List lastTypes = new ArrayList();
	/**
	 * True while a voice message is recorded; blocks tile navigation and other shortcut triggers.
	 */
	private boolean voiceRecording;
	/**
	 * Cached badge counts and tile states; the notify callbacks update them only on change, and
	 * refreshDashboard copies them into newly built tiles.
	 */
	private int newAlertCount;
	private int continuingAlertCount;
	private int chatCount;
	private boolean valviRoActive;
	private boolean routesActive;
	private boolean pttActive;
	/**
	 * Flags set by the controller and read lazily by the DashboardUi visibility check through
	 * suppliers.
	 */
	private boolean featureEnabled;
	private boolean shortcutsEnabled;
	/**
	 * Created once on the first refreshDashboard and reused, so every render gets the same
	 * callback objects.
	 */
	private MacroEvent macroEvent;
	private NavigationItemEvents navigator;

	/**
	 * Returns an empty ComposeView as the fragment's view. The permission launcher is registered
	 * here because the ActivityResult API rejects registration once the fragment is STARTED.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		recordPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), (isGranted) -> onRecordPermissionResult(isGranted));
		composeView = new ComposeView(requireContext());
		// Starts empty; content appears only when refreshDashboard runs, which onControllerReady
		// triggers.
		DashboardUi.Companion.clearContent(composeView);
		return composeView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Inflated without a parent and never returned as the fragment's view. Its root is handed
		// to DashboardUi.renderInto through layoutHolder as the status bar.
		binding = IconGridBinding.inflate(getLayoutInflater(), null, false);
		layoutHolder = new ViewHolder(binding.getRoot());
	}

	/**
	 * Drops views, lists and callbacks. The null composeView makes later refreshDashboard calls
	 * return early, and the nulled lists are guarded in notifyTileCount, notifyTileState,
	 * onMacroChanged and rebuildMacroShortcuts.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		composeView = null;
		binding = null;
		alertShortcuts.clear();
		alertShortcuts = null;
		macroShortcuts.clear();
		macroShortcuts = null;
		tiles.clear();
		tiles = null;
		displayItems.clear();
		displayItems = null;
		macroEvent = null;
		navigator = null;
		layoutHolder = null;
	}

	/**
	 * Ends any press or recording in progress together with the controller reference;
	 * pressStartTime 0 and touchDown false let the next press start fresh.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Cleared first, so getServiceController() returns null while paused.
		backgroundService = null;
		this.touchDown = false;
		if (this.progressTimer != null) {
			this.progressTimer.cancel();
			this.progressTimer = null;
		}
		this.pressStartTime = 0;
		if (recordRefreshTask != null) {
			recordRefreshTask.cancel();
			recordRefreshTask = null;
		}
		// The delayed record start is cancelled so it cannot begin recording after the pause.
		if (pressDelayTask != null) {
			pressDelayTask.cancel();
		}
		voiceRecording = false;
		recordingStatus.setRecording(false);
		// A recording started from a voice shortcut is dropped, not sent.
		if (AudioRecorder.isAvailable()) {
			AudioRecorder.getInstance().cancelRecording();
		}
	}

	@Override
	public void onResume() {
		// Assigned before super.onResume(), so getServiceController() already returns it while the base
		// class resumes.
		backgroundService = (ConfiguredFeaturesController) createController(ConfiguredFeaturesController.class, MainView.class, this);
		super.onResume();
	}

	// - Binding Events...

	private void bindDashboardClicks() {
		// Wires the status bar clicks; called again on each status bar settings change, which
		// replaces the listeners. It only ever hides the bar, while onStatusItemsVisibilityChanged
		// can show it again.
		if (binding == null) {
			return;
		}
		if (!appConfig.isShowStatusBar()) {
			binding.statusBar.setVisibility(View.GONE);
		}

		binding.beaconLayout.setOnClickListener(this::onBtLayoutClick);

		binding.cordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UITrack.logUserAction("Dashboard.cordLayout");

				if (!canInteract()) {
					return;
				}

				// Only a manual cord mode lets the user toggle; in any other mode the click is
				// logged and ignored.
				if ("manual".equalsIgnoreCase(appConfig.getCordOnlyWhileValviRo()) || appConfig.isManualDetectCord()) {
					UITrack.logUserAction("Dashboard.cordLayout.ask");
					createDialog(appConfig.isCordOnlyEnabled() ? stringResources.enableCordTitle() : stringResources.disableCordTitle(),
							appConfig.isCordOnlyEnabled() ? stringResources.enableConfirmMessage() : stringResources.disableConfirmMessage(),
							null, stringResources.getConfirm(), getString(android.R.string.cancel))
							.addSuccessCallback(new ResultFuture.Callback() {
								@Override
								public void onResult(Object result) {
									UITrack.logUserAction("Dashboard.cordLayout.toggled");
									// Checked again after the dialog closes, since the fragment's
									// state may have changed while it was open.
									if (!DashboardFragment.this.canInteract()) {
										return;
									}
									// Flips the stored setting and then re-reads it, so the icon
									// tint follows what appConfig actually holds.
									appConfig.setCordOnlyWhileValviRo(!appConfig.isCordOnlyEnabled());
									boolean on = appConfig.isCordOnlyEnabled();
									tintImage(binding.cordIcon, on);
									tintImage(binding.cordStatusIcon, on);
								}
							});
				}
			}
		});

		binding.sosLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UITrack.logUserAction("Dashboard.sosLayout");
			}
		});
	}

	/**
	 * Opens the beacon popup menu; enabling or disabling goes through toggleBluetoothLayout from
	 * that menu.
	 */
	private void onBtLayoutClick(View v) {
		UITrack.logUserAction("Dashboard.btLayout");
		if (!canInteract()) {
			return;
		}
		showShortcutMenu(v);
	}

	private void toggleBluetoothLayout() {
		if (!appConfig.isExternalAlarmManual()) {
			UITrack.logUserAction("Dashboard.btLayout.notAllowed");
			return;
		}
		UITrack.logUserAction("Dashboard.btLayout");

		// Captured before the dialog opens: confirming sets the opposite of this value, even if
		// the state changed meanwhile.
		final boolean enabled = isBluetoothEnabled();
		createDialog(enabled ? stringResources.disableBluetoothTitle() : stringResources.enableBluetoothTitle(),
				enabled ? stringResources.disableConfirmMessage() : stringResources.enableConfirmMessage(), null, stringResources.getConfirm(), getString(android.R.string.cancel))
				.addSuccessCallback(new ResultFuture.Callback() {
					@Override
					public void onResult(Object result) {
						UITrack.logUserAction("Dashboard.btLayout.buttonToggled");
						if (!canInteract()) {
							return;
						}
						backgroundService.setBeaconEnabled(!enabled);
						// Re-read after the change; an inactive beacon is shown greyed out.
						boolean on = isBluetoothEnabled();
						tintImage(binding.beaconBatteryIcon, !on);
						tintImage(binding.beaconIcon, !on);
						tintImage(binding.beaconStatusIcon, !on);
					}
				});
	}

	/**
	 * Greys an icon by painting it with a near-white colour filter whose alpha and RGB are all
	 * 230; false removes the filter so the drawable's own colours show.
	 */
	private void tintImage(final ImageView view, final boolean grey) {
		if (grey) {
			view.setColorFilter(Color.argb(230, 230, 230, 230));
		} else {
			view.setColorFilter(null);
		}
	}

	/**
	 * Always returns true so the popup treats the click as handled, even when interaction is
	 * blocked.
	 */
	private boolean onMenuItemSelected(MenuItem item) {
		if (!canInteract()) {
			return true;
		}

		switch (item.getItemId()) {
			case R.id.bt_menu_disable:
				toggleBluetoothLayout();
				break;
			case R.id.bt_menu_reconnect:
				showScreen(R.id.bt_reconnect_fragment);
				break;
		}

		return true;
	}

	/**
	 * The disable item appears only with manual external alarm. The reconnect item is shown for a
	 * paired button, titled by its readiness, or for a present beacon, and hidden otherwise.
	 */
	private void showShortcutMenu(View v) {
		final PopupMenu menu = new PopupMenu(getContext(), v);
		menu.getMenuInflater().inflate(R.menu.bt_button_menu, menu.getMenu());
		Menu m = menu.getMenu();

		final boolean showBT = appConfig.isExternalAlarmManual();
		m.findItem(R.id.bt_menu_disable).setVisible(showBT);
		if (showBT) {
			final boolean on = isBluetoothEnabled();
			m.findItem(R.id.bt_menu_disable).setTitle(on ? stringResources.disableBluetoothMenu() : stringResources.enableBluetoothMenu());
		}

		if (FlicButtonManager.getInstance().isPaired()) {
			m.findItem(R.id.bt_menu_reconnect).setVisible(true);
			m.findItem(R.id.bt_menu_reconnect).setTitle(FlicButtonManager.getInstance().isReady() ? stringResources.batteryStatusMenu() : stringResources.buttonDisconnectedMenu());
		} else if (backgroundService.getBeacon() != null) {
			m.findItem(R.id.bt_menu_reconnect).setVisible(true);
			m.findItem(R.id.bt_menu_reconnect).setTitle(stringResources.batteryStatusMenu());
		} else {
			m.findItem(R.id.bt_menu_reconnect).setVisible(false);
		}

		menu.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
		menu.show();
	}


	// - UI Updates

	@Override
	public void onFlicButtonChanged() {
		// The refresh runs later through the handler, not inside this callback.
		handler.post(this::refreshStatusAndBattery);
	}

	@Override
	public void onBeaconChanged(Beacon beacon) {
		// Ignores a null beacon and calls after the view binding is gone.
		if (beacon == null || binding == null) {
			return;
		}
		setStatusIcon(binding.beaconStatusIcon, beacon.isConnected());
		setBatteryIcon(beacon.getBatteryLevel(), binding.beaconBatteryIcon);
		tintImage(binding.beaconStatusIcon, !beacon.isActivated());
		tintImage(binding.beaconBatteryIcon, !beacon.isActivated());
		tintImage(binding.beaconIcon, !beacon.isActivated());
	}

	/**
	 * Sets the cord status icon directly, then updateStatusBarUi reapplies every tint and re-reads
	 * backgroundRecording from UIBackgroundService, so the values set here last only when that
	 * method exits early for a null controller.
	 */
	@Override
	public void onCordConnectionChanged(boolean connected) {
		if (binding == null) {
			return;
		}
		if (connected) {
			setStatusIcon(binding.cordStatusIcon, true);

			if (appConfig.isManualDetectCord()) {
				if (!backgroundRecording) {
					tintImage(binding.cordIcon, false);
					tintImage(binding.cordStatusIcon, false);
				}
			}
		} else {
			setStatusIcon(binding.cordStatusIcon, false);
			backgroundRecording = false;
		}

		updateStatusBarUi();
	}

	@Override
	public void onServerConnectionChanged(boolean connected) {
	}

	@Override
	public void onBleAvailabilityChanged(boolean hasBle) {
	}

	@Override
	public void onValviRoAliveChanged(boolean alive) {
		if (binding == null) {
			return;
		}
		tintImage(binding.valviRoStatusIcon, !alive);
		tintImage(binding.valviRoIcon, !alive);
	}

	@Override
	public void onStatusItemsVisibilityChanged(boolean beaconVisible, boolean cordVisible, boolean valviRoVisible) {
		if (binding == null) {
			return;
		}
		binding.beaconLayout.setVisibility(beaconVisible ? View.VISIBLE : View.GONE);
		binding.cordLayout.setVisibility(cordVisible ? View.VISIBLE : View.GONE);
		binding.sosLayout.setVisibility(valviRoVisible ? View.VISIBLE : View.GONE);

		if ((!beaconVisible && !cordVisible && !valviRoVisible) || !appConfig.isShowStatusBar()) {
			binding.statusBar.setVisibility(View.GONE);
		} else {
			binding.statusBar.setVisibility(View.VISIBLE);
		}

		// Battery shows the beacon level when it is connected, otherwise the paired button's level
		// when it is ready; -1 selects the unknown icon.
		if (beaconVisible) {
			if (backgroundService != null && backgroundService.isBeaconFeatureEnabled()) {
				final Beacon b = backgroundService.getBeacon();
				if (b != null) {
					setBatteryIcon(b.isConnected() ? backgroundService.getBeacon().getBatteryLevel() : -1f, binding.beaconBatteryIcon);
				} else if (FlicButtonManager.getInstance().isPaired()) {
					setBatteryIcon(FlicButtonManager.getInstance().isReady() ? FlicButtonManager.getInstance().getButtonAdapter().getBatteryLevel() : -1f, binding.beaconBatteryIcon);
				}
			}
		}

		// Guarded because updateStatusBarUi logs an error when the controller is null.
		if (backgroundService != null) {
			updateStatusBarUi();
		}
	}

	/**
	 * Status comes from the controller, battery only from the paired button; a button that is not
	 * ready gives -1 and the unknown icon.
	 */
	private void refreshStatusAndBattery() {
		updateStatusBarUi();

		float batt = -1f;
		if (FlicButtonManager.getInstance().isReady()) {
			batt = FlicButtonManager.getInstance().getButtonAdapter().getBatteryLevel();
		}
		setBatteryIcon(batt, binding.beaconBatteryIcon);
	}

	/**
	 * Recomputes every status bar icon from the controller and appConfig. It reads binding without
	 * checking it, so callers must run while the view binding exists.
	 */
	private void updateStatusBarUi() {
		if (backgroundService == null) {
			LOG.error("Backgroundservice cannot be null when calling updateStatusBarUI!");
			return;
		}

		if (backgroundService.isBeaconFeatureEnabled()) {
			// A beacon takes precedence over a paired button for the status icon; with neither,
			// the icon keeps its last image.
			if (backgroundService.getBeacon() != null) {
				setStatusIcon(binding.beaconStatusIcon, backgroundService.getBeacon().isConnected());
			} else if (FlicButtonManager.getInstance().isPaired()) {
				setStatusIcon(binding.beaconStatusIcon, FlicButtonManager.getInstance().isReady());
			}
		}

		// Beacon icons are greyed while the beacon is inactive.
		tintImage(binding.beaconBatteryIcon, !backgroundService.isBeaconActive());
		tintImage(binding.beaconIcon, !backgroundService.isBeaconActive());
		tintImage(binding.beaconStatusIcon, !backgroundService.isBeaconActive());
		// Cord icons are greyed while cord-only mode is enabled.
		tintImage(binding.cordIcon, appConfig.isCordOnlyEnabled());
		tintImage(binding.cordStatusIcon, appConfig.isCordOnlyEnabled());

		backgroundRecording = UIBackgroundService.isCordConnected();
		setStatusIcon(binding.cordStatusIcon, backgroundRecording);

		// ValviRo icons are greyed when the controller reports it not alive.
		final boolean valviRoOffline = !backgroundService.isValviRoAlive();
		tintImage(binding.valviRoStatusIcon, valviRoOffline);
		tintImage(binding.valviRoIcon, valviRoOffline);
	}

	/**
	 * Beacon and cord status icons use the same connected/disconnected pair.
	 */
	private void setStatusIcon(final ImageView iv, final boolean connected) {
		if (connected) {
			iv.setImageResource(R.drawable.ic_status_bluetooth_connected);
		} else {
			iv.setImageResource(R.drawable.ic_status_bluetooth_disconnected);
		}
	}

	/**
	 * Maps a battery level to a drawable by rounding value/14: 100 gives 7 and 90 gives 6, both
	 * the full icon; 50 gives 3.57, rounded to 4; 6 gives 0; 7 gives exactly 0.5, rounded up to 1.
	 * Negative values and values from 105 up (7.5 rounds to 8) show the unknown icon.
	 */
	public static void setBatteryIcon(float batteryValue, ImageView batteryIcon) {
		if (batteryValue < 0f) {
			batteryIcon.setImageResource(R.drawable.dashboard_battery_unknown);
			return;
		}

		int pos = Math.round(batteryValue / 14f);
		switch (pos) {
			case 7:
				batteryIcon.setImageResource(R.drawable.dashboard_battery_6);
				break;
			case 6:
				batteryIcon.setImageResource(R.drawable.dashboard_battery_6);
				break;
			case 5:
				batteryIcon.setImageResource(R.drawable.dashboard_battery_5);
				break;
			case 4:
				batteryIcon.setImageResource(R.drawable.dashboard_battery_4);
				break;
			case 3:
				batteryIcon.setImageResource(R.drawable.dashboard_battery_3);
				break;
			case 2:
				batteryIcon.setImageResource(R.drawable.dashboard_battery_2);
				break;
			case 1:
				batteryIcon.setImageResource(R.drawable.dashboard_battery_1);
				break;
			case 0:
				batteryIcon.setImageResource(R.drawable.dashboard_battery_0);
				break;
			default:
				batteryIcon.setImageResource(R.drawable.dashboard_battery_unknown);
				break;
		}
	}

	// -- Alert Shortcut by Fast Trigger

	private void triggerAlertWithBioAuth(TriggerableAlert alert, View v) {
		// Used for shortcuts that need biometric auth; AlertAuthCallback starts the trigger only
		// after success, and a running voice recording blocks the attempt.
		if (!canInteract()) {
			return;
		}
		if (voiceRecording) {
			LOG.warn("Prevent trigger alert shortcut due to active voice recording");
			return;
		}
		UITrack.logUserAction("Dashboard.trigger.BioAuth");
		BiometricAuth.authenticate(BiometricAuth.AuthAction.AlertTriggering, getActivity(), appConfig, alert.isNeedPin(), new AlertAuthCallback(this, alert));
	}

	/**
	 * Called through the handler because triggerShortcutAlert runs off the main thread, where a
	 * toast cannot be created.
	 */
	private void showTriggeredToast() {
		Toast.makeText(getContext(), stringResources.alertTriggering(), Toast.LENGTH_LONG).show();
	}

	/**
	 * Triggers the given shortcut alert.
	 *
	 * @param alert      the alert to trigger
	 * @param attachment an alert attachment (e.g. voice recording) or null
	 * @param vibrator   used to signal a successful triggering
	 */
	private void triggerShortcutAlert(TriggerableAlert alert, @Nullable Attachment attachment, Vibrator vibrator) {
		// Runs on the AsyncRunner thread; the controller is read once into a local so a concurrent
		// onPause clearing the field cannot change it after the null check.
		final ConfiguredFeaturesController service = this.backgroundService;
		if (service == null) {
			LOG.error("AlertShortcut: Unable to trigger shortcut alert with id " + alert.getId() + "! - BackgroundService is null!");
			return;
		}
		final Reference<String> secHolder = new Reference<String>();
		try {
			this.lastTriggerTime = Timing2.currentTimeMillis();
			// Direct alerts go straight to the controller with no toast, vibration or sound.
			if (alert.isDirectAlert()) {
				service.triggerDirectAlert(alert);
				LOG.debug("AlertShortcut: Triggered direct alert with the id " + alert.getId() + " by shortcut");
			} else {
				// The toast is posted before the trigger call, so it appears even if the trigger
				// later fails.
				handler.post(this::showTriggeredToast);

				ArrayList<Attachment> attachments = new ArrayList<>();
				// A null attachment gives an empty list, not a list holding null.
				if (attachment != null) {
					attachments.add(attachment);
				}

				// secHolder is passed as an out-parameter; its content is not read afterwards.
				OperationResult triggerResult = service.triggerAlert(alert, alert.getPredefinedMessage(), Timing2.nanoTime(), secHolder, attachments, null);
				LOG.debug("AlertShortcut: Try triggered shortcut alert with id " + alert.getId() + " - Response: " + triggerResult);
				// ABORTED gives no feedback. SUCCESS vibrates twice (75 ms off, 550 ms on,
				// repeated; -1 means no repeat), and unless silent background alerts are set,
				// SUCCESS plays the success sound and every other result plays the failure sound.
				if (triggerResult != OperationResult.ABORTED) {
					if (triggerResult == OperationResult.SUCCESS) {
						vibrator.vibrate(new long[]{75, 550, 75, 550}, -1);
					}
					if (!appConfig.isSilentBackgroundAlert()) {
						AlertComponents.playRawResource(getContext(), triggerResult == OperationResult.SUCCESS ? R.raw.trigger_success : R.raw.trigger_failure, false, AudioManager.STREAM_ALARM);
					}
				}
			}
			this.pressStartTime = 0;
		} catch (Exception ex) {
			LOG.error("AlertShortcut: Unexpected exception while triggering shortcut with id " + alert.getId() + ex.getMessage(), ex);
		}
	}

	// - UI Actions


	private Boolean isShortcutsEnabled() {
		return this.shortcutsEnabled;
	}

	private Boolean isFeatureEnabled() {
		return this.featureEnabled;
	}

	/**
	 * Looks up the vibrator on the calling thread, while getContext() is still available, then
	 * runs the trigger on a background thread.
	 */
	private void triggerAlertAsync(TriggerableAlert alert, @Nullable Attachment attachment) {
		final Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		AsyncRunner.runAsync("async triggerAlert", () -> triggerShortcutAlert(alert, attachment, vibrator));
	}

	/**
	 * Request the {@link android.Manifest.permission#RECORD_AUDIO} permission
	 */
	private void requestRecordAudioPermission() {
		// When the system says a rationale is due, only the permission hint is shown and no
		// request is launched; otherwise the system dialog opens and onRecordPermissionResult
		// handles the answer.
		LOG.debug("AlertShortcut: Request RECORD_AUDIO permission");
		if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
			handler.post(this::navigateToHomeAfterRationale);
		} else {
			recordPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
		}
	}

	@Override
	public void onTriggerResult(boolean trigger) {
		//Ignore
	}

	@Override
	public void setHistoryVisible(boolean applyFeature) {
		//Ignore
	}

	/**
	 * Redraws only on a real change, since refreshDashboard rebuilds the visible tiles from this
	 * flag.
	 */
	@Override
	public void setLocalizationVisible(boolean applyFeature) {
		if (this.featureEnabled != applyFeature) {
			this.featureEnabled = applyFeature;
			refreshDashboard();
		}
	}

	@Override
	public void setContinuingAlertVisible(boolean applyFeature) {
		//Ignore
	}


	/**
	 * Rebuilds the macro list without redrawing; the change becomes visible at the next
	 * refreshDashboard through macrosChanged.
	 */
	@Override
	public void setTriggerableAlertVisible(boolean applyFeature) {
		shortcutsEnabled = applyFeature;
		rebuildMacroShortcuts();
	}


	@Override
	public void onAlertListChanged() {
		//Ignore
	}

	@Override
	public void onDataReset() {
		//Ignore
	}

	@Override
	public void onSyncFinished() {
		//Ignore
	}

	@Override
	public void onSettingsChanged() {
		//Ignore
	}

	@Override
	public void setNewAlertVisible(boolean applyFeature) {
		//Ignore
	}

	@Override
	public void setEnterLocationVisible(boolean applyFeature) {
		//Ignore
	}

	@Override
	public void onAlertNotice(AlertNotice alert) {
		//Ignore
	}

	@Override
	public void setCanSendProblemReportVisible(boolean applyFeature) {
		//Ignore
	}

	@Override
	public void onAlertNoticeFiles(AlertNotice alert, List files, List audioFiles) {
		//Ignore
	}

	@Override
	public void onChatsLoaded(List chatList, AtomicBoolean moreChats) {
		//Ignore
	}

	@Override
	public void onAlertsLoaded(Alert alert, AtomicBoolean moreAlerts) {
		//Ignore
	}

	@Override
	public void onDeviceStateChanged(int deviceIndex, int state) {
		//Ignore
	}

	@Override
	public void setChatVisible(boolean applyFeature) {
		//Ignore
	}

	@Override
	public void setPttVisible(boolean applyFeature) {
		//Ignore
	}

	@Override
	public void setRouteVisible(boolean applyFeature) {
		//Ignore
	}

	// Not needed in DashboardFragment
	@Override
	public void onStatusText(String string) {
		//Ignore
	}

	/**
	 * Counts are cached even when no tile for them is shown, so refreshDashboard can seed new
	 * tiles with them.
	 */
	@Override
	public void onUnreadChatsChanged(int unreadChatCount) {
		if (unreadChatCount != this.chatCount) {
			this.chatCount = unreadChatCount;
			notifyTileCount(DashboardElement.CHAT, unreadChatCount);
		}
	}


	/**
	 * Updates the first tile of that element on the main thread and stops; with no such tile
	 * nothing happens, and the cached count is used at the next rebuild.
	 */
	private void notifyTileCount(final DashboardElement id, final int count) {
		if (this.tiles == null) {
			return;
		}
		for (DashboardItemViewModel delement : (List<DashboardItemViewModel>) this.tiles) {
			if (delement.getDashboardItem() == id) {
				handler.post(() -> delement.setCount(count));
				break;
			}
		}
	}

	@Override
	public void onContinuingAlertsChanged(int count) {
		if (this.continuingAlertCount != count) {
			this.continuingAlertCount = count;
			notifyTileCount(DashboardElement.CONTINUING_ALERTS, count);
		}
	}

	@Override
	public void onNewAlertsChanged(int count) {
		if (count != this.newAlertCount) {
			this.newAlertCount = count;
			notifyTileCount(DashboardElement.NEW_ALERTS, count);
		}
	}

	/**
	 * For group macros, the matching shortcut re-reads its enabled state on the main thread;
	 * shortcut ids are compared with the macro's source name.
	 */
	@Override
	public void onMacroChanged(AlertContext result, TriggerHandler makro) {
		updateStatus(result, makro);
		// Skipped once the activity or the macro list is gone.
		if (makro.isGroup() && getActivity() != null && macroShortcuts != null) {
			for (MacroItemState mi : (List<MacroItemState>) macroShortcuts) {
				String mid = mi.getMacroItem().getId();
				if (mid.equals(makro.getSourceName())) {
					handler.post(() -> mi.refreshEnabled());
					break;
				}
			}
		}
	}

	@Override
	public void onRoutesChanged(boolean applyFeature) {
		if (this.routesActive != applyFeature) {
			this.routesActive = applyFeature;
			notifyTileState(DashboardElement.ROUTES, applyFeature);
		}
	}

	@Override
	public void onValviRoChanged(boolean applyFeature) {
		if (this.valviRoActive != applyFeature) {
			this.valviRoActive = applyFeature;
			notifyTileState(DashboardElement.LONE_WORKER, applyFeature);
		}
	}

	@Override
	public void onPttChannelChanged(ChatChannel channel) {
		// A PTT channel counts as active when one is present; the tile changes only on
		// transitions.
		final boolean active = channel != null;
		if (active != this.pttActive) {
			this.pttActive = active;
			notifyTileState(DashboardElement.PTT, active);
		}
	}

	/**
	 * Title priority: a demo server gives the app name plus " (DEMO)", then the app name when the
	 * show_app_name_as_title resource is true, otherwise the configured host.
	 */
	@Override
	public void refreshTitle() {
		final FragmentActivity activity = getActivity();
		if (activity instanceof BaseActivity) {
			final boolean showAppName = getResources().getBoolean(R.bool.show_app_name_as_title);
			final String demoTitle = stringResources.appName() + " (DEMO)";
			String hostname;
			if (appConfig.isDemoMasterUri()) {
				hostname = demoTitle;
			} else if (showAppName) {
				hostname = stringResources.appName();
			} else {
				hostname = appConfig.getHost();
			}
			((BaseActivity) activity).setTitleText(hostname);
		}
	}

	/**
	 * Same search as notifyTileCount, but sets the tile's selected state.
	 */
	private void notifyTileState(final DashboardElement id, final boolean active) {
		if (this.tiles == null) {
			return;
		}
		for (DashboardItemViewModel delement : (List<DashboardItemViewModel>) this.tiles) {
			if (delement.getDashboardItem() == id) {
				handler.post(() -> delement.setSelected(active));
				break;
			}
		}
	}

	/**
	 * Rebuilds the tile list from the ';'-separated menu ids and renders all items into
	 * composeView. Duplicate ids are skipped, so "3;1;3" yields tiles for 3 then 1; unknown ids
	 * and elements DashboardUi hides are dropped. Baseline launch uses ids 1 to 11 and skips the
	 * visibility check.
	 */
	@Override
	public void refreshDashboard() {
		if (composeView == null) {
			return;
		}
		String sections;
		if (AlertApplication.isBaselineLaunch()) {
			sections = "1;2;3;4;5;6;7;8;9;10;11";
		} else {
			sections = appConfig.getMenuShortcuts();
		}
		// A changed string alone forces a rebuild; otherwise the element list decides below.
		boolean changed = !this.lastSections.equals(sections);
		if (changed) {
			this.lastSections = sections;
		}

		List types = new ArrayList();
		List<DashboardItemViewModel> all = new ArrayList<>();
		final HashSet<String> ids = new HashSet<>();
		for (String value : sections.split(";")) {
			if (ids.contains(value)) {
				continue;
			}
			ids.add(value);

			DashboardElement element = DashboardUi.Companion.fromMenuId(value);
			if (element == null) {
				continue;
			}

			// The suppliers read the current flags only when DashboardUi asks.
			boolean isValidSection = AlertApplication.isBaselineLaunch() || DashboardUi.Companion.isVisible(element,
					appConfig,
					() -> isShortcutsEnabled(),
					() -> isFeatureEnabled());
			if (!isValidSection) {
				continue;
			}

			// Each new tile is seeded with the cached count and active state, because the notify
			// methods only reach tiles that already exist.
			DashboardItemViewModel item = new DashboardItemViewModel(element, element.name());
			int cnt = 0;
			switch (element) {
				case NEW_ALERTS:
					cnt = newAlertCount;
					break;
				case CONTINUING_ALERTS:
					cnt = continuingAlertCount;
					break;
				case CHAT:
					cnt = chatCount;
					break;
			}

			item.setCount(cnt);
			boolean active = false;
			switch (element) {
				case LONE_WORKER:
					active = valviRoActive;
					break;
				case ROUTES:
					active = routesActive;
					break;
				case PTT:
					active = pttActive;
					break;
			}
			item.setSelected(active);
			all.add(item);
			types.add(element);
		}

		// When nothing changed, the new view models are dropped and the old tiles, with their
		// updated counts, stay in use.
		if (!changed && types.equals(lastTypes)) {
			LOG.debug("DashboardView: Nothing changed");
		} else {
			LOG.debug("DashboardView: Update View");
			// Forces the display list rebuild when only the element list differed.
			changed = true;
			lastTypes = types;
			tiles = all;
		}

		// macroEvent and navigator are created once and reused across renders; onDestroy clears
		// them.
		if (macroEvent == null) {
			macroEvent = new MacroEvent() {
				@Override
				public void onTriggered(TriggerHandler macro) {
					if (macro.isGroup()) {
						// Group macros open their detail screen instead of running.
						DashboardFragment.this.navigateWithArguments(MacroDetailsDirections.actionHomeToMacroDetails().setMacroId(macro.getSourceName()));
						return;
					}
					runMacroWithAuth(DashboardFragment.this, BiometricAuth.AuthAction.Macros, stringResources.confirmMacroTitle(macro.getSourceLabel()), stringResources.confirmMacroMessage(), macro);
				}

				@Override
				public void onEdit(TriggerHandler macro, boolean isOwner) {
					MacroFragment.Companion.handleLoginToggle(macro, isOwner, stringResources, (auth, title, msg) -> runWithAuth(macro, auth, title, msg));
				}

				// Returns null for the Kotlin callback, which expects a Unit result.
				private Unit runWithAuth(TriggerHandler macro, BiometricAuth.AuthAction auth, String title, String msg) {
					runMacroWithAuth(DashboardFragment.this, auth, title, msg, macro);
					return null;
				}
			};
		}

		if (navigator == null) {
			navigator = (item) -> DashboardFragment.this.onDashboardTileClick(item);
		}

		// displayItems is rebuilt only when the tiles or either shortcut list changed; both flags
		// are cleared here, so each change causes one rebuild.
		if (changed || macrosChanged || alertsChanged) {
			macrosChanged = false;
			alertsChanged = false;
			LOG.debug("Update dashboard elements");

			displayItems = new ArrayList();
			displayItems.addAll(alertShortcuts);
			displayItems.addAll(macroShortcuts);
			displayItems.addAll(tiles);
		}

		// The status bar holder is passed only while the bar is enabled in appConfig.
		DashboardUi.Companion.renderInto(composeView, displayItems, appConfig.isShowStatusBar() ? layoutHolder : null, recordingStatus, navigator, macroEvent);
	}

	/**
	 * Rebinds the click listeners and reapplies the hide-when-disabled rule for the bar.
	 */
	@Override
	public void onStatusBarSettingsChanged() {
		bindDashboardClicks();
	}

	@Override
	public void onControllerReady() {
		bindDashboardClicks();
		updateStatusBarUi();
		// The controller has pushed the full state: draw the tiles it allows.
		refreshDashboard();
	}

	/**
	 * Shows the missing microphone permission hint; it does not navigate.
	 */
	private void navigateToHome() {
		((BaseActivity) getActivity()).showPermissionHint(stringResources.permissionMissing(stringResources.microphoneName()));
	}

	/**
	 * Elements with a view id of 0 or less have no screen and do nothing; navigation is also
	 * blocked while a voice message is recorded.
	 */
	private void onDashboardTileClick(DashboardElement dashboardElement) {
		int id = DashboardUi.Companion.getViewId(dashboardElement);
		if (id > 0) {
			if (voiceRecording) {
				LOG.warn("Prevent dashboard navigation due to active voice record");
				return;
			}
			UITrack.logUserAction("Dashboard.buttonClick." + dashboardElement.name());
			if (getActivity() instanceof BaseActivity) {
				((BaseActivity) getActivity()).openFragment(id, null);
			}
		}
	}

	/**
	 * Attaches the hold-to-trigger listener to one shortcut view. The no-argument Handler binds to
	 * the calling thread's looper, and duration comes from appConfig in milliseconds.
	 */
	private void bindFastTriggerTouch(View view, TriggerableAlert alert, boolean voiceMessage) {
		final ProgressBar pb = (ProgressBar) view.findViewById(R.id.shortcut_progress);
		final View viewToProgress = view.findViewById(R.id.shortcut_progress_view);
		Handler handler = new Handler();
		final int duration = appConfig.getAlertShortcutDuration();
		final Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (voiceMessage) {
			final Context context = getActivity();
			// Without the microphone permission the record panel is shown.
			if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				BaseActivity ba = (BaseActivity) getActivity();
				ba.setRecordPanelVisible(true);
			}
		}

		// Each shortcut gets its own listener, but all of them share the fragment's press fields.
		view.setOnTouchListener(new FastTriggerTouchListener(this, vibrator, voiceMessage, duration, viewToProgress, pb, alert, handler));
	}

	/**
	 * Keeps only manual-trigger macros whose source name is in the configured macro id list; group
	 * macros read their enabled state once here. An empty config or disabled shortcuts clear the
	 * list, flagging a change only when it had entries.
	 */
	private void rebuildMacroShortcuts() {
		if (macroShortcuts == null) {
			return;
		}

		List macroIDs = appConfig.getMacroShortcuts();
		if (macroIDs.isEmpty()) {
			if (!macroShortcuts.isEmpty()) {
				macroShortcuts.clear();
				macrosChanged = true;
			}
			return;
		}

		if (!shortcutsEnabled) {
			if (!macroShortcuts.isEmpty()) {
				macroShortcuts.clear();
				macrosChanged = true;
			}
			return;
		}
		// Cleared before the controller check, so a paused fragment ends up with no macro
		// shortcuts.
		macroShortcuts.clear();
		if (backgroundService == null) {
			return;
		}

		for (TriggerHandler th : (List<TriggerHandler>) backgroundService.getMacros()) {
			// Source names of manual macros are parsed as integers to match the configured ids, so
			// they must be numeric; && keeps parseInt from running for other macros.
			if (th.isManualTrigger() && macroIDs.contains(Integer.parseInt(th.getSourceName()))) {
				MacroFragment.MacroItem mi = new MacroFragment.MacroItem(th);
				MacroItemState mis = new MacroItemState(mi, th.getSourceName());
				if (th.isGroup()) {
					mis.refreshEnabled();
				}
				macroShortcuts.add(mis);
			}
		}
		// Flagged even when the rebuilt list equals the old one.
		macrosChanged = true;
	}

	/**
	 * Rebuilds one inflated shortcut view per selected alert. An alert is kept when its id is
	 * configured, or when it is a direct alert that also asks to be added to shortcuts.
	 */
	@Override
	public void onAlertShortcutsChanged() {
		if (backgroundService == null || binding == null) {
			return;
		}

		// Hides the record panel before rebuilding; bindFastTriggerTouch may show it again for
		// voice shortcuts without microphone permission.
		setActivityRecording(false);
		List alertIDs = appConfig.getAlertShortcuts();
		String directAlertIds = appConfig.getDirectAlerts();
		// With nothing configured, the list is cleared and flagged only if shortcuts existed, so a
		// repeated empty update does not force a rebuild.
		if (alertIDs.size() == 0 && directAlertIds.isEmpty()) {
			if (!alertShortcuts.isEmpty()) {
				alertShortcuts.clear();
				alertsChanged = true;
			}
			return;
		}
		alertShortcuts.clear();
		// Shortcut order follows the controller's alert list.
		Iterator<TriggerableAlert> it = backgroundService.getTriggerableAlerts().iterator();
		while (it.hasNext()) {
			final TriggerableAlert alert = it.next();
			if ((!alert.addAlertToShortCuts() || !alert.isDirectAlert()) && !alertIDs.contains(alert.getId())) {
				continue;
			}

			// doAuth, together with directAlert below, decides the click mode.
			final boolean doAuth = appConfig.isBiometricAuthenticationEnabled(AppConfig.BiometricType.AlertTriggering, alert.isNeedPin());
			boolean directAlert;
			if (alert.isDirectAlert()) {
				// Direct alert is always triggered without auth
				directAlert = true;
			} else if (doAuth) {
				// In this branch isDirectAlert is false, so a one-tap trigger needs no free text
				// and no templates; without auth it must also need no PIN. For example, an alert
				// with templates opens the detail screen instead.
				directAlert = !(alert.isDirectAlert() || alert.isUserTextPossible() || alert.getMessageTemplates().size() != 0);
			} else {
				directAlert = !(alert.isDirectAlert() || alert.isNeedPin() || alert.isUserTextPossible() || alert.getMessageTemplates().size() != 0);
			}

			// Inflated without a parent; the view reaches DashboardUi wrapped in a ShortcutItem.
			View sc = getLayoutInflater().inflate(R.layout.dashboard_shortcut, null);

			TextView textView = (TextView) sc.findViewById(R.id.shortcut_text);
			textView.setText(alert.getDescription());

			ImageView shortcutIcon = (ImageView) sc.findViewById(R.id.shortcut_type_icon);
			// Hidden by default; only the branches below make it visible.
			shortcutIcon.setVisibility(View.GONE);

			// Three click modes: input needed opens the detail screen with the alert id, auth
			// needed triggers after biometrics, and the rest use hold-to-trigger, optionally
			// recording a voice message.
			if (!directAlert) {
				shortcutIcon.setImageResource(R.drawable.shortcut_needs_input);
				shortcutIcon.setVisibility(View.VISIBLE);
				sc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!canInteract()) {
							return;
						}
						if (voiceRecording) {
							LOG.warn("Prevent trigger alert shortcut due to active voice recording");
							return;
						}
						UITrack.logUserAction("Dashboard.trigger");
						final Bundle args = new Bundle();
						args.putInt("ch.welvemex.alert-id", alert.getId());
						if (getActivity() instanceof BaseActivity) {
							((BaseActivity) getActivity()).openFragment(R.id.triggerable_alerts_detail_fragment, args);
						}
					}
				});
			} else if (doAuth) {
				sc.setOnClickListener(v -> triggerAlertWithBioAuth(alert, v));
			} else {
				// Voice capability is looked up per alert id in appConfig.
				final boolean hasVoiceMessage = appConfig.canSendVoice(alert.getId());
				if (hasVoiceMessage) {
					shortcutIcon.setImageResource(R.drawable.shortcut_voice_message);
					shortcutIcon.setVisibility(View.VISIBLE);
				}
				bindFastTriggerTouch(sc, alert, hasVoiceMessage);
			}

			ImageView icon = (ImageView) sc.findViewById(R.id.shortcut_icon);
			final CardView cardView = (CardView) sc.findViewById(R.id.shortcut_card);

			boolean iconLight = false;
			if (appConfig.isIgnoreAlarmColor()) {
				// -1 is opaque white as an ARGB int; ignored or missing alert colours use it.
				cardView.setCardBackgroundColor(-1);
			} else if (StringUtils.isEmpty(alert.getColor())) {
				cardView.setCardBackgroundColor(-1);
			} else {
				cardView.setCardBackgroundColor(ColorUtils.parseColor(alert.getColor()));
				// Dark card colours switch the icons to white.
				iconLight = ColorUtils.isDark(alert.getColor());
			}

			// Direct alerts always show the direct-alert icon, replacing a voice icon set above.
			if (alert.isDirectAlert()) {
				shortcutIcon.setImageResource(R.drawable.shortcut_direct_alert);
				shortcutIcon.setVisibility(View.VISIBLE);
			}
			// The type icon is tinted only when one of the branches above made it visible.
			if (shortcutIcon.getVisibility() == View.VISIBLE) {
				if (iconLight) {
					shortcutIcon.setColorFilter(Color.WHITE);
				} else {
					shortcutIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.shortcut_icon_tint));
				}
			}

			icon.setImageResource(IconResolver.getIconResId(alert.getImageID(), iconLight));
			icon.setColorFilter(iconLight ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.shortcut_icon_tint));
			if (appConfig.isIgnoreAlarmIcon()) {
				icon.setVisibility(View.GONE);
			} else {
				icon.setVisibility(View.VISIBLE);
			}

			// A random UUID tag gives each rebuilt view a fresh key for its ShortcutItem.
			sc.setTag(UUID.randomUUID());
			alertShortcuts.add(new ShortcutItem(sc, sc.getTag().toString()));
		}
		// Set even when the result matches the old list, so the next refreshDashboard always
		// re-renders after this call.
		alertsChanged = true;
	}

	private void onRecordPermissionResult(final Boolean isGranted) {
		if (!canInteract()) {
			return;
		}
		if (!isGranted) {
			// Permission request was denied
			handler.post(this::navigateToHome);
		}
	}

	private void navigateToHomeAfterRationale() {
		((BaseActivity) getActivity()).showPermissionHint(stringResources.permissionMissing(stringResources.microphoneName()));
	}

	/**
	 * A known beacon decides first, then a paired button; with neither, it reports enabled. Needs
	 * a non-null controller.
	 */
	private boolean isBluetoothEnabled() {
		final Beacon beacon = backgroundService.getBeacon();
		if (beacon != null) {
			return beacon.isActivated();
		}
		if (FlicButtonManager.getInstance().isPaired()) {
			return FlicButtonManager.getInstance().isEnabled();
		}
		return true;
	}

	/**
	 * Runs after the confirmation dialog is accepted: a biometric step follows, and
	 * MacroAuthCallback triggers the macro on success.
	 */
	private void onMacroAuthSuccess(final BiometricAuth.AuthAction auth, TriggerHandler makro, Void passed) {
		UITrack.logUserAction("MakroDetail.triggerSuccess");
		if (!canInteract()) {
			return;
		}
		BiometricAuth.authenticateFromFragment(auth, DashboardFragment.this, appConfig, false, new MacroAuthCallback(this, makro));
	}

	/**
	 * Cancelling the confirmation dialog logs it and redraws the dashboard.
	 */
	private void onMacroAuthFailure() {
		UITrack.logUserAction("MakroDetail.triggerFailure");
		refreshDashboard();
	}

	private void runMacroWithAuthAndCallbacks(BiometricAuth.AuthAction auth, String title, String msg, TriggerHandler makro) {
		createDialog(title, msg, null, stringResources.getConfirm(), getString(android.R.string.cancel))
				.addSuccessCallback(passed -> onMacroAuthSuccess(auth, makro, (Void) passed))
				.addFailureCallback(this::onMacroAuthFailure);
	}

	/**
	 * Static entry used by the anonymous MacroEvent; the chain is confirmation dialog, then
	 * biometric auth, then trigger.
	 */
	static void runMacroWithAuth(final DashboardFragment inst, final BiometricAuth.AuthAction auth, String title, String msg, TriggerHandler makro) {
		inst.runMacroWithAuthAndCallbacks(auth, title, msg, makro);
	}


	/**
	 * Static accessors that give the touch, timer and recording helpers access to this fragment's
	 * private fields. The state is per fragment, not per shortcut, so a second press on any
	 * shortcut is ignored while one is active.
	 */
	static Timer getProgressTimer(DashboardFragment dashboardFragment) {
		return dashboardFragment.progressTimer;
	}

	static void setVoiceRecording(DashboardFragment inst, boolean voiceRecording) {
		inst.applyVoiceRecording(voiceRecording);
	}

	/**
	 * Also tells the controller, when present, that a recording is running.
	 */
	private void applyVoiceRecording(boolean recording) {
		this.voiceRecording = recording;
		if (backgroundService != null) {
			backgroundService.setVoiceRecording(recording);
		}
	}

	private void setActivityRecording(final boolean active) {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).setRecordPanelVisible(false);
		}
	}

	static boolean isVoiceRecording(DashboardFragment inst) {
		return inst.voiceRecording;
	}

	static boolean isTouchDown(DashboardFragment fragment) {
		return fragment.touchDown;
	}

	static long getRecordStartTime(DashboardFragment fragment) {
		return fragment.recordStartTime;
	}

	static Logger2 getLogger() {
		return LOG;
	}

	static long getLastTapTime(DashboardFragment fragment) {
		return fragment.lastTapTime;
	}

	static long getPressStartTime(DashboardFragment fragment) {
		return fragment.pressStartTime;
	}

	static Timing2.TimingTaskHandle getRecordRefreshTask(DashboardFragment inst) {
		return inst.recordRefreshTask;
	}

	static long getLastTriggerTime(DashboardFragment fragment) {
		return fragment.lastTriggerTime;
	}

	static RecordingViewModel getRecordingStatus(DashboardFragment inst) {
		return inst.recordingStatus;
	}

	static Timing2.TimingTaskHandle getPressDelayTask(DashboardFragment inst) {
		return inst.pressDelayTask;
	}

	static void setTouchDown(DashboardFragment fragment, boolean b) {
		fragment.touchDown = b;
	}

	static ConfiguredFeaturesController getBackgroundService(DashboardFragment dashboardFragment) {
		return dashboardFragment.backgroundService;
	}

	/**
	 * Used by the auth, hold and voice callbacks to start the background trigger.
	 */
	static void triggerAlertAsyncFor(DashboardFragment fragment, TriggerableAlert alert, Attachment attachment) {
		fragment.triggerAlertAsync(alert, attachment);
	}

	static void setPressStartTime(DashboardFragment fragment, long time) {
		fragment.pressStartTime = time;
	}

	static void setPressDelayTask(DashboardFragment dashboardFragment, Timing2.TimingTaskHandle task) {
		dashboardFragment.pressDelayTask = task;
	}

	static void setRecordRefreshTask(DashboardFragment dashboardFragment, Timing2.TimingTaskHandle task) {
		dashboardFragment.recordRefreshTask = task;
	}

	static void setLastTapTime(DashboardFragment fragment, long time) {
		fragment.lastTapTime = time;
	}

	static void setLastTriggerTime(DashboardFragment fragment, long time) {
		fragment.lastTriggerTime = time;
	}

	static void setRecordStartTime(DashboardFragment fragment, long time) {
		fragment.recordStartTime = time;
	}

	static void setProgressTimer(DashboardFragment fragment, Timer timer) {
		fragment.progressTimer = timer;
	}

	/**
	 * FastTriggerTouchListener hands this to the recorder as its permission request hook.
	 */
	static void requestRecordPermissionAsync(DashboardFragment fragment) {
		fragment.requestRecordAudioPermission();
	}


	/**
	 * Gives the base class the controller created in onResume; null while paused.
	 */
	@Override
	protected BackgroundServiceController getServiceController() {
		return backgroundService;
	}
}
