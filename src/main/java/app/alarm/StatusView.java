/*
 * Connection status contract. It receives the connection state, an untyped list of errors, and a
 * flag for whether shutdown is possible. Reconnect results arrive with an Android Context, and
 * canHandleError reports whether the view handles a ResolvableError.
 */
package app.alarm;

import android.content.Context;

import java.util.List;

import connection.ConnectionState;
import connection.ResolvableError;

public interface StatusView extends BaseView {

    void setShutdownPossible(boolean isShutdownPossible);

	/**
	 * Receives an Android Context; showReconnectFailed takes one as well.
	 */
	void showReconnectSuccessful(Context context);

	void onConnectionStatusChanged(ConnectionState status);

	void showErrors(List all);

	boolean canHandleError(ResolvableError error);

	void showReconnectFailed(Context context);
}
