/*
 * Lists two camera facings, each with its own degrees value.
 */
package alert.ui

enum class CameraFacing(val degrees : Float) {

    Front(0f), Back(180f)

}
