package app.alarm;

import app.diagnostics.NamedEntry;

/**
 * Implementations must also provide every BaseView and ChildFactory method.
 */
public interface QuestionView extends BaseView {

    void showQuestion();

	void showPicker(NamedEntry server);
}
