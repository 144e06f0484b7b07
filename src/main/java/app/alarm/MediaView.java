/*
 * Media list contract with two enums: LoadState describes download progress and ViewMode describes
 * the display. The static viewModeOf method maps each Attachment to exactly one ViewMode.
 */
package app.alarm;

import java.util.List;

import ch.welvemex.mobile.domain.Attachment;

public interface MediaView extends BaseView {

    void showMedia(List items);

	enum LoadState {
		READY_FOR_DETAIL,
		DOWNLOADING,
		ERROR,
	}

	enum ViewMode {
		GPS_LOCATION,
		AUDIO_PLAYER,
		INLINE_IMAGE,
		IMAGE_PREVIEW,
		SYSTEM_VIEW,
		WEB_VIEW,
		STREAM_VIEW,
		PDF_VIEW,
	}

	// Picks how an attachment is displayed, based on whether it is downloaded and on its kind.
	static ViewMode viewModeOf(Attachment attachment) {
		// Attachments that are not downloaded are routed only by extension. "system" gives
		// SYSTEM_VIEW, "stream" gives STREAM_VIEW, and any other extension, including null, gives
		// WEB_VIEW.
		if (!attachment.shouldDownload()) {
			String extension = attachment.getFileExtension();
			if ("system".equals(extension)) {
				return ViewMode.SYSTEM_VIEW;
			}
			if ("stream".equals(extension)) {
				return ViewMode.STREAM_VIEW;
			}
			return ViewMode.WEB_VIEW;
		}
		// PNG is tested before the general image check, so a PNG that would also pass isImage
		// still gets INLINE_IMAGE.
		if (attachment.isPNG()) {
			return ViewMode.INLINE_IMAGE;
		} else if (attachment.isImage()) {
			return ViewMode.IMAGE_PREVIEW;
		} else if (attachment.isAudio()) {
			return ViewMode.AUDIO_PLAYER;
		} else if (attachment.isPDF()) {
			return ViewMode.PDF_VIEW;
		}
		// A downloaded attachment that is not PNG, image, audio, or PDF falls back to SYSTEM_VIEW.
		return ViewMode.SYSTEM_VIEW;
	}
}
