/*
 * Turns an index into mapper applied to userAlerts at that index; out-of-range indices throw.
 */
package alert.ui

class ListItemMapper(
    private val mapper: (Any?) -> Any?,
    private val userAlerts: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = mapper(userAlerts[index])
}
