/*
 * Posts a PTT_MESSAGE for a started stream. The body is the stream id followed by a fixed audio
 * description, file name and trailing fields, separated by '|'. If posting fails, the error goes
 * to the service's shared PTT error path with code 626.
 */
package app.floater;

import app.chat2.MessageType;

class PostMessageTask implements Runnable {

  final StreamTask streamTask;

  PostMessageTask(StreamTask streamTask) {
    this.streamTask = streamTask;
  }

  @Override
  public void run() {
    try {
      PttService.getMessageSender(streamTask.pttService).postMessage(streamTask.channel, streamTask.streamId + "|audio/x-wav;codec=pcm;rate=" + 8000 +
        "|pushtotalk.raw|not relevant|" + (-1), MessageType.PTT_MESSAGE);

    } catch (Exception e) {
      e.printStackTrace();
      PttService.getLog().error("PTTService: Message could not be posted! ID: " + streamTask.streamId + ", Message: " + e.getMessage(), e);
      PttService.handleStreamError(streamTask.pttService, streamTask.listener, 626);
    }
  }
}
