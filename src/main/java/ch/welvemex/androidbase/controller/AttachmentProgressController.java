package ch.welvemex.androidbase.controller;

import android.os.Handler;

import app.alarm.AlarmAttachmentViewModel;
import app.alarm.MediaView;
import app.alarm.StateView;
import app.alert3.AlertAttachment;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ProgressListener;
import app.diagnostics.ReportType;
import app.diagnostics.StringUtils;
import app.media.AttachmentCache;

import connection.ChainedException;
import connection.FileTransferManager;

import common.Pair2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives the download state of one attachment into both its view model and a StateView.
 */
public class AttachmentProgressController extends BackgroundServiceController {

	private static final Logger2 logger = LoggerFactory2.getLogger(AttachmentProgressController.class);

	private AlarmAttachmentViewModel viewModel;
	private AlertAttachment attachment;
	private StateView stateView;
	private final AtomicBoolean abortFlag = new AtomicBoolean(true);

	public AttachmentProgressController(StateView view, AlarmAttachmentViewModel viewModel, AlertAttachment attachment) {
		this.stateView = view;
		this.viewModel = viewModel;
		this.attachment = attachment;
	}

	@Override
	protected void onAttached() {
		// View model updates are posted to this handler. stateView.showState is called directly on
		// whichever thread runs the callback.
		final Handler mHandler = getHandler();
		// Computed even when the attachment is not downloaded. pair.a selects a fresh download
		// into pair.b.
		final Pair2<Boolean, File> pair = AttachmentCache.prepareAttachmentFile(attachment);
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
				// Preview fields are set before READY_FOR_DETAIL is posted, so they are in place
				// when the state change runs.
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
						viewModel.setMediaId(error);
						viewModel.updateState(MediaView.LoadState.ERROR);
					}
				});
				stateView.showState(MediaView.LoadState.ERROR);
			}
		};

		// When shouldDownload() is false, no state is pushed at all.
		if (attachment.shouldDownload()) {
			if (pair.a) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						viewModel.updateState(MediaView.LoadState.DOWNLOADING);
					}
				});
				// The download runs off the attaching thread. An exception escaping downloadToFile
				// is shown as ERROR with its message as media id.
				AsyncRunner.runAsync("Downloading attachment", new Runnable() {
					@Override
					public void run() {
						try {
							logger.debug("AlertAttachmentProgress: Start downloading attachment '" + attachment.getTitle() + "'");
							downloadToFile(viewModel, attachment, pair.b, listener);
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
				// No fresh download is needed here. If a transfer for the same cache file is
				// already running, this listener joins it; otherwise the view model's current
				// state is shown.
				if (!StringUtils.isEmpty(attachment.getAccessHash())) {
					if (service.getCacheState(attachment.getCacheFileName()) == FileTransferManager.CacheState.DOWNLOADING) {
						logger.debug("AlertAttachmentProgress: Attachment " + attachment.getTitle() + " is already downloading ..");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								viewModel.updateState(MediaView.LoadState.DOWNLOADING);
							}
						});
						stateView.showState(MediaView.LoadState.DOWNLOADING);
						service.addDownloadListener(attachment.getCacheFileName(), listener);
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
	 * Picks one of three transfers: an access hash uses downloadAttachment into f; user content
	 * uses downloadFile and stores the returned file; anything else uses loadAttachment with
	 * abortFlag.
	 */
	private void downloadToFile(AlarmAttachmentViewModel attachmentViewModel, AlertAttachment attachment, File f, ProgressListener listener) throws IOException {
		attachmentViewModel.setContentType(attachment.getContentType(""));

		if (!StringUtils.isEmpty(attachment.getAccessHash())) {
			try {
				service.downloadAttachment(attachment, f, listener);
			} catch (ChainedException e) {
				logger.error("AlertAttachmentProgress attachment '" + attachment.getTitle() + "' from url '" + attachment.getUrl() + "' failed!", e);
				attachmentViewModel.setMediaId("Download failed");
				attachmentViewModel.setFile(null);
				attachmentViewModel.updateState(MediaView.LoadState.ERROR);
			}
		} else if (attachment.isUserContent()) {
			try {
				File file = service.downloadFile(attachment.getUrl(), listener, ReportType.ALARM_ATTACHMENT);
				attachmentViewModel.setFile(file);
			} catch (ChainedException e) {
				logger.error("AlertAttachmentProgress attachment '" + attachment.getTitle() + "' from url '" + attachment.getUrl() + "' failed!", e);
				attachmentViewModel.setMediaId("Download failed");
				attachmentViewModel.setFile(null);
				attachmentViewModel.updateState(MediaView.LoadState.ERROR);
			}
		} else {
			service.loadAttachment(attachment, f, listener, abortFlag);
		}
	}

}
