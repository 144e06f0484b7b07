/*
 * Reloads, or shows an AlertNotice either fully or as a preview.
 */
package app.alarm;

import app.alert3.AlertNotice;

public interface RouteView extends BaseView {

    void reload();

    void showAlert(AlertNotice alert);

	void showPreview(AlertNotice alert);
}
