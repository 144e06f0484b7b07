/*
 * Shows the selected Bluetooth button with its connection state and battery, and lets the user
 * reconnect it or run a test. The controller is created in onResume and dropped in onPause; it
 * calls showRoute to report the button and showLocation with an alert flag. Starting a reconnect
 * or a confirmed test records a start time for the button's address in triggerTimes and hands the
 * map to the controller. It also starts a 100 ms Timer that fills the progress bar until the
 * elapsed value passes 150, then returns the view to idle.
 */
package ch.welvemex.novaalert.ui.alert_device_configurations;

import app.selrera.FlicButtonAdapter;
import app.selrera.FlicButtonManager;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.welvemex.androidbase.controller.BtReconnectController;
import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.DashboardFragment;
import ch.welvemex.novaalert.ui.BaseFragment;

import app.alert2.AlertComponents;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.alarm.LocationView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import app.beacon2.Beacon;
import app.beacon2.BeaconInfo;

import app.diagnostics.Timing2;
import app.diagnostics.UITrack;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

import app.ui.binding.ActionPanelBinding;

public class BtReconnectFragment extends BaseFragment implements LocationView {
  private ActionPanelBinding binding;
  private Timer progressTimer;
  /**
   * The last button reported through showRoute; its address is the key into triggerTimes.
   */
  private BeaconInfo selectedButton;
  /**
   * Non-null only between onResume and onPause; the trigger helpers check for null.
   */
  private BtReconnectController controller = null;
  /**
   * Raw map from button address to the Timing2.nanoTime value when its reconnect or test started.
   * A helper replaces it with a new empty map whenever it finds no controller.
   */
  private HashMap triggerTimes = new HashMap();

  private static final Logger2 LOG = LoggerFactory2.getLogger(BtReconnectFragment.class);

  public BtReconnectFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = ActionPanelBinding.inflate(inflater, container, false);
    // The progress bar starts hidden; startProgressTimer shows it.
    binding.progressBar.setVisibility(View.GONE);

