/*
 * Hold-to-trigger handling for one alert shortcut view. A plain shortcut starts HoldProgressTask
 * on a 10 ms timer, which fills the progress bar and triggers the alert once the configured
 * duration has passed. A voice shortcut instead starts recording after 500 ms and sends the
 * recording when the finger lifts. Press and recording state live in the fragment and are read and
 * written through its static accessors, so presses on different shortcuts share them.
 */
package ch.welvemex.novaalert.ui;

import ch.welvemex.novaalert.R;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import ch.welvemex.mobile.domain.TriggerableAlert;

import app.alert2.AlertComponents;
import app.media.AudioRecorder;

import java.util.Timer;
import java.util.UUID;

import app.diagnostics.ReportType;
import app.diagnostics.Timing2;
import app.diagnostics.UITrack;

/**
 * Handles the fast trigger touch for dashboard quick alerts for voice messages and holding
 */
class FastTriggerTouchListener implements View.OnTouchListener {


	/**
	 * Package-visible because HoldProgressTask and VoiceRecordCallback read these fields.
	 */
	final DashboardFragment inst;
	final Vibrator vibrator;
	final boolean voiceMessage;
	final int duration;
	final View viewToProgress;
	final ProgressBar pb;
	final TriggerableAlert alert;
	final Handler handler;

	FastTriggerTouchListener(DashboardFragment inst, Vibrator vibrator, boolean voiceMessage, int duration, View viewToProgress, ProgressBar pb, TriggerableAlert alert, Handler handler) {
		this.inst = inst;
		this.vibrator = vibrator;
		this.voiceMessage = voiceMessage;
		this.duration = duration;
		this.viewToProgress = viewToProgress;
		this.pb = pb;
		this.alert = alert;
		this.handler = handler;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Stops parent views such as a scroll container from taking over the gesture mid-hold.
		view.getParent().requestDisallowInterceptTouchEvent(true);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (DashboardFragment.isVoiceRecording(inst)) {
					DashboardFragment.getLogger().warn("Prevent fast trigger alert shortcut down due to active voice recording");
					// Returning false on ACTION_DOWN means the view gets no further events of this
					// gesture.
					return false;
				}
				UITrack.logUserAction("Dashboard.fasttrigger.down");
				// A second down while a press is active is ignored but still consumed.
				if (!DashboardFragment.isTouchDown(inst)) {
					DashboardFragment.setTouchDown(inst, true);
					// Vibrates only when no earlier press left a start time: for the whole
					// duration in hold mode (e.g. 1500 ms), for 200 ms in voice mode.
					if (DashboardFragment.getPressStartTime(inst) == 0 && vibrator != null) {
						vibrator.vibrate(voiceMessage ? 200 : duration);
					}

					viewToProgress.setVisibility(View.VISIBLE);
					pb.setProgress(0);
					DashboardFragment.setPressStartTime(inst, Timing2.currentTimeMillis());
					if (voiceMessage) {
						ReportType voiceReportType = ReportType.ALARM_ATTACHMENT;
						// Without server support for voice attachments, the press is rejected with
						// sound, toast and a failure report; touchDown stays true until the
						// release.
						if (!DashboardFragment.getBackgroundService(inst).isSupported(voiceReportType)) {
							DashboardFragment.getLogger().error("AlertShortcut: Server does not support upload of voice messages");
							DashboardFragment.setVoiceRecording(inst, false);
							inst.handler.post(this::resetTouchState);

							AlertComponents.playAlarmSound(inst.getContext());
							Toast.makeText(inst.getContext(), inst.stringResources.voiceMessagesUnsupported(), Toast.LENGTH_LONG).show();
							DashboardFragment.getBackgroundService(inst).reportVoiceUploadFailure();
						} else {
							pb.setVisibility(View.GONE);
							DashboardFragment.getRecordingStatus(inst).setRecordText("");
							// Because of the 500 ms delay, a tap released sooner cancels this task
							// and never records.
							DashboardFragment.setPressDelayTask(inst, Timing2.runOnce(500, () -> {
								startVoiceRecord(pb, alert);
							}, false));
						}
					} else {
						pb.setVisibility(View.VISIBLE);
						DashboardFragment.setProgressTimer(inst, new Timer());
						// Starts immediately and repeats every 10 ms until the alert fires or the
						// finger lifts.
						DashboardFragment.getProgressTimer(inst).schedule(new HoldProgressTask(this), 0, 10);
					}
				}
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				// Voice presses ignore movement and keep recording.
				if (voiceMessage) {
					return true;
				}

				final Rect rect = new Rect();
				view.getDrawingRect(rect);
				if (rect.contains((int) event.getX(), (int) event.getY())) {
					return true;
				}
			}
			// moving outside the view ends the touch like ACTION_UP
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				UITrack.logUserAction("Dashboard.fasttrigger.up");
				final long timeDiff = Timing2.currentTimeMillis() - DashboardFragment.getPressStartTime(inst);
				final long timeDiffToast = Timing2.currentTimeMillis() - DashboardFragment.getLastTapTime(inst);

