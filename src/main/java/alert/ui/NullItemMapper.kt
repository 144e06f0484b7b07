/*
 * Mapper that ignores its input and returns null for every value.
 */
package alert.ui

object NullItemMapper : (Any?) -> Any? {
    override fun invoke(ignored: Any?): Any? = null
}
