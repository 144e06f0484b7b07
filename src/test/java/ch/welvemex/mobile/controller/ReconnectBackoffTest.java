package ch.welvemex.mobile.controller;

import static org.junit.Assert.assertEquals;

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
        Configuration config = new Configuration() {
            @Override public int getMinReconnectTimeout() { return 5; }
            @Override public int getMaxReconnectTimeout() { return 60; }
            @Override public DeviceType getDeviceType() { return null; }
            @Override public String getVersion() { return "test"; }
            @Override public String getCurrentDeviceLanguageCode() { return "en"; }
            @Override public void resetTimeDiff() {}
            @Override public long updateTimeDiffIfTooBigDifference(long timeDiff) { return 0; }
        };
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
}
