/*
 * Describes a media file stored on the device, with its guid, optional name, byte size and type
 * code. Size is read from the file once, when the object is built. The type picks the label, the
 * local extension and the upload extension. The static helpers turn lists of attachments into
 * metadata maps or alert-domain attachments.
 */
package app.alert3;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import connection.StringResources;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public class Attachment implements Serializable {

    private static final Logger2               LOG             = LoggerFactory2.getLogger(
                                                                       Attachment.class);
    /**
     * Any type other than TYPE_JPG is treated as audio by every type check below.
     */
    public final static int TYPE_JPG = 1;
    private             String                 guid;
    private             String                 name;
    private             File                   file;
    private             long                   size            = 0;
    private final       int                    type;

    public Attachment(File file, String guid, int type){
        this(file, guid, type, "");
    }

    public Attachment(File file, String guid, int type, String name) {

        this.file = file;
        this.type = type;
        // file must be non-null; later changes to the file on disk don't update size.
        this.size = file.length();
        this.guid = guid;
        this.name = name;
    }

    /**
     * A null list gives an empty result. An element that fails to convert is logged and skipped,
     * so the result can be shorter than the input.
     */
    public static List localizeAll(List attachments, StringResources text) {

        ArrayList localAlertAttachments = new ArrayList();

        if(attachments == null){
            return localAlertAttachments;
        }

        Iterator iterator = attachments.iterator();
        while (iterator.hasNext()) {

            Attachment attachment = (Attachment) iterator.next();
            try {
                localAlertAttachments.add(attachment.toAlertAttachment(text));
            } catch (Exception e) {
                LOG.error("Failed to add attachment " + attachment.getGuid() + " to local attachments");
            }

        }
        return localAlertAttachments;
    }

    /**
     * A null list gives an empty result; unlike localizeAll, a failure here is not caught and ends
     * the whole call.
     */
    public static List toMetadataMaps(List attachments) {

        ArrayList attachmentMetadata = new ArrayList();
        if(attachments == null){
            return attachmentMetadata;
        }
        Iterator  iterator           = attachments.iterator();

        while (iterator.hasNext()) {
            Attachment attachment = (Attachment) iterator.next();
            attachmentMetadata.add(attachment.toMap());
        }
        return attachmentMetadata;
    }

    public String getName() {
        return name;
    }

    public String getTypeLabel(StringResources text) {
        return type == TYPE_JPG ? text.getImageLabel() : text.getAudioLabel();
    }

    public File getFile() {
        return file;
    }

    public long getSize() {
        return size;
    }

    public String getGuid() {
        return guid;
    }

    public String getExtension() {
        // Non-JPG files are stored locally as wav but sent with the vox upload extension.
        return type == TYPE_JPG ? "jpg" : "wav";
    }

    /**
     * Values are stored as strings, and name is left out: type 1 with size 2048 gives {TYPE="1",
     * SIZE="2048", GUID=guid}.
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("TYPE", "" + type);
        map.put("SIZE", "" + size);
        map.put("GUID", guid);
        return map;
    }

    public String getUploadExtension() {
        return type == TYPE_JPG ? "jpg" : "vox";
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The alert attachment for this local file, with the fields Attachment.fromTriggerableAlert sets.
     */
    ch.welvemex.mobile.domain.Attachment toAlertAttachment(StringResources text) {
        // URL holds only the file's name, without its directory.
        Map<String, String> params = new HashMap<String, String>();
        params.put("URL", file.getName());
        params.put("TITLE", getTypeLabel(text));
        params.put("DISPLAY_STYLE", "SHOW_IN_LIST");
        params.put("FILE_EXTENSION", getExtension());
        params.put("ATTACHMENT_ID", guid);
        params.put("IS_USER_CONTENT", "true");
        return new ch.welvemex.mobile.domain.Attachment(params);
    }
}
