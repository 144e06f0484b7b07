/*
 * Holds the display state of one alarm attachment: load state and progress as LiveData, plus
 * title, content type, paths and preview data. The attachment constructor copies these from an
 * Attachment. It then sets either a local path resolved from the download link or a downloaded
 * file. The name constructor only sets title, state and MIME type. Callers then push progress and
 * state through the update methods, and convertToWav may swap a .vox file for a cached WAV copy.
 */
package app.alarm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.alarm.MediaView.LoadState
import app.alarm.MediaView.ViewMode
import ch.welvemex.mobile.domain.Attachment
import ch.welvemex.mobile.com.AlarmAttachmentProtocolUtils
import app.diagnostics.AppFiles
import app.diagnostics.LoggerFactory2
import app.diagnostics.WavWriter
import androidx.core.util.Pair
import java.io.File

/**
 * View model for an alarm attachment
 */
open class AlarmAttachmentViewModel() : ViewModel() {
    /**
     * Set only by the attachment constructor, from attachmentID; stays null when the name
     * constructor is used.
     */
    var remoteId: String? = null
        private set

    var mediaId: String? = null

    /**
     * Current progress
     */
    private val _progress = MutableLiveData(0)
    val progress: LiveData<Int> = _progress

    /**
     * Optional File, may be `null` on certain media types
     */
    var file: File? = null

    /**
     * Optional InHouseMapPosition
     */
    var mapPosition: AlarmAttachmentProtocolUtils.InHouseMapPosition? = null

    var title: String = ""
        private set

    var sourcePath: String? = null
        private set

    /**
     * Taken from shouldOpenOnAlert, not from whether a preview URL was set.
     */
    var isPreviewAvailable: Boolean = false
        private set

    /**
     * Current state
     */
    private val _state = MutableLiveData<MediaView.LoadState?>(null)
    val state: LiveData<MediaView.LoadState?> = _state
    var localPath: String? = null
        private set
    var contentType: String = ""
    private var previewUrl: String? = null
    private var previewId: String? = null
    var viewType: ViewMode = ViewMode.SYSTEM_VIEW
    private var isPdf: Boolean = false
    private var _isFlagged: Boolean = false

    /**
     * View model construction from an attachment
     */
    constructor(
        attachment: Attachment,
        sourcePath: String?,
        downloadLink: String?,
        startDownload: Pair<Boolean, File?>
    ) : this() {
        // LiveData.setValue must run on the main thread, so this constructor and the update
        // methods must be called there. A true first flag starts in DOWNLOADING and false starts
        // in READY_FOR_DETAIL.
        _state.value = if (startDownload.first) LoadState.DOWNLOADING else LoadState.READY_FOR_DETAIL

        this.contentType = attachment.getContentTypeOrDefault("")
        this.title = attachment.title
        this.isPdf = attachment.isPDF
        this.isPreviewAvailable = attachment.shouldOpenOnAlert()
        this._isFlagged = attachment.shouldOpenOnPositiveResponse()
        this.sourcePath = sourcePath
        this.remoteId = attachment.attachmentID
        this.viewType = MediaView.viewModeOf(attachment)

        // Attachments that need no download get a local path resolved against the download link,
        // and file stays null. Otherwise file comes from the pair's second value, which may itself
        // be null.
        if (attachment.shouldDownload().not()) {
            this.localPath = attachment.getAbsoluteURL(downloadLink, "ANDROID")
        } else {
            this.file = startDownload.second
            // Only images get a preview URL, preview ID and map position; other attachments leave
            // them null.
            if (attachment.isImage) {
                this.previewUrl = attachment.imageCenterTo
                this.previewId = attachment.locationDescription
                this.mapPosition = attachment.inHouseMapPosition
            }
        }
    }

    /**
     * View model construction from a name, a state and a mime type
     */
    constructor(
        name: String,
        state: LoadState,
        mimeType: String
    ) : this() {
        this.title = name
        this._state.value = state
        this.contentType = mimeType
    }

    fun updateProgress(value: Int) {
        this._progress.value = value
    }

    fun setPreviewUrl(value: String?) {
        this.previewUrl = value
    }

    fun setPreviewId(value: String?) {
        this.previewId = value
    }

    fun updateState(state: LoadState) {
        this._state.value = state
    }

    open fun convertToWav() {
        try {
            // A null file makes file!! throw, and the outer catch logs that instead of crashing.
            // Paths not ending in .vox return unchanged.
            if (!file!!.absolutePath.endsWith(".vox")) {
                return
            }
            log.debug("AlertAttachment: Create local wav file")
            // Example: a file named alert.vox gives alert.vox.wav, looked up through
            // AppFiles.getAttachment.
            val localWavFileName = file!!.name + ".wav"

            val localWavFile = AppFiles.getAttachment(localWavFileName)
            if (localWavFile.exists()) {
                log.debug("AlertAttachment: Local wav file already exists")
                // An existing WAV is reused without checking its content, so repeated calls skip
                // the conversion.
                file = localWavFile
                return
            }

            try {
                AppFiles.createOutputStream(localWavFileName).use { outputStream ->
                    WavWriter.writeWav(
                        file,
                        outputStream,
                        1,
                        8000,
                        16,
                        true
                    )
                }
            } catch (ex: Exception) {
                // An incomplete wav is removed so that it is not reused as a finished conversion.
                localWavFile.delete()
                throw ex
            }
            // file changes only after the write finished; on any failure it keeps pointing to the
            // .vox file.
            file = AppFiles.getAttachment(localWavFileName)
            log.debug("AlertAttachment: Successfully created local wav file.")
        } catch (ex: Exception) {
            // Errors never reach the caller, who can only tell success by checking whether file
            // now ends in .wav.
            log.error("AlertAttachment: Unexpected exception while creating local wav file - " + ex.message, ex)
        }
    }

    companion object {
        private val log = LoggerFactory2.getLogger(
            AlarmAttachmentViewModel::class.java
        )
    }
}
