/*
 * Reports, at each call, whether selected currently has any elements.
 */
package alert.ui

class NonEmptyCheck(private val selected: List<Any>) : () -> Boolean {
    override fun invoke(): Boolean = selected.isNotEmpty()
}
