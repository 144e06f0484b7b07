/*
 * Spaces out GATT reads and writes by holding them in a list and issuing at most one every 1100 ms
 * from a java.util.Timer thread. Producers call enqueue from any thread. Each tick peeks at the
 * head under the list lock, calls the matching BluetoothGatt method outside the lock, then removes
 * that entry. Starting this thread only schedules the timer; run returns at once and the timer
 * thread does the later work. After interrupt cancels the timer, queued entries stay in the list
 * but are never issued.
 */
package bluetooth.alert;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

class GattOperationQueue extends Thread {

    private static final Logger2 LOG = LoggerFactory2.getLogger(BluetoothAlertButtonManager.class);

    private final Timer timer = new Timer();
    private final List<GattOperation> queue = new ArrayList<>();


    /**
     * Static bridge that the anonymous TimerTask calls to reach the private processNext.
     */
    static void runTick(GattOperationQueue operationQueue) {
        operationQueue.processNext();
    }

    private void processNext() {
        GattOperation nextOp;
        synchronized (queue) {
            if (queue.isEmpty())
                return;
            // The head is only peeked here, not removed, so size() still counts it while its
            // request is being issued.
            nextOp = queue.get(0);
        }
        int type = nextOp.getType();
        BluetoothGatt gatt = nextOp.getGatt();
        Object value = nextOp.getValue();
        // Type 1 reads a characteristic, type 2 writes a characteristic and type 3 writes a
        // descriptor, so the value must be of the matching class. Any other type issues nothing
        // but is still removed.
        if (type == 1) {
            BluetoothGattCharacteristic gattChar = (BluetoothGattCharacteristic) value;
            try {
                gatt.readCharacteristic(gattChar);
            } catch (Exception ex) {
                LOG.error("exception while reading requested char", ex);
            }
        } else if (type == 2) {
            BluetoothGattCharacteristic gattCharacteristic = (BluetoothGattCharacteristic) value;
            try {
                gatt.writeCharacteristic(gattCharacteristic);
            } catch (Exception ex) {
                LOG.error("exception while writing char", ex);
            }
        } else if (type == 3) {
            BluetoothGattDescriptor desc = (BluetoothGattDescriptor) value;
            try {
                gatt.writeDescriptor(desc);
            } catch (Exception ex) {
                LOG.error("exception while writing descriptor", ex);
            }
        }
        // The entry is removed even when the call threw, so a failing request is logged and
        // dropped, not retried. The next tick does not wait for the GATT callback.
        removeOperation(nextOp);
    }

    private void removeOperation(final GattOperation nextOp) {
        synchronized (queue) {
            // GattOperation does not override equals, so this removes by identity the very entry
            // that was peeked.
            queue.remove(nextOp);
        }
    }

    public void enqueue(final GattOperation operation) {
        synchronized (queue) {
            queue.add(operation);
        }
    }

    public int size() {
        synchronized (queue) {
            return queue.size();
        }
    }

    @Override
    public void interrupt() {
        super.interrupt();
        timer.cancel();
    }

    @Override
    public void run() {
        super.run();
        // If interrupt has already cancelled the timer, scheduling throws; that is only logged,
        // and the queue is then never drained.
        try {
            // Handles one queued operation per tick.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    GattOperationQueue.runTick(GattOperationQueue.this);
                }
            }, 0, 1100);
        } catch (Exception e) {
            LOG.error("Failed to schedule timer!", e);
        }
    }
}
