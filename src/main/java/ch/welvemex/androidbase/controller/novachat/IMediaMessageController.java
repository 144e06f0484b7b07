/*
 * Contract for controllers of chat media messages: look up a file's state by GUID, start a
 * download with a completion callback, resend an attachment, and register a progress listener for
 * a GUID.
 */
package ch.welvemex.androidbase.controller.novachat;

import ch.welvemex.mobile.common.IProgress;
import ch.welvemex.mobile.controller.FileController;
import ch.welvemex.mobile.domain.ChatMessage;
import ch.welvemex.mobile.domain.TriggerableAlertAttachment;

/**
 * A media-message (image, audio, etc.) controller
 *
 */
public interface IMediaMessageController {
    FileController.FileState getFileState(String guid);
    void tryDownloadGuid(String guid, final Runnable callback);
    void resendMediaMessage(final TriggerableAlertAttachment attachment, final ChatMessage message);
    void registerFileListener(String guid, IProgress listener);
}