				// For hold presses this only decides whether the hint toast appears, since the
				// trigger itself comes from HoldProgressTask; with a duration of 1500, a release
				// after 400 ms gives false.
				boolean alertDone = timeDiff >= duration;
				if (voiceMessage) {
					DashboardFragment.setVoiceRecording(inst, false);

					Timing2.TimingTaskHandle taskHandle = DashboardFragment.getPressDelayTask(inst);
					if (taskHandle != null) {
						taskHandle.cancel();
					}
					final long recordStartTime = DashboardFragment.getRecordStartTime(inst);
					// recordStartTime 0 means recording had not begun yet. That case and
					// recordings up to 2500 Timing2.nanoTime units are discarded; longer ones are
					// stopped and then sent by VoiceRecordCallback.onComplete.
					if (recordStartTime == 0 || Timing2.nanoTime() - recordStartTime <= 2500) {
						AudioRecorder.getInstance().cancelRecording();
						alertDone = false;
					} else {
						AudioRecorder.getInstance().stopRecording();
						alertDone = true;
					}
				}
				// Reset in both modes so the next voice press starts from 0.
				DashboardFragment.setRecordStartTime(inst, 0);

				DashboardFragment.setTouchDown(inst, false);
				viewToProgress.setVisibility(View.GONE);
				DashboardFragment.getRecordingStatus(inst).setRecording(false);
				if (vibrator != null) {
					vibrator.cancel();
				}
				if (DashboardFragment.getProgressTimer(inst) != null) {
					DashboardFragment.getProgressTimer(inst).cancel();
					DashboardFragment.setProgressTimer(inst, null);
				}
				DashboardFragment.setPressStartTime(inst, 0);

				// Shows the hint at most once per 2000 ms, and only when nothing was sent.
				if (timeDiffToast > 2000 && !alertDone) {
					final int msgId = voiceMessage ? R.string.shortcut_hold_voice_message : R.string.shortcut_hold_to_trigger;
					Toast.makeText(inst.getContext(), msgId, Toast.LENGTH_SHORT).show();
					DashboardFragment.setLastTapTime(inst, Timing2.currentTimeMillis());
				}
				return true;
			}
		}
		// Other actions are not consumed.
		return false;
	}

	/**
	 * The random .vox name links the recording to the attachment VoiceRecordCallback builds;
	 * recordStartTime stays 0 until the recorder reports its start.
	 */
	private void startVoiceRecord(ProgressBar pb, TriggerableAlert alert) {
		final String attachmentFileName = UUID.randomUUID().toString() + ".vox";
		DashboardFragment.getLogger().debug("AlertShortcut: Try to start voice record shortcut");

		DashboardFragment.setVoiceRecording(inst, true);
		DashboardFragment.setRecordStartTime(inst, 0);
		AudioRecorder.getInstance().startFileRecording(attachmentFileName, true, inst.getContext(), this::callRecordPermissionRequest,
				new VoiceRecordCallback(this, pb, attachmentFileName, alert));
	}

	private void resetTouchState() {
		DashboardFragment.getRecordingStatus(inst).setRecording(false);
		DashboardFragment.getRecordingStatus(inst).setRecordText("");
	}

	private void callRecordPermissionRequest() {
		DashboardFragment.requestRecordPermissionAsync(inst);
	}
}
