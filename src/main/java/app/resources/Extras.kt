package app.resources

/**
 * Extras provide auxiliary information to [ViewModelProvider.Factory.create] so that a factory can
 * create the [ViewModel].
 */
public abstract class Extras {
    /**
     * Key for an element of [Extras].
     */
    public interface ExtrasKey

    /**
     * Returns the extra for the given [key].
     */
    public abstract operator fun get(key: ExtrasKey): Any?

    private val values = mutableMapOf<ExtrasKey, Any?>()

    /**
     * Returns all values.
     */
    public fun getValues(): MutableMap<ExtrasKey, Any?> {
        // Returns the backing map itself, not a copy, so writes through it change this instance;
        // MutableExtras reads and writes only through it.
        return values
    }

    /**
     * [Extras] without any values.
     */
    public object EmptyExtras : Extras() {
        override fun get(key: ExtrasKey): Any? = null
    }
}
