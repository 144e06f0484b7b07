package alert.ui

/**
 * The choices of the attachment sheet (AttachmentActions): take a photo or pick a file.
 */
enum class RouteListContent {

    Camera, File

}