    binding.actionButton.setOnClickListener(this::onReconnectClick);
    return binding.getRoot();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    binding = null;
  }

  /**
   * Skips the trigger removal and the timer cancel when selectedButton or progressTimer is not
   * set. It is the same reset the progress task does when time runs out.
   */
  private void showIdleState() {
    binding.progressBar.setProgress(0);
    binding.progressBar.setVisibility(View.GONE);
    binding.actionButton.setVisibility(View.VISIBLE);
    binding.valueText.setVisibility(View.GONE);
    if (selectedButton != null) {
      removeTrigger(selectedButton.getAddress());
    }
    if (progressTimer != null) {
      progressTimer.cancel();
    }
  }

  @Override
  @SuppressWarnings("ConstantConditions")
  public void showLocation(BeaconInfo b, boolean alert) {

    // An alert ends any running attempt: the controller gets an empty trigger map, the view goes
    // idle, and the button state is read again after 1000 ms.
    if (alert) {
      controller.setExtraParams(new HashMap<>());
      showIdleState();
      hideProgress();
      Timing2.runOnce(1000, this::refreshAfterDelay, false);
    } else {
      // Flash background
      ValueAnimator colorAnimation = ObjectAnimator.ofInt(binding.contentLayout, "backgroundColor", 0xffffff, 0xff66cd00);
      // Animates from a fully transparent value to an opaque color. At 500 ms per pass, 3 reverse
      // repeats give 4 passes, about 2000 ms, ending back at the transparent value.
      colorAnimation.setDuration(500);
      colorAnimation.setEvaluator(new ArgbEvaluator());
      colorAnimation.setRepeatCount(3);
      colorAnimation.setRepeatMode(ObjectAnimator.REVERSE);
      colorAnimation.start();
    }
  }

  @Override
  public BackgroundServiceController getServiceController() {
    return this.controller;
  }

  /**
   * Example: type "novaLOCATOR Button" gives "novaLOCATOR" plus the battery text string. Any other
   * type gives its type name, a space and the button name.
   */
  private String buttonTitle(BeaconInfo button) {
    String type = button.getTypeName();
    String subtitle;
    if (type.equals("novaLOCATOR Button")) {
      type = "novaLOCATOR";
      subtitle = getActivity().getString(R.string.battery_text);
    } else {
      subtitle = button.getName();
    }
    return type + " " + subtitle;
  }

  @Override
  public void showRoute(BeaconInfo b) {
    // Stored before the binding check, so a later click or timer tick can use it even when the
    // view is gone.
    selectedButton = b;
    if (binding == null) {
      return;
    }
    binding.subtitleText.setText(buttonTitle(b));
    // Drops the first 9 characters and turns colons into dashes, so "AA:BB:CC:DD:EE:FF" shows as
    // "ID: DD-EE-FF".
    binding.titleText.setText("ID: " + b.getAddress().substring(9).replace(":", "-"));

    Beacon lastDevice = this.controller.getLastDevice();
    if (lastDevice != null) {
      // Only the controller's last device, when it is not stale, changes the status and battery
      // views; any other button leaves them as they were.
      if (!b.isStale() && b.getAddress().equals(lastDevice.getAddress())) {
        binding.addressLine.setVisibility(View.VISIBLE);
        // The cast needs the reported object to be a Beacon here.
        if (((Beacon) b).isConnected()) {
          binding.addressLine.setImageResource(R.drawable.ic_status_bluetooth_connected);
          binding.actionButton.setVisibility(View.VISIBLE);
          binding.actionButton.setText(stringResources.getBtTestStart());

          // Battery
          DashboardFragment.setBatteryIcon(b.getBatteryLevel(), binding.streetLine);

        } else {
          binding.addressLine.setImageResource(R.drawable.ic_status_bluetooth_disconnected);
          // INVISIBLE rather than GONE keeps the button's space in the layout.
          binding.actionButton.setVisibility(View.INVISIBLE);

          // Battery
          DashboardFragment.setBatteryIcon(-1, binding.streetLine);
        }
      }
    } else
        // Paired-Flag vom Flic Manager
    if (FlicButtonManager.getInstance().isPaired()) {
      // Reached only when there is no last device and the manager is paired. A not-ready state
      // offers a reconnect, a ready state offers the test, and an unpaired manager leaves the
      // views unchanged.
      binding.addressLine.setVisibility(View.VISIBLE);
      if (!FlicButtonManager.getInstance().isReady()) {
        binding.actionButton.setText(stringResources.getMenuReconnect());
        binding.addressLine.setImageResource(R.drawable.ic_status_bluetooth_disconnected);

        // Battery
        DashboardFragment.setBatteryIcon(-1, binding.streetLine);
      } else {
        binding.actionButton.setText(stringResources.getBtTestStart());
        binding.addressLine.setImageResource(R.drawable.ic_status_bluetooth_connected);

        // Battery
        DashboardFragment.setBatteryIcon(b.getBatteryLevel(), binding.streetLine);
      }
    }
  }

  @Override
  public void onPause() {
    // Clears the controller's trigger map before the base pause, while controller is still set.
    // The timer is cancelled and nulled so that a tick already queued finds progressTimer null and
    // returns.
    controller.setExtraParams(new HashMap<String, Long>());
    super.onPause();
    if (progressTimer != null) {
      progressTimer.cancel();
      progressTimer = null;
    }

    controller = null;
  }

  @Override
  public void onResume() {
    // The controller receives this fragment as its LocationView, through which it calls showRoute
    // and showLocation.
    controller = (BtReconnectController) createController(BtReconnectController.class, LocationView.class, this);
    super.onResume();
  }

  private void syncTriggerTimes() {
    // Without a controller there is nothing to hand the map to, so the local start times are
    // discarded.
    if (controller != null) {
      controller.setExtraParams(triggerTimes);
    } else {
      triggerTimes = new HashMap();
    }
  }

  private void addTrigger(String address) {
    // A repeat for an address already in the map keeps the first start time, so the progress does
    // not restart. With no controller the map is reset and nothing is recorded.
    if (controller == null || triggerTimes.containsKey(address)) {
      if (controller == null) {
        triggerTimes = new HashMap();
      }
    } else {
      triggerTimes.put(address, Timing2.nanoTime());
      syncTriggerTimes();
    }
  }

  private int elapsedTime(BeaconInfo beaconInfo) {
    int elapsedTime = -1;
    try {
      // Unboxing a missing entry throws NullPointerException, which is caught below, so an address
      // with no trigger yields -1. Otherwise the Timing2.nanoTime difference divided by 100 is the
      // value fed to the progress bar and compared with 150.
      long startTime = (long) triggerTimes.get(beaconInfo.getAddress());
      elapsedTime = (int) ((Timing2.nanoTime() - startTime) / 100);
    } catch (NullPointerException e) {
      LOG.warn("Error getting Trigger Time of processingButtons (" + beaconInfo.getAddress() + ") " + e.toString());
    }
    return elapsedTime;
  }

  private void onStartTestConfirmed(DialogInterface ignored, int which) {
    if (!isViewAvailable()) {
      return;
    }

    UITrack.logUserAction("BtReconnect.showStartTestDialog.start");
    startProgressTimer();
  }

  /**
   * Static because it needs nothing from the fragment; cancelling the dialog leaves the fragment's
   * state unchanged.
   */
  private static void onStartTestCancelled(DialogInterface dialog, int which) {
    UITrack.logUserAction("BtReconnect.showStartTestDialog.cancel");
    dialog.cancel();
  }

  @SuppressWarnings("ConstantConditions")
  private void onReconnectClick(View ignored) {

    // A FlicButtonAdapter whose manager is not ready reconnects at once. Every other case,
    // including no selected button, asks for confirmation before a test.
    if ((BtReconnectFragment.this.selectedButton instanceof FlicButtonAdapter) && !FlicButtonManager.getInstance().isReady()) {
      // Reconnect
      UITrack.logUserAction("BtReconnect.reconnect.start");
      binding.valueText.setVisibility(View.VISIBLE);
      startProgressTimer();
    } else {
      UITrack.logUserAction("BtReconnect.test.start");
      MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
      builder.setTitle(stringResources.getBtTestTitle());
      builder.setMessage(stringResources.getBtTestMessage());
      // Not cancelable, so back or an outside tap cannot dismiss it; only its two buttons close
      // it.
      builder.setCancelable(false);
      builder.setPositiveButton(stringResources.getStart(), this::onStartTestConfirmed);
      builder.setNegativeButton(stringResources.getCancel(), BtReconnectFragment::onStartTestCancelled);
      Dialog dia = builder.create();
      AlertComponents.prepareDialog(dia, getContext());
      dia.show();
      addDialog(dia);
    }
  }

  private void refreshAfterDelay() {
    if (isViewAvailable()) {
      // This view check and the null check in refresh cover a fragment that was paused or lost its
      // view during the 1000 ms wait.
      handler.post(this::refresh);
    }
  }

  /** Shows the button's current state again (the controller reads it from the service). */
  private void refresh() {
    if (controller != null) {
      controller.onReady();
    }
  }

  private void removeTrigger(String buttonMac) {
    // Mirrors addTrigger: removing an unknown address changes nothing, and with no controller the
    // map is reset.
    if (controller == null || !triggerTimes.containsKey(buttonMac)) {
      if (controller == null) {
        triggerTimes = new HashMap();
      }
    } else {
      triggerTimes.remove(buttonMac);
      syncTriggerTimes();
    }
  }

  private void startProgressTimer() {
    // Progressbar anzeigen
    binding.progressBar.setVisibility(View.VISIBLE);
    binding.actionButton.setVisibility(View.INVISIBLE);

    // Needs selectedButton to be set; its address becomes the key that elapsedTime reads.
    addTrigger(BtReconnectFragment.this.selectedButton.getAddress());

    progressTimer = new Timer();
    // Ticks every 100 ms on the Timer thread, starting at 0 ms; each tick moves to the UI thread,
    // because the views may only be changed there.
    progressTimer.schedule(new TimerTask() {
      Runnable r = () -> {
        // binding is null after onDestroyView and progressTimer is null after onPause, so a tick
        // queued before either of them does nothing.
        if (binding == null || progressTimer == null) {
          return;
        }
        int elapsedTime = elapsedTime(BtReconnectFragment.this.selectedButton);
        // Example: a value of 120 sets progress to 120. Once the value exceeds 150, the same reset
        // as in showIdleState runs and the timer stops.
        if (elapsedTime <= 150L) {
          binding.progressBar.setProgress(elapsedTime);
        } else {
          // Idle-State wenn das Zeitlimit erreicht wird
          binding.progressBar.setProgress(0);
          binding.progressBar.setVisibility(View.GONE);
          binding.actionButton.setVisibility(View.VISIBLE);
          binding.valueText.setVisibility(View.GONE);
          removeTrigger(BtReconnectFragment.this.selectedButton.getAddress());
          progressTimer.cancel();
        }
      };

      @Override
      public void run() {
        if (isViewAvailable()) {
          getActivity().runOnUiThread(r);
        } else {
          // With no view, the timer cancels itself rather than keep ticking.
          progressTimer.cancel();
        }
      }
    }, 0, 100);
  }
}
