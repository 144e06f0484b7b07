package app.alarm;

import java.io.File;

import ch.welvemex.mobile.domain.Attachment;
import app.media.LocalizationHelper;
import connection.PositionReading;

public interface CameraView extends BaseView {

    void showCamera();

	void setOrientation(int i);

	void openSettings();

	void openHelp();

	void openGallery();

	void showUrl(String file);

	void showFileInfo(Attachment entry);

	/**
	 * saveFile takes the attachment plus a separate File; openRecord also takes a
	 * LocalizationCallback.
	 */
	void saveFile(Attachment file, File tempFile);

	void openRecord(PositionReading record, LocalizationHelper.LocalizationCallback callback);
}
