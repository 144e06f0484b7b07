/*
 * Events reported to the owner of an active Bluetooth alert button: connection changes, battery
 * percentage with its timestamp, service shutdown, and presses with the button type and a result
 * callback.
 */
package ch.welvemex.novaalert.background.ActiveBluetoothAlertButton;

import ch.welvemex.androidbase.util.IAlertResultCallback;
import ch.welvemex.mobile.controller.localisation.BtLeButton;

public interface IActiveBtButtonCallback {

  void onButtonConnected();
  void onButtonDisconnected();
  void onBatteryLevelUpdate(int percentage, long timestamp);
  void onServiceShutdown();
  void onButtonPressed(BtLeButton type, boolean triggerImmediately, IAlertResultCallback callback);
}
