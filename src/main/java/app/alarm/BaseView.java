/*
 * Base view contract inherited by every view here, covering messages, progress and success
 * feedback, a readiness check, and item creation that returns ResultFuture.
 */
package app.alarm;

import app.media.ResultFuture;

public interface BaseView extends ChildFactory {

    void showMessage(String title);

    boolean isReady();

    void hideProgress();

    void showProgress();

    void showSuccess();

	ResultFuture createItem(String title, String msg);

    ResultFuture createSubItem(String text, String id, String tts);
}
