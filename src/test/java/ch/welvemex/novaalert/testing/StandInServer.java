package ch.welvemex.novaalert.testing;

import java.nio.file.Paths;
import stubs.alarmserver.AlarmServer;

/** Runs the stand-in alarm server on loopback; the app's settings take its address. */
public final class StandInServer {
    private StandInServer() {}

    public static AlarmServer start() throws Exception {
        return AlarmServer.start(0, Paths.get("stubs/server/alarm-server.properties"));
    }

    /** The server address as the connection settings take it. */
    public static String address(AlarmServer server) {
        return "127.0.0.1:" + server.port();
    }
}
