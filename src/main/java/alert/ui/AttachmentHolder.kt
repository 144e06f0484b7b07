package alert.ui

import app.alert3.AlertAttachment

/**
 * Wraps a single AlertAttachment, which cannot be reassigned once constructed.
 */
class AttachmentHolder(val attachment: AlertAttachment)
