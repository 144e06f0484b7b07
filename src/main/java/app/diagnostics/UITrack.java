/*
 * Logs four kinds of events at info level, each with its own prefix, and forwards the same text to
 * one optional static listener. setListener replaces that listener, and null turns forwarding off.
 */
package app.diagnostics;

/** This enables AND/OR logging of application logic at the
 *  most UI-near level
 *
 */
public abstract class UITrack {
    private static final Logger2 LOG = LoggerFactory2.getLogger(UITrack.class);

    /**
     * Null until setListener is called; while null, the log methods only write to the logger.
     */
    private static UITrackListener listener = null;


    public static void setListener(UITrackListener listener) {
        UITrack.listener  = listener;
    }

    public static void logNavigate(String navigation) {
        LOG.info("UITrack-Navigate: " + navigation);

        // Copied to a local first, so a setListener(null) from another thread between the check
        // and the call cannot cause a NullPointerException.
        final UITrackListener listener = UITrack.listener;
        if (listener != null) {
            listener.onNavigate(navigation);
        }
    }

    public static void logSystemEvent(String event) {
        LOG.info("UITrack-System-Event: " + event);

        final UITrackListener listener = UITrack.listener;
        if (listener != null) {
            listener.onSystemEvent(event);
        }
    }

    public static void logUiUpdate(String uiUpdate) {
        LOG.info("UITrack-UI-Update: " + uiUpdate);

        final UITrackListener listener = UITrack.listener;
        if (listener != null) {
            listener.onUiUpdate(uiUpdate);
        }
    }

    public static void logUserAction(String action) {
        LOG.info("UITrack-User-Action: " + action);

        final UITrackListener listener = UITrack.listener;
        if (listener != null) {
            listener.onUserAction(action);
        }
    }

    /**
     * Interface for reacting on log
     */
    public interface UITrackListener {
        void onSystemEvent(String event);

        void onNavigate(String navigation);

        void onUiUpdate(String uiUpdate);

        void onUserAction(String userAction);
    }
}
