package ch.welvemex.androidbase.ui;

import ch.welvemex.androidbase.ui.util.DisableUIAutosync;
import ch.welvemex.mobile.com.AlarmAttachmentProtocolUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Interface, welche eine BaseUI erweitert, um eine Anzeige für Attachments zu behandeln
 */
public interface AlertAttachmentsUI extends BaseUI {
    
    /**
     * Möglicher Zustand von einem Attachment
     */
    enum AttachmentState {
        /**
         * The constructor takes the initial state. attachmentAtIndexHasChange reports later
         * changes by list index.
         */
        READY_FOR_DETAIL, DOWNLOADING, ERROR
    }
    
    /**
     * Möglicher Anzeige Type, welches nach dem Download ben&ouml;tigt wird
     */
    enum AttachmentViewType {
        GPS_LOCATION, AUDIO_PLAYER, INLINE_IMAGE, SYSTEM_VIEW, WEB_VIEW, STREAM_VIEW
    }
    
    /**
     * Hilfs-Klasse, die als Datencontainer fungiert
     */
    abstract class UIAttachment {
        /**
         * name is the only final field. Every other field is public and can be changed after
         * construction, including state.
         */
        public final String name;
        public AttachmentState state;
        public String downloadError;
        
        public File file;
        
        /**
         * getMimeType() reads this same public field, so direct writes are visible through the
         * getter.
         */
        public String mimeType;
        /**
         * @return true, wenn das Attachment ein PDF ist
         */
        public boolean isPdf() {
            return isPdf;
        }
        
        /**
         * @return Der MIME-TYPE des Attachments
         */
        public String getMimeType() {
            return mimeType;
        }
        
        /**
         * isPdf is set on its own and is not derived from mimeType. Changing one does not update
         * the other, so a caller has to set both.
         */
        public boolean isPdf;
        
        public AttachmentViewType viewType;
        public int downloadProgress;
        public boolean showFirst;
        
        public String imageCenter;
        public AlarmAttachmentProtocolUtils.InHouseMapPosition inHouseMapPosition;
        public String url;
        public String locationDescription;
        public boolean openOnPositive;
        public String serverGUID;
        public String attachmentID;
        
        /**
         * Konstruktor für {@link UIAttachment}
         * 
         * @param name
         *            Name des Attachments
         * @param state
         *            Status vom Attachment
         * @param mimeType
         *            MIME-TYPE des Attachments
         */
        public UIAttachment(String name, AttachmentState state, String mimeType) {
            // viewType starts as SYSTEM_VIEW. Every other field not passed in keeps its Java
            // default (null, false or 0) until a caller sets it.
            this.viewType = AttachmentViewType.SYSTEM_VIEW;
            this.name = name;
            this.state = state;
            this.mimeType = mimeType;
        }
        
    }
    
    /**
     * Setzt eine Neue List von Attachments
     * @param attachments
     *            Liste von coonvertierten {@link UIAttachment} Objekten
     */
    void setAttachments(List<UIAttachment> attachments);
    
    /**
     * Setzt den Status des Attachments an dem Index
     * 
     * @param index
     *            Index vom Attachment {@link UIAttachment}
     * @param state
     *            neuer Status
     */
    void attachmentAtIndexHasChange(int index, AttachmentState state);
    
    /**
     * Achtung, die Implementierung muss einen {@link DisableUIAutosync} Annotation besitzen
     * 
     * @param attachmentID
     *            ID des gew&uuml;nschten Attachments
     * @param mode
     *            Datei-Modus, z.B. {@link android.content.Context#MODE_PRIVATE}
     * @return outstream des gew&uuml;nschten Attachments
     * @throws FileNotFoundException
     *             wird gew&uuml;rfen, wenn das gew&uuml;nschte Attachment nicht gefunden werden
     *             konnte
     * @see android.app.Activity#openFileOutput(String, int)
     */
    @DisableUIAutosync
    FileOutputStream openFileOutput(String attachmentID, int mode) throws
        FileNotFoundException;
}
