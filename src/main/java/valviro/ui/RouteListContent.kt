package valviro.ui

import connection.EmptyDeviceListener

/**
 * Device listener that forwards [onEvent] to the given [listener].
 */
class RouteListContent(
    private val listener: () -> Unit
) : EmptyDeviceListener() {

    /**
     * Only onEvent is forwarded; other callbacks keep EmptyDeviceListener's behaviour.
     */
    override fun onEvent() {
        listener.invoke()
    }
}
