package connection;

/**
 * States reported to StateListener through ConnectionStateAdapter.onConnectionState.
 */
public enum ConnectionState {
    USER_ERROR,
    CONNECTING,
    AUTHENTICATING,
    CONNECTED,
    TIMED_OUT,
    UNREACHABLE,
    UNKNOWN,
    WRONG_CREDENTIALS,
    CLOSED,
    SERVER_SHUTDOWN,
    DISCONNECTING,
    SSO_LOGIN_REQUIRED,
    INVALID_PASSWORD,
    INVALID_USER, SSO_LOGIN_DISABLED
}
