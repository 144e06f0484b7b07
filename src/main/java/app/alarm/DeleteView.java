/*
 * Adds to BaseView a single callback with no arguments that signals the controller is initialized.
 */
package app.alarm;

public interface DeleteView extends BaseView {

    void controllerInitialized();
}
