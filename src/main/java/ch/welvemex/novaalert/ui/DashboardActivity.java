/*
 * Runs the app's dashboard screen: a grid of buttons that open other screens, a status bar for an
 * external alarm button, the cord and the SOS button, and a row of shortcut tiles that trigger
 * configured alerts. Each onResume creates a ConfiguredFeaturesController with an anonymous UI
 * callback, and the controller drives the screen through that callback: it reports when the
 * background service is ready, toggles tile visibility, updates status icons and asks for the
 * shortcut tiles to be rebuilt. Shortcut tiles either open the alert detail screen, ask for
 * biometric confirmation, or must be held down for a configured time, optionally recording a voice
 * message first, before triggerShortcutAlert sends the alert on a background thread. Touch
 * handling, timers and the recorder callbacks share press and record state through the activity's
 * fields, and onPause resets all of it.
 */
package ch.welvemex.novaalert.ui;

import static ch.welvemex.mobile.common.Timing.currentMilliseconds;
import static ch.welvemex.mobile.common.Timing.currentMillisSinceJanuary1970;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.androidbase.controller.ConfiguredFeaturesController;
import ch.welvemex.androidbase.providers.AndroidUtils;
import ch.welvemex.androidbase.ui.ConfiguredFeaturesUI;
import ch.welvemex.androidbase.util.ColorUtil;
import ch.welvemex.androidbase.util.FutureAction;
import ch.welvemex.androidbase.util.RawAudioRecorder;
import ch.welvemex.mobile.common.AttachmentType;
import ch.welvemex.mobile.common.FileUtils;
import ch.welvemex.mobile.common.IProgress;
import ch.welvemex.mobile.common.IStoppableProgress;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Reference;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.controller.IBackgroundService;
import ch.welvemex.mobile.controller.TriggerResponse;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.localisation.BtLeButton;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.TriggerableAlert;
import ch.welvemex.mobile.domain.TriggerableAlertAttachment;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.FlicButton.FlicButtonManager;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.databinding.DashboardFragmentBinding;
import ch.welvemex.novaalert.ui.alert_device_configurations.BtReconnectActivity;
import ch.welvemex.novaalert.ui.app_update.UpdateHelper;
import ch.welvemex.novaalert.ui.continuingalert.ContinuingAlertsActivity;
import ch.welvemex.novaalert.ui.history.HistoryActivity;
import ch.welvemex.novaalert.ui.localization.LocalizationActivity;
import ch.welvemex.novaalert.ui.valviro.ValviroActivity;
import ch.welvemex.novaalert.ui.makros.MakroActivity;
import ch.welvemex.novaalert.ui.newalert.NewAlertsActivity;
import ch.welvemex.novaalert.ui.novachat.ChatListActivity;
import ch.welvemex.novaalert.ui.ptt.PttDashboardActivity;
import ch.welvemex.novaalert.ui.register_position.RegisterPositionActivity;
import ch.welvemex.novaalert.ui.route.RouteActivity;
import ch.welvemex.novaalert.ui.triggerablealert.TriggerableAlertsActivity;
import ch.welvemex.novaalert.ui.triggerablealert.TriggerableAlertsDetailActivity;
import ch.welvemex.novaalert.ui.util.AlertIconHelper;
import ch.welvemex.novaalert.util.BiometricAuthenticator;
import ch.welvemex.novaalert.util.BiometricPromptCallback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import io.flic.flic2libandroid.BatteryLevel;
import io.flic.flic2libandroid.Flic2Button;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The screen logic lives in the anonymous ConfiguredFeaturesUI built in onResume. Callbacks there
 * can arrive after onDestroy, which is why most of them check binding for null before touching
 * views.
 */
public class DashboardActivity extends BaseActivity {
	
	private static final Logger log = LoggerFactory.getLogger(DashboardActivity.class);
	/**
	 * Polls press progress while a fast-trigger shortcut is held. It is replaced on every new
	 * press and set to null once cancelled, so each cancel site checks for null first.
	 */
	private Timer	          shortcutTriggerTimer	            = new Timer();
	/**
	 * True between a shortcut's ACTION_DOWN and its release. A second ACTION_DOWN while it is set
	 * does not restart the press, the progress timer or the recording.
	 */
	private boolean	            shortcutDown	                = false;
	/**
	 * Last cord state seen by updateStatusBarUI. cordStateChanged un-greys the cord icons only
	 * when a plug-in arrives while this is still false.
	 */
	private boolean	            cordPluggedIn	                = false;
	/**
	 * Press start time from currentMilliseconds, or 0 when no press is in progress. On
	 * ACTION_DOWN, 0 is also the condition for the initial vibration, so every path that ends a
	 * press resets it to 0.
	 */
	private long	            shortcutActionDownLastPressed;
	/**
	 * Time the last "hold the button" hint toast was shown. The release handler shows another hint
	 * only after more than 2000 ms have passed.
	 */
	private long	            shortcutToastLastShown;
	private ActivityResultLauncher<String> requestMicPermissionLauncher;
	/**
	 * Time of the most recent shortcut trigger. The fast-trigger path drops a new trigger if less
	 * than the press threshold has passed since this value.
	 */
	private long	            shortcutLastTriggeredAlert;
	/**
	 * Pending action that opens a config file through the background service. The action clears
	 * this field itself when it runs, so it runs at most once.
	 */
	private Runnable	        openConfigFileOnResume;
	/**
	 * One-shot guard so the launching intent's config-file URI is offered to the user only once
	 * per onCreate.
	 */
	private boolean	            checkFileIntent	                = true;
	private ConfiguredFeaturesController configuredFeaturesController;
	/**
	 * Start time of the running voice recording from currentMillisSinceJanuary1970. It is 0 until
	 * the recorder's start callback sets it, and the release handler uses that 0 to tell a
	 * recording that never started from one that did.
	 */
	private long	            recordStared;
	/**
	 * Set while a shortcut voice recording runs. While it is set, dashboard navigation, tap
	 * shortcuts and new fast-trigger presses are all refused.
	 */
	private boolean             isVoiceRecordActive;

	private UpdateHelper updateHelper;
	/**
	 * One-time task, scheduled 500 ms after a press, that starts the voice recording. Cancelling
	 * it on release before it fires means no recording is started at all.
	 */
	private Timing.Task recordTask;
	/**
	 * Repeating task that updates the elapsed-time text during a recording. It cancels itself once
	 * the recorder stops, and finish, failure and onPause also cancel it.
	 */
	private Timing.Task recordDurationTask;
	private DashboardFragmentBinding binding;
	
	/**
	 * Passes the layout, the menu entry to mark as current and a further base-class argument to
	 * BaseActivity. The base class builds the main content that onCreate binds to.
	 */
	public DashboardActivity() {
		super(R.layout.dashboard_fragment, R.id.menu_item_dashboard, 1);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title is set before super.onCreate. onResume sets it again with a " (DEMO)" suffix
		// when the demo master URI is configured.
		setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getAppName());

		super.onCreate(savedInstanceState);
		// Binds the view binding to the content view created by the base class, so it has to come
		// after super.onCreate.
		binding = DashboardFragmentBinding.bind(getMainContent());
		updateHelper = new UpdateHelper(binding.dashboardLayout, this, config, msg);
		// Each tile opens its screen through the same guarded listener. Whether a tile is visible
		// is decided later by the controller's set...Visible callbacks.
		setupDashboardButton(binding.llNewAlerts, NewAlertsActivity.class);
		setupDashboardButton(binding.llTriggerAlert, TriggerableAlertsActivity.class);
		setupDashboardButton(binding.llHistory, HistoryActivity.class);
		setupDashboardButton(binding.llValviro, ValviroActivity.class);
		setupDashboardButton(binding.llRoute, RouteActivity.class);
		setupDashboardButton(binding.llInteractiveAlerts, ContinuingAlertsActivity.class);
		setupDashboardButton(binding.llMacro, MakroActivity.class);
		setupDashboardButton(binding.llRegisterPosition, RegisterPositionActivity.class);
		setupDashboardButton(binding.llNovaChat, ChatListActivity.class);
		setupDashboardButton(binding.llPushToTalk, PttDashboardActivity.class);
		setupDashboardButton(binding.llLocalization, LocalizationActivity.class);

