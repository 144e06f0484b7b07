package ch.welvemex.androidbase.controller;

import android.os.Handler;

import androidx.core.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.alarm.AlarmAttachmentViewModel;
import app.alarm.MediaView;
import app.alert3.Alert;
import app.alert3.HistoryItem;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ProgressListener;
import app.diagnostics.ReportType;
import app.diagnostics.StringUtils;
import app.media.AttachmentCache;
import ch.welvemex.mobile.domain.Attachment;
import connection.ChainedException;

/**
 * The attachments of one alert for the attachment viewer (AlertAttachmentFragment): one view model
 * per attachment, shown to the view once, then each downloaded through the service while its model
 * follows the progress and the result. Built with the alert's attachments, or with the alert's
 * server GUID to find them in the open alerts or the history.
 */
public class AlertAttachmentsController extends BackgroundServiceController {
	private static final Logger2 logger = LoggerFactory2.getLogger(AlertAttachmentsController.class);

	private final MediaView view;
	private final List<Attachment> attachments;
	private final boolean hasLocation;
	private final String serverGuid;
	private final List<Pair<Attachment, AlarmAttachmentViewModel>> items = new ArrayList<>();
	private final AtomicBoolean abortFlag = new AtomicBoolean(false);

	public AlertAttachmentsController(MediaView view, List attachments, boolean hasLocation, String serverGuid) {
		this.view = view;
		this.attachments = attachments;
		this.hasLocation = hasLocation;
		this.serverGuid = serverGuid;
	}

	public AlertAttachmentsController(MediaView view, String serverGuid) {
		this(view, null, false, serverGuid);
	}

	@Override
	protected void onAttached() {
		abortFlag.set(false);
		List<Attachment> list = attachments != null ? attachments : findAttachments();
		items.clear();
		List<AlarmAttachmentViewModel> models = new ArrayList<>();
		if (list != null) {
			for (Attachment attachment : list) {
				Pair<Boolean, File> target = AttachmentCache.prepareAttachmentFile(attachment);
				AlarmAttachmentViewModel model = new AlarmAttachmentViewModel(attachment, serverGuid, "", target);
				items.add(new Pair<>(attachment, model));
				models.add(model);
				if (target.first) {
					download(attachment, model, target.second);
				}
			}
		}
		view.showMedia(models);
	}

	@Override
	protected void onDetaching() {
		abortFlag.set(true);
	}

	/**
	 * Downloads again the attachments whose download failed.
	 */
	public void reload() {
		for (Pair<Attachment, AlarmAttachmentViewModel> item : items) {
			if (item.second.getState().getValue() == MediaView.LoadState.ERROR) {
				Pair<Boolean, File> target = AttachmentCache.prepareAttachmentFile(item.first);
				download(item.first, item.second, target.second);
			}
		}
	}

	private List<Attachment> findAttachments() {
		if (StringUtils.isEmpty(serverGuid)) {
			return null;
		}
		Alert alert = service.findAlert(serverGuid);
		if (alert != null) {
			return alert.getAttachments();
		}
		HistoryItem item = service.findAlertByKey(serverGuid, false);
		if (item != null) {
			return item.getAnswerInfo().getAttachments();
		}
		logger.error("Attachments for id " + serverGuid + " not found!");
		return null;
	}

	/**
	 * As AttachmentProgressController: an access hash goes over the attachment connection, user
	 * content by its URL, anything else as a file download that detaching aborts.
	 */
	private void download(final Attachment attachment, final AlarmAttachmentViewModel model, final File file) {
		final Handler handler = getHandler();
		handler.post(() -> model.updateState(MediaView.LoadState.DOWNLOADING));
		final ProgressListener listener = new ProgressListener() {
			@Override
			public void start() {
			}

			@Override
			public void onProgress(final int percent) {
				handler.post(() -> model.updateProgress(percent));
			}

			@Override
			public void onComplete() {
				handler.post(() -> model.updateState(MediaView.LoadState.READY_FOR_DETAIL));
			}

			@Override
			public void onError(final String error) {
				fail(model, error);
			}
		};
		AsyncRunner.runAsync("Downloading attachment", new Runnable() {
			@Override
			public void run() {
				try {
					model.setContentType(attachment.getContentTypeOrDefault(""));
					if (!StringUtils.isEmpty(attachment.getAccessHash())) {
						service.saveAttachment(attachment, file, listener);
					} else if (attachment.isUserContent()) {
						model.setFile(service.downloadFile(attachment.getRawURL(), listener, ReportType.ALARM_ATTACHMENT));
					} else {
						service.downloadAttachment(attachment, file, listener, abortFlag);
					}
				} catch (IOException | ChainedException | RuntimeException e) {
					logger.error("AlertAttachment: download of '" + attachment.getTitle() + "' failed", e);
					fail(model, e.getMessage());
				}
			}
		});
	}

	private void fail(final AlarmAttachmentViewModel model, final String error) {
		getHandler().post(() -> {
			model.setMediaId(error);
			model.updateState(MediaView.LoadState.ERROR);
		});
	}
}
