/*
 * Adds to BaseView two callbacks, one that offers a retry and one that clears the error.
 */
package app.alarm;

public interface ErrorView extends BaseView {

    void showRetry();

	void clearError();
}
