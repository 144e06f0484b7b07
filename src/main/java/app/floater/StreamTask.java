/*
 * Records microphone audio on its own thread and writes it to a PTT upload channel until the
 * service's streaming flag is cleared. It first opens the upload with a StreamErrorListener, marks
 * the own user as talking, plays the outgoing tone and posts the stream's message through
 * PostMessageTask, then loops reading the recorder. Errors go to the service's handlePttError,
 * with code 628 for exceptions and 626 when the stream cannot be finalized.
 */
package app.floater;

import android.util.Pair;

import java.util.Arrays;

import ch.welvemex.mobile.domain.ChatChannel;

import ch.welvemex.novaalert.R;

import connection.Channel;
import ch.welvemex.mobile.controller.ChatController;
import connection.DeviceListener;

import app.diagnostics.AsyncRunner;

class StreamTask implements Runnable {

  final PttService pttService;
  final String streamId;
  final DeviceListener listener;
  final ChatChannel channel;

  StreamTask(PttService pttService, final String streamId, final DeviceListener listener, final ChatChannel chatChannel) {
    this.pttService = pttService;
    this.streamId = streamId;
    this.listener = listener;
    this.channel = chatChannel;
  }

  @Override
  public void run() {
    byte[] buffer = new byte[PttService.getBufferSize(pttService)];
    Pair streamVolumeProposal = null;
    try {
      PttService.getLog().debug("PTTService: Start audio recording for " + streamId);
      PttService.getAudioRecord(pttService).startRecording();

      // A null upload ends the task before the own user is marked talking, which also skips the
      // final removal.
      Channel upload = PttService.getCallback(pttService).startPttUpload(channel.getId(), streamId, new StreamErrorListener(this));
      if (upload == null) {
        return;
      }

      PttService.setPlayerTarget(pttService, PttService.getMessageSender(pttService).getChatUser(ChatController.OWN_USER_ID));

      listener.onOpened();
      if (PttService.getVibrator(pttService) != null) {
        PttService.getVibrator(pttService).vibrate(150);
      }

      // Waits for the outgoing tone and keeps its restore action for after the upload.
      streamVolumeProposal = PttService.playSound(R.raw.pttopenout, true, false);

      AsyncRunner.runAsync("PostPTT", new PostMessageTask(this));

      while (PttService.isStreamActive(pttService)) {
        int count = PttService.getAudioRecord(pttService).read(buffer, 0, buffer.length);
        // Non-positive counts are skipped. A short read is copied to its exact length, so 320
        // bytes read into a 640-byte buffer become a 320-byte array.
        if (count > 0) {
          upload.write(count == buffer.length ? buffer : Arrays.copyOf(buffer, count));
        }
      }

      PttService.getLog().debug("PTTService: Audio recording stopped - finish stream for " + streamId);

      if (!upload.finalizeStream()) {
        PttService.getLog().error("PTTService: Stream could not be finished! ID: " + streamId);
        PttService.handleStreamError(pttService, listener, 626);
      } else {
        listener.onClosed();
      }
      PttService.setCurrentStreamId(pttService, null);

      // Restored here and set to null, so the finally block does not restore a second time.
      if (streamVolumeProposal != null) {
        ((Runnable) streamVolumeProposal.first).run();
        streamVolumeProposal = null;
      }
      PttService.playSoundOnce(R.raw.pttcloseout, false);

    } catch (Exception e) {
      e.printStackTrace();
      PttService.getLog().error("PTTService: AudioRecorder goofed.", e);
      PttService.handleStreamError(pttService, listener, 628);
    } finally {
      // Reached with the tone's volume change still active only after an exception.
      if (streamVolumeProposal != null) {
        Runnable restoreStreamVolume = (Runnable) streamVolumeProposal.first;
        restoreStreamVolume.run();
      }
    }
    PttService.removeFromPlayer(pttService, PttService.getMessageSender(pttService).getChatUser(ChatController.OWN_USER_ID));
  }
}
