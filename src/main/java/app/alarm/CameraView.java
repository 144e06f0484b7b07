/*
 * Camera view contract with two separate callback groups. The update group has startUpdating,
 * integer progress, a failure with an error message, and a finish callback with the result. The
 * localization group has start, failure, not-supported, and a finish callback with the position.
 * setAttachment supplies the Attachment independently of both groups.
 */
package app.alarm;

import java.io.File;

import ch.welvemex.mobile.domain.Attachment;
import app.media.LocalizationHelper;
import connection.PositionReading;

public interface CameraView extends BaseView {

    void startUpdating();

	void updateProgressChanged(int progress);

	void onLocalizationNotSupported();

	void onLocalizationFailed();

	void onLocalizationStart();

	void updateFailed(String errorMessage);

	void setAttachment(Attachment attachment);

	/**
	 * updateFinished takes the attachment plus a separate File; onLocalizationFinished also takes a
	 * LocalizationCallback.
	 */
	void updateFinished(Attachment attachment, File file);

	void onLocalizationFinished(PositionReading location, LocalizationHelper.LocalizationCallback callback);
}
