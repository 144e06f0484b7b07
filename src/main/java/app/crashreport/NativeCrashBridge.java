/*
 * Contract for a native crash component: report availability, expose per-session files, and open
 * or check sessions by id.
 */
package app.crashreport;

import crashmodel.SessionSettings;

public interface NativeCrashBridge {
    CrashFiles getFiles(String sessionId);

    boolean isAvailable();

    void openSession(String sessionId, String reportString, long relativeTime, SessionSettings settings);

    boolean hasSession(String sessionId);
}
