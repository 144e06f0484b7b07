package alert.ui

import ch.welvemex.mobile.domain.Attachment

/**
 * Wraps a single Attachment, which cannot be reassigned once constructed.
 */
class AttachmentHolder(val attachment: Attachment)
