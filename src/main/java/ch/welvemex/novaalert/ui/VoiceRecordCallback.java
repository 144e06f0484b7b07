/*
 * Recorder listener for one voice shortcut press. start marks the real recording start, plays a
 * cue and begins a once-per-second status refresh. onComplete sends the recorded file as an
 * attachment with the alert, and onError clears the recording state and reports failures except
 * the reachMaxSize case. It shares recording state with FastTriggerTouchListener through the
 * fragment's static accessors.
 */
package ch.welvemex.novaalert.ui;

import ch.welvemex.novaalert.R;
import android.media.AudioManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import ch.welvemex.mobile.domain.TriggerableAlert;

import app.alert2.AlertComponents;
import app.alert3.Attachment;
import app.media.AudioRecorder;

import java.io.File;

import app.diagnostics.AppFiles;
import app.diagnostics.ProgressListener;
import app.diagnostics.Timing2;

class VoiceRecordCallback implements ProgressListener {
	private final FastTriggerTouchListener touchListener;
	private final ProgressBar pb;
	private final String attachmentFileName;
	private final TriggerableAlert alert;

	VoiceRecordCallback(FastTriggerTouchListener touchListener, ProgressBar pb, String attachmentFileName, TriggerableAlert alert) {
		this.touchListener = touchListener;
		this.pb = pb;
		this.attachmentFileName = attachmentFileName;
		this.alert = alert;
	}

	@Override
	public void start() {
		DashboardFragment.getLogger().debug("AlertShortcut: Record started");
		// A nonzero start time tells the release handler that a real recording exists and how long
		// it has run.
		DashboardFragment.setRecordStartTime(touchListener.inst, Timing2.nanoTime());
		try {
			AlertComponents.playRawResource(touchListener.inst.getContext(), R.raw.voice_record_start, false, AudioManager.STREAM_ALARM);
			// Blocks this callback's thread for 600 ms after the start cue.
			Thread.sleep(600);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// The finger may have lifted during the pause; then the release has already stopped or
		// cancelled the recorder, and no status is shown.
		if (!AudioRecorder.getInstance().isRecording()) {
			DashboardFragment.getLogger().debug("AlertShortcut: Record stopped while starting");
			return;
		}

		DashboardFragment.getLogger().debug("AlertShortcut: Show record view & start task");
		touchListener.inst.handler.post(this::showRecordingStatus);
		DashboardFragment.setRecordRefreshTask(touchListener.inst,
				Timing2.runRepeatingNow(1000, () -> scheduleRecordProgress(pb), true));
	}

	private void showRecordingStatus() {
		DashboardFragment.getRecordingStatus(touchListener.inst).setRecording(true);
		DashboardFragment.getRecordingStatus(touchListener.inst).setRecordText(touchListener.inst.stringResources.recordingLabel() + " " + touchListener.inst.stringResources.formatCountdown(0));
	}

	private void scheduleRecordProgress(ProgressBar pb) {
		touchListener.inst.handler.post(() -> refreshRecordProgress(pb));
	}

	private void refreshRecordProgress(ProgressBar pb) {
		// The refresh task ends itself once the recorder stops.
		if (!AudioRecorder.getInstance().isRecording()) {
			pb.setVisibility(View.GONE);
			DashboardFragment.getRecordingStatus(touchListener.inst).setRecordText("");
			if (DashboardFragment.getRecordRefreshTask(touchListener.inst) != null) {
				DashboardFragment.getRecordRefreshTask(touchListener.inst).cancel();
				DashboardFragment.setRecordRefreshTask(touchListener.inst, null);
			}
			return;
		}

		final int secs = (int) (Timing2.nanoTime() - DashboardFragment.getRecordStartTime(touchListener.inst)) / 1000;
		DashboardFragment.getRecordingStatus(touchListener.inst).setRecordText(touchListener.inst.stringResources.recordingLabel() + " " + touchListener.inst.stringResources.formatCountdown(secs));
	}

	@Override
	public void onError(String error) {
		DashboardFragment.getLogger().debug("AlertShortcut: Record failed " + error);
		DashboardFragment.setVoiceRecording(touchListener.inst, false);
		if (DashboardFragment.getRecordRefreshTask(touchListener.inst) != null) {
			DashboardFragment.getRecordRefreshTask(touchListener.inst).cancel();
			DashboardFragment.setRecordRefreshTask(touchListener.inst, null);
		}
		touchListener.inst.handler.post(this::clearRecordingStatus);

		// For the reachMaxSize code, no sound or toast is given.
		final boolean reachMaxSize = "631".equals(error);

		if (!reachMaxSize) {
			// A non-numeric error keeps the generic text for code -1.
			String msg = touchListener.inst.stringResources.getErrorText(-1);
			try {
				int cid = Integer.parseInt(error);
				msg = touchListener.inst.stringResources.getErrorText(cid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			AlertComponents.playAlarmSound(touchListener.inst.getContext());
			final String toastMsg = msg;
			touchListener.inst.handler.post(() -> Toast.makeText(touchListener.inst.getContext(), toastMsg, Toast.LENGTH_LONG).show());
		}
	}

	private void clearRecordingStatus() {
		DashboardFragment.getRecordingStatus(touchListener.inst).setRecording(false);
		DashboardFragment.getRecordingStatus(touchListener.inst).setRecordText("");
	}

	@Override
	public void onComplete() {
		DashboardFragment.setVoiceRecording(touchListener.inst, false);
		// voiceRecording is cleared first so shortcuts and tiles work again while the alert is
		// sent.
		touchListener.inst.handler.post(() -> hideRecordProgress(pb));

		DashboardFragment.getLogger().debug("AlertShortcut: Audio record finished - try to trigger alert");
		AlertComponents.playRawResource(touchListener.inst.getContext(), R.raw.voice_record_stop, false, AudioManager.STREAM_ALARM);

		Timing2.TimingTaskHandle taskHandle = DashboardFragment.getRecordRefreshTask(touchListener.inst);
		if (taskHandle != null) {
			taskHandle.cancel();
			DashboardFragment.setRecordRefreshTask(touchListener.inst, null);
		}

		File attachmentFile = AppFiles.getAttachment(attachmentFileName);
		// A missing file only plays the alarm sound; no alert is triggered.
		if (!attachmentFile.exists()) {
			DashboardFragment.getLogger().error("AlertShortcut: Audio file '" + attachmentFileName + "' does not exists");

			AlertComponents.playAlarmSound(touchListener.inst.getContext());
			return;
		} else {
			DashboardFragment.getLogger().debug("AlertShortcut: Add audio file to alert. Size: " + touchListener.inst.stringResources.formatByteSize((int) attachmentFile.length()) + ", Length: " + AudioRecorder.formatDuration(attachmentFile.length()));

			// The attachment uses the same random name chosen in startVoiceRecord.
			Attachment attachment = new Attachment(attachmentFile, attachmentFileName, 2);
			DashboardFragment.triggerAlertAsyncFor(touchListener.inst, alert, attachment);
		}
	}

	@Override
	public void onProgress(int i) {
	}

	private void hideRecordProgress(ProgressBar pb) {
		pb.setVisibility(View.GONE);
		DashboardFragment.getRecordingStatus(touchListener.inst).setRecordText("");
	}
}
