package app.viewmodel

/**
 * Allows to read static creation values for the initializer of your objects
 */
abstract class CreationExtras {

    /**
     * Shared backing map for subclasses. MutableCreationExtras copies it when constructed and
     * writes to it through set. A stored null reads like an absent key.
     */
    internal val extras: MutableMap<Key<*>, Any?> = mutableMapOf()

    /**
     * Key for the elements of [CreationExtras]
     */
    interface Key<T>

    /**
     * Returns a value given the key used to store it within this instance
     *
     * @param key the key used to store an element
     * @return the corresponding value of the element, or null if the key isn't present
     */
    abstract operator fun <T> get(key: Key<T>): T?

    /**
     * An empty implementation of [CreationExtras]
     */
    object Empty : CreationExtras() {
        override fun <T> get(key: Key<T>): T? = null
    }

}
