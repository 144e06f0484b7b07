/*
 * Reports upload start, progress as files done out of the total, completion, and failure with an
 * id.
 */
package ch.welvemex.novaalert.util;

public interface IAlertAttachmentUploadCallback {
    void uploadFinished();
    
    void uploadStarted(int attachmentCount);
    
    void uploadFinished(int attachmentCount);
    
    void uploadProgress(int uploadedFiles, int totalFilesCount);
    
    void uploadFailed(String uid, int attachmentCount);
}
