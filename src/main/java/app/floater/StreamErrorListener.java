/*
 * Maps a failed upload start to an error code and, after playing the closing tone, hands the code
 * to the service's shared PTT error path.
 */
package app.floater;

import ch.welvemex.mobile.com.AttachmentTransfer.ErrorListener;
import ch.welvemex.mobile.com.AttachmentTransfer.TransferError;
import ch.welvemex.novaalert.R;

class StreamErrorListener implements ErrorListener {

  final StreamTask streamTask;

  StreamErrorListener(StreamTask streamTask) {
    this.streamTask = streamTask;
  }

  @Override
  public void onError(TransferError reason) {
    PttService.getLog().error("PTTService: Stream could not be started - Reason: " + reason.name() + ", ID: " + streamTask.streamId);
    PttService.playSoundOnce(R.raw.pttcloseout, false);
    int errorResId = -1;
    // Reasons not listed here keep -1, which is passed on unchanged as the code.
    switch (reason) {
      case FAILED_CONCURRENT: {
        errorResId = 629;
        break;
      }
      case FAILED_FILE: {
        errorResId = 627;
        break;
      }
      case FAILED_NETWORK: {
        errorResId = 626;
        break;
      }
      case FAILED_UPLOADING: {
        errorResId = 630;
        break;
      }
    }
    PttService.handleStreamError(streamTask.pttService, streamTask.listener, errorResId);
  }
}
