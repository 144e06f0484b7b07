package connection;

import java.io.InputStream;

/**
 * Receives a response stream, flagged as cached or not, plus download status events.
 */
public interface ResponseHandler {
    public void handleStream(InputStream stream, boolean cached);

    public void handleEvent(ch.welvemex.mobile.com.AttachmentTransfer.DownloadStatus event);
}
