/*
 * Turns an index into mapper applied to selected at that index; out-of-range indices throw.
 */
package alert.ui

class ItemMapper(
    private val mapper: (Any?) -> Any?,
    private val selected: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = mapper(selected[index])
}
