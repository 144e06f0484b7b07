package ch.welvemex.mobile.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.com.xml.entities.DeviceType;
import java.lang.reflect.Proxy;
import org.junit.Test;

/** The connection monitor's linear back-off between failed reconnects, capped, reset by a success. */
public class ReconnectBackoffTest {
    private boolean serverUp;
    private int attempts;

    @Test
    public void failedReconnectsWaitLongerUpToTheMaximumAndASuccessStartsOver() {
        Configuration config = config();
        ICommunicationController controller = (ICommunicationController) Proxy.newProxyInstance(
                ICommunicationController.class.getClassLoader(), new Class<?>[]{ICommunicationController.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("reconnect")) { attempts++; return serverUp; }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        ConnectionMonitor monitor = new ConnectionMonitor(config, controller);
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
        Configuration config = config();
        ConnectionMonitor[] monitor = new ConnectionMonitor[1];
        // The app is stopped while the attempt runs, and the attempt then fails.
        ICommunicationController controller = (ICommunicationController) Proxy.newProxyInstance(
                ICommunicationController.class.getClassLoader(), new Class<?>[]{ICommunicationController.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("reconnect")) { attempts++; monitor[0].shutdown(); return false; }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        monitor[0] = new ConnectionMonitor(config, controller);
        try {
            monitor[0].stateChanged(ConnectionStatus.UNREACHABLE);
            monitor[0].reconnectTimeoutElapsed();
            assertEquals(1, attempts);
            assertNull("no reconnect is scheduled on the stopped monitor", monitor[0].waitingTask);
        } finally {
            monitor[0].shutdown();
            Timing.cancelAllTasks();
        }
    }

    @Test
    public void aConnectionLostAgainWhileAReconnectSucceedsIsReconnectedLater() {
        Configuration config = config();
        ConnectionMonitor[] monitor = new ConnectionMonitor[1];
        // The attempt connects, and the connection drops again before the attempt returns.
        ICommunicationController controller = (ICommunicationController) Proxy.newProxyInstance(
                ICommunicationController.class.getClassLoader(), new Class<?>[]{ICommunicationController.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("reconnect")) {
                        attempts++;
                        monitor[0].stateChanged(ConnectionStatus.CONNECTED);
                        monitor[0].stateChanged(ConnectionStatus.UNREACHABLE);
                        return true;
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        monitor[0] = new ConnectionMonitor(config, controller);
        try {
            monitor[0].stateChanged(ConnectionStatus.UNREACHABLE);
            monitor[0].reconnectTimeoutElapsed();
            assertEquals(1, attempts);
            assertNotNull("a further reconnect is scheduled", monitor[0].waitingTask);
        } finally {
            monitor[0].shutdown();
            Timing.cancelAllTasks();
        }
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
