/*
 * Runs GATT reads and writes one at a time, issuing at most one queued request per timer tick,
 * 1100 ms apart. Callers add ReadWriteCharacteristic requests through addProcess. Starting the
 * thread schedules a Timer task that looks at the head of the shared list, makes the matching
 * BluetoothGatt call and then removes the request. The list is guarded by its own monitor, but the
 * GATT call runs outside the lock, so addProcess is not held up while a request is being issued.
 * interrupt() cancels the Timer, and no queued request is executed after that.
 */
package ch.welvemex.novaalert.background.ActiveBluetoothAlertButton;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Executes queued GATT requests one after another at a fixed rate.
 */
class GattRequestQueueExecutor extends Thread {
  private final static Logger log = LoggerFactory.getLogger(AlertButtonManager.class);

  /**
   * Delay between two executed requests in ms
   */
  private static final long EXECUTE_DELAY = 1100;

  // List of started processes
  private final Timer         processQueueTimer = new Timer();
  private final List<ReadWriteCharacteristic> processList = new ArrayList<>();
  public static final int REQUEST_TYPE_READ_CHAR = 1;
  public static final int REQUEST_TYPE_WRITE_CHAR = 2;
  public static final int REQUEST_TYPE_WRITE_DESCRIPTOR = 3;

  public void addProcess(ReadWriteCharacteristic readWriteCharacteristic) {
    synchronized (processList) {
      processList.add(readWriteCharacteristic);
    }
  }

  private void removeProcess(ReadWriteCharacteristic process) {
    synchronized (processList) {
      processList.remove(process);
    }
  }

  /**
   * Executes the oldest process registered
   */
  private void executeProcess() {
    ReadWriteCharacteristic process;
    synchronized (processList) {
      if (processList.isEmpty()) {
        return;
      }
      // Save the oldest process but to not remove it (again: synchronized resources)
      process = processList.get(0);
    }
    BluetoothGatt bluetoothGatt = process.getBluetoothGatt();
    Object object = process.getObject();
    // A request type other than the three constants makes no GATT call, but the request is still
    // removed below.
    switch (process.getRequestType()) {
      case REQUEST_TYPE_READ_CHAR:
        BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) object;
        try {
          bluetoothGatt.readCharacteristic(characteristic);
        } catch (Exception e) {
          log.error("exception while reading requested char", e);
        }
        break;
      case REQUEST_TYPE_WRITE_CHAR:
        BluetoothGattCharacteristic characteristicToSend = (BluetoothGattCharacteristic) object;
        try {
          bluetoothGatt.writeCharacteristic(characteristicToSend);
        } catch (Exception e) {
          log.error("exception while writing char", e);
        }
        break;
      case REQUEST_TYPE_WRITE_DESCRIPTOR:
        BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) object;
        try {
          bluetoothGatt.writeDescriptor(descriptor);
        } catch (Exception e) {
          log.error("exception while writing descriptor", e);
        }
        break;
    }
    // The request is removed only after the GATT call returns, so getSize still counts it while it
    // is being issued. remove(Object) drops the first equal entry, which is the head read above,
    // because only this timer task removes entries.
    removeProcess(process);
  }

  public int getSize() {
    synchronized (processList) {
      return processList.size();
    }
  }

  @Override
  public void interrupt() {
    super.interrupt();
    processQueueTimer.cancel();
  }

  @Override
  public void run() {
    super.run();
    try {
      processQueueTimer.scheduleAtFixedRate(new TimerTask() {
        @Override
        public void run() {
          executeProcess();
        }
      }, 0, EXECUTE_DELAY);
    } catch (Exception e) {
      log.error("Failed to schedule timer!", e);
    }
  }
}
