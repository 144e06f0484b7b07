/*
 * Shows the screen for registered alert buttons and the registered loss-detection device, and lets
 * the user scan for and register new devices, run timed tests, mute or unmute devices, and
 * deregister them. A controller is created in onResume and dropped in onPause. While it exists, it
 * pushes data in through the FolderView callbacks, and user actions go back out as controller
 * calls. Registered buttons go into ButtonListAdapter, while two ScannedDeviceAdapter instances,
 * each with its own SelectionCallback policy, collect scan results for the scan dialogs. The view
 * binding exists only between onCreateView and onDestroyView, so most callbacks return early when
 * it is null. Dialog and timer callbacks that can outlive the view or controller check
 * isViewAvailable, getActivity or controller first.
 */
package ch.welvemex.novaalert.ui.alert_device_configurations;

import app.ui.binding.SwitchListBinding;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.FolderView;
import app.alert.AlertApplication;
import app.alert2.AlertComponents;
import app.beacon2.AlertButtonType;
import app.beacon2.Beacon;
import app.beacon2.BeaconData;
import app.beacon2.BeaconInfo;
import app.beacon2.BeaconLocation;
import app.beacon2.BeaconType;
import app.selrera.FlicButtonAdapter;
import app.selrera.FlicButtonManager;
import app.selrera.FlicScanListener;
import app.media.ResultFuture;

import alert.ui.ViewUtils;

import ch.welvemex.androidbase.controller.AlertDeviceConfigurationsController;
import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.ui.DashboardFragment;
import ch.welvemex.novaalert.ui.BaseFragment;

import com.google.android.material.materialswitch.MaterialSwitch;

import connection.AlertType;
import connection.DiscoveryState;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;
import app.diagnostics.UITrack;

/**
 * Implements FolderView so the controller created in onResume can call back into this screen.
 * Methods that can be reached from other threads post their view work through handler or
 * runOnUiThread rather than touching views directly.
 */
public class AlertDeviceConfigurationsFragment extends BaseFragment implements FolderView {
    private static final Logger2 LOG = LoggerFactory2.getLogger(AlertDeviceConfigurationsFragment.class);

    /**
     * Non-null only between onResume and onPause. Listeners and dialog callbacks that may fire
     * outside that window check it for null or check isViewAvailable first.
     */
    private AlertDeviceConfigurationsController controller = null;

    private SwitchListBinding binding;
    private ButtonListAdapter buttonListAdapter;
    private ScannedDeviceAdapter registrationAdapter;
    private ScannedDeviceAdapter btleAdapter;
    private AlertDialog scanDialog;
    private AlertDialog processingDialog;
    private TextView countdownText;
    /**
     * Newest scan timestamp seen by setBtButtonLocation, in Timing2 time. Zero means no scan
     * result has arrived yet, which the scan dialog's countdown task shows as a waiting message.
     */
    private long lastScanTime = 0;
    /**
     * Set while a blink animation runs, so further btLossDetectionFired calls don't start
     * overlapping animators on the same layout.
     */
    private boolean blinkActive;
    /**
     * Obtained in onCreateView. configChanged, showLocationWarning and the button-type chooser
     * read it.
     */
    private LocationManager locationManager;

