/*
 * Keeps objects by integer key in insertion order; getSessions returns the map itself, and
 * releaseSession passes the entry for x to b_2.a, ignores y and returns null.
 */
package media.session;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;

public final class MediaSessionRegistry {

    private final Map<Integer, Object> sessions = new LinkedHashMap<>();

    public Map<Integer, Object> getSessions() {
        return sessions;
    }

    public Unit releaseSession(final int x, String y) {
        android.support.v4.media.session.b_2.a(sessions.get(x));
        return null;
    }
}
