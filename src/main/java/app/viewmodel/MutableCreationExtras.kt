package app.viewmodel

/**
 * A mutable/editable implementation of [CreationExtras]
 */
class MutableCreationExtras(initialExtras: CreationExtras = CreationExtras.Empty) : CreationExtras() {
    init {
        // Copies the entries into this instance's own map, so later set calls never change
        // initialExtras.
        extras.putAll(initialExtras.extras)
    }

    /**
     * Returns a value given the key used to store it within this instance
     *
     * @param key the key used to store an element
     * @return the corresponding value of the element, or null if the key isn't present
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: Key<T>): T? = extras[key] as? T

    /**
     * Sets to [t] the value of the [key] element.
     *
     * @param key the key used to store an element
     * @param t the value of the element
     */
    fun <T> set(key: Key<T>, t: T?) {
        // Storing null keeps the key in the map, but get still returns null for it.
        extras[key] = t
    }
}
