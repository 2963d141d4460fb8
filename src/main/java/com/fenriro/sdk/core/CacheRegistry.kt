package com.fenriro.sdk.core

/**
 *
 * Class Registry allows to create and get caches of different types and implementations.
 *
 * It helps manage caches globally. To clear all registered caches, call the method [evictAll].
 *
 */
object CacheRegistry {

    private val caches = mutableSetOf<Element<Any?, Any?>>()

    /**
     * Create default cache with given size
     */
    fun <K, V> createDefault(size: Int): Element<K, V> {
        // The constructor registers the new element, so evictAll already covers default caches.
        @Suppress("UNCHECKED_CAST")
        return DefaultCacheElement<K, V>(size) as CacheRegistry.Element<K,V>
    }

    /**
     * Register cache to the registry.
     */
    @Synchronized
    fun register(element: Element<*, *>) {
        // The cast only widens the type for storage; evictAll is the only call made through it.
        @Suppress("UNCHECKED_CAST")
        element as Element<Any?, Any?>
        caches.add(element)
    }

    /**
     * Removes all elements from all caches.
     */
    @Synchronized
    fun evictAll() {
        caches.forEach { it.evictAll() }
    }

    /**
     * Base implementation of all the inner caches:
     * - [set] set the value to the cache by using user defined key
     * - [get] get the value from cache by key [K] defined by the user
     * - [evictAll] remove all cached items
     *
     * @see [DefaultCacheElement]
     */
    interface Element<K, V> {

        fun set(key: K, value: V)
        operator fun get(key: K): V?

        fun evictAll()
    }
}
