/*
 * Drives the download state of one alarm attachment for a view model and a state view. On attach
 * it either starts a new download on a background thread, joins a download already running in the
 * service, or just shows the view model's current state. Nothing happens when the attachment
 * should not be downloaded. A shared ProgressListener reports progress, completion and errors.
 * View model updates are posted to the controller's handler, while the state view is called
 * directly on the calling thread.
 */
package ch.welvemex.androidbase.controller;

import android.os.Handler;

import app.alarm.AlarmAttachmentViewModel;
import app.alarm.MediaView;
import app.alarm.StateView;
import ch.welvemex.mobile.domain.Attachment;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ProgressListener;
import app.diagnostics.ReportType;
import app.diagnostics.StringUtils;
import app.media.AttachmentCache;

import connection.ChainedException;
import connection.FileTransferManager;

import androidx.core.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class AttachmentProgressController extends BackgroundServiceController {

	private static final Logger2 logger = LoggerFactory2.getLogger(AttachmentProgressController.class);

	private AlarmAttachmentViewModel viewModel;
	private Attachment attachment;
	private StateView stateView;
	private final AtomicBoolean abortFlag = new AtomicBoolean(true);

	public AttachmentProgressController(StateView view, AlarmAttachmentViewModel viewModel, Attachment attachment) {
		this.stateView = view;
		this.viewModel = viewModel;
		this.attachment = attachment;
	}

	@Override
	protected void onAttached() {
		// Captured once, so every listener callback and the background task post to the same
		// handler.
		final Handler mHandler = getHandler();
		// Computed even when the attachment is not downloaded. pair.first selects a fresh download
		// into pair.second.
		final Pair<Boolean, File> pair = AttachmentCache.prepareAttachmentFile(attachment);
		final ProgressListener listener = new ProgressListener() {

			@Override
			public void start() {

			}



			@Override
			public void onProgress(final int progress) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						viewModel.updateProgress(progress);
						viewModel.updateState(MediaView.LoadState.DOWNLOADING);
					}
				});
				stateView.showState(MediaView.LoadState.DOWNLOADING);
			}

			@Override
			public void onComplete() {
				logger.debug("AlertAttachmentProgress: Downloading attachment '" + attachment.getTitle() + "' finished");
				// Only image attachments copy their preview URL, preview id and map position into
				// the view model; these setters run directly, before READY_FOR_DETAIL is posted.
				if (attachment.isImage()) {
					viewModel.setPreviewUrl(attachment.getImageCenterTo());
					viewModel.setPreviewId(attachment.getLocationDescription());
					viewModel.setMapPosition(attachment.getInHouseMapPosition());
				}

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						viewModel.updateState(MediaView.LoadState.READY_FOR_DETAIL);
					}
				});
				stateView.showState(MediaView.LoadState.READY_FOR_DETAIL);
			}

			@Override
			public void onError(final String error) {
				logger.error("AlertAttachmentProgress: Failed to download attachment '" + attachment.getTitle() + "'. " + error);

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The error text goes into the media id field, as in the exception path
						// below.
						viewModel.setMediaId(error);
						viewModel.updateState(MediaView.LoadState.ERROR);
					}
				});
				stateView.showState(MediaView.LoadState.ERROR);
			}
		};

		if (attachment.shouldDownload()) {
			// When pair.first is true, a new download into pair.second starts; DOWNLOADING is
			// posted before the task is queued.
			if (pair.first) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						viewModel.updateState(MediaView.LoadState.DOWNLOADING);
					}
				});
				AsyncRunner.runAsync("Downloading attachment", new Runnable() {
					@Override
					public void run() {
						try {
							logger.debug("AlertAttachmentProgress: Start downloading attachment '" + attachment.getTitle() + "'");
							downloadToFile(viewModel, attachment, pair.second, listener);
						} catch (final Exception e) {
							logger.error("AlertAttachmentProgress: Failed to download attachment '" + attachment.getTitle() + "'. - Error: " + e.getMessage(), e);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									viewModel.setMediaId(e.getMessage());
									viewModel.updateState(MediaView.LoadState.ERROR);
								}
							});
							stateView.showState(MediaView.LoadState.ERROR);
						}
					}
				});

			} else {
				// Without a fresh download, an attachment that has an access hash and whose cached
				// file the service reports as DOWNLOADING is joined by registering the same
				// listener for that file name. Every other case only reshows the view model's
				// current state.
				if (!StringUtils.isEmpty(attachment.getAccessHash())) {
					if (service.getFileState(attachment.getCachedFileName()) == FileTransferManager.CacheState.DOWNLOADING) {
						logger.debug("AlertAttachmentProgress: Attachment " + attachment.getTitle() + " is already downloading ..");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								viewModel.updateState(MediaView.LoadState.DOWNLOADING);
							}
						});
						stateView.showState(MediaView.LoadState.DOWNLOADING);
						service.registerFileListener(attachment.getCachedFileName(), listener);
					} else {
						stateView.showState(viewModel.getState().getValue());
					}
				} else {
					stateView.showState(viewModel.getState().getValue());
				}
			}
		}
	}

	/**
	 * Picks one of three transfers: an access hash uses saveAttachment into f; user content
	 * uses downloadFile and stores the returned file; anything else uses downloadAttachment with
	 * abortFlag.
	 */
	private void downloadToFile(AlarmAttachmentViewModel attachmentViewModel, Attachment attachment, File f, ProgressListener listener) throws IOException {
		// The content type is set first, with "" as the default, so it is in place whichever
		// transfer below runs.
		attachmentViewModel.setContentType(attachment.getContentTypeOrDefault(""));

		if (!StringUtils.isEmpty(attachment.getAccessHash())) {
			try {
				service.saveAttachment(attachment, f, listener);
			} catch (IOException e) {
				logger.error("AlertAttachmentProgress attachment '" + attachment.getTitle() + "' from url '" + attachment.getRawURL() + "' failed!", e);
				attachmentViewModel.setMediaId("Download failed");
				attachmentViewModel.setFile(null);
				attachmentViewModel.updateState(MediaView.LoadState.ERROR);
				// Rethrown after the view model is marked failed, so the caller's catch also logs
				// the error and sets ERROR.
				throw e;
			}
		} else if (attachment.isUserContent()) {
			try {
				File file = service.downloadFile(attachment.getRawURL(), listener, ReportType.ALARM_ATTACHMENT);
				attachmentViewModel.setFile(file);
			} catch (ChainedException e) {
				logger.error("AlertAttachmentProgress attachment '" + attachment.getTitle() + "' from url '" + attachment.getRawURL() + "' failed!", e);
				attachmentViewModel.setMediaId("Download failed");
				attachmentViewModel.setFile(null);
				attachmentViewModel.updateState(MediaView.LoadState.ERROR);
			}
		} else {
			service.downloadAttachment(attachment, f, listener, abortFlag);
		}
	}

}
