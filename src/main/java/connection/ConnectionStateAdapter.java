package connection;

/**
 * Forwards only connection-state changes to one listener; other callbacks keep the inherited
 * behavior.
 */
public abstract class ConnectionStateAdapter extends EmptyDeviceListener {
    private final StateListener listener;

    public ConnectionStateAdapter(final StateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStateChanged(ConnectionState connectionState) {
        listener.onStateChanged(connectionState);
    }

    public interface StateListener {
        void onStateChanged(ConnectionState connectionState);
    }

}
