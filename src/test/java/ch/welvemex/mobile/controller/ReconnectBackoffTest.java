package ch.welvemex.mobile.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.com.xml.entities.DeviceType;
import java.lang.reflect.Proxy;
import java.util.function.Function;
import org.junit.Test;

/** The connection monitor's linear back-off between failed reconnects, capped, reset by a success. */
public class ReconnectBackoffTest {
    private boolean serverUp;
    private int attempts;

    @Test
    public void failedReconnectsWaitLongerUpToTheMaximumAndASuccessStartsOver() {
        ConnectionMonitor monitor = monitorWhoseReconnect(m -> serverUp);
        try {
            monitor.stateChanged(ConnectionStatus.UNREACHABLE);
            assertEquals(5000, monitor.getNextWaitTimeout());
            for (int i = 0; i < 3; i++) monitor.reconnectTimeoutElapsed();
            assertEquals(3, attempts);
            assertEquals(5000 + 3 * 5500, monitor.getNextWaitTimeout());
            for (int i = 0; i < 9; i++) monitor.reconnectTimeoutElapsed();
            assertEquals(60000, monitor.getNextWaitTimeout());

            serverUp = true;
            monitor.reconnectTimeoutElapsed();
            assertEquals(5000, monitor.getNextWaitTimeout());
        } finally {
            monitor.shutdown();
            Timing.cancelAllTasks();
        }
    }

    @Test
    public void aReconnectThatFailsAfterShutdownSchedulesNoFurtherAttempt() {
        // The app is stopped while the attempt runs, and the attempt then fails.
        ConnectionMonitor monitor = monitorWhoseReconnect(m -> { m.shutdown(); return false; });
        try {
            monitor.stateChanged(ConnectionStatus.UNREACHABLE);
            monitor.reconnectTimeoutElapsed();
            assertEquals(1, attempts);
            assertNull("no reconnect is scheduled on the stopped monitor", monitor.waitingTask);
        } finally {
            monitor.shutdown();
            Timing.cancelAllTasks();
        }
    }

    @Test
    public void aConnectionLostAgainWhileAReconnectSucceedsIsReconnectedLater() {
        // The attempt connects, and the connection drops again before the attempt returns.
        ConnectionMonitor monitor = monitorWhoseReconnect(m -> {
            m.stateChanged(ConnectionStatus.CONNECTED);
            m.stateChanged(ConnectionStatus.UNREACHABLE);
            return true;
        });
        try {
            monitor.stateChanged(ConnectionStatus.UNREACHABLE);
            monitor.reconnectTimeoutElapsed();
            assertEquals(1, attempts);
            assertNotNull("a further reconnect is scheduled", monitor.waitingTask);
        } finally {
            monitor.shutdown();
            Timing.cancelAllTasks();
        }
    }

    /** A monitor whose controller counts each reconnect and answers it with this, given the monitor. */
    private ConnectionMonitor monitorWhoseReconnect(Function<ConnectionMonitor, Boolean> reconnect) {
        ConnectionMonitor[] monitor = new ConnectionMonitor[1];
        ICommunicationController controller = (ICommunicationController) Proxy.newProxyInstance(
                ICommunicationController.class.getClassLoader(), new Class<?>[]{ICommunicationController.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("reconnect")) { attempts++; return reconnect.apply(monitor[0]); }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        monitor[0] = new ConnectionMonitor(config(), controller);
        return monitor[0];
    }

    /** Reconnects wait 5 s at first, growing up to 60 s. */
    private static Configuration config() {
        return new Configuration() {
            @Override public int getMinReconnectTimeout() { return 5; }
            @Override public int getMaxReconnectTimeout() { return 60; }
            @Override public DeviceType getDeviceType() { return null; }
            @Override public String getVersion() { return "test"; }
            @Override public String getCurrentDeviceLanguageCode() { return "en"; }
            @Override public void resetTimeDiff() {}
            @Override public long updateTimeDiffIfTooBigDifference(long timeDiff) { return 0; }
        };
    }
}
