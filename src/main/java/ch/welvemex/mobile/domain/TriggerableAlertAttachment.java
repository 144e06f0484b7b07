/*
 * Wraps a local file recorded for an alert, together with a guid and a type code for image or
 * voice message. The file size is captured once in the constructor, getParams exposes type, size
 * and guid as string fields that toWire gathers for a list, and toLocalAttachments maps each entry
 * to an Attachment for display. createLocalAttachmentFile converts a raw voice recording into a
 * WAV file in the local directory and points the attachment at it.
 */
package ch.welvemex.mobile.domain;

import ch.welvemex.mobile.common.AudioFileUtils;
import ch.welvemex.mobile.common.FileUtils;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.controller.MessageProvider;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An attachment local to a TriggerableAlert.
 * <p/>
 * It consists of a java.io.file and must be converted to a {@link Attachment} for displaying or storing.
 */
public class TriggerableAlertAttachment implements Serializable {

    public static final int TYPE_VOICE_MESSAGE = 2;
    public static final int TYPE_IMAGE = 1;
    private static final Logger log = LoggerFactory.getLogger(TriggerableAlertAttachment.class);
    private static final String PARAM_GUID = "GUID";
    private static final String PARAM_TYPE = "TYPE";
    private static final String PARAM_SIZE = "SIZE";
    /**
     * Type code; TYPE_IMAGE and TYPE_VOICE_MESSAGE are the values checked, and for display names
     * and extensions any non-image value is handled like a voice message.
     */
    private final int viewType;
    private long fileSize = 0;
    private File file;
    private final String guid;
    private String additionalFileInfo;

    public TriggerableAlertAttachment(final File file, final String guid,
                                      final int viewType, final String additionalFileInfo) {
        this.file = file;
        this.viewType = viewType;
        // Size is read here only; it keeps this value even after createLocalAttachmentFile swaps
        // in the converted file.
        this.fileSize = file.length();
        this.guid = guid;
        this.additionalFileInfo = additionalFileInfo;
    }

    public TriggerableAlertAttachment(final File file, final String guid, final int viewType) {
        this(file, guid, viewType, "");
    }

    public int getViewType() {
        return viewType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getGuid() {
        return guid;
    }

    public String getDisplayName(final MessageProvider messageProvider) {
        if (viewType == TYPE_IMAGE) {
            return messageProvider.getAlertImageTitle();
        } else {
            return messageProvider.getAlertMessageTitle();
        }
    }

    public String getAdditionalFileInfo() {
        return additionalFileInfo;
    }

    public void setAdditionalFileInfo(final String additionalFileInfo) {
        this.additionalFileInfo = additionalFileInfo;
    }

    public String getLocalFileExtension() {
        // Anything that is not an image counts as audio: stored locally as wav, sent raw as vox.
        return viewType == TYPE_IMAGE ? "jpg" : "wav";
    }

    public String getRawFileExtension() {
        return viewType == TYPE_IMAGE ? "jpg" : "vox";
    }

    public Map<String, String> getParams() {
        // A new map on each call; numbers become decimal strings, e.g. a 1024-byte voice message
        // gives TYPE "2", SIZE "1024" and its GUID.
        final Map<String, String> param = new HashMap<String, String>();
        param.put(PARAM_TYPE, viewType + "");
        param.put(PARAM_SIZE, fileSize + "");
        param.put(PARAM_GUID, guid);
        return param;
    }

    public File getFile() {
        return file;
    }

    /**
     * Convenience method to convert a list of this to a list of its field maps.
     *
     * @return the converted list.
     */
    public static List<Map<String, String>> toWire(final List<TriggerableAlertAttachment> attachments) {
        final List<Map<String, String>> attFiles = new ArrayList<Map<String, String>>();
        // A null list yields an empty list rather than null; input order is kept.
        if (attachments == null) {
            return attFiles;
        }
        for (final TriggerableAlertAttachment a : attachments) {
            attFiles.add(a.getParams());
        }
        return attFiles;
    }

    public static List<Attachment> toLocalAttachments(final List<TriggerableAlertAttachment> attachments, final MessageProvider messageProvider) {
        final List<Attachment> attFiles = new ArrayList<>();
        // Same null handling as toWire; each entry becomes an Attachment via
        // Attachment.fromTriggerableAlert.
        if (attachments == null) {
            return attFiles;
        }
        for (final TriggerableAlertAttachment alertAttachment : attachments) {
            attFiles.add(Attachment.fromTriggerableAlert(alertAttachment, messageProvider));
        }
        return attFiles;
    }

    public void createLocalAttachmentFile() {
        if (viewType == TYPE_IMAGE) {
            // Images are used as they are; only raw voice recordings need converting.
            return;
        }
        try {
            // Type codes other than image and voice fall through without any conversion.
            if (viewType == TYPE_VOICE_MESSAGE) {
                log.debug("AlertAttachment: Create local wav file");

                // append the wav extension to the attachment file name for the local copy
                final File targetFile = new File(FileUtils.getLocalFileDirectory(), file.getName() + ".wav");
                // Converts into the new file first; the raw recording is deleted and replaced only
                // after conversion returns, so on failure the attachment still points at the raw
                // file.
                AudioFileUtils.rawToWAV(file, targetFile, 1, 8000, 16, true);
                file.delete();
                this.file = targetFile;
                log.debug("AlertAttachment: Successfully created local wav file.");
            }
        } catch (final Exception ex) {
            // Failures are logged and not rethrown; the caller cannot tell from the method itself
            // whether conversion happened.
            log.error("AlertAttachment: Unexpected exception while creating local wav file", ex);
        }
    }
}
