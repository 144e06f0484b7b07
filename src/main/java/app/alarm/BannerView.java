package app.alarm;

import connection.PositionReading;

public interface BannerView extends BaseView {

    void showBanner();

    void setSpan(int span);

    /**
     * showDocumentNamed takes a PositionReading, a text and a visibility flag together.
     */
    void showDocumentNamed(PositionReading doc, String text, boolean visible);

	void showNotification(String title, String desc, int inlineRes);

	void openCamera();

	void openCalendar();

	void openMessages();

	void hideBanner();
}
