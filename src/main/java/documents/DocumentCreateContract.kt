package documents

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract

/**
 * Generic ActivityResultContract for creating a document.
 *
 * Input: default file name (title) of the document to create; the mimetype is given to the constructor
 * Output: the Uri to which the data should be written
 */
open class DocumentCreateContract(
    private val mimeType: String
) : ActivityResultContract<String, Uri?>() {

    override fun createIntent(context: Context, input: String): Intent = buildIntent(context, input)

    override fun getSynchronousResult(context: Context, input: String): SynchronousResult<Uri?>? = createSynchronousResult(context, input)

    /**
     * A cancelled or failed pick gives null, and so does an OK result with no Intent. This is
     * final, so subclasses cannot change how the Uri is read.
     */
    final override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        return if (resultCode == Activity.RESULT_OK) intent?.data else null
    }

    /**
     * Returning null makes the launcher always start the picker; there is never an immediate
     * result.
     */
    fun createSynchronousResult(context: Context, input: String): SynchronousResult<Uri?>? {
        return null
    }

    /**
     * Subclasses can override this to add extras. EXTRA_TITLE is only the suggested file name.
     */
    open fun buildIntent(context: Context, input: String): Intent =
        Intent(Intent.ACTION_CREATE_DOCUMENT)
            .setType(mimeType)              // set document mimetype
            .putExtra(Intent.EXTRA_TITLE, input)    // default file name
}
