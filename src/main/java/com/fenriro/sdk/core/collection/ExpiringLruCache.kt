package com.fenriro.sdk.core.collection

import android.os.SystemClock

/**
 * A cache of at most [maxSize] entries that drops the least recently used entry when full, and
 * forgets entries older than [expirationTimeMs] (counted from when they were put).
 */
class ExpiringLruCache<K, V>(
    private val maxSize: Int,
    private val expirationTimeMs: Long
) {

    private class Entry<V>(val value: V, val createdAtMs: Long)

    // Access order: every get moves the entry to the end, so the first entry is the least recent.
    private val entries = object : LinkedHashMap<K, Entry<V>>(maxSize, LOAD_FACTOR, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, Entry<V>>?): Boolean =
            size > maxSize
    }

    /**
     * The value for [key], or null when there is none or it has expired.
     */
    @Synchronized
    operator fun get(key: K): V? {
        val entry = entries[key] ?: return null
        if (now() - entry.createdAtMs >= expirationTimeMs) {
            entries.remove(key)
            return null
        }
        return entry.value
    }

    /**
     * Puts [value] for [key]; its lifetime starts now.
     */
    @Synchronized
    operator fun set(key: K, value: V) {
        entries[key] = Entry(value, now())
    }

    private fun now(): Long = SystemClock.elapsedRealtime()

    private companion object {
        const val LOAD_FACTOR = 0.75F
    }
}