		binding.flMenuContainer.requestLayout();
		binding.flMenuContainer.invalidate();
		// The Activity Result API requires the launcher to be registered during creation;
		// requestRecordAudioPermission launches it later from a shortcut. If the user denies, the
		// app settings dialog is opened, but only while the screen is in the foreground.
		requestMicPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
			if (!this.isInForeground()) {
				return;
			}
			if (!isGranted) {
				// Permission Denied
				runOnUiThread(() -> openAppSettings(msg.getBackgroundPermissionDialog(msg.getMicrophone())));
			}
		});
		checkFileIntent = true;
	}
	
	/**
	 * Offers to open a config file passed through an ACTION_VIEW intent with a data URI. A pending
	 * open action takes priority and runs instead of a new prompt. After that, checkFileIntent
	 * limits the prompt to one check per activity creation; the flag is cleared even when the
	 * intent has no URI.
	 */
	private void checkFile(Intent intent) {
		
		if (openConfigFileOnResume != null) {
			openConfigFileOnResume.run();
			openConfigFileOnResume = null;
			return;
		}
		
		if (!checkFileIntent) {
			return;
		}
		checkFileIntent = false;
		
		Uri uri = intent.getData();
		
		if ((uri == null) || !Intent.ACTION_VIEW.equals(intent.getAction())) {
			log.debug("ConfigFile: Abort");
			return;
		}
		log.debug("ConfigFile: Show user input");
		// The dialog cannot be cancelled, so the user has to choose OK or abort.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg.getOpenConfigFile());
		builder.setCancelable(false);
		AtomicBoolean answered = new AtomicBoolean(false);
		builder.setPositiveButton(msg.getOk(), (aDialog, whichButton) -> {
			aDialog.cancel();
			if (!answered.get()) {
				answered.set(true);
			}
			log.debug("ConfigFile: User answer was 'Ok'");
			
			
			// The action clears its own field before it opens the file, and it is run straight
			// away. If backgroundService is null at that moment, nothing is opened and the action
			// is already gone.
			openConfigFileOnResume = () -> {
				openConfigFileOnResume = null;
				if (backgroundService != null) {
					log.debug("ConfigFile: Try to open config file");
					backgroundService.openConfigFile(uri.toString());
				}
			};
			openConfigFileOnResume.run();


		});
		
		builder.setNegativeButton(msg.getAbort(), (aDialog, whichButton) -> {
			if (!answered.get()) {
				answered.set(true);
			}
			log.debug("ConfigFile: User answer was 'NOk'");
			aDialog.cancel();
		});
		
		AlertDialog alertDialog = builder.create();
		AndroidUtils.setDialogBackground(alertDialog, this);
		alertDialog.show();
	}
	
	
	/**
	 * Builds the popup menu for the external alarm button layout. The enable/disable entry is
	 * shown only if manual activation is allowed, and its title follows the current state. The
	 * reconnect entry is shown when a Flic button is registered (titled test or restore depending
	 * on isButtonReady) or a BLE button is registered (always titled test); otherwise it is
	 * hidden.
	 */
	@SuppressLint("RestrictedApi")
	private void showMenu(View view) {
		PopupMenu menu = new PopupMenu(this, view);
		
		MenuInflater inflater = menu.getMenuInflater();
		
		inflater.inflate(R.menu.bt_button_menu, menu.getMenu());
		Menu mMenu = menu.getMenu();

		boolean isDeactivationAllowed = config.isExternalAlarmDeviceManualActivationAllowed();
		mMenu.findItem(R.id.bt_menu_disable).setVisible(isDeactivationAllowed);
		if (isDeactivationAllowed) {
			boolean btButtonActivated = isBtButtonActivated();
			mMenu.findItem(R.id.bt_menu_disable).setTitle(btButtonActivated ? msg.getDeactivateButtonTitle() : msg.getActivateButtonTitle());
		}
		
		if (FlicButtonManager.getInstance().isButtonRegistered()) {
			mMenu.findItem(R.id.bt_menu_reconnect).setVisible(true);
			mMenu.findItem(R.id.bt_menu_reconnect).setTitle(FlicButtonManager.getInstance().isButtonReady() ? msg.getTestConnection()
					: msg.getRestoreConnection());
		} else if (backgroundService.getRegisteredBtAlertButton() != null) {
			mMenu.findItem(R.id.bt_menu_reconnect).setVisible(true);
			mMenu.findItem(R.id.bt_menu_reconnect).setTitle(msg.getTestConnection());
		} else {
			mMenu.findItem(R.id.bt_menu_reconnect).setVisible(false);
		}
		
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// A tap that arrives after the screen has left the foreground is still consumed,
				// but nothing is done.
				if (!DashboardActivity.this.isInForeground())return true;
				int itemId = item.getItemId();
				if (itemId == R.id.bt_menu_disable) {
					disableBtButton();
				} else if (itemId == R.id.bt_menu_reconnect) {
					startActivity(new Intent(DashboardActivity.this, BtReconnectActivity.class));
				}
				return true;
			}
		});
		
		menu.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the binding is what makes late controller callbacks return early through their
		// binding == null checks.
		binding = null;
	}
	
	/**
	 * Reads the activation state from whichever button is registered, checking the BLE button
	 * before the Flic button. With no button registered the result is true, so the deactivate
	 * wording is used.
	 */
	private boolean isBtButtonActivated() {
		BtLeButton btAlertButton = backgroundService.getRegisteredBtAlertButton();
		if (btAlertButton != null) {
			return btAlertButton.isActivated();
		}
		else if (FlicButtonManager.getInstance().isButtonRegistered()) {
			return FlicButtonManager.getInstance().isActivated();
		}
		else {
			return true;
		}
	}
	
	/**
	 * Toggles the external alarm button after the user confirms. The state is read once before the
	 * dialog, so the callback flips exactly what the user saw. The state is then read again after
	 * setBtAlertButtonActivated to grey out the three button icons.
	 */
	private void disableBtButton() {
		if (!config.isExternalAlarmDeviceManualActivationAllowed()) {
			UITrack.trackUserAction("Dashboard.btLayout.notAllowed");
			return;
		}
		
		UITrack.trackUserAction("Dashboard.btLayout");
		
		final boolean activated = isBtButtonActivated();
		String message = activated ? msg.getDeactivateBtButtonDialog() : msg.getActivateBtButtonDialog();
		confirmWithUser(message, activated ? msg.getDeactivate() : msg.getActivate(), msg.getAbort()).onSuccess(new FutureAction.SuccessCallback() {
			@Override
			public void run(Object param) {
				UITrack.trackUserAction("Dashboard.btLayout.buttonToggled");
				if (!isInForeground()) return;
				backgroundService.setBtAlertButtonActivated(!activated);
				boolean isActivated = isBtButtonActivated();
				greyOutImage(binding.ivBtButtonBatteryStateIcon, !isActivated);
				greyOutImage(binding.ivBtButtonIcon, !isActivated);
				greyOutImage(binding.ivBtButtonConnectionStatus, !isActivated);
			}
		});
	}
	
	/**
	 * Called from onBackgroundServiceReady and setConfigHasChanged, so click listeners are
	 * re-attached on each call. It hides the status bar when the config turns it off;
	 * setStatusBarVisible can show it again only if the config allows it.
	 */
	private void setupStatusBarBindings() {
		if (binding == null) return;

		if (!config.isStatusBarVisible()) {
			binding.llStatusBar.setVisibility(View.GONE);
		}
		
		binding.rlBtButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isInForeground()) return;
				showMenu(view);
			}
		});
		
		binding.rlCordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UITrack.trackUserAction("Dashboard.cordLayout");
				if (!isInForeground()) return;
				// The cord toggle is offered only when the cord option is the string "manual" (in
				// any letter case) or the config says the cord state can be switched. Otherwise
				// the tap is only tracked.
				if ("manual".equalsIgnoreCase(config.getCordOnlyWhileValviRo()) || config.canCordSwitchState()) {
					UITrack.trackUserAction("Dashboard.cordLayout.ask");
					confirmWithUser(config.isCordOnlyWhileValviRo() ? msg.getActivateCordDialog() : msg.getDeactivateCordDialog(),
							config.isCordOnlyWhileValviRo() ? msg.getActivate() : msg.getDeactivate(), msg.getAbort()).onSuccess(
							new FutureAction.SuccessCallback() {
								@Override
								public void run(Object param) {
									UITrack.trackUserAction("Dashboard.cordLayout.toggled");
									if (!isInForeground()) return;
									
									// The cord icons are greyed while isCordOnlyWhileValviRo is
									// true, the opposite polarity of the other status icons.
									// updateStatusBarUI applies the same rule.
									config.setCordOnlyWhileValviro(!config.isCordOnlyWhileValviRo());
									boolean isActivated = config.isCordOnlyWhileValviRo();
									greyOutImage(binding.ivCordIcon, isActivated);
									greyOutImage(binding.ivCordConnectionStatus, isActivated);
								}
							});
				}
			}
		});
		
		binding.rlSosButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UITrack.trackUserAction("Dashboard.sosLayout");
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		// The controller is rebuilt on every resume and cleared in onPause, so all UI callbacks
		// below belong to the current foreground session.
		String suffix= config.isDemoMasterUri() ? " (DEMO)":"";
		setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getAppName()+suffix);
		configuredFeaturesController = createController(ConfiguredFeaturesController.class, ConfiguredFeaturesUI.class,
				new ConfiguredFeaturesUI() {
					@Override
					public void onBackgroundServiceReady() {
						log.debug("The intent is " + getIntent().getAction());
						// Only a launch through ACTION_MAIN asks the controller to ensure a
						// connection. Other intents, such as a config-file view, skip that call.
						if (Intent.ACTION_MAIN.equals(getIntent().getAction()))
							configuredFeaturesController.ensureConnected();

						setupStatusBarBindings();
						updateStatusBarUI();
						// The service reference is captured in a local when the callback runs, so
						// the asynchronous token callback uses that instance even if the field
						// changes later.
						final IBackgroundService backgroundService = DashboardActivity.this.backgroundService;
						FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
							@Override
							public void onComplete(@NonNull Task<String> task) {
										// A failed token fetch still reports to the service,
										// passing null instead of a token.
										if (!task.isSuccessful()) {
											backgroundService.registerNewPushToken(null);
											return;
										}
										
										
										String token = task.getResult();
										backgroundService.registerNewPushToken(token);

							}
						});

					}

					@Override
					public void setNewAlertVisible(boolean newAlertVisible) {
						if (binding == null) return;
						binding.llNewAlerts.setVisibility(newAlertVisible ? View.VISIBLE : View.GONE);
					}

					@Override
					public void setContinuingAlertVisible(boolean newAlertVisible) {
						if (binding == null) return;
						binding.llInteractiveAlerts.setVisibility(newAlertVisible ? View.VISIBLE : View.GONE);
					}

					@Override
					public void setTriggerableAlertVisible(boolean newAlertVisible) {
						if (binding == null) return;
						binding.llTriggerAlert.setVisibility(newAlertVisible ? View.VISIBLE : View.GONE);
					}

					@Override
					public void setHistoryVisible(boolean visible) {
						if (binding == null) return;
						binding.llHistory.setVisibility(visible? View.VISIBLE : View.GONE);
					}

					@Override
					public void setRouteVisible(boolean visible) {
						if (binding == null) return;
						binding.llRoute.setVisibility(visible? View.VISIBLE : View.GONE);
					}
					
					@Override
					public void setValviroVisible(boolean visible) {
						if (binding == null) return;
						binding.llValviro.setVisibility(visible? View.VISIBLE : View.GONE);
					}

					@Override
					public void setMacroVisible(boolean visible) {
						if (binding == null) return;
						binding.llMacro.setVisibility(visible ? View.VISIBLE : View.GONE);
					}
					
					@Override
					public void setLocalizationVisible(boolean visible) {
						if (binding == null) return;
						binding.llLocalization.setVisibility(visible ? View.VISIBLE : View.GONE);
					}

					@Override
					public void setEnterLocationVisible(boolean visible) {
						if (binding == null) return;
						binding.llRegisterPosition.setVisibility(visible ? View.VISIBLE : View.GONE);
					}

					@Override
					public void setChatVisible(boolean visible) {
						if (binding == null) return;
						binding.llNovaChat.setVisibility(visible? View.VISIBLE : View.GONE);
					}

					@Override
					public void setPttVisible(boolean visible) {
						if (binding == null) return;
						binding.llPushToTalk.setVisibility(visible? View.VISIBLE : View.GONE);
					}

					// Rebuilds the shortcut tiles. Only children with the shortcut container id
					// are removed, so the fixed dashboard tiles stay. If no shortcut ids are
					// configured and the direct-alert setting is empty, it returns after the
					// removal and the screen has no shortcuts. Each alert is included if it is
					// both flagged for shortcuts and a direct alert, or if its id is in the
					// configured shortcut list.
					@Override
					public void updateAlertShortcuts() {
						if (backgroundService == null || binding == null) return;
						// Remove all existingChildren
						List<View> existingChildren = new ArrayList<>();
						// The views are collected first and removed afterwards, because removing
						// views inside the index loop would shift later children and skip some of
						// them.
						for (int i = 0; i< binding.flMenuContainer.getChildCount(); i++) {
							View child = binding.flMenuContainer.getChildAt(i);
							if (child.getId() == R.id.dashboard_menu_item_container) {
								existingChildren.add(child);
							}
						}
						for (View toRemove:existingChildren) {
							binding.flMenuContainer.removeView(toRemove);
						}
						// Add shortcuts for all alerts from the configuration
						List<Integer> shortcutAlerts = config.getAlertShortcuts();
						String directAlerts = config.getDirectAlerts();
						if (shortcutAlerts.size() == 0 && directAlerts.isEmpty()) {
							// Do not add shortcuts if not needed!
							return;
						}

						// New tiles are inserted at positions 0, 1, 2 and so on, so they appear
						// before the fixed tiles, in the order of getTriggerableAlerts.
						int currentPosition = 0;
						for (TriggerableAlert alertToShortcut: backgroundService.getTriggerableAlerts()) {
							
							boolean shortcutFromAlert = (alertToShortcut.addAlertToShortCuts() && alertToShortcut.isDirectAlert()); 
							boolean shortcutFromConf = shortcutAlerts.contains(alertToShortcut.getId());
							if (!shortcutFromAlert && !shortcutFromConf)
								continue;
							boolean biometricAuthenticationNeeded = config.isBiometricAuthenticationNeeded(Configuration.BioAuthType.AlertTriggering,
									alertToShortcut.isNeedPin());
							// Decides whether a tap opens the detail screen. Direct alerts never
							// do. With biometric authentication, the popup opens only if user text
							// or message templates are available. Without it, a required PIN also
							// opens the popup. Example: a non-direct alert that needs a PIN but
							// has no text or templates gets a popup without biometrics, but a
							// biometric tap trigger when biometrics are required.
							boolean canShowPopup = alertToShortcut.isDirectAlert()? false : (
									biometricAuthenticationNeeded ?
									(alertToShortcut.isDirectAlert() ? false: (alertToShortcut.isUserTextPossible() || (alertToShortcut.getMessageTemplates().size() != 0))) :
										(alertToShortcut.isDirectAlert() ? false : (alertToShortcut.isNeedPin() || alertToShortcut.isUserTextPossible() || (alertToShortcut.getMessageTemplates().size() != 0)))
								);
							
							View child = getLayoutInflater().inflate(R.layout.dashboard_menu_item, binding.flMenuContainer, false);
							
							TextView textView = child.findViewById(R.id.dashboard_menu_item_text);
							textView.setText(alertToShortcut.getDescription());
							if (canShowPopup) {
								child.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										if (!isInForeground()) return;
										if (isVoiceRecordActive) {
											log.warn("Prevent trigger alert shortcut due to active voice recording");
											return;
										}
										
										UITrack.trackUserAction("Dashboard.trigger");
										// The detail screen finds the alert through the
										// "ch.welvemex.alert-id" extra. The toolbar is the shared
										// element for the transition.
										Intent intent = new Intent(DashboardActivity.this, TriggerableAlertsDetailActivity.class).putExtra(
												"ch.welvemex.alert-id",
												alertToShortcut.getId());
										startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(DashboardActivity.this,
												findViewById(R.id.toolbar), "toolbar").toBundle());
									}
								});
							} else {
								// Here the biometric prompt takes the place of the long press: on
								// success the alert is sent with no attachment, and a cancel does
								// nothing.
								if (biometricAuthenticationNeeded) {
									child.setOnClickListener(v->{
										if (!isInForeground()) return;
										if (isVoiceRecordActive) {
											log.warn("Prevent trigger alert shortcut due to active voice recording");
											return;
										}
										
										UITrack.trackUserAction("Dashboard.trigger.BioAuth");

										BiometricAuthenticator.InternalBioAuthType type = BiometricAuthenticator.InternalBioAuthType.AlertTriggering;
										BiometricAuthenticator.executeBiometricPromptIfNeeded(type, DashboardActivity.this, config, alertToShortcut.isNeedPin(), new BiometricPromptCallback() {
											
											@Override
											public void onCancel(boolean open) {
											}

											@Override
											public void success(boolean open) {
												TriggerableAlert usedAlert=alertToShortcut;
												triggerShortcutAlert(usedAlert, null);												
											}
										});
										
									});
								}else
									addFastTriggerShortcut(child, alertToShortcut);
							}

							ImageView imageView = child.findViewById(R.id.dashboard_menu_item_image);
							CardView circle = child.findViewById(R.id.dashboard_menu_item_color);

							boolean useNegColor = false;

							// If the config ignores alarm colours, the circle is white. Otherwise
							// the alert's colour is parsed, and useNegColor selects the negative
							// icon variant that AlertIconHelper returns for that colour. The
							// default icon is used for an empty or missing colour.
							if (config.getIgnoreAlarmColor()) {
								circle.setCardBackgroundColor(Color.WHITE);
							} else {

								if (!StringUtilities.isNullOrEmpty(alertToShortcut.getColor())) {
									circle.setCardBackgroundColor(ColorUtil.parse(alertToShortcut.getColor()));
									useNegColor = ColorUtil.useNegColor(alertToShortcut.getColor());
								} else
									circle.setCardBackgroundColor(Color.WHITE);
							}

							imageView.setImageResource(AlertIconHelper.getAlertIcon(alertToShortcut.getImageID(), useNegColor));
							if (config.getIgnoreAlarmIcons()) {
								imageView.setVisibility(View.GONE);
							} else {
								imageView.setVisibility(View.VISIBLE);
							}

							binding.flMenuContainer.addView(child, currentPosition);
							currentPosition++;
						}
						// Layout and redraw are requested once, after all tiles are inserted.
						binding.flMenuContainer.requestLayout();
						binding.flMenuContainer.invalidate();
						
					}

					// Sends the alert on a worker thread, because the service's trigger calls are
					// made synchronously here. Direct alerts go through triggerDirectAlert without
					// a toast or sound. Other alerts show a "triggering in background" toast, then
					// call triggerAlert with the alert's predefined message, the current
					// wall-clock time, an empty id reference and an optional single attachment.
					// The result sound is acknowledge for SUCCESS and error for any other response
					// except ABORTED, which plays nothing.
					private void triggerShortcutAlert(TriggerableAlert usedAlert, TriggerableAlertAttachment attachment) {
						Threading.executeAsync("async triggerAlert", () -> {
							if (backgroundService == null) {
								log.error("AlertShortcut: Unable to trigger shortcut alert with id " + usedAlert.getId() + "! - BackgroundService is null!");
								return;
							}
							Reference<String> alarmId = new Reference<>();
							try {
								// The throttle timestamp is set before the trigger call, so a
								// second press within the threshold is dropped even while this
								// trigger is still running.
								shortcutLastTriggeredAlert = currentMilliseconds();
								if (usedAlert.isDirectAlert()) {
									backgroundService.triggerDirectAlert(usedAlert);
									log.debug("AlertShortcut: Triggered direct alert with the id " + usedAlert.getId() + " by shortcut");

								}
								else {
									runOnUiThread(()-> {
										Toast.makeText(DashboardActivity.this, msg.getTriggerAlertInBackground(), Toast.LENGTH_LONG).show();
									});

									ArrayList<TriggerableAlertAttachment> newAttachments = new ArrayList<>();
									
									if (attachment != null )
										newAttachments.add(attachment);
									TriggerResponse triggerResponse = backgroundService.triggerAlert(usedAlert, usedAlert.getPredefinedMessage(), currentMillisSinceJanuary1970(), alarmId, newAttachments, null);
									
									log.debug("AlertShortcut: Try triggered shortcut alert with id " + usedAlert.getId() + " - Response: " + triggerResponse);
									if (triggerResponse != TriggerResponse.ABORTED) {
										AndroidUtils.playSoundFromResource(DashboardActivity.this,
												(triggerResponse == TriggerResponse.SUCCESS) ? R.raw.acknowledge : R.raw.error,
												false, AudioManager.STREAM_ALARM);
									}
								}
								// The press start is reset only after a trigger without an
								// exception, which lets the next ACTION_DOWN vibrate again.
								shortcutActionDownLastPressed = 0;
							} catch (Exception ex) {
								log.error("AlertShortcut: Unexpected exception while triggering shortcut with id " + usedAlert.getId() + ex.getMessage(), ex);
							}
						});
					}
							
					
					// If the system says a rationale should be shown, the user is sent to the app
					// settings dialog instead of getting a new request. Otherwise the launcher
					// registered in onCreate asks for the permission.
					private void requestRecordAudioPermission() {
						log.debug("AlertShortcut: Request RECORD_AUDIO permission");
						
						if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
							// open the app settings
							runOnUiThread(() -> openAppSettings(msg.getBackgroundPermissionDialog(msg.getMicrophone())));
						} else {
							requestMicPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
						}

					}
					
					// Mirrors the recording flag to the service, which receives it only while the
					// service is bound.
					private void setVoiceRecordActive(boolean active) {
						isVoiceRecordActive = active ;
						if (backgroundService != null) {
							backgroundService.setShortcutVoiceRecordActive(active);
						}
					}

					// Makes a tile fire only after it is held. The hold time is the configured
					// alert shortcut press duration. When the alert allows a voice message, the
					// hold instead records audio, which is attached when the recording finishes.
					// The record view and its text are activity-level views shared by all shortcut
					// tiles. guiHandler is bound to the looper of the thread that builds the tile,
					// and timer results are posted back through it.
					@SuppressLint("ClickableViewAccessibility")
					private void addFastTriggerShortcut(View view, TriggerableAlert usedAlert) {
						ProgressBar progressView = view.findViewById(R.id.dashboard_menu_item_progress);
						View progressViewContainer = view.findViewById(R.id.dashboard_menu_item_progress_view);
						View recordView = findViewById(R.id.record_view);
						TextView recText = findViewById(R.id.record_text);
						final Handler guiHandler = new Handler();

						final int THRESHOLD_IN_MILLISECONDS = config.getAlertShortcutPressDuration();
						final Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						// The microphone permission is requested as the tile is built, so a
						// missing permission is asked for before the user presses the tile.
						boolean recordVoiceBeforeTrigger = config.canAddVoiceMessage(usedAlert.getId());
						if (recordVoiceBeforeTrigger)
						{
							if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
							{
								requestRecordAudioPermission();
							}
						}


						view.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View aView, MotionEvent event) {
								// Keeps parent views from intercepting the gesture, so scrolling
								// does not turn a hold into ACTION_CANCEL.
								aView.getParent().requestDisallowInterceptTouchEvent(true);
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN: {
									if (isVoiceRecordActive) {
										log.warn("Prevent fast trigger alert shortcut down due to active voice recording");
										return false;
									}
									UITrack.trackUserAction("Dashboard.fasttrigger.down");
									if (!shortcutDown) {

										shortcutDown = true;
										// The vibration lasts for the whole hold threshold in
										// normal mode, or 200 ms in record mode. It is skipped if
										// an earlier press never reset the start time to 0.
										if (shortcutActionDownLastPressed == 0) {
											if (v != null) {
												// Vibrate for the threshold period, or briefly when recording
												v.vibrate(recordVoiceBeforeTrigger? 200:THRESHOLD_IN_MILLISECONDS);
											}
		
										}
										progressViewContainer.setVisibility(View.VISIBLE);
										progressView.setProgress(0);
										shortcutActionDownLastPressed = currentMilliseconds();
										if (recordVoiceBeforeTrigger) {
											// Recording starts only if the server supports alarm
											// attachments. Otherwise the press ends with an error
											// sound, a toast and a notice to the service, and no
											// alert is sent.
											if (backgroundService.isUploadSupported(AttachmentType.ALARM_ATTACHMENT)) {
												progressView.setVisibility(View.GONE);
												recText.setText("");
												// Delays the recording start by 500 ms, so a short
												// tap that is released earlier cancels the task and
												// records nothing. The file name is a random UUID
												// with ".vox" appended, and the same name is used to
												// find the cached file when the recording finishes.
												recordTask = Timing.createOnetimeTask(500, () -> {
													String guid = UUID.randomUUID().toString()+".vox";
													log.debug("AlertShortcut: Try to start voice record shortcut");
													setVoiceRecordActive(true);
													recordStared = 0;
													RawAudioRecorder.getInstance().startRecording(guid, true, DashboardActivity.this, ()->requestRecordAudioPermission(), new IProgress() {
														
														@Override
														public void setProgress(int percent) {
														}
														
														@Override
														public void setFinished() {
															// The finish callback shows no signs of running on
															// the UI thread, so view changes are posted with
															// runOnUiThread. The alert is triggered only if the
															// cached file for this guid exists; a missing file
															// gives an error sound and nothing is sent.
															setVoiceRecordActive(false);
															runOnUiThread(() -> {
																progressView.setVisibility(View.GONE);
																recText.setText("");
															});
															log.debug("AlertShortcut: Audio record finished - try to trigger alert");
															AndroidUtils.playSoundFromResource(DashboardActivity.this, R.raw.ptt_stop_talking, false, AudioManager.STREAM_ALARM);
															if (recordDurationTask != null) {
																recordDurationTask.cancel();
																recordDurationTask = null;
															}
															File recordFile = FileUtils.getCachedAttachmentFileFromGuid(guid);
															if (!recordFile.exists()) {
																log.error("AlertShortcut: Audio file '" + guid + "' does not exists");
																AndroidUtils.playErrorSound(DashboardActivity.this);
																return;
															}
															log.debug("AlertShortcut: Add audio file to alert. Size: " + msg.getDisplayFileSize((int)recordFile.length()) + ", Length: " + RawAudioRecorder.getFormattedPlayDuration(recordFile.length()));
															 
														
															TriggerableAlertAttachment newAttachment = new TriggerableAlertAttachment(recordFile, guid, 2);
															TriggerableAlert usedAlert2 = usedAlert;
															triggerShortcutAlert(usedAlert2, newAttachment);
														}
														
														@Override
														public void failed(String error) {
															log.debug("AlertShortcut: Record failed " + error);
															setVoiceRecordActive(false);
															if (recordDurationTask != null) {
																recordDurationTask.cancel();
																recordDurationTask = null;
															}
															runOnUiThread(() -> {
																recordView.setVisibility(View.GONE);
																recText.setText("");
															});
															// For error "631", only the record view is hidden.
															// Any other error plays the error sound and shows a
															// toast. A numeric error picks its chat error
															// message; a non-numeric one keeps the message for
															// code -1.
															if ("631".equals(error)) return;
															String errorMsg = msg.getChatErrorMessage(-1);
															try {
																int errorCode = Integer.parseInt(error);
																errorMsg =  msg.getChatErrorMessage(errorCode);
															} catch (Exception ex) {
																ex.printStackTrace();
															}
															AndroidUtils.playErrorSound(DashboardActivity.this);
															final String toastMsg = errorMsg;
															runOnUiThread(() -> Toast.makeText(DashboardActivity.this, toastMsg, Toast.LENGTH_LONG).show());
														}
														
														@Override
														public void start() {
															log.debug("AlertShortcut: Record started");
															// Setting the start time first lets a release during
															// the following 600 ms sleep see the recording as
															// started.
															recordStared = currentMillisSinceJanuary1970();

															//Play start sound and wait for finish
															try {
																AndroidUtils.playSoundFromResource(DashboardActivity.this, R.raw.ptt_start_talking, false, AudioManager.STREAM_ALARM);
																// The sleep gives the start sound time to play
																// before the recording view appears. If the
																// recording was stopped during that wait, the view
																// stays hidden and no ticker starts.
																Thread.sleep(600);
															} catch (InterruptedException e) {
																e.printStackTrace();
															}
															if (!RawAudioRecorder.getInstance().isRecording()) {
																log.debug("AlertShortcut: Record stopped while starting");
																return;
															}
															log.debug("AlertShortcut: Show record view & start task");
															runOnUiThread(() -> {
																recordView.setVisibility(View.VISIBLE);
																recText.setText(msg.getRecordRunningText() + " " + msg.getWelvemexTimeRemainingToCheckpoint(0));
															});
															recordDurationTask = Timing.createRepetitiveTask(1000, () -> {
																runOnUiThread(() -> {
																	if (!RawAudioRecorder.getInstance().isRecording()) {
																		progressView.setVisibility(View.GONE);
																		recText.setText("");
																		if (recordDurationTask != null) {
																			recordDurationTask.cancel();
																			recordDurationTask = null;
																		}
																		return;
																	}
																	// The cast applies before the division, so the
																	// result is whole seconds: a difference of 12,345 ms
																	// gives 12.
																	int timeDifInS = (int)(currentMillisSinceJanuary1970() - recordStared) / 1000;
																	recText.setText(msg.getRecordRunningText() + " " + msg.getWelvemexTimeRemainingToCheckpoint(timeDifInS));
																});
															}, true);
														}
													});
												}, false);
												
												return true;
											}
											log.error("AlertShortcut: Server does not support upload of voice messages");
											setVoiceRecordActive(false);
											runOnUiThread(() -> {
												recordView.setVisibility(View.GONE);
												recText.setText("");
											});
											AndroidUtils.playErrorSound(DashboardActivity.this);
											Toast.makeText(DashboardActivity.this, msg.getAttachmentUploadNotSupported(), Toast.LENGTH_LONG).show();
											backgroundService.sendAttachmentUploadNotSupported();

											return true;
										}
										
										progressView.setVisibility(View.VISIBLE);
										// Polls every 10 ms from now, computing progress as the
										// elapsed time divided by the threshold. Example: a 1500
										// ms threshold held for 750 ms gives 50. When 100 is
										// reached, the timer stops itself, a vibration pattern
										// plays once and the trigger is posted to the GUI thread.
										shortcutTriggerTimer = new Timer();
										shortcutTriggerTimer.schedule(new TimerTask() {
											@Override
											public void run() {

												
												float percentage = ((((currentMilliseconds() - shortcutActionDownLastPressed) / ((float) THRESHOLD_IN_MILLISECONDS))) * 100);
												progressView.setProgress((int) percentage);
												if (percentage < 100) {
													return;
												}

												// Trigger shortcut alert once the press duration is reached
												log.debug("AlertShortcut: Try to trigger shortcut alert with id " + usedAlert.getId());
												if (shortcutTriggerTimer != null) {
													shortcutTriggerTimer.cancel();
													shortcutTriggerTimer = null;
												}

												if (v != null) {
													long[] pattern = { 75, 250, 75, 250, 75, 250 };

													// Only perform this pattern one time (-1 means "do not
													// repeat")
													v.vibrate(pattern, -1);

												}

												TriggerableAlert usedAlert2 = usedAlert;
												guiHandler.post(()->{
													progressViewContainer.setVisibility(View.GONE);
													// Throttle: if the last shortcut trigger was less
													// than one threshold ago, nothing is sent. Example:
													// with 1500 ms, a second trigger 1000 ms after the
													// first is dropped.
													if (currentMilliseconds() - shortcutLastTriggeredAlert < THRESHOLD_IN_MILLISECONDS) {
														log.debug("AlertShortcut: Throttle shortcut triggering");
														return;
													}

													shortcutLastTriggeredAlert = currentMilliseconds();
													triggerShortcutAlert(usedAlert2, null);
												});

											}
										}, 0, 10);
										return true;
									}
									return true;

								}
								case MotionEvent.ACTION_UP:
								case MotionEvent.ACTION_CANCEL:
								case MotionEvent.ACTION_POINTER_UP:
								case MotionEvent.ACTION_MOVE: {
									// In record mode moving never ends the press, so the recording
									// keeps running while the finger moves.
									if (event.getAction() == MotionEvent.ACTION_MOVE && recordVoiceBeforeTrigger) {
										// Do not cancel the recording by moving! 
										return true;
									}
									// Without recording, a move inside the tile keeps the press. A
									// move outside the tile's drawing rectangle falls through and
									// is handled like a release.
									if (event.getAction() == MotionEvent.ACTION_MOVE) {
										// Get the dimensions of the view
										Rect rect = new Rect();
										aView.getDrawingRect(rect);
										// Check if the event's coordinates are within the view's bounds
										int x = (int) event.getX();
										int y = (int) event.getY();
										if (rect.contains(x, y))
											return true;
									}
									
									UITrack.trackUserAction("Dashboard.fasttrigger.up");
									long timeStillDown = currentMilliseconds() - shortcutActionDownLastPressed;
									long timeSinceToast = (currentMilliseconds()  - shortcutToastLastShown);
									boolean themeStarted = false;
									// In record mode, the recording is stopped only if it started
									// more than 2500 ms ago; a shorter recording, or one that
									// never started, is cancelled. Otherwise the press counts as
									// started once it was held at least the threshold. Example:
									// release after 1200 ms with a 1500 ms threshold is not
									// started, and the hint may show.
									if (recordVoiceBeforeTrigger) {
										setVoiceRecordActive(false);
										if (recordTask != null) {
											recordTask.cancel();
										}

										// recordStared and the current time both come from
										// currentMillisSinceJanuary1970; they are not mixed with
										// the currentMilliseconds press times.
										if (recordStared != 0 && (currentMillisSinceJanuary1970() - recordStared) > 2500) {
											themeStarted = true;
											RawAudioRecorder.getInstance().stopRecording();
										} else {
											RawAudioRecorder.getInstance().cancelRecording();
										}
									} else { 
										if (timeStillDown >= THRESHOLD_IN_MILLISECONDS) {
											themeStarted = true;
										}
									}
									// Resets all press and record state and hides the progress and
									// record views. This leaves the tile ready for the next
									// ACTION_DOWN, whichever way this press ended.
									recordStared = 0;
									shortcutDown = false;
									progressViewContainer.setVisibility(View.GONE);
									recordView.setVisibility(View.GONE);
									if (v != null) {
										v.cancel();
									}
									if (shortcutTriggerTimer != null) {
										shortcutTriggerTimer.cancel();
										shortcutTriggerTimer = null;
									}
									shortcutActionDownLastPressed = 0;
									// At the same time only one Toast can be
									// shown for hints.
									if (timeSinceToast > 2000 && !themeStarted) {
										Toast.makeText(DashboardActivity.this, recordVoiceBeforeTrigger ? R.string.hold_button_to_record_voice : R.string.hold_button_to_trigger,
												Toast.LENGTH_SHORT).show();
										shortcutToastLastShown = currentMilliseconds();
									}
									return true;
								}
								}
								return false;
							}
						});

						
					}
					
					@Override
					public void pttChannelChanged(ChatChannel channel) {
						// A selected channel switches the push-to-talk tile to the selected
						// background with the negative icon and the background colour for its
						// text. Without a channel, the text colour is taken from the history label
						// as the default.
						boolean channelSelected = channel != null;
						findViewById(R.id.ll_push_to_talk).setBackground(getDashboardItemBackground(channelSelected));
						((ImageView)findViewById(R.id.dashboard_ptt_image)).setImageResource(channelSelected ? R.drawable.menu_icon_push_to_talk_dash_neg : R.drawable.menu_icon_push_to_talk_dash);

						@ColorInt int currentTextColor = ((TextView)findViewById(R.id.dashboard_history_lable)).getCurrentTextColor();
						((TextView)findViewById(R.id.dashboard_ptt_text)).setTextColor(channelSelected ? getColor(R.color.colorBackground) : currentTextColor);
					}

					@Override
					public void setStatusBarVisible(boolean btButtonVisible, boolean cordVisible, boolean sosVisible) {
						if (binding == null) {
							return;
						}
						binding.rlBtButtonLayout.setVisibility(btButtonVisible ? View.VISIBLE : View.GONE);
						binding.rlCordLayout.setVisibility(cordVisible ? View.VISIBLE : View.GONE);
						binding.rlSosButtonLayout.setVisibility(sosVisible ? View.VISIBLE : View.GONE);
						// The whole bar is hidden when none of its three parts is visible or when
						// the config turns it off.
						if ((!btButtonVisible && !cordVisible && !sosVisible) || !config.isStatusBarVisible()) {
							binding.llStatusBar.setVisibility(View.GONE);
						} else {
							binding.llStatusBar.setVisibility(View.VISIBLE);
						}
						
						if (btButtonVisible && backgroundService != null && backgroundService.isBtButtonRegistered()) {
							BtLeButton btLeButton = backgroundService.getRegisteredBtAlertButton();
							if (btLeButton != null) {
								// A disconnected BLE button, or a Flic button that is not ready,
								// passes -1, which setBtBatteryLevelIcon shows as the fetching
								// icon.
								float batteryLevel = btLeButton.isConnected() ? backgroundService.getRegisteredBtAlertButton().getBatteryLevel() : -1; 
								setBtBatteryLevelIcon(batteryLevel, binding.ivBtButtonBatteryStateIcon);
								
							} else if (FlicButtonManager.getInstance().isButtonRegistered()) {
								float batteryLevel = FlicButtonManager.getInstance().isButtonReady() ? FlicButtonManager.getInstance().getButtonAdapter().getBatteryLevel() : -1;
								setBtBatteryLevelIcon(batteryLevel, binding.ivBtButtonBatteryStateIcon);
							}
						}
						if (backgroundService != null) {
							updateStatusBarUI();
						}
					}

					@Override
					public void setNewMessages(int newMessages) {
						if (binding == null) return;
						if (newMessages <= 0) {
							binding.tvNewChatMessages.setVisibility(View.INVISIBLE);
						} else {
							binding.tvNewChatMessages.setVisibility(View.VISIBLE);
							binding.tvNewChatMessages.setText(newMessages + "");
						}
					}

					@Override
					public void setCanSendProblemReportVisible(boolean visible) {
						// Not Needed here
					}

					@Override
					public void cordStateChanged(boolean isPluggedIn) {

						// Plug-in only un-greys the cord icons when switching is allowed and the
						// last recorded state was unplugged. updateStatusBarUI then reads the real
						// plug state and records it in cordPluggedIn.
						if (isPluggedIn) {
							setConnectionIcon(binding.ivCordConnectionStatus, true);
							if (config.canCordSwitchState() && !cordPluggedIn) {
								greyOutImage(binding.ivCordIcon, false);
								greyOutImage(binding.ivCordConnectionStatus, false);
							}
						} else {
							setConnectionIcon(binding.ivCordConnectionStatus, false);
							cordPluggedIn = false;
						}
						updateStatusBarUI();
					}

					@Override
					public void btButtonStatusChanged(BtLeButton aButton) {
						if (aButton == null || binding == null) return;
						setConnectionIcon(binding.ivBtButtonConnectionStatus, aButton.isConnected());
						setBtBatteryLevelIcon(aButton.getBatteryLevel(), binding.ivBtButtonBatteryStateIcon);
						greyOutImage(binding.ivBtButtonConnectionStatus, !aButton.isActivated());
						greyOutImage(binding.ivBtButtonBatteryStateIcon, !aButton.isActivated());
						greyOutImage(binding.ivBtButtonIcon, !aButton.isActivated());
						
					}
					
					@Override
					public void flic2ButtonChanged() {
						Flic2Button flicButton = FlicButtonManager.getInstance().getButton();
						if (flicButton == null || binding == null) return;
						setConnectionIcon(binding.ivBtButtonConnectionStatus, FlicButtonManager.getInstance().isButtonReady());
						BatteryLevel batteryLevel = flicButton.getLastKnownBatteryLevel();
						// A Flic button with no known battery level passes -1, which shows the
						// fetching icon.
						setBtBatteryLevelIcon(batteryLevel == null ? -1 : batteryLevel.getEstimatedPercentage(), binding.ivBtButtonBatteryStateIcon);
						boolean activated = FlicButtonManager.getInstance().isActivated();
						greyOutImage(binding.ivBtButtonConnectionStatus, !activated);
						greyOutImage(binding.ivBtButtonBatteryStateIcon, !activated);
						greyOutImage(binding.ivBtButtonIcon, !activated);
						
					}
					
					@Override
					public void panicButtonStateChanged(boolean isActivated) {
						if (binding == null) return;
						greyOutImage(binding.ivSosButtonConnectionStatus, !isActivated);
						greyOutImage(binding.ivSosButtonIcon, !isActivated);
					}

					@Override
					public void startToolbarBlinking(int speedInMilliseconds, int colorToFadeTo) {
						onStartToolbarBlinking(speedInMilliseconds, colorToFadeTo);
					}

					@Override
					public void stopToolbarBlinking() {
						onStopToolbarBlinking();
					}

					@Override
					public void setConfigReceived() {
					}

					@Override
					public void setConfigHasChanged() {
						setupStatusBarBindings();
					}

					@Override
					public void welcomeScreenActivatedChanged(boolean isWelcomeScreenActivated) {
						// Not needed here
					}

					@Override
					public void ensurePermissions(List<String> permissionsToEnsure, AtomicBoolean rejectButton) {
						// Not needed here
					}

					// Switches the tile's label, background, icon and text colour together. The
					// inactive text colour is copied from the history label, so it matches the
					// theme.
					@Override
					public void setValviroRunning(boolean lwIsRunning) {
						// Set the Lables accordingly!
						((TextView) findViewById(R.id.dashboard_valviro_lable)).setText(lwIsRunning ? R.string.lone_worker_active:R.string.lone_worker);
						findViewById(R.id.ll_valviro).setBackground(getDashboardItemBackground(lwIsRunning));
						((ImageView)findViewById(R.id.dashboard_valviro_image)).setImageResource(lwIsRunning ? R.drawable.menu_icon_valviro_dash_neg : R.drawable.menu_icon_valviro_dash);

						@ColorInt int currentTextColor = ((TextView)findViewById(R.id.dashboard_history_lable)).getCurrentTextColor();
						((TextView) findViewById(R.id.dashboard_valviro_lable)).setTextColor(lwIsRunning ? getColor(R.color.colorBackground) : currentTextColor);
					}

					@Override
					public void setRouteRunning(boolean routeIsRunning) {
						// Set the Lables accordingly!
						((TextView) findViewById(R.id.dashboard_route_lable)).setText(routeIsRunning ? R.string.stop_route_dashboard_title:R.string.start_route_dashboard_title);
						findViewById(R.id.ll_route).setBackground(getDashboardItemBackground(routeIsRunning));
						((ImageView)findViewById(R.id.dashboard_route_image)).setImageResource(routeIsRunning ? R.drawable.menu_icon_route_dash_neg : R.drawable.menu_icon_route_dash);

						@ColorInt int currentTextColor = ((TextView)findViewById(R.id.dashboard_history_lable)).getCurrentTextColor();
						((TextView) findViewById(R.id.dashboard_route_lable)).setTextColor(routeIsRunning ? getColor(R.color.colorBackground) : currentTextColor);
					}
					
					@Override
					public void setCurrentIncommingAlerts(int alerts) {
						if (binding == null) return;
						if (alerts <= 0) {
							binding.tvCurrentNewAlerts.setVisibility(View.INVISIBLE);
						} else {
							binding.tvCurrentNewAlerts.setVisibility(View.VISIBLE);
							binding.tvCurrentNewAlerts.setText(alerts + "");
						}
					}
					
					@Override
					public void setCurrentContinuingAlerts(int alerts) {
						if (binding == null) return;
						if (alerts <= 0) {
							binding.tvCurrentInteractiveAlerts.setVisibility(View.INVISIBLE);
						} else {
							binding.tvCurrentInteractiveAlerts.setVisibility(View.VISIBLE);
							// Brings the counter badge in front of the sibling views, so it is not
							// drawn behind the tile.
							binding.tvCurrentInteractiveAlerts.bringToFront();
							binding.tvCurrentInteractiveAlerts.setText(alerts + "");
						}
					}
					
					@Override
					public boolean isUIAvailable() {
						return DashboardActivity.this.isUIAvailable();
					}
					
					@Override
					public void setNotBusy() {
						DashboardActivity.this.setNotBusy();
					}
					
					@Override
					public void setBusy(String aMessage) {
						DashboardActivity.this.setBusy(aMessage);
					}
					
					@Override
					public void showSuccess() {
						DashboardActivity.this.showSuccess();
					}
					
					@Override
					public void updateBusyText(String aMessage) {
						DashboardActivity.this.updateBusyText(aMessage);
					}
					
					@Override
					public FutureAction confirmWithUser(String aMessageKey, String aFirstBtnKey, String aSecondBtnKey) {
						return DashboardActivity.this.confirmWithUser(aMessageKey, aFirstBtnKey, aSecondBtnKey);
					}
					
					@Override
					public FutureAction confirmWithUser(String aMessageKey, String aFirstBtnKey, String aSecondBtnKey,
			                String aThirdBtnKey) {
						return DashboardActivity.this.confirmWithUser(aMessageKey, aFirstBtnKey, aSecondBtnKey, aThirdBtnKey);
					}
					
					@Override
					public IStoppableProgress progressDialog(String aTitle, String aMessage, String aStopButtonDescription, String aHideButtonDescription) {
						return DashboardActivity.this.progressDialog(aTitle, aMessage, aStopButtonDescription, aHideButtonDescription);
					}
					
					@Override
					public FutureAction confirmWithUser(String aMessageKey, String aOkBtnKey) {
						return DashboardActivity.this.confirmWithUser(aMessageKey, aOkBtnKey);
					}
					
					@Override
					public void retranslateGUI() {
						
					}
				});

		// An update check that throws is logged and does not stop the resume.
		try {
			updateHelper.checkUpdate();

		}catch (Exception e) {
			log.error("AppUpdater: Failed to cech update! - " + e.getMessage(), e);
		}

		super.onResume();

	}
	
	/**
	 * Applies every status icon from the service's current state. It needs a bound service and is
	 * called from the ready, visibility and cord callbacks. BT button icons are greyed when the
	 * button is deactivated, and SOS icons when the panic button is disabled. Cord icons are
	 * greyed when the cord-only flag is set. The cord's plug state is read again and stored in
	 * cordPluggedIn.
	 */
	private void updateStatusBarUI() {
		if (backgroundService == null) {
			log.error("Backgroundservice cannot be null when calling updateStatusBarUI!");
			return;
		}
		// The connection icon is updated only for a registered button, checking the BLE button
		// before the Flic button. With no button registered, the icon is left as it is.
		if (backgroundService.isBtButtonRegistered()) {
			if (backgroundService.getRegisteredBtAlertButton() != null) {
				setConnectionIcon(binding.ivBtButtonConnectionStatus,  backgroundService.getRegisteredBtAlertButton().isConnected());
			} else if (FlicButtonManager.getInstance().isButtonRegistered()) {
				setConnectionIcon(binding.ivBtButtonConnectionStatus, FlicButtonManager.getInstance().isButtonReady()); 
			}
		}
		
		boolean isActivated = backgroundService.getBtAlertButtonActivated();
		greyOutImage(binding.ivBtButtonBatteryStateIcon, !isActivated);
		greyOutImage(binding.ivBtButtonIcon, !isActivated);
		greyOutImage(binding.ivBtButtonConnectionStatus, !isActivated);
		boolean activatedConf = config.isCordOnlyWhileValviRo();
		greyOutImage(binding.ivCordIcon, activatedConf);
		greyOutImage(binding.ivCordConnectionStatus, activatedConf);
		cordPluggedIn = UIBackgroundService.IsCordPluggedIn();
		setConnectionIcon(binding.ivCordConnectionStatus, cordPluggedIn);
		boolean activated = backgroundService.isPanicButtonEnabled();
		greyOutImage(binding.ivSosButtonConnectionStatus, !activated);
		greyOutImage(binding.ivSosButtonIcon, !activated);
		
	}
	
	/**
	 * Ends any press or recording in progress, because touch-up events are not delivered once the
	 * screen leaves. The timers are cancelled and the press and record flags are cleared. The
	 * recorder is cancelled only when isIsInitialized reports it ready, so onPause does not create
	 * a recorder instance. Dropping the controller keeps callbacks for the old session from
	 * reaching this screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		updateHelper.onPause();
		configuredFeaturesController = null;
		shortcutDown = false;
		if (shortcutTriggerTimer != null) {
			shortcutTriggerTimer.cancel();
			shortcutTriggerTimer = null;
		}
		shortcutActionDownLastPressed = 0;
		if (recordDurationTask != null) {
			recordDurationTask.cancel();
			recordDurationTask = null;
		}
		if (recordTask != null) {
			recordTask.cancel();
		}
		isVoiceRecordActive = false;
		if (RawAudioRecorder.isIsInitialized()) {
			RawAudioRecorder.getInstance().cancelRecording();
		}

	}
	
	/**
	 * Each tile starts its screen with CLEAR_TOP and CLEAR_TASK, and uses the toolbar as the
	 * shared transition element. Taps are ignored while a shortcut voice recording runs.
	 */
	private void setupDashboardButton(LinearLayout button, Class<?> activityToStart) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isVoiceRecordActive) {
					log.warn("Prevent dashboard navigation due to active voice record");
					return;
				}
				
				UITrack.trackUserAction("Dashboard.buttonClick."+activityToStart.getSimpleName());
				Intent intent = new Intent(DashboardActivity.this, activityToStart);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(DashboardActivity.this, findViewById(R.id.toolbar), "toolbar").toBundle());
			}
		});
		
	}
	
	/**
	 * Negative levels mean unknown and show the fetching icon. Otherwise the level is divided by
	 * 20 and rounded half up to an icon step. Example: 50 gives 2.5, which rounds to 3, showing
	 * the 60 icon; 9 gives 0, showing the 0 icon. A level above 109 rounds to 6 or more and falls
	 * to the fetching icon.
	 */
	private void setBtBatteryLevelIcon(float batteryLevel, ImageView iv) {
		if (batteryLevel < 0) {
			iv.setImageResource(R.drawable.small_icon_bt_battery_fetching);
			return;
		}
		
		int intBatteryLevel = Math.round(batteryLevel / 20);
		switch (intBatteryLevel) {
			case 1:
				iv.setImageResource(R.drawable.small_icon_bt_battery_20);
				break;
			case 2:
				iv.setImageResource(R.drawable.small_icon_bt_battery_40);
				break;
			case 3:
				iv.setImageResource(R.drawable.small_icon_bt_battery_60);
				break;
			case 4:
				iv.setImageResource(R.drawable.small_icon_bt_battery_80);
				break;
			case 5:
				iv.setImageResource(R.drawable.small_icon_bt_battery_100);
				break;
			case 0:
				iv.setImageResource(R.drawable.small_icon_bt_battery_0);
				break;
			default:
				iv.setImageResource(R.drawable.small_icon_bt_battery_fetching);
				break;
		}
	}
	
	/**
	 * Greying puts a light, nearly opaque colour filter over the image (alpha 230, all channels
	 * 230), and a null filter restores the original look.
	 */
	private void greyOutImage(ImageView iv, boolean grey) {
		int ALPHA = 230;
		if (grey) {
			iv.setColorFilter(Color.argb(ALPHA, 230, 230, 230));
		} else {
			iv.setColorFilter(null);
		}
	}
	
	private void setConnectionIcon(ImageView iv, boolean connected) {
		if (connected)  {
			iv.setImageResource(R.drawable.quit_button_response_positive);
		} else {
			iv.setImageResource(R.drawable.quit_button_response_negative);
		}
		
	}

	/**
	 * Returns the selected background for active tiles, such as a running route or a selected
	 * push-to-talk channel, and the normal background otherwise.
	 */
	private Drawable getDashboardItemBackground(boolean isActive) {
		Drawable btnDrawable;
		if (isActive) {
			btnDrawable = getDrawable(R.drawable.dashboard_item_background_selected);
		}else
			btnDrawable = getDrawable(R.drawable.dashboard_item_background);
		return btnDrawable;
	}
	
	
}
