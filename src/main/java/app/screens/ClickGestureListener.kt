/*
 * Turns a confirmed single tap into a call to onClick and claims every other gesture callback by
 * returning true.
 */
package app.screens

import android.view.GestureDetector
import android.view.MotionEvent

class ClickGestureListener(private val onClick: () -> Unit) : GestureDetector.SimpleOnGestureListener() {
    override fun onContextClick(e: MotionEvent): Boolean {
        return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        return true
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return true
    }

    /**
     * Returning true from onDown lets the detector go on to deliver the later events of the
     * gesture, including the tap confirmation.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return true
    }

    /**
     * Runs only after the double-tap timeout passes with no second tap, so a double tap never
     * calls onClick.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        onClick()
        return true
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return true
    }
}
