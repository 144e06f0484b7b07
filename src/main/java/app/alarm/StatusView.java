package app.alarm;

import android.content.Context;

import java.util.List;

import connection.ConnectionState;
import connection.ResolvableError;

public interface StatusView extends BaseView {

    void setWarning(boolean ok);

	/**
	 * Receives an Android Context; detachContext takes one as well.
	 */
	void attachContext(Context context);

	void showStatus(ConnectionState previous);

	void showErrors(List all);

	boolean isAllowed(ResolvableError perm);

	void detachContext(Context ctx);
}
