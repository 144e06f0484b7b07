package app.resources

/**
 * Concrete implementation of [Extras] which allows to set values.
 */
public class MutableExtras(initialExtras: Extras = EmptyExtras) : Extras() {

    /**
     * Copies the entries of initialExtras, so later sets here leave initialExtras unchanged.
     */
    init {
        getValues().putAll(initialExtras.getValues())
    }

    public operator fun <T> set(key: ExtrasKey, value: T) {
        getValues()[key] = value
    }

    override fun get(key: ExtrasKey): Any? {
        return getValues()[key]
    }
}
