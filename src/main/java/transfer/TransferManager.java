package transfer;

import app.alert3.Attachment;
import ch.welvemex.mobile.domain.ChatMessage;
import app.diagnostics.ProgressListener;
import connection.FileTransferManager;

/**
 * Attachment transfers of a chat screen: download, progress, cache state and resending a media
 * message. Implemented by the chat controllers, used by ChatMessageBinder.
 */
public interface TransferManager {

    void downloadAttachment(String guid, Runnable onFailure);

    void download(String guid, ProgressListener listener);

    FileTransferManager.CacheState getInfo(String guid);

    void resendMediaMessage(Attachment attachment, ChatMessage message);
}