    /**
     * Makes the remaining layout blink until a one-shot Timing2 task given 5000 clears the flag
     * and cancels the animator. Each half cycle takes 500 ms, and REVERSE with INFINITE repeats
     * means the color goes out and back until then. Does nothing when the layout isn't inflated or
     * a blink is already running.
     */
    @Override
    public void btLossDetectionFired() {
        if(!blinkActive) {
            if(binding != null) { // Only if layout is displayed
                blinkActive = true;
                // Animates the backgroundColor property between the transparent resource color and
                // a fixed ARGB int. ArgbEvaluator blends the colour channels instead of
                // interpolating the raw int values.
                final ValueAnimator animator = ObjectAnimator.ofInt(binding.includedBinding.remainingLayout, "backgroundColor", getColorCompat(R.color.transparent), -10040064);
                animator.setDuration(500);
                animator.setEvaluator(new ArgbEvaluator());
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setRepeatMode(ValueAnimator.REVERSE);

                animator.start();

                // The animator is cancelled on the UI thread through handler, whether or not the
                // view is still active.
                Timing2.runOnce(5000, new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the flag lets the next loss-detection event start a new blink.
                        blinkActive = false;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                animator.cancel();
                            }
                        });
                    }
                }, true);
            }
        }
    }

    @Override
    public BackgroundServiceController getServiceController() {
        return controller;
    }

    /**
     * Acts only when enabled is true while ValviRo is active, by unchecking the cord-only switch.
     * setChecked doesn't fire the switch's click listener, so appConfig is not written here.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if(binding == null) {
            return;
        }
        if (appConfig.isValviRoActive() && enabled) {
            if (appConfig.isValviRoActive()) {
                binding.toggleSwitch.setChecked(false);
            }
        }
    }

    /**
     * Posts to handler so showDeviceInfo runs on the handler's thread, whatever thread calls this.
     */
    @Override
    public void updateBtLossDetection(final BeaconData beacon) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDeviceInfo(beacon);
            }
        });
    }

    /**
     * A null beacon shows the title text and hides the device panel. A non-null beacon fills the
     * panel and rewires its test button, activation switch, expand toggle and deregister button,
     * then shows its info. The listeners are replaced on every call, so each one captures the
     * latest beacon.
     */
    @Override
    public void setRegisteredLossDetection(final BeaconInfo beacon) {
        if(binding == null) {
            return;
        }

        if(beacon == null) {
            binding.titleText.setVisibility(View.VISIBLE);
            binding.includedBinding.actionLayout.setVisibility(View.GONE);
        } else {
            binding.titleText.setVisibility(View.GONE);
            binding.includedBinding.actionLayout.setVisibility(View.VISIBLE);
            binding.includedBinding.textLine1.setText(deviceTitle(beacon));
            binding.includedBinding.currentLayout.setVisibility(View.GONE);
            final ProgressBar progressBar = binding.includedBinding.progressionSeekbar;
            // A maximum of 300 matches the polling below: a 30000 span of remaining test time
            // divided into steps of 100.
            progressBar.setMax(300);

            final Button testButton = binding.includedBinding.changeLayoutButton;
            testButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The confirmation is not cancelable, so only Start or Cancel closes it. It is
                    // passed to addDialog after it is shown.
                    MaterialAlertDialogBuilder builderDialog = new MaterialAlertDialogBuilder(getActivity());
                    builderDialog.setMessage(stringResources.getTestDeviceMessage());
                    builderDialog.setTitle(stringResources.getTestTitle());
                    builderDialog.setCancelable(false);
                    builderDialog.setPositiveButton(stringResources.getStart(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UITrack.logUserAction("AlertDeviceConfigurations.showStartTestDialog.start");
                            progressBar.setVisibility(View.VISIBLE);
                            // mutate gives this drawable its own state, so setting its alpha to 0
                            // hides the icon on this button without changing other users of the
                            // same resource. The drawable still keeps its space on the button
                            // during the test.
                            Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_test_white);
                            d.mutate();
                            d.setAlpha(0);
                            testButton.setCompoundDrawablesRelativeWithIntrinsicBounds(d, null, null, null);
                            testButton.setEnabled(false);

                            // The controller runs the test. This screen only polls
                            // getTestTimeRemaining and calls stopButtonTest when it reaches zero.
                            controller.startButtonTest();
                            // This timer's thread polls the controller every 100 units. It is
                            // cancelled when the activity or view is gone or the test has ended.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) {
                                        timer.cancel();
                                        return;
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (binding == null) {
                                                timer.cancel();
                                                return;
                                            }
                                            // Skipping a tick keeps the timer alive, so the bar
                                            // picks up again once the view is available.
                                            if (!isViewAvailable()) {
                                                return;
                                            }
                                            long timeOut = controller.getTestTimeRemaining();
                                            // Example: with 12000 remaining, current is 18000 and
                                            // the bar shows 180 of 300. A value of 0 or less
                                            // resets the bar and button, stops the test and
                                            // cancels the timer.
                                            if (timeOut > 0) {
                                                // Progress in steps of 100 ms out of 30 s
                                                long current = 30000L - timeOut;
                                                int progress = (int) (current / 100);
                                                progressBar.setProgress(progress);
                                            } else {
                                                progressBar.setProgress(0);
                                                progressBar.setVisibility(View.GONE);
                                                testButton.setEnabled(true);

                                                testButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_test_white, 0, 0, 0);
                                                controller.stopButtonTest();
                                                timer.cancel();
                                            }
                                        }
                                    });
                                }
                            }, 0, 100);
                            // Closing the confirmation dialog doesn't affect the timer, which
                            // keeps polling after the dialog is gone.
                            dialog.cancel();
                        }
                    });
                    builderDialog.setNegativeButton(stringResources.getCancel(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UITrack.logUserAction("AlertDeviceConfigurations.showStartTestDialog.cancel");
                            dialog.cancel();
                        }
                    });
                    Dialog dialog = builderDialog.create();
                    AlertComponents.prepareDialog(dialog, getContext());
                    dialog.show();
                    addDialog(dialog);
                }
            });

            binding.includedBinding.textLine3.setText(stringResources.getActivationLabel());

            final MaterialSwitch toggle = binding.includedBinding.switchButton;
            // The switch shows the device as active when the controller reports it as not muted.
            // The listener is attached afterwards, so this initial setChecked makes no controller
            // call.
            toggle.setChecked(!controller.isDeviceMuted());

            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean on) {
                    UITrack.logUserAction("AlertDeviceConfigurations.activationSwitch(" + on + ")");
                    // Without manual external alarm control, the change is undone. Calling
                    // setChecked from inside the listener doesn't notify the listener again,
                    // because CompoundButton suppresses nested broadcasts.
                    if (appConfig.isExternalAlarmManual()) {
                        if (controller != null) {
                            controller.setDeviceMuted(!on);
                        }
                    } else {
                        showMessage(stringResources.getDeviceActivationNotAllowed());
                        toggle.setChecked(!on);
                    }
                }
            });

            // The detail panel starts collapsed on every call. Its expanded state lives only in
            // the panel's visibility.
            final View detailPanel = binding.includedBinding.queueLayout;
            detailPanel.setVisibility(View.GONE);
            final ImageView expandIcon = binding.includedBinding.fastForward;
            expandIcon.setImageResource(R.drawable.ic_chevron_down);

            binding.includedBinding.actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Visibility decides the direction: any state other than VISIBLE expands the
                    // panel and shows the up chevron.
                    int currentState = detailPanel.getVisibility();
                    expandIcon.setImageResource(currentState != View.VISIBLE ? R.drawable.ic_chevron_up : R.drawable.ic_chevron_down);
                    if (currentState != View.VISIBLE) {
                        ViewUtils.expand(detailPanel);
                    } else {
                        ViewUtils.collapse(detailPanel);
                    }
                }
            });

            binding.includedBinding.editMeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isViewAvailable()) { // View not active
                        return;
                    }
                    try {
                        // The controller call happens only after the user confirms. The view check
                        // comes after unregisterLocator, so deregistration still goes ahead
                        // off-screen and only the toast is skipped.
                        showConfirmation(stringResources.getDeregisterDeviceQuestion(deviceId(beacon)), stringResources.getYes(), stringResources.getNo()).addSuccessCallback(new ResultFuture.Callback() {
                            @Override
                            public void onResult(Object result) {
                                // The cast requires the registered loss-detection device to be a
                                // BeaconData.
                                controller.unregisterLocator((BeaconData) beacon);
                                if (isViewAvailable()) { // View still in the foreground
                                    Toast.makeText(getActivity(), stringResources.getDeviceDeregistered(beacon.getName()), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } catch (Exception e) {
                        if (isViewAvailable()) { // View still in the foreground
                            Toast.makeText(getActivity(), stringResources.getDeregistrationFailed(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            showDeviceInfo(beacon);
        }
    }

    @Override
    public void configChanged(boolean contentChanged, boolean passwordChanged, boolean userConfigChanged) {
        // countdownText stays null until a scan dialog has been shown once.
        if(countdownText == null) {
            return;
        }
        // Only overwrites the text while the view is active and location is disabled in the
        // appConfig.
        if(isViewAvailable() && !locationManager.isLocationEnabled()) {
            // The repeating countdown task in showScanDialog rewrites this text on its next tick
            // if it is still running.
            countdownText.setText(stringResources.getLocationDisabled());
        }
    }

    /**
     * Adds the paired FlicButtonManager button's adapter to the caller's list before the view
     * check, so the list is changed even when nothing is displayed. An empty list shows the
     * subtitle hint. Otherwise the list replaces the adapter's items.
     */
    @Override
    public void setRegisteredButtons(final List records) {
        if(FlicButtonManager.getInstance().isPaired()) {
            records.add(FlicButtonManager.getInstance().getButtonAdapter());
        }
        if(binding == null) {
            return;
        }
        if(!records.isEmpty()) {
            binding.subtitleText.setVisibility(View.GONE);
        } else {
            binding.subtitleText.setVisibility(View.VISIBLE);
        }
        buttonListAdapter.setDevices(records);
    }

    /**
     * lastScanTime takes the location's timestamp, then rises to any newer beacon scan time.
     * Example: a location at 1000 with beacons at 900 and 1500 gives 1500. A null location with
     * one beacon at 900 keeps the old value unless 900 is larger.
     */
    @Override
    public void setBtButtonLocation(BeaconLocation beaconLocation, final List beacons) {
        if(beaconLocation != null) {
            lastScanTime = beaconLocation.getTimestamp();
        }

        for(Beacon beacon : (List<Beacon>)beacons) {
            final long beaconScanTime = beacon.getScanTime();
            if(beaconScanTime > lastScanTime) {
                lastScanTime = beaconScanTime;
            }
        }

        // Both adapters get the same location, but only registrationAdapter gets the extra beacon
        // list. Each adapter lists only what its SelectionCallback supports.
        registrationAdapter.applyScanResult(beaconLocation, beacons);
        btleAdapter.applyScanResult(beaconLocation, null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        binding = SwitchListBinding.inflate(inflater, container, false);
        // "location" is the platform's location service name, so this cast yields the system
        // LocationManager.
        locationManager = (LocationManager)AlertApplication.getInstance().getSystemService("location");

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.listView.setLayoutManager(layoutManager);

        buttonListAdapter = new ButtonListAdapter();
        binding.listView.setAdapter(buttonListAdapter);

        // Adapter for the button scan dialog. It accepts the two button UUIDs, registers a tapped
        // device after confirmation, and hides devices that are already registered.
        registrationAdapter = new ScannedDeviceAdapter(new SelectionCallback() {
            @Override
            public boolean isSupported(final String uuid) {
                return BeaconType.curatechButton.getUuid().equals(uuid)
                        || BeaconType.locatorButton.getUuid().equals(uuid);
            }

            @Override
            public void onSelected(final BeaconInfo beacon) {
                try {
                    // The question shows the deviceId form of the ID. Registration runs only after
                    // the user confirms and only if the view is still active at that point.
                    showConfirmation(stringResources.getRegisterButtonQuestion(deviceId(beacon)), stringResources.getYes(), stringResources.getNo()).addSuccessCallback(new ResultFuture.Callback() {
                        @Override
                        public void onResult(Object result) {
                            UITrack.logUserAction("AlertDeviceConfigurations.registerButtonConfirm " + beacon);
                            if (!isViewAvailable()) { // View not active
                                return;
                            }
                            // BeaconData entries come from the location's visible beacons, and
                            // Beacon entries come from the extra list. Each kind needs its own
                            // controller call.
                            if ((beacon instanceof BeaconData)) {
                                controller.registerBeaconButton((BeaconData) beacon);
                            } else {
                                controller.registerBleButton((Beacon) beacon);
                            }

                            Toast.makeText(getActivity(), stringResources.getButtonRegistered(beacon.getName()), Toast.LENGTH_LONG).show();
                            // Clearing the list and closing scanDialog run on the UI thread. The
                            // location warning follows a BeaconData button, and the panic button
                            // tip follows any other button.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    registrationAdapter.items.clear();
                                    registrationAdapter.notifyDataSetChanged();
                                    scanDialog.cancel();

                                    if ((beacon instanceof BeaconData)) {
                                        showLocationWarning();
                                    } else {
                                        showPanicButtonTip();
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    if (isViewAvailable()) { // View still in the foreground
                        Toast.makeText(getActivity(), stringResources.getRegistrationFailed(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            // A device counts as a duplicate when its address matches any registered device, or
            // when it matches the BLE button with the same battery level. With a matching address
            // but a different battery level, the equal entry is removed and false is returned, so
            // addScannedDevice lists the new reading.
            @Override
            public boolean isDuplicate(final BeaconInfo scannedDevice) {
                for (BeaconInfo device : (List<BeaconInfo>) controller.getRegisteredDevices()) {
                    if (device.getAddress().equals(scannedDevice.getAddress())) {
                        return true;
                    }
                }

                if (controller.getBleButton() != null && controller.getBleButton().getAddress().equals(scannedDevice.getAddress())) {
                    if (controller.getBleButton().getBatteryLevel() == scannedDevice.getBatteryLevel()) {
                        return true;
                    } else {
                        registrationAdapter.items.remove(scannedDevice);
                    }
                }
                return false;
            }
        });

        // Adapter for the loss-beacon scan dialog. It accepts only the locator UUID, never reports
        // duplicates, and registers the tapped device as a locator.
        btleAdapter = new ScannedDeviceAdapter(new SelectionCallback() {

            @Override
            public boolean isSupported(final String uuid) {
                return BeaconType.locator.getUuid().equals(uuid);
            }

            @Override
            public void onSelected(final BeaconInfo beacon) {
                try {
                    // The cast to BeaconData holds because this adapter only receives the
                    // location's visible beacons; setBtButtonLocation passes null as its extra
                    // list.
                    showConfirmation(stringResources.getRegisterLocatorQuestion("" + ((BeaconData)(beacon)).getShortId()), stringResources.getYes(), stringResources.getNo()).addSuccessCallback(new ResultFuture.Callback() {
                        @Override
                        public void onResult(Object result) {
                            UITrack.logUserAction("AlertDeviceConfigurations.registerBtleDevice " + beacon);
                            if (!isViewAvailable()) { // View not active
                                return;
                            }
                            controller.registerLocator((BeaconData) beacon);

                            Toast.makeText(getActivity(), stringResources.getLocatorRegistered(beacon.getName()), Toast.LENGTH_LONG).show();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btleAdapter.items.clear();
                                    btleAdapter.notifyDataSetChanged();
                                    scanDialog.cancel();

                                    showLocationWarning();
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    if (isViewAvailable()) { // View still in the foreground
                        Toast.makeText(getActivity(), stringResources.getRegistrationFailed(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public boolean isDuplicate(BeaconInfo scannedDevice) {
                return false;
            }
        });

        // The cord-only section becomes visible in manual ValviRo mode or while ValviRo is active,
        // and its switch is loaded from appConfig. Otherwise the section keeps its layout default.
        if("manual".equalsIgnoreCase(appConfig.getValviRoMode()) || appConfig.isValviRoActive()) {
            binding.contentLayout.setVisibility(View.VISIBLE);
            boolean cordOnly = appConfig.isCordOnlyEnabled();
            binding.toggleSwitch.setChecked(cordOnly);
        }

        // A click listener rather than a checked-change listener, so programmatic setChecked calls
        // here and in setEnabled don't write appConfig.
        binding.toggleSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UITrack.logUserAction("AlertDeviceConfigurations.cordOnlyInValviRoConfig");
                final boolean checked = binding.toggleSwitch.isChecked();
                appConfig.setCordOnlyWhileValviRo(checked);
                // The hint appears only when cord-only is switched off while ValviRo is active.
                // Switching it on shows nothing.
                if(!checked && appConfig.isValviRoActive()) {
                    showMessage(stringResources.getCordOnlyDisabledHint()); // Notify user if switched off while the service is running
                }
            }
        });
        binding.iconOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UITrack.logUserAction("AlertDeviceConfigurations.registerNewButtonButton");
                if (!isViewAvailable()) { // View not active
                    return;
                }
                // The chooser opens only when there is neither a BLE button nor a paired
                // FlicButtonManager button. Otherwise an info dialog with the res_only_one_button
                // text is shown.
                if (controller.getBleButton() == null && !FlicButtonManager.getInstance().isPaired()) {

                    MaterialAlertDialogBuilder builderDialog = new MaterialAlertDialogBuilder(getActivity());
                    builderDialog.setTitle("");
                    builderDialog.setCancelable(true);
                    builderDialog.setItems(new String[]{"V.ALRT", "Flic"}, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 scans through registrationAdapter. Index 1 needs the GPS
                            // provider enabled before the FlicButtonManager scan starts; if it is
                            // not enabled, the location settings screen is offered with request
                            // code 42.
                            if (which == 0) { // V.ALRT
                                showScanDialog(registrationAdapter, stringResources.getScanButtonsTitle());
                            } else if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                showFlicScanDialog();
                            } else {
                                showConfirmation(stringResources.getEnableGpsQuestion(), stringResources.getSettings(), stringResources.getCancel()).addSuccessCallback(new ResultFuture.Callback() {
                                    @Override
                                    public void onResult(Object result) {
                                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 42);
                                    }
                                });
                            }
                        }
                    });
                    Dialog dialog = builderDialog.create();
                    AlertComponents.prepareDialog(dialog, getContext());
                    dialog.show();
                    addDialog(dialog);
                } else {
                    showInfoDialog(getResources().getString(R.string.res_only_one_button), stringResources.getOk());
                }
            }
        });

        binding.iconTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UITrack.logUserAction("AlertDeviceConfigurations.registerLossBeaconButton");
                if (!isViewAvailable()) { // View not active
                    return;
                }

                // The loss-beacon scan reuses showScanDialog with btleAdapter.
                showScanDialog(btleAdapter, stringResources.getScanLossBeaconsTitle());
            }
        });

        return binding.getRoot();
    }

    /**
     * Clearing binding turns the binding-guarded callbacks into no-ops, and makes the
     * loss-detection test timer cancel itself on its next tick.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Pauses scanning, stops any device test and closes open scan dialogs while the controller
     * still exists. Code that runs after this method sees controller as null.
     */
    @Override
    public void onPause() {
        controller.setScanPaused(true);
        // Replaces the controller's trigger times with an empty map. ButtonListAdapter keeps its
        // own triggerTimes map.
        controller.setTriggerTimes(new HashMap<>());
        controller.stopButtonTest();
        super.onPause();
        if (scanDialog != null && scanDialog.isShowing()) {
            // Dismissing fires the scan dialog's dismiss listener, which pauses the scan again and
            // cancels its countdown task.
            scanDialog.dismiss();
            scanDialog = null;
        }
        // Closing a Flic scan dialog here also stops the scan, not just the listener, as the
        // dialog's Close button does.
        if (processingDialog != null && processingDialog.isShowing()) {
            processingDialog.dismiss();
            processingDialog = null;
            FlicButtonManager.getInstance().clearScanListener();
            FlicButtonManager.getInstance().stopScan();
        }
        // Nulled last so the dismiss listener above can still reach the controller.
        controller = null;
    }

    @Override
    public void onResume() {
        // A new controller is created on every resume, before super.onResume, with this fragment
        // registered as its FolderView.
        controller = (AlertDeviceConfigurationsController)createController(AlertDeviceConfigurationsController.class, FolderView.class, this);
        super.onResume();
    }

    /**
     * Builds the three-line text for the loss-detection panel. The beacon's battery level is used
     * when it is 0 or above, otherwise the controller's level. A negative result drops the battery
     * line. Example: ID ab, beacon battery -1, controller battery 80, signal -65 and distance 2.6
     * give "ID: ab", then "<battery label>: 80%", then "-65 dBm 3m".
     */
    private void showDeviceInfo(BeaconInfo beacon) {
        if(!isViewAvailable()) {
            return;
        }
        final TextView panelText = binding.includedBinding.textLine2;
        String deviceText = "ID: " + deviceId(beacon);

        final int batteryLevel = beacon.getBatteryLevel() >= 0 ? beacon.getBatteryLevel() : controller.getBatteryLevel();
        if (batteryLevel >= 0) {
            deviceText = deviceText + " \n" + stringResources.getBattery() + ": " + batteryLevel + "%";
        }

        deviceText = deviceText + "\n" + beacon.getReadSignalStrength() + " dBm " + Math.round(beacon.getDistance()) + "m";
        panelText.setText(deviceText);
    }

    /**
     * on applies a light gray filter at alpha 230, and off removes any filter. bindRow passes "not
     * muted" as on.
     */
    private void tintImage(ImageView imageView, boolean on) {
        if (on) {
            imageView.setColorFilter(Color.argb(230, 230, 230, 230));
        } else {
            imageView.setColorFilter(null);
        }
    }

    /**
     * Used after a loss beacon or BeaconData button is registered or tested.
     */
    private void showLocationWarning() {
        // Warns when location is off or when background ("always") location access is not granted.
        if(!locationManager.isLocationEnabled() || ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            showInfoDialog(stringResources.getLocationWarning(), stringResources.getOk());
        }
    }

    /**
     * Shows the hint only when no alert configuration exists for PANIC_BUTTON at the configured
     * external panic button number.
     */
    private void showPanicButtonTip() {
        final int amount = appConfig.getExternalPanicButtonDefinitionNumber();
        if (StringUtils.isEmpty(appConfig.getAlertConfigFor(AlertType.PANIC_BUTTON, amount))) {
            showMessage(stringResources.getPanicButtonHint());
        }
    }

    /**
     * Names with the fixed locator prefix are cast to BeaconData and shown by short ID. Other
     * devices use the address from index 9 on, with colons turned into dashes. Example:
     * AA:BB:CC:DD:EE:FF becomes DD-EE-FF.
     */
    private String deviceId(BeaconInfo beacon) {
        if (beacon.getName().startsWith("novaLOCATOR")) {
            return "" + ((BeaconData) beacon).getShortId();
        } else {
            return beacon.getAddress().substring(9).replace(":", "-");
        }
    }

    /**
     * Only an exact name match gets the localized panic button title. Every other device shows its
     * name followed by its type name.
     */
    private String deviceTitle(BeaconInfo beacon) {
        if (beacon.getName().equals("novaLOCATOR Button")) {
            return "novaLOCATOR " + getActivity().getString(R.string.res_panic_button);
        } else {
            return beacon.getName() + " " + beacon.getTypeName();
        }
    }

    /**
     * Shows the adapter's list in a cancelable dialog and resumes controller scanning. It also
     * starts a task every 500 that rewrites countdownText with the age of lastScanTime. Dismissing
     * the dialog pauses the scan and cancels the task. The dialog is kept in scanDialog so that
     * onPause and a successful registration can close it.
     */
    private void showScanDialog(final ScannedDeviceAdapter adapter, String title) {
        MaterialAlertDialogBuilder builderDialog = new MaterialAlertDialogBuilder(getActivity());
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.scan_device_dialog, null);

        builderDialog.setTitle(title);
        builderDialog.setView(layout);
        builderDialog.setCancelable(true);

        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.deviceList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // countdownText is also written by configChanged, which replaces it with the location-disabled
        // text.
        countdownText = (TextView) layout.findViewById(R.id.scan_duration_tv);
        // Scanning is resumed only while a scan dialog is open. The dismiss listener and onPause
        // pause it again.
        controller.setScanPaused(false);
        final Timing2.TimingTaskHandle countdownHandle = Timing2.runRepeatingNow(500,
                new Runnable() {

                    @Override
                    public void run() {
                        // getActivity is read on the task's thread. The text update itself runs on
                        // the UI thread.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (lastScanTime > 0) {
                                    // The Timing2 difference divided by 1000 is passed on as
                                    // seconds. Example: a lastScanTime of 5000 and a current time
                                    // of 35000 give 30.
                                    final long ageSeconds = (Timing2.nanoTime() - lastScanTime) / 1000;
                                    countdownText.setText(stringResources.getLastScanLabel() + " " + stringResources.formatSecondsAgo(ageSeconds));
                                } else {
                                    countdownText.setText(stringResources.getWaitingForScan());
                                }
                            }
                        });
                    }
                }, false);

        builderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                UITrack.logUserAction("AlertDeviceConfigurations.registerNewButtonButton.scanButton.dismiss");
                if (controller != null) {
                    controller.setScanPaused(true);
                }
                if (countdownHandle == null) {
                    return;
                }
                countdownHandle.cancel();
            }
        });

        // Show scanning indicator together with the dialog
        ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.scanIndicator);
        progressBar.setVisibility(View.VISIBLE);

        scanDialog = builderDialog.create();
        AlertComponents.prepareDialog(scanDialog, getContext());
        scanDialog.show();
    }

    /**
     * Starts the FlicButtonManager scan first and builds the status dialog only afterwards. If the
     * scan throws SecurityException, the listener is cleared, a missing-permission message is
     * shown and no dialog opens. Each status callback picks a title and message, then posts them
     * to handler. The dialog closes only through Close or onPause, and both of those clear the
     * listener and stop the scan.
     */
    private void showFlicScanDialog() {
        View scanView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_scanning, null);
        final TextView titleView = (TextView)scanView.findViewById(R.id.textView_status);
        final TextView messageView = (TextView)scanView.findViewById(R.id.textView_details);
        try {
            FlicButtonManager.getInstance().startScan(new FlicScanListener() {
                @Override
                public void onStatus(final DiscoveryState state, final String detail) {
                    final String statusMessage;
                    final String statusTitle;
                    // DISCOVERED and CONNECTED share the connecting texts. Any state not listed
                    // blanks both views.
                    switch(state) {
                        case SEARCHING:
                            statusTitle = getResources().getString(R.string.flic_status_searching_title);
                            statusMessage = getResources().getString(R.string.flic_status_searching_message);
                            break;
                        case DISCOVERED:
                        case CONNECTED:
                            statusTitle = getResources().getString(R.string.flic_status_connecting_title);
                            statusMessage = getResources().getString(R.string.flic_status_connecting_message);
                            break;
                        case READY:
                            statusTitle = getResources().getString(R.string.flic_status_ready_title);
                            statusMessage = getResources().getString(R.string.flic_status_ready_message);
                            break;
                        case FAILED:
                            statusTitle = getResources().getString(R.string.flic_status_failed_title);
                            statusMessage = getResources().getString(R.string.flic_status_failed_message);
                            break;
                        default:
                            statusMessage = "";
                            statusTitle = "";
                            break;
                    }
                    // The views are updated on the handler's thread, whatever thread delivers
                    // onStatus.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            messageView.setText(statusMessage);
                            messageView.setTextColor(getResources().getColor(R.color.textColor));
                            titleView.setText(statusTitle);
                            titleView.setTextColor(getResources().getColor(R.color.textColor));
                        }
                    });
                }
            });
        } catch(SecurityException e) {
            LOG.error("FlicButtonManager: Failed to start scan for buttons! - " + e.getMessage(), e);
            FlicButtonManager.getInstance().clearScanListener();

            showMessage(stringResources.getPermissionMissing(stringResources.getScanPermission()));
            return;
        }

        MaterialAlertDialogBuilder builderDialog = new MaterialAlertDialogBuilder(getActivity());
        builderDialog.setView(scanView);
        // Not cancelable, so back or outside taps can't close the dialog while the scan keeps
        // running.
        builderDialog.setCancelable(false);

        // Close clears the listener, stops the scan and dismisses the dialog, as onPause does.
        builderDialog.setPositiveButton(stringResources.getClose(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FlicButtonManager.getInstance().clearScanListener();
                FlicButtonManager.getInstance().stopScan();
                // processingDialog is read when Close is clicked, by which time create has
                // assigned it.
                processingDialog.dismiss();
                processingDialog = null;
            }
        });
        processingDialog = builderDialog.create();
        AlertComponents.prepareDialog(processingDialog, getContext());
        processingDialog.show();
    }

    /**
     * Highlights the pressed button's row, then a one-shot java.util.Timer removes the highlight
     * after 5000 ms on the UI thread. If the activity is gone by then, the address stays in
     * processingIds.
     */
    @Override
    public void registeredButtonPressedInTestMode(final BeaconInfo beacon) {
        buttonListAdapter.addProcessingEntry(beacon);

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buttonListAdapter.removeProcessingEntry(beacon);
                    }
                });
            }
        }, 5000); // Remove the processing highlight after 5s
    }

    /**
     * Per-adapter policy for ScannedDeviceAdapter: which proximity UUIDs to list, what a tap does,
     * and which scanned devices to hide.
     */
    private interface SelectionCallback {
        boolean isSupported(String uuid);
        void onSelected(BeaconInfo beacon);
        boolean isDuplicate(BeaconInfo scannedDevice);
    }

    /**
     * Lists registered buttons and tracks two kinds of per-address state: processingIds for rows
     * highlighted after a press in test mode, and triggerTimes for rows with a running test. Each
     * bind rebuilds the row from that state, so every change is followed by a notify.
     */
    class ButtonListAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
        /**
         * Running blink animators keyed by the row's contentLayout view, not by device. A recycled
         * view therefore carries its animator until a later bind cancels it.
         */
        private Map animators = new HashMap();
        /**
         * Test start time per address, in Timing2 time. It is replaced by an empty map whenever
         * controller is null on record, clear or persist.
         */
        private HashMap<String, Long> triggerTimes = new HashMap<>();
        private final List items = new ArrayList();
        /**
         * Addresses currently highlighted. addProcessingEntry keeps this list free of duplicates.
         */
        private List processingIds = new ArrayList<String>();

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.connected_device_list_item, parent, false);
            return new DeviceViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, final int position) {
            bindRow(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Items are replaced at once, but notifyDataSetChanged is posted through a Handler on the
         * calling thread's Looper. The RecyclerView therefore learns of the change on a later pass
         * of that loop, and the calling thread must have a Looper.
         */
        public void setDevices(final List devices) {
            items.clear();
            items.addAll(devices);
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    ButtonListAdapter.this.notifyDataSetChanged();
                }
            });
        }

        /**
         * Rebinds every listener on each bind, so the listeners capture this position, this beacon
         * and this holder.
         */
        public void bindRow(final DeviceViewHolder holder, final int position) {
            final BeaconInfo beacon = (BeaconInfo) items.get(position);

            holder.titleView.setText(deviceTitle(beacon));

            String deviceText = "ID: " + deviceId(beacon);

            // Battery and last-seen text appear only for a battery level of 0 or above. A negative
            // level shows just the ID.
            if (beacon.getBatteryLevel() >= 0) {
                deviceText = deviceText + "\n" + stringResources.getBattery() + ": " + beacon.getBatteryLevel() + "%" + " (" + stringResources.formatLastSeen(beacon.getTimestamp()) + ")";
                holder.subtitleView.setText(deviceText);
            } else {
                holder.subtitleView.setText(deviceText);
            }

            // A row with a recorded trigger time shows its progress bar, so a running test stays
            // visible after the row is rebound.
            boolean hasTriggerTime = triggerTimes.containsKey(beacon.getAddress());
            if(hasTriggerTime) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UITrack.logUserAction("AlertDeviceConfigurations.itemLayout");
                    holder.expanded = !holder.expanded;
                    holder.expandIcon.setImageResource(holder.expanded ? R.drawable.ic_chevron_up : R.drawable.ic_chevron_down);

                    if(holder.expanded) {
                        ViewUtils.expand(holder.detailPanel);
                    } else {
                        ViewUtils.collapse(holder.detailPanel);
                    }
                }
            });

            holder.testButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UITrack.logUserAction("AlertDeviceConfigurations.testBtButton");
                    showStartTestDialog(holder, beacon);
                    if ((beacon instanceof BeaconData)) {
                        showLocationWarning();
                    } else {
                        showPanicButtonTip();
                    }
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UITrack.logUserAction("AlertDeviceConfigurations.deregisterButton");
                    // position is captured at bind time. deregisterButton reads items at that
                    // index when the button is clicked.
                    deregisterButton(position);
                }
            });
            // Created on every bind and attached only after the switch state has been set below.
            CompoundButton.OnCheckedChangeListener activationListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean on) {
                    UITrack.logUserAction("AlertDeviceConfigurations.activationSwitch(" + on + ")");
                    if (appConfig.isExternalAlarmManual()) {
                        if (controller != null) {
                            controller.setButtonsMuted(!on);
                        }
                    } else {
                        showMessage(stringResources.getButtonActivationNotAllowed());
                        holder.toggleSwitch.setChecked(!on);
                    }
                }
            };

            // Set Background of ButtonEntry
            if (processingIds.contains(beacon.getAddress())) {
                // Green marks a pressed button. The animator below then drives the background
                // color of the same layout.
                holder.contentLayout.setBackgroundColor(Color.GREEN);
            } else {
                holder.contentLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_rectangle_wb_tb));
            }

            // Add or Remove Animation depending on 'processing' state
            if (processingIds.contains(beacon.getAddress()) && !animators.containsKey(holder.contentLayout)) {
                // Starts one animator per row view while its device is highlighted. Once the
                // address leaves processingIds, the next bind cancels the animator and restores
                // the rounded background.
                final ValueAnimator animator = ObjectAnimator.ofInt(holder.contentLayout, "backgroundColor", getColorCompat(R.color.transparent), -10040064);
                animator.setDuration(500);
                animator.setEvaluator(new ArgbEvaluator());
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.start();
                animators.put(holder.contentLayout, animator);
            } else if (animators.containsKey(holder.contentLayout)) {
                ((ValueAnimator) animators.get(holder.contentLayout)).cancel();
                holder.contentLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_rectangle_wb_tb));
                animators.remove(holder.contentLayout);
            }

            // muted starts true, so with no controller the switch shows off. It is cleared only
            // from the BLE button's activation, on the row whose address matches that button. With
            // no BLE button and a paired FlicButtonManager button, it comes from that manager's
            // enabled state for every row.
            boolean muted = true;
            if (controller != null) {
                Beacon beaconDevice = controller.getBleButton();

                if (beaconDevice != null) {
                    // BeaconData rows and rows with other addresses hide the status icon. The
                    // matching row shows red when disconnected and green when connected.
                    if ((beacon instanceof BeaconData) || !beacon.getAddress().equals(beaconDevice.getAddress())) {
                        holder.statusIcon.setVisibility(View.GONE);
                    } else {
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        if (!((Beacon) beacon).isConnected()) {
                            holder.statusIcon.setImageResource(R.drawable.ic_circle_red);
                        } else {
                            holder.statusIcon.setImageResource(R.drawable.ic_circle_green);
                        }
                        muted = !beaconDevice.isActivated();
                    }
                } else {
                    if(FlicButtonManager.getInstance().isPaired() ) {
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        if (!FlicButtonManager.getInstance().isReady()) {
                            holder.statusIcon.setImageResource(R.drawable.ic_circle_red);
                        } else {
                            holder.statusIcon.setImageResource(R.drawable.ic_circle_green);
                        }
                        muted = !FlicButtonManager.getInstance().isEnabled();
                    }
                }
            }

            // Detaching the listener first keeps the programmatic setChecked from logging a user
            // action or calling setButtonsMuted.
            holder.toggleSwitch.setOnCheckedChangeListener(null);
            holder.toggleSwitch.setChecked(!muted);
            holder.toggleSwitch.setOnCheckedChangeListener(activationListener);
            tintImage(holder.alertIcon, !muted);
            tintImage(holder.statusIcon, !muted);
            tintImage(holder.deviceIcon, !muted);

            // BeaconData rows hide the battery row and label. Other rows get a battery icon from
            // their level.
            holder.rowLayout.setVisibility((beacon instanceof BeaconData) ? View.GONE : View.VISIBLE);
            holder.labelView.setVisibility((beacon instanceof BeaconData) ? View.GONE : View.VISIBLE);

            if (!(beacon instanceof BeaconData)) {
                DashboardFragment.setBatteryIcon(beacon.getBatteryLevel(), holder.alertIcon);
            }

            // The expanded state belongs to the holder, so it is reapplied here and follows the
            // view when the holder is recycled.
            holder.detailPanel.setVisibility(holder.expanded ? View.VISIBLE : View.GONE);
            holder.expandIcon.setImageResource(holder.expanded ? R.drawable.ic_chevron_up : R.drawable.ic_chevron_down);
        }

        /**
         * Stores only the first start time per address and pushes the map to the controller, so a
         * second test start for the same address keeps the earlier time. Without a controller
         * nothing is recorded and the map is reset.
         */
        private void recordTriggerTime(String bTAddress) {
            if (controller != null && !triggerTimes.containsKey(bTAddress)) {
                triggerTimes.put(bTAddress, Timing2.nanoTime());
                persistTriggers();
            } else {
                if (controller == null) {
                    triggerTimes = new HashMap<>();
                }
            }
        }

        /**
         * Notifies even when the address wasn't highlighted, so every visible row is rebound.
         */
        private void removeProcessingEntry(BeaconInfo beacon) {
            if(processingIds.contains(beacon.getAddress())) {
                processingIds.remove(beacon.getAddress());
            }
            notifyDataSetChanged();
        }

        private void addProcessingEntry(BeaconInfo beacon) {
            if(processingIds.contains(beacon.getAddress())) {
                return;
            }
            processingIds.add(beacon.getAddress());
            notifyDataSetChanged();
        }

        /**
         * After confirmation, removes the item through the path for its kind: BeaconData through
         * unregisterBeaconButton, a FlicButtonAdapter through FlicButtonManager, and anything else
         * through unregisterBleButton. An out-of-range index throws inside the try and shows the
         * failure toast.
         */
        private void deregisterButton(final int index) {
            try {
                final BeaconInfo beacon = (BeaconInfo) items.get(index);
                showConfirmation(stringResources.getDeregisterButtonQuestion(deviceId(beacon)), stringResources.getYes(), stringResources.getNo()).addSuccessCallback(new ResultFuture.Callback() {
                    @Override
                    public void onResult(Object result) {
                        if ((beacon instanceof BeaconData)) {
                            controller.unregisterBeaconButton((BeaconData) beacon);
                        } else {
                            if(beacon instanceof FlicButtonAdapter) {
                                // FlicButtonAdapter entries come from setRegisteredButtons, which
                                // adds the paired button's adapter to the list.
                                FlicButtonManager.getInstance().unregisterButton(((FlicButtonAdapter) beacon).getButton());
                            } else {
                                controller.unregisterBleButton();
                            }
                        }
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), stringResources.getDeviceDeregistered(beacon.getName()), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } catch (Exception e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), stringResources.getDeregistrationFailed(), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * On Start, hides the test icon, records the trigger time and polls every 100 ms. Progress
         * is the elapsed Timing2 time divided by 100. Once progress passes 150, the row resets and
         * the trigger time is cleared. Example: an elapsed 9000 gives progress 90, and an elapsed
         * 15100 gives 151 and ends the test.
         */
        private void showStartTestDialog(final DeviceViewHolder holder, final BeaconInfo beacon) {
            MaterialAlertDialogBuilder builderDialog = new MaterialAlertDialogBuilder(getActivity());
            builderDialog.setMessage(stringResources.getTestButtonMessage());
            builderDialog.setTitle(stringResources.getTestTitle());
            builderDialog.setCancelable(false);
            builderDialog.setPositiveButton(stringResources.getStart(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UITrack.logUserAction("AlertDeviceConfigurations.showStartTestDialog.start");
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.testButton.setEnabled(false);

                    Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.ic_test_white);
                    d.mutate();
                    d.setAlpha(0);
                    holder.testButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

                    // Recorded before the timer starts, so the first tick finds a start time.
                    recordTriggerTime(beacon.getAddress());
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                timer.cancel();
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int progress = getElapsedTime(beacon);
                                    if (progress <= 150) {
                                        holder.progressBar.setProgress(progress);
                                    } else {
                                        holder.progressBar.setProgress(0);
                                        holder.progressBar.setVisibility(View.GONE);
                                        holder.testButton.setVisibility(View.VISIBLE);
                                        holder.testButton.setEnabled(true);
                                        holder.testButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_test_white, 0, 0, 0);
                                        clearTriggerTime(beacon.getAddress());
                                        timer.cancel();
                                    }
                                }
                            });
                        }
                    }, 0, 100);
                    dialog.cancel();
                }
            });
            builderDialog.setNegativeButton(stringResources.getCancel(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UITrack.logUserAction("AlertDeviceConfigurations.showStartTestDialog.cancel");
                    dialog.cancel();
                }
            });
            Dialog dialog = builderDialog.create();
            AlertComponents.prepareDialog(dialog, getContext());
            addDialog(dialog);
            dialog.show();
        }

        /**
         * Hands the adapter's map to the controller. Without a controller the map is reset
         * instead.
         */
        private void persistTriggers() {
            if (controller != null) {
                controller.setTriggerTimes(triggerTimes);
            } else {
                triggerTimes = new HashMap<>();
            }
        }

        /**
         * Removes the address and republishes the map. An unknown address with a controller
         * present changes nothing.
         */
        private void clearTriggerTime(String bTAddress) {
            if (controller != null && triggerTimes.containsKey(bTAddress)) {
                triggerTimes.remove(bTAddress);
                persistTriggers();
            } else {
                if (controller == null) {
                    triggerTimes = new HashMap<>();
                }
            }
        }

        /**
         * Unboxing a missing trigger time throws NullPointerException, which is caught and
         * reported as -1. That value takes the 150-or-less branch in showStartTestDialog, so
         * polling continues.
         */
        private int getElapsedTime(BeaconInfo scannedDevice) {
            try {
                final long triggerTime = triggerTimes.get(scannedDevice.getAddress());
                return (int) ((Timing2.nanoTime() - triggerTime) / 100);
            } catch (NullPointerException e) {
                LOG.error("Error getting Trigger Time of processingButtons (" + scannedDevice.getAddress() + ") " + e.toString());
                return -1;
            }
        }
    }

    /**
     * Collects scan results for a scan dialog, at most one per address. Entries are removed only
     * by a successful registration or by registrationAdapter's isDuplicate.
     */
    class ScannedDeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
        private final List items = new ArrayList();
        private SelectionCallback callback;

        private ScannedDeviceAdapter(SelectionCallback callback) {
            this.callback = callback;
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.connected_device_list_item, parent, false);
            // The index is looked up from the RecyclerView parent at click time, so it stays
            // correct after items are added.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final RecyclerView recyclerView = (RecyclerView) v.getParent();
                    int index = recyclerView.getChildAdapterPosition(v);
                    BeaconInfo beacon = (BeaconInfo) items.get(index);
                    UITrack.logUserAction("AlertDeviceConfigurations.registerButton");
                    callback.onSelected(beacon);
                }
            });
            return new DeviceViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, final int position) {
            bindRow(holder, position);
        }

        public void applyScanResult(BeaconLocation location, List additionalBeacons) {
            if(location != null) {
                // The copy keeps the sort from reordering the location's own list.
                List beacons = new ArrayList(location.getVisibleBeacons());
                // Sorts the strongest signal first. For lhs -70 and rhs -50 the result is 20, so
                // -70 sorts after -50.
                Collections.sort(beacons, new Comparator<BeaconData>() {
                    @Override
                    public int compare(BeaconData lhs, BeaconData rhs) {
                        return rhs.getReadSignalStrength() - lhs.getReadSignalStrength();
                    }
                });

                for(BeaconData beacon : (List<BeaconData>)beacons) {
                    if(callback.isSupported(beacon.getProximityUuid())) {
                        addScannedDevice(beacon);
                    }
                }
            }

            if(additionalBeacons != null) {
                // Iterates a copy of the extra list and keeps only beacons whose button name
                // contains the valrtButton type name.
                for(Beacon beacon : new ArrayList<Beacon>(additionalBeacons)) {
                    if(beacon.getButtonName().contains(AlertButtonType.valrtButton.getName())) {
                        addScannedDevice(beacon);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Scan rows show the title, with the ID and battery on one line, and a right arrow. The
         * status icon, battery row and detail panel are hidden.
         */
        public void bindRow(final DeviceViewHolder holder, final int position) {
            final BeaconInfo beacon = (BeaconInfo) items.get(position);

            holder.titleView.setText(deviceTitle(beacon));

            String deviceText = "ID: " + deviceId(beacon);
            if (beacon.getBatteryLevel() >= 0) {
                deviceText = deviceText + " " + stringResources.getBattery() + ": " + beacon.getBatteryLevel() + "%";
                holder.subtitleView.setText(deviceText);
            } else {
                holder.subtitleView.setText(deviceText);
            }

            holder.expandIcon.setImageResource(R.drawable.ic_arrow_right);
            holder.statusIcon.setVisibility(View.GONE);
            holder.rowLayout.setVisibility(View.GONE);
            holder.detailPanel.setVisibility(View.GONE);
        }

        /**
         * Without a controller, scanned devices are dropped, since registrationAdapter's
         * isDuplicate reads controller state.
         */
        private void addScannedDevice(BeaconInfo scannedDevice) {
            if (controller == null) {
                LOG.error("AlertDeviceConfigFragment not available! Ignoring scanned device!");
                return;
            }
            // Any address already listed is skipped before the callback is asked, so isDuplicate
            // sees only addresses not yet in the list.
            for (BeaconInfo device : (List<BeaconInfo>) items) {
                if (device.getAddress().equals(scannedDevice.getAddress())) {
                    return;
                }
            }

            if(callback.isDuplicate(scannedDevice)) {
                return;
            }

            // Each added device triggers a full refresh of the list.
            items.add(scannedDevice);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the views of connected_device_list_item for both adapters. expanded is its only
     * state, and only ButtonListAdapter reads or toggles it.
     */
    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        private boolean expanded = false;
        private TextView titleView;
        private TextView subtitleView;
        private ImageView deviceIcon;
        private TextView labelView;
        private ProgressBar progressBar;
        private Button testButton;
        private RelativeLayout rowLayout;
        private ImageView alertIcon;
        private ImageView expandIcon;
        private ImageView statusIcon;
        private ConstraintLayout contentLayout;
        private ConstraintLayout detailPanel;
        private Button deleteButton;
        private MaterialSwitch toggleSwitch;

        private DeviceViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title_tv);
            subtitleView = (TextView) v.findViewById(R.id.subtitle_tv);
            deviceIcon = (ImageView) v.findViewById(R.id.alert_device_iv);
            labelView = (TextView) v.findViewById(R.id.dashboardCurrentActionTextView);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            testButton = (Button) v.findViewById(R.id.testButton);
            rowLayout = (RelativeLayout) v.findViewById(R.id.rowLayout);
            alertIcon = (ImageView) v.findViewById(R.id.alertIcon);
            expandIcon = (ImageView) v.findViewById(R.id.expandIcon);
            statusIcon = (ImageView) v.findViewById(R.id.statusIcon);
            contentLayout = (ConstraintLayout) v.findViewById(R.id.contentLayout);
            detailPanel = (ConstraintLayout) v.findViewById(R.id.detailPanel);
            deleteButton = (Button) v.findViewById(R.id.deleteButton);
            toggleSwitch = (MaterialSwitch) v.findViewById(R.id.toggleSwitch);
        }
    }
}
